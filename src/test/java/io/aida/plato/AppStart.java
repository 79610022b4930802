/*
 * Builds the launcher activity and lets it load until its screen shows more than two texts; it
 * then lays the window out at a fixed 1080 by 1920 pixels, prints the texts and draws the screen
 * into a PNG.
 */
package io.aida.plato;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import io.aida.plato.activities.splash.SplashActivity;

/**
 * The start (README): launches the launcher under Robolectric against the stub server, prints the
 * texts its screen shows and saves a picture of it to target/start.png. Run alone with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws IOException {
        // visible() attaches the activity's window, so its decor view holds the whole screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        View screen = splash.getWindow().getDecorView();
        waitFor(() -> texts(screen).size() > 2);
        // Measuring at exactly the bitmap's size makes the drawn screen fill the whole picture.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        System.out.println("Screen shows:\n  " + String.join("\n  ", texts(screen)));
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }
}

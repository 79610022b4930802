/*
 * Displays a single image, loaded from the url intent extra, through an AspectImageTarget. Closing
 * it plays a fade and top-to-bottom exit.
 */
package io.aida.plato.activities.connects

import android.os.Bundle
import android.widget.ImageView

import com.squareup.picasso.Picasso

import `in`.imagesgroup.mrf.R

import io.aida.plato.activities.navigation.BaseActivity
import io.aida.plato.components.aspectviews.AspectImageTarget

/** Shows the image at the given url in a modal activity. */
class ShowImageModalActivity : BaseActivity() {
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, which could
     * otherwise be collected before the image arrives.
     */
    private var target: AspectImageTarget? = null
    override fun refresh() {

    }

    override fun reset() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = this.intent
        // The activity must be started with extras; extras!! throws otherwise.
        val imageUrl = intent.extras!!.getString("url")

        val imageView = findViewById(R.id.image) as ImageView

        Picasso.get()
                .load(imageUrl)
                .into(AspectImageTarget(this, imageView, true).also { target = it })

        setup()

    }

    override fun getScreenTitle(): String {
        return "Image"
    }

    override fun getLayoutResId(): Int {
        return R.layout.show_image
    }

    override fun reload() {

    }

    override fun initViews() {
        setupViews()
    }

    override fun closeWithTransition() {
        finish()
        // Called right after finish so the exit uses these animations instead of the default ones.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }

}

/*
 * Composes a private message with an optional square-cropped picture. The camera button passes an
 * access check, then opens a bottom-sheet menu. Gallery or camera starts only after Dexter grants
 * the matching permission. Results come back in onActivityResult by request code, go through UCrop
 * at a 1:1 ratio, and the cropped result is previewed. The shared imageFile field holds the crop
 * destination, and onSubmit sends the typed text with that file through MessageSender behind an
 * overlay. Success closes the screen; failure hides the overlay and resets the submit state.
 */
package io.aida.plato.activities.posts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.yalantis.ucrop.UCrop
import `in`.imagesgroup.mrf.R
import io.aida.plato.activities.navigation.BaseActivity
import io.aida.plato.feature.Callback
import io.aida.plato.feature.MessageSender
import io.aida.plato.utils.AccessGate
import io.aida.plato.helpers.AccessListener
import io.aida.plato.util.DocumentFiles
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Toaster
import io.aida.plato.model.Post
import java.io.File
import java.io.IOException
import java.util.UUID

class PostPrivateMessageActivity : BaseActivity() {

    private var messageInput: TextView? = null
    private var bottomSheet: BottomSheetLayout? = null
    private var cameraButton: ImageView? = null
    private var cropImageView: ImageView? = null
    private var messageSender: MessageSender? = null
    /**
     * The crop destination and the file sent on submit; null means no picture is attached.
     */
    private var imageFile: File? = null
    private var overlay: View? = null

    override fun getLayoutId(): Int = R.layout.timeline_post_private_message
    override fun screenTitle(): String = localizer().translate("timeline.labels.private_message")

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Each call makes a new empty file with a random UUID name ending in .png, creating
        // missing parent directories first.
        val storageDir = DocumentFiles.imagesDir(this, appContext())
        val path = File(storageDir, UUID.randomUUID().toString() + ".png")
        path.parentFile.mkdirs()
        path.createNewFile()
        return path
    }

    private fun showImagePicker() {
        val sheet = MenuSheetView(this, MenuSheetView.MenuType.LIST, localizer().translate("timeline.labels.upload_photo"), object : MenuSheetView.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // The sheet is dismissed before either action, and each action continues only in
                // the permission-granted callback.
                if (bottomSheet!!.isSheetShowing()) bottomSheet!!.dismissSheet()
                if (item.itemId == R.id.from_gallery) {
                    Dexter.withActivity(this@PostPrivateMessageActivity)
                        .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                val intent = Intent()
                                intent.type = "image/*"
                                intent.action = Intent.ACTION_GET_CONTENT
                                // The picked image returns through onActivityResult with request
                                // code 1001.
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001)
                            }
                        }).check()
                } else if (item.itemId == R.id.take_photo) {
                    Dexter.withActivity(this@PostPrivateMessageActivity)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                launchCamera()
                            }
                        }).check()
                }
                return true
            }
        })
        // The inflated menu titles are replaced with localized strings before the sheet is shown.
        sheet.inflateMenu(R.menu.pick_image)
        val menu = sheet.menu
        val gallery = menu.findItem(R.id.from_gallery)
        val photo = menu.findItem(R.id.take_photo)
        gallery.title = localizer().translate("timeline.labels.from_gallery")
        photo.title = localizer().translate("timeline.labels.take_photo")
        bottomSheet!!.showWithSheetView(sheet)
    }

    /**
     * The camera writes the full image into imageFile through the EXTRA_OUTPUT extra.
     * If the file cannot be created, the camera is never launched.
     */
    private fun launchCamera() {
        try {
            imageFile = createImageFile()
        } catch (e: IOException) {
            Toaster.showError(this, localizer().translate("global.message.image_setting_failure"))
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val builder = IntentBuilder(intent)
        // The camera receives a content Uri from the FileProvider authority for imageFile, not a
        // raw file path.
        builder.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "in.imagesgroup.mrf.fileprovider", imageFile!!))
        builder.build().addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // The capture result returns with request code 1000.
        startActivityForResult(intent, 1000)
    }

    // Request codes: 1000 camera capture, 1001 gallery pick
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The crop options take their colours from the app theme and are rebuilt on every result.
        val ucropOptions = UCrop.Options()
        ucropOptions.setToolbarColor(appTheme().primaryColor())
        ucropOptions.setStatusBarColor(appTheme().primaryDarkColor())
        ucropOptions.setActiveWidgetColor(appTheme().accentColor())
        ucropOptions.setToolbarWidgetColor(appTheme().primaryTextColor())

        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // A camera photo is cropped in place, because the source and destination are the
                // same file.
                UCrop.of(Uri.fromFile(File(imageFile!!.absolutePath)), Uri.fromFile(File(imageFile!!.absolutePath)))
                    .withAspectRatio(1F, 1F)
                    .withOptions(ucropOptions)
                    .start(this@PostPrivateMessageActivity)
            } else {
                // When the capture is cancelled, the empty file created before launch is deleted
                // and the field cleared.
                if (imageFile != null) {
                    imageFile!!.delete()
                    imageFile = null
                }
            }
        } else if (requestCode == 1001) {
            // A successful pick needs a new destination file; a failed result, missing data or a
            // file error shows the error toast and stops before cropping.
            if (resultCode == Activity.RESULT_OK && data != null)
                try {
                    imageFile = createImageFile()
                } catch (e: IOException) {
                    Toaster.showError(this, localizer().translate("global.message.image_setting_failure"))
                    return
                } else {
                Toaster.showError(this, localizer().translate("global.message.image_setting_failure"))
                return
            }
            // The picked content Uri is the crop source, and the new local file receives the
            // output.
            UCrop.of(data!!.getData()!!, Uri.fromFile(imageFile))
                .withAspectRatio(1F, 1F)
                .withOptions(ucropOptions)
                .start(this@PostPrivateMessageActivity)
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The crop output Uri is previewed; imageFile remains the file that is sent.
            val uri = UCrop.getOutput(data!!)
            cropImageView!!.setImageURI(uri)
            cropImageView!!.visibility = View.VISIBLE
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {
            // A cancelled crop leaves no picture, so a later submit sends none.
            imageFile?.delete()
            imageFile = null
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toaster.showError(this, localizer().translate("global.message.image_setting_failure"))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messageSender = MessageSender(this, appContext())
    }

    override fun onSubmit() {
        // Whatever imageFile holds is sent, including null when no picture was kept.
        uploadImage(imageFile)
    }

    private fun resetOverlay() {
        // Hides the sending overlay and re-enables submitting after a failed send.
        overlay!!.visibility = View.GONE
        resetSubmitState()
    }


    private fun uploadImage(image: File?) {
        // The overlay stays up while the send is pending.
        overlay!!.visibility = View.VISIBLE

        // Each send passes a new random UUID string as its third argument.
        messageSender!!.send(messageInput!!.text.toString(), image, UUID.randomUUID().toString(), object : Callback<Post> {
            override fun onSuccess(data: Post) {
                // On success the overlay is hidden, the screen closes and a success toast follows.
                overlay!!.visibility = View.GONE
                closeScreen()
                Toaster.showSuccess(this@PostPrivateMessageActivity, localizer().translate("contact_organiser.message.success"))
            }

            override fun onFailure() {
                resetOverlay()
                Toaster.showError(this@PostPrivateMessageActivity, localizer().translate("post.message.error"))
            }
        })
    }

    override fun setListeners() {
        cameraButton!!.setOnClickListener {
            // The picker opens only from onAllowed; nothing happens otherwise.
            AccessGate.check(this@PostPrivateMessageActivity, appContext(), object : AccessListener {
                override fun onAllowed() {
                    showImagePicker()
                }
            })
        }
    }


    override fun bindViews() {
        cropImageView = findViewById<View>(R.id.cropImageView) as ImageView
        messageInput = findViewById<View>(R.id.message) as TextView
        cameraButton = findViewById<View>(R.id.camera) as ImageView
        bottomSheet = findViewById<View>(R.id.bottomsheet) as BottomSheetLayout
        overlay = findViewById(R.id.overlay)
    }

    override fun applyTheme() {
        // Theming here only sets the localized hint on the message field.
        messageInput!!.hint = localizer().translate("post.message.hint")
    }
}

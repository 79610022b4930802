/*
 * Runs a camera QR scan for one challenge task and records the task as complete when the scanned
 * text matches the task's code. onCreate builds the task, the challenge and the answer store from
 * the fragment arguments, and bindViews finds the scanner view. The lifecycle and screen callbacks
 * pause and resume that view. Decoding starts only after the camera permission listener reports a
 * grant, which installs a continuous callback. A match saves a completed attempt and finishes the
 * host activity, while a mismatch shows a toast and scanning goes on.
 */
package io.aida.plato.activities.challenges.qrcode

import android.os.Bundle
import android.view.View
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import `in`.imagesgroup.mrf.R
import io.aida.plato.activities.themables.BaseFragment
import io.aida.plato.feature.ChallengeAnswerStore
import io.aida.plato.model.Challenge
import io.aida.plato.model.ChallengeAttempt
import io.aida.plato.model.ChallengeTask
import io.aida.plato.util.Toaster
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonUtils
import java.util.Date

class QrCodeChallengeFragment : BaseFragment() {

    private var barcodeView: DecoratedBarcodeView? = null
    /**
     * Holds the last text the callback accepted. A result equal to it is ignored, so a code held
     * in front of the camera beeps and is checked once rather than on every frame.
     */
    private var scannedCode: String? = null
    private var beepManager: BeepManager? = null
    private var challengeTask: ChallengeTask? = null
    private var featureId: String? = null
    private var challenge: Challenge? = null
    private var answerStore: ChallengeAnswerStore? = null

    private fun startScanning() {
        resumeScanner()
    }

    private fun resumeScanner() {
        // barcodeView stays null until bindViews runs, and the null-aware call makes resume and
        // pause do nothing before then.
        barcodeView?.resume()
    }

    private fun pauseScanner() {
        barcodeView?.pause()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        // The arguments must exist and hold "feature_id", plus "challenge_task" and "challenge" as
        // JSON strings. A missing bundle or JSON string throws through !!.
        featureId = args!!.getString("feature_id")

        challengeTask = ChallengeTask(JsonUtils.parse(args.getString("challenge_task")!!))
        challenge = Challenge(JsonUtils.parse(args.getString("challenge")!!))

        beepManager = BeepManager(activity!!)
        // The answer store is keyed by feature id, challenge identity and level. Both it and the
        // BeepManager need the fragment to be attached to an activity.
        answerStore = ChallengeAnswerStore(activity!!, featureId!!, challenge!!.getIdentity(), level)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        // The scanner pauses before the base pause runs, and onResume resumes it only after the
        // base resume.
        pauseScanner()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        resumeScanner()
    }

    override fun onEnterScreen() {
        startScanning()
        afterEnterScreen()
    }

    override fun onBecomeVisible() {
        resumeScanner()
    }

    /**
     * Only the grant case is overridden. On denial no decode callback is installed, so the scanner
     * never reports results.
     */
    override fun requestCameraPermission() {
        Dexter.withActivity(activity)
                .withPermission(android.Manifest.permission.CAMERA)
                .withListener(object : BasePermissionListener() {

                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        // The !! requires bindViews to have run before the grant arrives.
                        barcodeView!!.decodeContinuous(object : BarcodeCallback {
                            override fun barcodeResult(result: BarcodeResult) {
                                // Null results and repeats of the last accepted text are dropped
                                // before the beep and the check.
                                if (result.text != null && result.text != scannedCode) {
                                    scannedCode = result.text
                                    beepManager!!.playBeepSoundAndVibrate()

                                    // This is exact string equality between the task's expected
                                    // code and the raw scanned text.
                                    if (challengeTask!!.getCode() == scannedCode) {
                                        val attemptBuilder = JsonBuilder()
                                        attemptBuilder.put("challenge_task_id", challengeTask!!.getId())
                                        attemptBuilder.put("is_complete", true)
                                        // Date().time is in milliseconds, so it is cut to whole
                                        // seconds. For example, 12345678 ms becomes 12345.
                                        attemptBuilder.put("timestamp", (Date().time / 1000.toLong()))
                                        val attemptJson = attemptBuilder.build()
                                        val attempt = ChallengeAttempt(attemptJson)
                                        answerStore!!.save(attempt)
                                        // The attempt is saved before the
                                        // activity is finished.
                                        activity!!.finish()
                                    } else {
                                        // scannedCode keeps the wrong text, so the same wrong code
                                        // shows no new toast until a different code has been read.
                                        Toaster.show(activity, "Not the correct code")
                                    }
                                }
                            }

                            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

                            }
                        })
                    }

                }).check()

    }

    override fun bindViews() {
        // The layout must contain barcode_scanner as a DecoratedBarcodeView, or the cast throws.
        barcodeView = view!!.findViewById<View>(R.id.barcode_scanner) as DecoratedBarcodeView
    }

    override fun getLayoutResId(): Int
        = R.layout.challenge_task_qr

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewsBound() {

    }

}

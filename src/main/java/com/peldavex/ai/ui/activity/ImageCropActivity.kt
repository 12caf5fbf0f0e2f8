/*
 * Crops one image with uCrop inside this screen and hands the cropped PNG back to the caller. The
 * companion start builds an Intent from a URL or a local file plus a type flag, and maps the
 * returned result code onto a CropCallback: OK becomes onSuccess, -2 becomes onError, and CANCELED
 * or any other code becomes onCancel. Inside the activity, initData turns the source into a Uri,
 * and startCrop picks a cache-dir PNG destination and configures UCrop. setupFragment then
 * attaches a UCropFragment. The confirm button calls cropAndSaveImage, and onCropFinish turns the
 * fragment's result into setResult plus finish.
 */
package com.peldavex.ai.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import app.resource.R
import app.base.ActivityLauncher
import com.peldavex.ai.app.AppActivity
import com.hjq.http.model.FileContentResolver
import com.tencent.bugly.crashreport.CrashReport
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.UCropFragmentCallback
import com.peldavex.ai.util.ColorUtils
import app.storage.FileHelper
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImageCropActivity : AppActivity(), UCropFragmentCallback {

    companion object {
        /**
         * The input keys are private to start; the output keys are public because the result
         * Intent is read with them.
         */
        private const val INTENT_KEY_IN_URL = "url"
        private const val INTENT_KEY_IN_SOURCE_IMAGE_PATH = "imagePath"
        private const val INTENT_KEY_IN_TYPE = "type"
        const val INTENT_KEY_OUT_FILE_URI = "fileUri"
        const val INTENT_KEY_OUT_FILE_NAME = "fileName"
        const val INTENT_KEY_OUT_ERROR = "error"


        /**
         * Pass either url or file. A non-empty file path wins in initData, and the url is only
         * parsed when the path is null or empty.
         */
        fun start(
            activity: ActivityLauncher, url: String? = null,
            file: File? = null, type: String? = null,
            callback: CropCallback?
        ) {
            val intent = Intent(activity, ImageCropActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_URL, url)
            intent.putExtra(INTENT_KEY_IN_SOURCE_IMAGE_PATH, file?.toString())
            intent.putExtra(INTENT_KEY_IN_TYPE, type)
            activity.startActivityForResult(intent, object : ActivityLauncher.ActivityResultCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    // With no callback the result is simply dropped.
                    val c = callback ?: return
                    try {
                        when (resultCode) {
                            RESULT_OK -> {
                                val resultUri: Uri? = data?.getParcelableExtra(INTENT_KEY_OUT_FILE_URI)
                                val name = data?.getStringExtra(INTENT_KEY_OUT_FILE_NAME)
                                // Both the Uri and a non-empty name are required; a missing one is
                                // reported as a cancel, not an error.
                                if (resultUri == null || name.isNullOrEmpty()) {
                                    c.onCancel()
                                } else {
                                    // On API 29+ the Uri is wrapped as a content-resolver file.
                                    // Below that it is parsed as a file: URI.
                                    val file = if (Build.VERSION.SDK_INT >= 29) {
                                        FileContentResolver(activity, resultUri, name)
                                    } else {
                                        try {
                                            File(URI(resultUri.toString()))
                                        } catch (e: URISyntaxException) {
                                            e.printStackTrace()
                                            // If the string is not a valid absolute file URI, it
                                            // is used as a raw path instead.
                                            File(resultUri.toString())
                                        } catch (e: IllegalArgumentException) {
                                            e.printStackTrace()
                                            File(resultUri.toString())
                                        }
                                    }
                                    //将 ContentResolver 文件转换为实际文件
                                    var saveFile: File? = file
                                    // Only the API 29+ branch yields a FileContentResolver, so
                                    // only that branch is converted through FileHelper.
                                    if (saveFile is FileContentResolver) {
                                        saveFile = FileHelper.uriToFile(activity, saveFile.contentUri)
                                    }
                                    c.onSuccess(resultUri, name, saveFile)
                                }
                            }

                            RESULT_CANCELED -> c.onCancel()

                            // -2 表示裁剪失败
                            -2 -> {
                                // An absent or null error extra, as written when UCrop supplies no
                                // message, falls back to the generic unknown-error text.
                                val error =
                                    data?.getStringExtra(INTENT_KEY_OUT_ERROR) ?: activity.getString(R.string.common_unknown_error)
                                c.onError(error.toString())
                            }

                            else -> c.onCancel()
                        }
                    } catch (e: Exception) {
                        // Any exception while mapping the result is reported to Bugly and surfaced
                        // as onError, so the callback still gets an answer.
                        CrashReport.postCatchedException(e)
                        c.onError(activity.getString(R.string.common_unknown_error))
                    }
                }
            })
        }
    }

    /**
     * Exactly one method runs per finished crop. onCancel has an empty default, so implementers
     * may ignore cancels.
     */
    interface CropCallback {

        fun onSuccess(uri: Uri, name: String, file: File?)

        fun onError(code: String)

        fun onCancel() {}
    }

    /**
     * This stays null until setupFragment runs, which for non-avatar crops happens 200 ms after
     * startCrop.
     */
    private var fragment: UCropFragment? = null
    /**
     * This is regenerated on each startCrop and returned as INTENT_KEY_OUT_FILE_NAME alongside the
     * output Uri.
     */
    private var fileName = ""
    override fun getLayoutId(): Int {
        return R.layout.image_crop_activity
    }

    override fun initView() {
        setOnClickListener(R.id.tvBtnConfirm)
    }

    override fun initData() {
        // Type "1" switches the title to the avatar text and, in startCrop, forces a square crop
        // with no delay.
        if (getString(INTENT_KEY_IN_TYPE) == "1") {
            getTitleBar()?.setTitle(getString(R.string.crop_avatar))
        }

        val path = getString(INTENT_KEY_IN_SOURCE_IMAGE_PATH)
        if (path.isNullOrEmpty()) {
            startCrop(FileHelper.parseUri(getString(INTENT_KEY_IN_URL)))
        } else {
            // The helper returns a resolved path and a message. A non-empty message is toasted and
            // the original path is cropped instead.
            val (realPath, msg) = FileHelper.resolveImagePath(path)

            val file = if (msg.isEmpty()) {
                File(realPath)
            } else {
                toast(msg)
                File(path)
            }
            startCrop(Uri.fromFile(file))
        }
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvBtnConfirm -> {
                // The dialog is hidden in handleCropResult once the fragment reports success.
                showDialog(getString(R.string.crop_ing))
                // The isAdded check skips a fragment whose add transaction has not been applied
                // yet.
                fragment?.let {
                    // 调用 UCropFragment 的成员方法裁切并保存图片
                    if (it.isAdded) {
                        it.cropAndSaveImage()
                    }
                }
            }
        }
    }

    @SuppressLint("CommitTransaction")
    private fun setupFragment(cropOptions: UCrop?) {
        // The fragment is built from the extras of UCrop's own Intent, so it receives the source,
        // destination and options set in startCrop.
        fragment = cropOptions?.getFragment(cropOptions.getIntent(this).extras)
        fragment?.let {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fragmentContainer,
                    it,
                    UCropFragment.TAG
                )
                .commit()
        }
    }


    private fun startCrop(uri: Uri?) {
        if (uri != null) {
            // The name is time-stamped to the second and ends in .png to match the PNG format set
            // in advancedConfig.
            fileName = "CROP_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".png"
            val destinationUri = Uri.fromFile(File(cacheDir, fileName))
            var options = UCrop.of(uri, destinationUri)

            // Type "1" gives a 1:1 crop; every other type gives a 9:16 portrait frame.
            options = if (getString(INTENT_KEY_IN_TYPE) == "1") {
                options.withAspectRatio(1f, 1f)
            } else {
                options.withAspectRatio(9f, 16f)
            }
            options = advancedConfig(options)

            if (getString(INTENT_KEY_IN_TYPE) == "1") {
                //头像不需要延迟
                setupFragment(options)
            } else {
                // Non-avatar crops attach the fragment after a 200 ms post instead of immediately.
                postDelayed({
                    setupFragment(options)
                }, 200)
            }
        }
    }

    /**
     * Freestyle cropping is off, so the aspect ratio from startCrop is fixed. The bottom controls
     * are hidden, leaving tvBtnConfirm as the trigger. A null input returns null, and
     * setupFragment then adds nothing.
     */
    private fun advancedConfig(options: UCrop?): UCrop? {
        val config = UCrop.Options().apply {
            setCompressionFormat(Bitmap.CompressFormat.PNG)
            setCompressionQuality(100)
            setHideBottomControls(true)
            setFreeStyleCropEnabled(false)
            setCircleDimmedLayer(false)
            setShowCropGrid(false)
            setShowCropFrame(true)
            setLogoColor(ColorUtils.getColor(this@ImageCropActivity, R.color.transparent))
        }
        return options?.withOptions(config)
    }

    /**
     * Left empty; progress is shown through the activity's own dialog instead.
     */
    override fun loadingProgress(showLoader: Boolean) {

    }

    /**
     * A null result, or a code other than OK and RESULT_ERROR, is ignored and the screen stays
     * open.
     */
    override fun onCropFinish(result: UCropFragment.UCropResult?) {
        when (result?.mResultCode) {
            RESULT_OK -> handleCropResult(result.mResultData)
            UCrop.RESULT_ERROR -> handleCropError(result.mResultData)
        }
    }

    private fun handleCropResult(result: Intent?) {
        hideDialog()

        val resultUri = result?.let { UCrop.getOutput(it) }

        when (resultUri) {
            // Finishing without setResult leaves the default RESULT_CANCELED, so the caller's
            // onCancel runs.
            null -> {
                finish()
                toastWait(getString(R.string.toast_error))
            }

            else -> {
                setResult(
                    RESULT_OK,
                    Intent()
                        .putExtra(INTENT_KEY_OUT_FILE_URI, resultUri)
                        .putExtra(INTENT_KEY_OUT_FILE_NAME, fileName)
                )
                finish()
            }
        }
    }

    private fun handleCropError(result: Intent?) {
        // The error may be null. Its null message then makes the caller fall back to the
        // unknown-error text.
        val error: Throwable? = result?.let { UCrop.getError(it) }
        CrashReport.postCatchedException(error)
        // -2 is the code that start maps to onError.
        setResult(-2, Intent().putExtra(INTENT_KEY_OUT_ERROR, error?.message))
        finish()
    }
}

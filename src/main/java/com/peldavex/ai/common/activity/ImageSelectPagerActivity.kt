/*
 * Lets the user pick up to maxCount images from a three-column grid of the MediaStore gallery,
 * newest first. It falls back to the system document picker when read permission is refused, or
 * when the query fails and the user retries. Grid taps toggle uris in the ordered picked set and
 * the confirm button shows the count. Confirming, or a result from the picker, goes through
 * finishWith, which copies every uri into the cache directory on the IO dispatcher and returns the
 * paths as the activity result. start hands those paths to the Listener only on RESULT_OK with a
 * non-empty list.
 */
package com.peldavex.ai.common.activity

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.StatusAction
import app.adapter2.BaseListAdapter
import app.base.ActivityLauncher
import app.base.BaseRecyclerAdapter
import app.resource.R
import com.bumptech.glide.Glide
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.widget.StatusLayout
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *    desc   : 选择图片：从相册（MediaStore）多选，未授予读图权限时改用系统文件选择器。
 *
 * The picked images are copied into the app's cache, so the listener always gets plain file
 * paths, in the order they were picked.
 */
class ImageSelectPagerActivity : AppActivity(), StatusAction, BaseRecyclerAdapter.OnItemClickListener {

    companion object {
        private const val INTENT_KEY_IN_MAX_COUNT = "maxCount"
        private const val INTENT_KEY_IN_TITLE = "title"
        private const val INTENT_KEY_OUT_PATHS = "paths"
        private const val REQUEST_CODE_PERMISSION = 1001

        /** Picks up to [maxCount] images; a [title] replaces the default one. */
        @JvmStatic
        @JvmOverloads
        fun start(activity: ActivityLauncher, maxCount: Int, listener: Listener?, title: String? = null) {
            // A maxCount below 1 opens nothing and only shows the limit hint.
            if (maxCount < 1) {
                activity.toastMaxHint()
                return
            }
            val intent = Intent(activity, ImageSelectPagerActivity::class.java)
                .putExtra(INTENT_KEY_IN_MAX_COUNT, maxCount)
                .putExtra(INTENT_KEY_IN_TITLE, title)
            activity.startActivityForResult(intent, object : ActivityLauncher.ActivityResultCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    val paths = data?.getStringArrayListExtra(INTENT_KEY_OUT_PATHS)
                    // A cancel or an empty result never reaches the listener, so onSelect gets at
                    // least one path.
                    if (resultCode != RESULT_OK || paths.isNullOrEmpty()) return
                    listener?.onSelect(paths)
                }
            })
        }

        /**
         * The hint shows only when the launcher is an AppActivity; otherwise nothing is shown.
         */
        private fun ActivityLauncher.toastMaxHint() {
            (this as? AppActivity)?.toast(R.string.image_select_max_hint)
        }

        /** The permission that lets this screen read the gallery on this Android version. */
        private val readPermission: String
            get() = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
            else Manifest.permission.READ_EXTERNAL_STORAGE
    }

    interface Listener {
        /** The chosen images as file paths (at least one). */
        fun onSelect(data: List<String>)
    }

    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_image_select_hint) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_image_select_list) }
    private val confirmView: TextView? by lazy { findViewById(R.id.fab_image_select_floating) }

    private var maxCount = 1
    private val adapter by lazy { ImageAdapter() }
    /** Picked image uris, in pick order. */
    private val picked = LinkedHashSet<String>()

    override fun getLayoutId(): Int = R.layout.image_select_activity

    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun initView() {
        // Three columns, matching the width / 3 cell side computed in ImageHolder.bind.
        recyclerView?.layoutManager = GridLayoutManager(this, 3)
        recyclerView?.adapter = adapter
        adapter.setOnItemClickListener(this)
        confirmView?.let { setOnClickListener(it) }
    }

    override fun initData() {
        // A missing or zero count becomes 1, which is single-pick mode.
        maxCount = getInt(INTENT_KEY_IN_MAX_COUNT).coerceAtLeast(1)
        // A null or empty title falls back to the default title string.
        setTitle(getString(INTENT_KEY_IN_TITLE).takeUnless { it.isNullOrEmpty() } ?: getString(R.string.image_select_title))
        // Hides the confirm button before anything is picked.
        updateConfirm()
        if (ContextCompat.checkSelfPermission(this, readPermission) == PackageManager.PERMISSION_GRANTED) {
            loadImages()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(readPermission), REQUEST_CODE_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored here.
        if (requestCode != REQUEST_CODE_PERMISSION) return
        // An empty grantResults counts as refused, so the document picker opens instead.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages()
        } else {
            openDocumentPicker()
        }
    }

    /** Newest images first. */
    private fun loadImages() {
        showLoading()
        lifecycleScope.launch {
            // The query runs on the IO dispatcher, and the coroutine returns to the main thread
            // before touching views.
            val images = withContext(Dispatchers.IO) { queryImages() }
            if (images == null) {
                // null means the query threw; the error state's retry action opens the document
                // picker.
                showError { openDocumentPicker() }
                return@launch
            }
            if (images.isEmpty()) {
                showEmpty()
                return@launch
            }
            adapter.setItems(images)
            showComplete()
        }
    }

    /**
     * Returns null when the query throws, and an empty list when it succeeds with no rows, so
     * loadImages can tell an error from an empty gallery.
     */
    private fun queryImages(): MutableList<String>? {
        return try {
            val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val list = ArrayList<String>()
            contentResolver.query(
                collection, arrayOf(MediaStore.Images.Media._ID), null, null,
                "${MediaStore.Images.Media.DATE_ADDED} DESC"
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                while (cursor.moveToNext()) {
                    // Each row becomes the images collection uri with its _ID appended, kept as a
                    // string.
                    list.add(ContentUris.withAppendedId(collection, cursor.getLong(idColumn)).toString())
                }
            }
            list
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            null
        }
    }

    /** The system picker, for when the gallery can't be read; cancelling it closes this screen. */
    private fun openDocumentPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        try {
            startActivityForResult(intent, object : ActivityLauncher.ActivityResultCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    val uris = ArrayList<String>()
                    // A single pick arrives in data and several arrive in clipData; both are read,
                    // so the same uri can appear twice until distinct() removes it.
                    data?.data?.let { uris.add(it.toString()) }
                    data?.clipData?.let { clip ->
                        for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri.toString())
                    }
                    if (resultCode != RESULT_OK || uris.isEmpty()) {
                        // Cancelling the picker, or returning nothing, closes this screen too.
                        finish()
                        return
                    }
                    if (uris.size > maxCount) toast(R.string.image_select_max_hint)
                    // Duplicates are removed before trimming: five distinct picks with a limit of
                    // 3 show the hint and keep the first three.
                    finishWith(uris.distinct().take(maxCount))
                }
            })
        } catch (e: Exception) {
            // If the picker can't be started, the screen shows an error hint and closes.
            CrashReport.postCatchedException(e)
            toast(R.string.image_select_error)
            finish()
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val uri = adapter.getItem(position)
        // Tapping a picked image unpicks it, whatever the mode.
        if (picked.contains(uri)) {
            picked.remove(uri)
        } else if (maxCount == 1) {
            picked.clear()
            picked.add(uri)
        } else if (picked.size >= maxCount) {
            // At the limit the tap is refused, and neither the grid nor the button changes.
            toast(R.string.image_select_max_hint)
            return
        } else {
            picked.add(uri)
        }
        // Rebinds every cell so each check box matches picked again.
        adapter.notifyDataSetChanged()
        updateConfirm()
    }

    override fun onClick(view: View) {
        // Taps on the confirm button do nothing while nothing is picked.
        if (view === confirmView && picked.isNotEmpty()) {
            finishWith(picked.toList())
        }
    }

    /** "确定 (2/3)"; hidden until something is picked. */
    private fun updateConfirm() {
        confirmView?.visibility = if (picked.isEmpty()) View.GONE else View.VISIBLE
        // Two picks with a limit of 3 give the confirm label followed by "(2/3)".
        confirmView?.text = "${getString(R.string.common_confirm)} (${picked.size}/$maxCount)"
    }

    /** Copies [uris] into the cache and returns their paths; images that can't be read are left out. */
    private fun finishWith(uris: List<String>) {
        showDialog()
        lifecycleScope.launch {
            val paths = withContext(Dispatchers.IO) {
                val dir = File(cacheDir, "image_select").apply { mkdirs() }
                val stamp = System.currentTimeMillis()
                // Files are named by one timestamp plus the uri's index, so a batch can't
                // overwrite itself; uris that fail to copy are dropped, and later paths keep their
                // order.
                uris.mapIndexedNotNull { index, uri -> copyToFile(Uri.parse(uri), File(dir, "${stamp}_$index.jpg")) }
            }
            // The wait dialog closes before the result is checked, on success and on failure
            // alike.
            hideDialog()
            if (paths.isEmpty()) {
                // If every copy failed, the hint shows and the screen stays open.
                toast(R.string.image_select_error)
                return@launch
            }
            setResult(RESULT_OK, Intent().putStringArrayListExtra(INTENT_KEY_OUT_PATHS, ArrayList(paths)))
            finish()
        }
    }

    private fun copyToFile(uri: Uri, target: File): String? {
        return try {
            // A uri with no scheme or a file scheme is read as a path; any other scheme is read
            // through the content resolver.
            if (uri.scheme == null || uri.scheme == "file") {
                File(uri.path ?: return null).copyTo(target, overwrite = true)
            } else {
                // A stream the resolver can't open makes the whole copy return null.
                contentResolver.openInputStream(uri)?.use { input ->
                    target.outputStream().use { input.copyTo(it) }
                } ?: return null
            }
            // The path is returned only after the copy finished without an exception.
            target.path
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            null
        }
    }

    private inner class ImageAdapter : BaseListAdapter<String>(this@ImageSelectPagerActivity) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = ImageHolder()

        inner class ImageHolder : BaseViewHolder(R.layout.image_select_item) {
            private val imageView: ImageView? by lazy { findViewById(R.id.iv_image_select_image) }
            private val checkBox: CheckBox? by lazy { findViewById(R.id.cb_image_select_check) }

            override fun bind(position: Int) {
                // Square cells: a third of the list's width.
                val side = (getRecyclerView()?.width ?: 0) / 3
                // Before the list is laid out its width is 0, so the height is left alone; it is
                // written only when it differs.
                if (side > 0 && itemView.layoutParams.height != side) {
                    itemView.layoutParams.height = side
                }
                imageView?.let { Glide.with(it).load(Uri.parse(getItem(position))).centerCrop().into(it) }
                // The check state comes from picked, the same set onItemClick updates before it
                // refreshes the grid.
                checkBox?.isChecked = picked.contains(getItem(position))
            }
        }
    }
}

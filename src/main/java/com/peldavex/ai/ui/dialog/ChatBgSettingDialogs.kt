/*
 * Shows a horizontal two-slot picker for a chat background and saves the chosen one per config
 * key. Slot 0 holds the image given to loadImage and slot 1 holds the stored local background, or
 * an empty slot when that file is missing or image-read permission is not granted. Tapping an
 * empty slot or a replace button runs the image picker and then the cropper, and the cropped path
 * is written into that slot. Confirm saves through DbHelper, shows a toast and posts the key to
 * CommonState. setConfigKey must run before loadImage, because loadImage looks up the stored
 * background by that key.
 */
package com.peldavex.ai.ui.dialog

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import app.base.ActivityLauncher
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.common.activity.ImagePreviewActivity
import com.peldavex.ai.common.activity.ImageSelectPagerActivity
import com.peldavex.ai.db.DbHelper
import com.peldavex.ai.state.CommonState
import com.peldavex.ai.ui.activity.ImageCropActivity
import com.peldavex.ai.util.ToastUtils
import com.hjq.permissions.XXPermissions
import app.core.ActivityStack
import app.storage.FileHelper
import app.glide.ImageLoader
import app.adapter2.SelectableAdapter
import java.io.File
import app.resource.R as BaseR

/**
 * 会话设置
 */
class ChatBgSettingDialogs {

    /**
     * Renders the background slots and tracks which one is selected; position 0 is always treated
     * as the default image.
     */
    class BgImageAdapter(context: Context) :
        SelectableAdapter<String>(context) {

        /**
         * Path of the background currently saved for this key, or empty when none is saved; bind
         * uses it to place the "current" label.
         */
        var currentImage: String = ""

        inner class BgImageViewHolder : BaseViewHolder(R.layout.chat_bg_setting_dialog_item) {

            private val imageView: ImageView? by lazy { findViewById(R.id.ivImage) }
            val maskView: ImageView? by lazy { findViewById(R.id.ivMaskView) }
            private val detailsButton: ImageView? by lazy { findViewById(R.id.ivBtnDetails) }
            val replaceButton: ImageView? by lazy { findViewById(R.id.ivBtnReplace) }
            val currentBgText: TextView? by lazy { findViewById(R.id.tvCurrentBg) }
            val defaultText: TextView? by lazy { findViewById(R.id.tvDefault) }
            val bodyLayout: RelativeLayout? by lazy { findViewById(R.id.rlBody) }

            /**
             * Sets each widget's visibility from the position, the item and the selection. For
             * example, with currentImage empty only slot 0 gets the current label; with
             * currentImage "/a.jpg" only a later slot holding "/a.jpg" gets it.
             */
            override fun bind(i: Int) {
                val sequence = getItem(i)
                // The default slot has no details button, so it can't be opened in the preview.
                if (i == 0) {
                    detailsButton?.visibility = View.GONE
                } else {
                    detailsButton?.visibility = View.VISIBLE
                }
                if (currentImage.isEmpty()) {
                    if (i == 0) {
                        currentBgText?.visibility = View.VISIBLE
                    } else {
                        currentBgText?.visibility = View.GONE
                    }
                } else {
                    if (i == 0) {
                        currentBgText?.visibility = View.GONE
                    } else {
                        if (sequence.isNotEmpty() && currentImage == sequence) {
                            currentBgText?.visibility = View.VISIBLE
                        } else {
                            currentBgText?.visibility = View.GONE
                        }
                    }
                }
                // An empty item is a placeholder, so the image, mask and body are hidden; tapping
                // it starts a pick in onItemClick.
                if (sequence.isEmpty()) {
                    imageView?.visibility = View.GONE
                    maskView?.visibility = View.GONE
                    bodyLayout?.visibility = View.GONE
                } else {
                    ImageLoader.loadRoundedWithListener(
                        this@BgImageAdapter.context, imageView, sequence,
                        this@BgImageAdapter.context.resources.getDimensionPixelSize(BaseR.dimen.dp_12)
                    )
                    imageView?.visibility = View.VISIBLE
                    // The mask overlay is what marks the selected slot.
                    if (isSelected(i)) {
                        maskView?.visibility = View.VISIBLE
                    } else {
                        maskView?.visibility = View.GONE
                    }
                    bodyLayout?.visibility = View.VISIBLE
                    // Slot 0 shows the default label, and every other slot shows the replace
                    // button instead.
                    if (i == 0) {
                        defaultText?.visibility = View.VISIBLE
                        replaceButton?.visibility = View.GONE
                    } else {
                        defaultText?.visibility = View.GONE
                        replaceButton?.visibility = View.VISIBLE
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgImageViewHolder {
            return BgImageViewHolder()
        }

        /**
         * Passes straight to selection.select with the index, the item and the given third value.
         */
        fun replaceItem(index: Int, item: String, selectedIndex: Int) {
            selection.select(index, item, selectedIndex)
        }
    }

    /**
     * Builder for the background dialog; it handles item taps, the details and replace buttons,
     * and confirm.
     */
    class ChatBgSettingDialog(context: Context) :
        BaseDialog.Builder<ChatBgSettingDialog>(context), BaseRecyclerAdapter.OnItemClickListener,
        BaseRecyclerAdapter.OnChildClickListener {
        val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }

        private var configKey: String = ""

        /**
         * Created in init, so it exists before loadImage fills it.
         */
        private val adapter: BgImageAdapter

        /**
         * Path passed to loadImage; onClick compares the selection against it.
         */
        private var originalImage: String = ""
        /**
         * Stored background read in loadImage, with null turned into an empty string.
         */
        private var selectedImage: String = ""

        init {
            setContentView(R.layout.chat_bg_setting_dialog)
            setOnClickListener(R.id.tvBtnConfirm)
            adapter = BgImageAdapter(getContext())
            adapter.setOnItemClickListener(this)
            // Both child buttons come back to onChildClick, which tells them apart by view id.
            adapter.setOnChildClickListener(R.id.ivBtnDetails, this)
            adapter.setOnChildClickListener(R.id.ivBtnReplace, this)
            recyclerView?.let { view ->
                view.adapter = adapter
                view.layoutManager =
                    LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            }
        }

        override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
            val id = childView?.id
            if (id == R.id.ivBtnDetails) {
                // Opens the slot's path in the full-screen preview; slot 0 hides this button.
                ImagePreviewActivity.start(context, adapter.getItem(position))
            } else if (id == R.id.ivBtnReplace) {
                pickImage(position)
            }
        }

        /**
         * If the selected slot is empty the dialog closes without saving. Choosing the default
         * stores an empty string rather than its path, and any other choice stores the picked
         * path.
         */
        override fun onClick(view: View) {
            if (view.id == R.id.tvBtnConfirm) {
                // This local value hides the selectedImage field, so the check uses the adapter's
                // current selection and not the value loaded from the database.
                val selectedImage = adapter.getItem(adapter.getSelectedPosition())
                if (selectedImage.isEmpty()) {
                    dismiss()
                    return
                }
                DbHelper.updateChatLocalBg(
                    configKey,
                    if (selectedImage == originalImage) "" else selectedImage
                ) { succeed ->
                    onSaveDone(succeed)
                }
            }
        }

        override fun onItemClick(recyclerView: RecyclerView?, view: View?, position: Int) {
            // An empty slot has nothing to select, so a tap on it opens the picker for that slot.
            if (adapter.getItem(position).isEmpty()) {
                pickImage(position)
                return
            }
            // A filled slot is passed to replaceItem with its own item and the adapter's size2
            // result.
            adapter.replaceItem(position, adapter.getItem(position), adapter.size2())
        }

        fun setConfigKey(configKey: String): ChatBgSettingDialog {
            this.configKey = configKey
            return this
        }

        /**
         * Fills the list inside the getChatLocalBg callback. For example, if the stored path
         * "/x/bg.jpg" exists and permission is granted, the list becomes [image, "/x/bg.jpg"] with
         * slot 1 selected. If the file is missing, slot 1 is empty, but slot 1 is still selected
         * because the stored path is not empty.
         */
        fun loadImage(image: String): ChatBgSettingDialog {
            DbHelper.getChatLocalBg(
                configKey
            ) { localBgResult ->
                originalImage = image
                selectedImage = localBgResult ?: ""
                val array = arrayListOf<String>()
                array.add(image)
                // The permission check uses the top activity from ActivityStack, not this dialog's
                // own activity.
                if (FileHelper.exists(selectedImage) && XXPermissions.isGranted(
                        ActivityStack.get().top(),
                        "android.permission.READ_MEDIA_IMAGES"
                    )
                ) {
                    array.add(selectedImage)
                } else {
                    array.add("")
                }
                adapter.currentImage = selectedImage
                adapter.setItems(array)
                // A full refresh is needed because currentImage affects the label on every slot,
                // not only the items that changed.
                adapter.notifyDataSetChanged()
                if (selectedImage.isNotEmpty()) {
                    adapter.select(1)
                } else {
                    adapter.select(0)
                }
            }
            return this
        }

        /**
         * The dialog closes whether or not the save worked; the toast and the CommonState update
         * happen only on success.
         */
        private fun onSaveDone(succeed: Boolean) {
            dismiss()
            if (!succeed) return
            ToastUtils.toast(getString(R.string.toast_setting_success))
            // Posts the config key as the new title value so its observers can react to the
            // changed background.
            CommonState.getInstance().title.setValue(configKey)
        }

        /**
         * Does nothing unless the hosting activity is an ActivityLauncher. It passes 1 to the
         * picker, crops only the first returned path, and on success writes the cropped file's
         * path into the same slot.
         */
        fun pickImage(position: Int) {
            (activity as? ActivityLauncher)?.let { detector ->
                ImageSelectPagerActivity.start(detector, 1, object : ImageSelectPagerActivity.Listener {
                    override fun onSelect(data: List<String>) {
                        ImageCropActivity.start(detector, file = File(data[0]),
                            callback = object : ImageCropActivity.CropCallback {
                                override fun onSuccess(fileUri: Uri, fileName: String, file: File?) {
                                    // Replaces the slot's item; the selection is not changed here.
                                    adapter.set(position, file?.path.toString())
                                }

                                override fun onError(details: String) {

                                }
                            }
                        )
                    }
                })
            }
        }

    }
}

/*
 * Shows a set of image urls or file paths full screen in a ViewPager, each loaded with Glide, and
 * closes when any image is tapped. The start overloads turn one url into a one-item list, refuse
 * an empty list and clamp the start index. initData reads the list back, sets the adapter, jumps
 * to the index and draws the position indicator. The page listener added in initView keeps the
 * indicator current as the user swipes.
 */
package com.peldavex.ai.common.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.resource.R
import com.bumptech.glide.Glide
import com.peldavex.ai.app.AppActivity

/**
 *    desc   : 查看大图：左右滑动浏览一组图片，点击图片关闭
 */
class ImagePreviewActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_IMAGE_LIST = "imageList"
        private const val INTENT_KEY_IN_IMAGE_INDEX = "imageIndex"

        /** Shows one image (a url or a file path); an empty one opens nothing. */
        @JvmStatic
        fun start(context: Context, url: String?) {
            if (url.isNullOrEmpty()) return
            // A single image is a one-item list opened at index 0.
            start(context, arrayListOf(url), 0)
        }

        /** Shows [urls], starting at [index]. */
        @JvmStatic
        fun start(context: Context, urls: List<String>, index: Int) {
            if (urls.isEmpty()) return
            val intent = Intent(context, ImagePreviewActivity::class.java)
                .putStringArrayListExtra(INTENT_KEY_IN_IMAGE_LIST, ArrayList(urls))
                .putExtra(INTENT_KEY_IN_IMAGE_INDEX, index.coerceIn(0, urls.size - 1))
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_image_preview_pager) }
    private val indicatorView: TextView? by lazy { findViewById(R.id.tv_image_preview_indicator) }

    private var images: List<String> = emptyList()

    override fun getLayoutId(): Int = R.layout.image_preview_activity

    override fun isStatusBarDarkFont(): Boolean = false

    override fun initView() {
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showIndicator(position)
            }
        })
    }

    override fun initData() {
        // A missing extra counts as an empty list, and the screen closes right away.
        images = intent.getStringArrayListExtra(INTENT_KEY_IN_IMAGE_LIST) ?: arrayListOf()
        if (images.isEmpty()) {
            finish()
            return
        }
        viewPager?.adapter = ImagePagerAdapter(images) { finish() }
        // Clamped again, so the pager is never given a position outside the list.
        val index = getInt(INTENT_KEY_IN_IMAGE_INDEX).coerceIn(0, images.size - 1)
        viewPager?.currentItem = index
        // Draws the indicator for the first page shown; later pages update it through the listener
        // set in initView.
        showIndicator(index)
    }

    /** "2/5" under the images; hidden for a single image. */
    private fun showIndicator(position: Int) {
        indicatorView?.visibility = if (images.size > 1) View.VISIBLE else View.GONE
        // Position 1 of five images shows "2/5".
        indicatorView?.text = "${position + 1}/${images.size}"
    }

    /** One page per image; a tap on an image calls [onTap]. */
    private class ImagePagerAdapter(
        private val images: List<String>,
        private val onTap: () -> Unit
    ) : PagerAdapter() {

        override fun getCount(): Int = images.size

        /**
         * instantiateItem returns the ImageView itself as the page's key, so the key and the view
         * are the same object.
         */
        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = LayoutInflater.from(container.context)
                .inflate(R.layout.image_preview_item, container, false) as ImageView
            // Each image loads when the pager creates its page, not all at once.
            Glide.with(imageView).load(images[position]).into(imageView)
            imageView.setOnClickListener { onTap() }
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            // Removes the view that instantiateItem added for this position.
            container.removeView(item as View)
        }
    }
}

/*
 * Keeps an editable grid of up to maxCount image paths, where an empty string stands for the add
 * slot. Tapping the add slot opens a picker that is limited to the free slots, and the picked
 * paths are merged into the list. Tapping an image opens a preview, and tapping delete removes the
 * image or turns the last slot back into the add slot. The picker callback and the delete branch
 * both treat the last index as the place for the add slot.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import app.adapter2.BaseListAdapter
import app.base.ActivityLauncher
import app.base.BaseRecyclerAdapter
import app.resource.R as BaseR
import app.glide.ImageLoader
import com.peldavex.ai.common.activity.ImagePreviewActivity
import com.peldavex.ai.common.activity.ImageSelectPagerActivity
import com.hjq.shape.layout.ShapeFrameLayout

/**
 * maxCount caps the number of non-empty paths. colorRes is painted behind the add slot. Without
 * config the add click opens nothing.
 */
class NineGridAdapter(
    context: Context,
    private val config: ActivityLauncher? = null,
    private val maxCount: Int = 3,
    private val colorRes: Int = R.color.cr_374151
) : BaseListAdapter<String>(context), BaseRecyclerAdapter.OnChildClickListener {

    init {
        setOnChildClickListener(R.id.sfl_btn_add, this)
        setOnChildClickListener(R.id.siv_btn_image, this)
        setOnChildClickListener(R.id.siv_btn_del, this)
        // The grid starts with one empty string, so at first it shows only the add slot.
        setItems(ArrayList<String>().apply { add("") })
    }

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager = GridLayoutManager(context, 3)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = NineGridHolder()

    override fun onChildClick(
        recyclerView: RecyclerView?,
        view: View?,
        position: Int
    ) {
        when(view?.id) {
            R.id.sfl_btn_add -> {
                // 计算时将空数据排除在外
                val sourceList = ArrayList<String>().also {list->
                    getItems().forEach { item ->
                        if(item.isNotEmpty()) {
                            list.add(item)
                        }
                    }
                }
                // Only non-empty paths are counted, so the add slot does not use up one of the
                // maxCount places.
                val realCount = sourceList.size
                // 对数量进行过滤
                var remaining = maxCount - realCount
                config?.let {
                    // The picker gets remaining as its limit. For example, maxCount 3 with items
                    // [a, ""] gives realCount 1 and remaining 2.
                    ImageSelectPagerActivity.start(it, remaining, object :ImageSelectPagerActivity.Listener{
                        override fun onSelect(data: List<String>) {
                            // Each picked path lowers remaining. While free slots are left, the
                            // path is inserted at the front. The path that takes the last free
                            // slot replaces the trailing add slot instead. Example: [a, ""] with
                            // picks p and q becomes [p, a, ""] and then [p, a, q], which leaves no
                            // add slot.
                            data.forEach { path ->
                                remaining--
                                if (remaining == 0) {
                                    set(getItems().size - 1, path)
                                } else {
                                    insert(0, path)
                                }
                            }
                        }
                    }, getString(R.string.adapter_feedback))
                }
            }
            R.id.siv_btn_image -> {
                getItems()[position]?.let { url ->
                    ImagePreviewActivity.start(getContext(), url)
                }
            }
            R.id.siv_btn_del -> {
                // When the last item is deleted, its slot stays and becomes the add slot again.
                // The image and delete button on the holder that is on screen are hidden at once,
                // without waiting for a rebind.
                if(position == getItems().size -1) {
                    val holder = recyclerView?.findViewHolderForAdapterPosition(position)
                    holder?.itemView?.findViewById<ImageView>(R.id.siv_btn_image)?.visibility = View.GONE
                    view?.visibility = View.GONE
                    // 删除为空字符串（最末方式）
                    set(position, "")
                } else {
                    // 以，删除当前
                    removeAt(position)
                    // 判断是否有为空的数据，没有为空的数据时需要追加一个空值
                    val isHasEmpty = ArrayList<String>().also { list ->
                        getItems().forEach {
                            if(it.isEmpty()) {
                                list.add(it)
                            }
                        }
                    }.isNotEmpty()
                    // After a middle item is removed, an empty string is appended if none is left,
                    // so the add slot comes back. Example: [p, a, q] minus p gives [a, q] and then
                    // [a, q, ""].
                    if(!isHasEmpty) {
                        add("")
                    }
                }
            }
        }
    }

    inner class NineGridHolder : BaseViewHolder(R.layout.nine_grid_item) {
        val addLayout: ShapeFrameLayout? by lazy { findViewById(R.id.sfl_btn_add) }
        val imageView: ImageView? by lazy { findViewById(R.id.siv_btn_image) }
        val deleteView: ImageView? by lazy { findViewById(R.id.siv_btn_del) }
        override fun bind(position: Int) {
            val url = getItem(position) ?: return
            addLayout?.shapeDrawableBuilder?.apply {
                // btn背景色
                setSolidColor(ContextCompat.getColor(context, colorRes))
            }?.intoBackground()

            // An empty string is the add slot, so the image and the delete button are hidden and
            // only the add layout remains.
            if (url.isEmpty()) {
                imageView?.visibility = View.GONE
                deleteView?.visibility = View.GONE
            } else {
                ImageLoader.loadRoundedWithRetry(context, imageView, url,
                    context.resources.getDimension(BaseR.dimen.dp_4).toInt())
                imageView?.visibility = View.VISIBLE
                deleteView?.visibility = View.VISIBLE
            }
        }
    }
}

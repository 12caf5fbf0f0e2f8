package app.action

import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.resource.R
import com.peldavex.ai.widget.StatusLayout

/**
 *    desc   : 状态布局意图：加载中、完成、空数据、错误等页面状态，显示在 getStatusLayout() 上
 */
interface StatusAction {

    /** The layout the states show on; nothing is shown while it is null. */
    fun getStatusLayout(): StatusLayout?

    fun showLoading(@RawRes id: Int = R.raw.loading) {
        getStatusLayout()?.resultShown = false
        showLoading(true, id)
    }

    /**
     * [isOpaque] false keeps the content visible under the animation. Callers post this one late
     * (400 ms after a request starts), so it leaves a result that is already shown alone.
     */
    fun showLoading(isOpaque: Boolean, @RawRes id: Int = R.raw.loading) {
        val layout = getStatusLayout() ?: return
        if (layout.resultShown) return
        layout.show()
        layout.setOpaque(isOpaque)
        layout.setAnimResource(id)
        layout.setHint("")
        layout.setOnRetryListener(null)
    }

    fun showComplete() {
        val layout = getStatusLayout() ?: return
        layout.resultShown = true
        if (layout.isShow()) layout.hide()
    }

    fun showEmpty() {
        showLayout(R.drawable.status_empty_ic, R.string.status_layout_no_data, null)
    }

    /** A network icon and hint when offline, else a request error; the listener retries. */
    fun showError(listener: StatusLayout.OnRetryListener?) {
        val layout = getStatusLayout() ?: return
        val manager = ContextCompat.getSystemService(layout.context, ConnectivityManager::class.java)
        @Suppress("DEPRECATION")
        val connected = manager?.activeNetworkInfo?.isConnected == true
        if (!connected) {
            showLayout(R.drawable.status_network_ic, R.string.status_layout_error_network, listener)
        } else {
            showLayout(R.drawable.status_error_ic, R.string.status_layout_error_request, listener)
        }
    }

    fun showLayout(@DrawableRes drawableId: Int, @StringRes stringId: Int, listener: StatusLayout.OnRetryListener?) {
        val layout = getStatusLayout() ?: return
        showLayout(ContextCompat.getDrawable(layout.context, drawableId), layout.context.getString(stringId), listener)
    }

    fun showLayout(drawable: Drawable?, hint: CharSequence?, listener: StatusLayout.OnRetryListener?) {
        val layout = getStatusLayout() ?: return
        layout.resultShown = true
        layout.show()
        layout.setOpaque(true)
        layout.setIcon(drawable)
        layout.setHint(hint)
        layout.setOnRetryListener(listener)
    }

    /** A colour value, not a resource id. */
    fun setStatusLayoutBackground(@ColorInt color: Int) {
        getStatusLayout()?.setLayoutBackgroundColor(color)
    }

    fun setStatusLayoutHintColor(@ColorRes id: Int) {
        val layout = getStatusLayout() ?: return
        layout.setHintColor(ContextCompat.getColor(layout.context, id))
    }
}

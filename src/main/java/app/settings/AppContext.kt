/*
 * Keeps the application context, taken via applicationContext, and initialises DataStoreUtils and
 * HttpCacheManager. init must run before getContext, which otherwise throws
 * UninitializedPropertyAccessException.
 */
package app.settings

import android.annotation.SuppressLint
import android.content.Context
import com.peldavex.ai.http.model.HttpCacheManager
import com.peldavex.ai.util.DataStoreUtils

object AppContext {
    @SuppressLint("StaticFieldLeak")
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
        DataStoreUtils.init(context)
        HttpCacheManager.init(context)
    }

    fun getContext(): Context {
        return appContext
    }
}

package manager

import android.content.Context
import app.core.ActivityStack

/**
 * Gives code without a context of its own the application context.
 */
class AppManager private constructor() {

    fun getContext(): Context = ActivityStack.get().getApplication()

    companion object {
        private val INSTANCE = AppManager()

        @JvmStatic
        fun getInstance(): AppManager = INSTANCE
    }
}

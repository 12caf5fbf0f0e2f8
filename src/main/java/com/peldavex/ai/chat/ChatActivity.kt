/*
 * Hosts the chat screen, opened through start or startDetailed, which pack string extras into an
 * Intent. initView reads them back. When is_not_data equals "1", it darkens the status area and
 * fetches the details by id through getInfo. Otherwise it builds ChatFragment straight from the
 * extras. Both paths end in showChatFragment, which replaces the fragment container. A failed
 * fetch shows an error state whose RetryAction calls getInfo again with the same id.
 */
package com.peldavex.ai.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent

import app.resource.AppResIds

import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.model.CacheMode

import androidx.core.content.ContextCompat

import app.action.StatusAction

class ChatActivity : AppActivity(), StatusAction {

    /**
     * Resolved on first access, which must come after the layout from getLayoutId is set. It is
     * handed out through getStatusLayout for the loading, error, empty and complete states.
     */
    private val hintLayout: StatusLayout by lazy { findViewById(AppResIds.IdRes.hlHint) }


    companion object {
        /**
         * Extra keys shared by both start methods and initView. Every value is put and read as a
         * String, even the counts and flags.
         */
        private const val INTENT_KEY_IN_NAME = "nickname"
        private const val INTENT_KEY_IN_IMAGE_BG = "image_bg"
        private const val INTENT_KEY_IN_IMAGE_HEAD = "image_head"
        private const val INTENT_KEY_IN_MEMORY_PERM_BOUGHT = "memory_perm_bought"
        private const val INTENT_KEY_IN_MEMORY_PERM_STATUS = "memory_perm_status"
        private const val INTENT_KEY_IN_CHAT_MODEL_NAME = "chat_model_name"
        private const val INTENT_KEY_IN_CHAT_MODEL_SHORT_NAME = "chat_model_short_name"
        private const val INTENT_KEY_IN_VIDEO_URL = "video_url"
        private const val INTENT_KEY_IN_MEMORY_NUM = "memory_num"
        private const val INTENT_KEY_IN_MEMORY_NUM_LIMIT = "memory_num_limit"
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_IS_NOT_DATA = "is_not_data"

        /** 跳转到聊天详情 */
        fun start(context: Context?, id: String? = null, isNotData: String) {
            // A null context starts nothing. Only id and the flag are sent. With isNotData "1" the
            // rest is fetched; with any other value the fragment is built with all other extras
            // null.
            context?.let {
                val intent = Intent(it, ChatActivity::class.java)
                intent.putExtra(INTENT_KEY_IN_ID, id)
                intent.putExtra(INTENT_KEY_IN_IS_NOT_DATA, isNotData)
                // Starting an activity from a non-Activity context, such as the application
                // context, needs FLAG_ACTIVITY_NEW_TASK on Android.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }

        /** 跳转到聊天详情 */
        fun startDetailed(
            context: Context?,
            id: String? = null,
            nickname: String?,
            imageBg: String?,
            imageHead: String?,
            memoryPermBought: String?,
            memoryPermStatus: String?,
            chatModelName: String?,
            chatModelShortName: String?,
            videoUrl: String?,
            memoryNum: String?,
            memoryNumLimit: String?
        ) {
            // Carries every field up front and never puts is_not_data, so initView takes the
            // direct path with no network request.
            context?.let {
                val intent = Intent(it, ChatActivity::class.java)
                intent.putExtra(INTENT_KEY_IN_ID, id)
                intent.putExtra(INTENT_KEY_IN_NAME, nickname)
                intent.putExtra(INTENT_KEY_IN_IMAGE_BG, imageBg)
                intent.putExtra(INTENT_KEY_IN_IMAGE_HEAD, imageHead)
                intent.putExtra(INTENT_KEY_IN_MEMORY_PERM_BOUGHT, memoryPermBought)
                intent.putExtra(INTENT_KEY_IN_MEMORY_PERM_STATUS, memoryPermStatus)
                intent.putExtra(INTENT_KEY_IN_CHAT_MODEL_NAME, chatModelName)
                intent.putExtra(INTENT_KEY_IN_CHAT_MODEL_SHORT_NAME, chatModelShortName)
                intent.putExtra(INTENT_KEY_IN_VIDEO_URL, videoUrl)
                intent.putExtra(INTENT_KEY_IN_MEMORY_NUM, memoryNum)
                intent.putExtra(INTENT_KEY_IN_MEMORY_NUM_LIMIT, memoryNumLimit)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }

    }


    /**
     * 请求数据
     */
    fun getInfo(id: String?) {
        // The request is bound to this activity through EasyHttp.post(this), so callbacks follow
        // its lifecycle.
        EasyHttp.post(this)
            .api(AiInfoApi().apply {
                // If the network call fails, a cached response for the same request is used, so an
                // id loaded before can still render.
                setCacheMode(CacheMode.USE_CACHE_AFTER_FAILURE)
                setId(id)
            })
            .request(object : HttpCallbackProxy<HttpData<AiInfoApi.Bean>>(this) {
                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                    // The retry listener keeps the same id, so retrying re-requests the same chat.
                    showError(RetryAction(this@ChatActivity, id))
                }

                override fun onHttpStart(api: IRequestApi) {
                    // The loading state is posted 400 ms after the request starts instead of at
                    // once.
                    postDelayed({ showLoading(true) }, 400)
                }

                override fun onHttpSuccess(result: HttpData<AiInfoApi.Bean>) {
                    if (result.isSuccess()) {
                        // getData may return null. Every bean?. field then becomes null and the
                        // fragment receives nulls.
                        val bean = result.getData()
                        showChatFragment(
                            id,
                            bean?.nickname,
                            bean?.bg_image,
                            bean?.head_image,
                            bean?.memory_perm_bought,
                            bean?.memory_perm_status,
                            bean?.chat_model_name,
                            bean?.chat_model_short_name,
                            bean?.video_url,
                            bean?.memory_num,
                            bean?.memory_num_limit
                        )
                        // Runs after the fragment replace is queued, hiding the status layout's
                        // loading or error view.
                        showComplete()
                    } else {
                        // A refusal reaches onHttpFail instead: its message and the retryable
                        // error.
                        toast(result.getMessage())
                        showEmpty()
                    }
                }
            })
    }

    /**
     * Empty body. initData calls it on every init, including after onNewIntent.
     */
    fun setChatModelShortView() {
    }

    @SuppressLint("CommitTransaction")
    private fun showChatFragment(
        id: String?,
        nickname: String?,
        imageBg: String?,
        imageHead: String?,
        memoryPermBought: String?,
        memoryPermStatus: String?,
        chatModelName: String?,
        chatModelShortName: String?,
        videoUrl: String?,
        memoryNum: String?,
        memoryNumLimit: String?,
    ) {
        // replace rather than add, so repeated calls leave a single ChatFragment in the container.
        // commit() runs asynchronously. The trailing "1" is fixed by this activity for both entry
        // paths.
        supportFragmentManager.beginTransaction().replace(
            AppResIds.IdRes.fragmentContainer,
            ChatFragment.createFragment(
                id,
                nickname,
                imageBg,
                imageHead,
                memoryPermBought,
                memoryPermStatus,
                chatModelName,
                chatModelShortName,
                videoUrl,
                memoryNum,
                memoryNumLimit,
                "1"
            )
        ).commit()
    }

    override fun getLayoutId(): Int {
        return AppResIds.LayoutRes.chat_activity
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initData() {
        setChatModelShortView()
    }

    override fun initView() {
        // Each field is read back under the same key it was put with.
        val id = getString(INTENT_KEY_IN_ID)
        val nickname = getString(INTENT_KEY_IN_NAME)
        val imageBg = getString(INTENT_KEY_IN_IMAGE_BG)
        val imageHead = getString(INTENT_KEY_IN_IMAGE_HEAD)
        val memoryPermBought = getString(INTENT_KEY_IN_MEMORY_PERM_BOUGHT)
        val memoryPermStatus = getString(INTENT_KEY_IN_MEMORY_PERM_STATUS)
        val chatModelName = getString(INTENT_KEY_IN_CHAT_MODEL_NAME)
        val chatModelShortName = getString(INTENT_KEY_IN_CHAT_MODEL_SHORT_NAME)
        val videoUrl = getString(INTENT_KEY_IN_VIDEO_URL)
        val memoryNum = getString(INTENT_KEY_IN_MEMORY_NUM)
        val memoryNumLimit = getString(INTENT_KEY_IN_MEMORY_NUM_LIMIT)


        val isNotData = getString(INTENT_KEY_IN_IS_NOT_DATA)

        // Only the exact string "1" selects the fetch path.
        if (isNotData == "1") {
            setStatusLayoutBackground(ContextCompat.getColor(this, AppResIds.ColorRes.cr_111827))

            // Light status bar text on the cr_111827 colour, matching the status layout background
            // set just above.
            getStatusBarConfig()
                .statusBarDarkFont(false)
                .statusBarColor(AppResIds.ColorRes.cr_111827)
                .init()
            // Returning here means the fragment is built only from a successful getInfo response.
            getInfo(id)
            return
        }
        // Direct path: any extra that was never put arrives as whatever getString yields for a
        // missing key.
        showChatFragment(
            id,
            nickname,
            imageBg,
            imageHead,
            memoryPermBought,
            memoryPermStatus,
            chatModelName,
            chatModelShortName,
            videoUrl,
            memoryNum,
            memoryNumLimit
        )
    }

    /**
     * Re-runs the whole setup for the new intent, so the fetch or fragment replace happens again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        initView()
        initData()
    }

}

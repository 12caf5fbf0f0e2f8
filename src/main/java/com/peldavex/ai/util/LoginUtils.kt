/*
 * Runs the login flow and its navigation. login posts the credentials, stores the returned token,
 * then chains into loginGetUserInfo. That step saves the profile, opens a user database and, after
 * 400 ms, routes to the invitation-code screen or to home. Both requests wrap the caller's
 * listener in HttpCallbackProxy. An optional SubmitButton takes over the start callback with its
 * own progress state and is reset on success, or one second after a failure. The token is held in
 * two places: in MMKV under kv_token and as the global "token" request parameter. logout removes
 * both before showing the email login screen.
 */
package com.peldavex.ai.util

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.base.ActivityLauncher
import com.peldavex.ai.db.DbHelper
import com.peldavex.ai.http.api.LoginApi
import com.peldavex.ai.http.api.UserEmailLoginApi
import com.peldavex.ai.http.api.UserInfoApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.EnterInvitationCodeActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.LoginEmailActivity
import com.peldavex.widget.view.SubmitButton
import com.hjq.http.EasyConfig
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.listener.OnHttpListener
import com.tencent.mmkv.MMKV
import app.core.ActivityStack
import app.settings.SaveDataHelper

/**
 *    desc   : 登录相关方法工具类
 */
object LoginUtils {
    /**
     * 跳转到登录
     */
    fun openLoginEmail(context: Context) {
        LoginEmailActivity.start(context)
    }

    /**
     * 登出
     */
    fun logout(context: Context) {
        // 清除缓存
        EasyConfig.getInstance().removeParam("token")
        // Clears the entire default MMKV store, including kv_token written by login.
        MMKV.defaultMMKV().clear()
        DataStoreUtils.requireInstance().setUserId(null)
        // Runs after the MMKV clear, so that clear cannot undo this write; the flag is set to true
        // on every logout.
        SaveDataHelper.savePrivacyPolicyAgreed(true)
        openLoginEmail(context)
        ActivityStack.getInstance()
            .finishActivity(LoginEmailActivity::class.java)
    }

    /**
     * isEmailLogin picks UserEmailLoginApi or LoginApi, each given the same account and password.
     * In both cases the response is parsed as LoginApi.Bean.
     */
    fun login(
        activity: ActivityLauncher,
        lifecycleOwner: LifecycleOwner,
        listener: OnHttpListener<Any>,
        classActivity: Class<out Activity?>?,
        account: String?,
        password: String?,
        btnCommit: SubmitButton? = null,
        isEmailLogin: Boolean = false
    ) {
        val post = EasyHttp.post(lifecycleOwner)
        if (isEmailLogin) {
            post.api(UserEmailLoginApi().apply {
                setAccount(account)
                setPassword(password)
            })
        } else {
            post.api(
                LoginApi().apply {
                    setAccount(account)
                    setPassword(password)
                }
            )
        }
        post.request(object :
            HttpCallbackProxy<HttpData<LoginApi.Bean?>>(listener) {

            // When a button is given, it shows progress in place of forwarding the start callback
            // to the proxied listener.
            override fun onHttpStart(api: IRequestApi) {
                // 按钮开始加载
                if (btnCommit != null) {
                    btnCommit.showProgress()
                } else {
                    super.onHttpStart(api)
                }
            }

            override fun onHttpSuccess(bean: HttpData<LoginApi.Bean?>) {
                // super runs first, so the listener sees every response, including ones where
                // isSuccess is false.
                super.onHttpSuccess(bean)
                if (bean.isSuccess()) {
                    MMKV.defaultMMKV().putString("kv_token", bean.getData()?.getToken())
                    // Adding the token as a global parameter lets the following UserInfoApi
                    // request carry it.
                    EasyConfig.getInstance().addParam("token", bean.data?.getToken())

                    // register is passed through so that the user-info step can choose the next
                    // screen only after the profile is stored.
                    loginGetUserInfo(
                        activity,
                        lifecycleOwner,
                        listener,
                        classActivity,
                        bean.data?.getRegister(),
                        btnCommit
                    )

                } else {
                    // On a rejected login the button is restored after one second and the server's
                    // message is shown.
                    resetButtonDelayed(btnCommit)
                    ToastUtils.toast(bean.message)
                }
            }

            override fun onHttpFail(throwable: Throwable) {
                super.onHttpFail(throwable)
                resetButtonDelayed(btnCommit)
            }
        })
    }

    /**
     * 请求用户信息
     */
    fun loginGetUserInfo(
        activity: ActivityLauncher,
        lifecycleOwner: LifecycleOwner,
        listener: OnHttpListener<Any>,
        classActivity: Class<out Activity?>?,
        register: Int?,
        btnCommit: SubmitButton? = null
    ) {
        // Because start is forwarded only when there is no button, a button stays in its progress
        // state across both the login request and this one.
        EasyHttp.post(lifecycleOwner)
            .api(UserInfoApi())
            .request(object :
                HttpCallbackProxy<HttpData<UserInfoApi.Bean?>>(listener) {

                override fun onHttpStart(api: IRequestApi) {
                    if (btnCommit == null) {
                        super.onHttpStart(api)
                    }
                }

                // super.onHttpSuccess is not called here, so the proxied listener gets no success
                // callback for this request.
                override fun onHttpSuccess(bean: HttpData<UserInfoApi.Bean?>) {
                    if (bean.isSuccess()) {
                        if (btnCommit != null) {
                            btnCommit.reset()
                        }
                        // 持久化用户信息
                        SaveDataHelper.saveUserInfo(bean.getData())
                        // The database is opened with the profile's id, which is null if the
                        // response carries no data.
                        DbHelper.openUserDatabase(bean.getData()?.getId())

                        // After 400 ms, finishes the activity of the given class and routes
                        // onward, then finishes the launcher itself. Only register == 1 leads to
                        // the invitation-code screen; null or any other value goes home.
                        activity.postDelayed({
                            ActivityStack.getInstance()
                                .finishActivity(classActivity)
                            if (null != register && register == 1) {
                                // 如果是新注册用户，跳转到填写邀请码页面
                                EnterInvitationCodeActivity.start(activity)
                            } else {
                                openHome(activity)
                            }
                            activity.finish()
                        }, 400)

                    } else {
                        resetButtonDelayed(btnCommit)
                        ToastUtils.toast(bean.message)
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                    resetButtonDelayed(btnCommit)
                }
            })
    }


    /**
     * 重启到首页
     */
    fun restartToHome(context: Context) {
        // Unlike openHome, this finishes every tracked activity before starting home.
        ActivityStack.getInstance().finishAll()
        HomeActivity.startWithFragment(context)
    }

    /**
     * 延迟重置按钮状态
     */
    fun resetButtonDelayed(button: SubmitButton?) {
        // A null button does nothing. Otherwise restoreButton runs on the button's message queue
        // after 1000 ms.
        button?.postDelayed({ restoreButton(button) }, 1000L)
    }

    /**
     * 重置按钮状态
     */
    fun restoreButton(button: SubmitButton) {
        // 结束加载
        button.restore(3000)
    }

    /**
     * 跳转到首页
     */
    fun openHome(context: Context) {
        // Starts home without finishing any other activity.
        HomeActivity.startWithFragment(context)
    }
}

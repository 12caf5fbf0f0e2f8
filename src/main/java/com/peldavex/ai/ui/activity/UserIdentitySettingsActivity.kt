/*
 * Collects a nickname, a character-setting text and a sex choice, sends them to the server with
 * EasyHttp, and on success returns what was entered to the caller. Callers go through start, which
 * packs id, name, image URL and an optional existing UserIdentity into the Intent and registers a
 * UserIdentityResultCallback with the ActivityLauncher. initView sets up the status bar, the
 * confirm click and the length watchers. initData then fills the header and pre-fills the form
 * from the passed bean. confirm posts the form and, only on a successful reply, sets RESULT_OK
 * with a new UserIdentity under the output key; that extra is what the callback turns into
 * onSuccess or onCancel.
 */
package com.peldavex.ai.ui.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import app.base.ActivityLauncher
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.http.api.AiInfoApi.UserIdentity
import com.peldavex.ai.http.api.AiUserIdentityApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import app.glide.ImageLoader
import app.resource.R
import app.settings.ClickFilter

class UserIdentitySettingsActivity : AppActivity() {

    /**
     * Extra keys shared by start, initData, confirm and the result callback, so the sending and
     * reading sides must use the same constants.
     */
    companion object{
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_NAME = "name"
        private const val INTENT_KEY_IN_IMAGE_URL = "image_url"
        private const val INTENT_KEY_IN_BEAN = "bean"
        private const val INTENT_KEY_OUT_BEAN = "bean_out"

        /**
         * The result reaches resultListener through UserIdentityResultCallback; bean may be null,
         * in which case the form opens empty.
         */
        fun start(
            mActivity: ActivityLauncher,
            id : String?,
            name: String?,
            imageUrl: String?,
            bean: UserIdentity? = null,
            resultListener: ResultListener?
        ) {
            val intent = Intent(mActivity, UserIdentitySettingsActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            intent.putExtra(INTENT_KEY_IN_NAME, name)
            intent.putExtra(INTENT_KEY_IN_IMAGE_URL, imageUrl)
            intent.putExtra(INTENT_KEY_IN_BEAN, bean)
            mActivity.startActivityForResult(intent, UserIdentityResultCallback(resultListener))
        }
    }

    /**
     * onSuccess has an empty default body, so an implementer only has to provide onCancel.
     */
    interface ResultListener {

        /**
         * 选择成功
         */
        fun onSuccess(data: UserIdentity?) {}

        /**
         * 取消选择
         */
        fun onCancel()
    }

    /**
     * Maps the raw activity result to ResultListener calls; onSuccess fires only when resultCode
     * is RESULT_OK and a UserIdentity is found under the output key.
     */
    private class UserIdentityResultCallback constructor(resultListener: ResultListener?) :
        ActivityLauncher.ActivityResultCallback {

        private val mResultListener: ResultListener? = resultListener

        override fun onActivityResult(resultCode: Int, data: Intent?) {
            // With no listener the result is dropped without any callback.
            val resultListener = mResultListener ?: return
            if (data == null) {
                // 用户取消选择
                resultListener.onCancel()
                return
            }

            // The output bean is only put in the Intent by confirm, so any other way of leaving
            // the screen reports a cancel.
            val model = data.getParcelableExtra<UserIdentity>(INTENT_KEY_OUT_BEAN)
            if (model == null) {
                // 用户取消选择
                resultListener.onCancel()
                return
            }

            if (resultCode == RESULT_OK) {
                // 用户选择成功
                resultListener.onSuccess(model)
            } else {
                // 用户取消选择
                resultListener.onCancel()
            }
        }
    }

    /** 性别 */
    private val rgSex: RadioGroup? by lazy { findViewById(R.id.rg_sex) }
    /** 男 */
    private val rbSexMan: AppCompatRadioButton? by lazy { findViewById(R.id.rb_sex_man) }
    /** 女 */
    private val rbSexWoman : AppCompatRadioButton? by lazy { findViewById(R.id.rb_sex_woman) }
    /** 其他 */
    private val rbSexOther : AppCompatRadioButton? by lazy { findViewById(R.id.rb_sex_other) }
    /** 图片 */
    private val ivImage : ImageView? by lazy { findViewById(R.id.iv_image) }
    /** 标题-名称 */
    private val tvTitleName : TextView? by lazy { findViewById(R.id.tv_title_name) }

    /** 名称输入框 */
    private val edtName : EditText? by lazy { findViewById(R.id.edt_name) }
    /** 人物设定输入框 */
    private val edtSetting : EditText? by lazy { findViewById(R.id.edt_setting) }

    /** 名称数字 */
    private val tvNameNum : TextView? by lazy { findViewById(R.id.tv_name_num) }
    /** 人物设定数字 */
    private val tvSettingNum : TextView? by lazy { findViewById(R.id.tv_setting_num) }
    /** 人物设定数字上限 */
    private val tvSettingNumMax : TextView? by lazy { findViewById(R.id.tv_setting_num_max) }

    override fun getLayoutId(): Int {
        return R.layout.user_identity_settings_activity
    }

    override fun initView() {
        statusBarConfig
            .statusBarColor(R.color.cr_111827)
            .init()
        setOnClickListener(R.id.tv_btn_confirm)

        initEdit()
    }

    /**
     * Header name and avatar come from the plain extras, while the editable fields come only from
     * the optional bean.
     */
    override fun initData() {
        // 获取传过来的数据
        val name = getString(INTENT_KEY_IN_NAME)
        val imageUrl = getString(INTENT_KEY_IN_IMAGE_URL)
        val inBean = getParcelable<UserIdentity>(INTENT_KEY_IN_BEAN)
        tvTitleName?.setText(name)
        ImageLoader.loadCircleFade(this,ivImage,imageUrl)

        // Null nickname or identity becomes an empty string so the EditText is cleared rather than
        // left unset.
        inBean?.apply {
            // 名称
            edtName?.setText(nickname?:"")
            // 人物设定
            edtSetting?.setText(identity?:"")
            // 性别
            setSex(sex)
        }

    }

    /**
     * Returns the opposite of whatever the base class returns.
     */
    override fun isDispatchTouchEventEnabled(): Boolean {
        return !super.isDispatchTouchEventEnabled()
    }

    override fun onClick(view: View) {
        // Repeated taps within ClickFilter's window are ignored, so one tap cannot send two
        // requests.
        if (ClickFilter.isFastClick(view)) {
            return
        }
        if (view.id == R.id.tv_btn_confirm) {
            confirm()
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    private fun confirm() {
        val requestBean = UserIdentity()

        // When no radio button is checked, for example with no input bean and no user choice, the
        // sex sent is "女".
        val checkedSex = when {
            rbSexMan?.isChecked == true -> "男"
            rbSexWoman?.isChecked == true -> "女"
            rbSexOther?.isChecked == true -> "其他"
            else -> "女"
        }
        requestBean.nickname = edtName?.text?.toString()
        requestBean.identity = edtSetting?.text?.toString()
        requestBean.sex = checkedSex

        // The request copies its fields from requestBean so the server receives the same values
        // that are later returned to the caller.
        EasyHttp.post(this)
            .api(AiUserIdentityApi().apply {
                // This overload takes an extra key, unlike the resource-id getString used for the
                // toast below.
                id = getString(INTENT_KEY_IN_ID)
                nickname = requestBean.nickname
                identity = requestBean.identity
                sex = requestBean.sex
            })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    // When isSuccess is false nothing happens: no toast, no result, and the screen
                    // stays open for another try.
                    if (result.isSuccess()) {
                        toastSuccess(getString(R.string.toast_setting_success))
                        val intent = Intent()
                        // The returned bean is built locally from the form, not from the server
                        // reply, and carries no id.
                        intent.putExtra(INTENT_KEY_OUT_BEAN, requestBean)
                        this@UserIdentitySettingsActivity.setResult(RESULT_OK, intent)
                        this@UserIdentitySettingsActivity.finish()
                    }
                }
            })
    }

    /** 初始化输入 */
    private fun initEdit() {
        // Both watchers update a live character count and cut the text back to a hard limit.
        edtName?.let { edt ->
            edt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        tvNameNum?.text = it.length.toString()
                        val maxLength = 20
                        if (it.length > maxLength) {
                            // Pasting 25 characters first shows 25 in the counter; setText then
                            // keeps the first 20, fires this watcher again, and the counter ends
                            // at 20.
                            edt.setText(it.subSequence(0, maxLength))
                            // Without this the cursor would jump to the start after setText.
                            edt.setSelection(maxLength)
                        }
                    }
                }
            })
        }

        edtSetting?.let { edt ->
            tvSettingNumMax?.text = "/${1000}"
            edt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        tvSettingNum?.text = it.length.toString()
                        val maxLength = 1000
                        if (it.length > maxLength) {
                            edt.setText(it.subSequence(0, maxLength))
                            edt.setSelection(maxLength)
                        }
                    }
                }
            })
        }
    }

    /** 设置性别 */
    private fun setSex(sex : String?) {
        // A null or unknown value leaves all three buttons as they are.
        when(sex) {
            "男" -> {
                rbSexMan?.isChecked = true
                rbSexWoman?.isChecked = false
                rbSexOther?.isChecked = false
            }
            "女" -> {
                rbSexMan?.isChecked = false
                rbSexWoman?.isChecked = true
                rbSexOther?.isChecked = false
            }
            "其他" -> {
                rbSexMan?.isChecked = false
                rbSexWoman?.isChecked = false
                rbSexOther?.isChecked = true
            }
        }
    }

}

/*
 * Runs the screen that creates a new agent or edits an existing one, then submits it with
 * AiCreateApi or AiUpdateApi. An "id" extra selects edit mode and loads the record through
 * getAiInfo; without it the saved draft is restored, and image extras from startCreate then
 * override the draft's image fields. Form state is shared across methods: the image fields, the
 * comma-joined tags, tagIds, roleTags and roleTagIds strings, and the voice choice (timbreId or
 * mAddSoundBean). Confirm runs in a fixed order: showTipsToast checks required fields, toConfirm
 * asks for approval, updateImage uploads the background and avatar on an IO coroutine, and
 * postSubmit sends the form. In create mode, leaving the screen offers to keep or discard the
 * draft.
 */
package com.peldavex.ai.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.gyf.immersionbar.ImmersionBar
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.bean.AddSoundBean
import com.peldavex.ai.bean.TimberWeightsBean
import com.peldavex.ai.extendedfunction.orDefault
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.extendedfunction.toIntOrDefault
import com.peldavex.ai.http.api.AiCreateApi
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.http.api.AiMyList
import com.peldavex.ai.http.api.AiUpdateApi
import com.peldavex.ai.http.api.SystemDictApi
import com.peldavex.ai.http.api.TimbresApi
import com.peldavex.ai.http.api.UpdateImageApi
import com.peldavex.ai.http.api.UrlUploadApi
import com.peldavex.ai.http.api.UserGetRoleTagsApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.ui.fragment.MineFragment
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.model.CacheMode
import com.hjq.http.model.ResponseClass
import com.hjq.shape.layout.ShapeLinearLayout
import com.tencent.bugly.crashreport.CrashReport
import app.adapter.RoleTagAdapter
import app.adapter.SelectableDictAdapter
import app.adapter.VisibilityAdapter
import app.glide.ImageLoader
import app.resource.AppResIds
import helper.KeyboardHelper
import app.settings.SaveDataHelper
import settings.SpaceItemDecoration
import app.storage.FileHelper
import app.resource.R
import app.base.BaseDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The KeyboardHelper.Listener callbacks at the end of the class fade the confirm button out while
 * the soft keyboard is open and back in when it closes.
 */
class AiCreateActivity : AppActivity(), KeyboardHelper.Listener {

    /**
     * The two entry points differ only in their extras. startEdit passes an id, which puts the
     * screen in edit mode. startCreate passes no id, so the screen starts in create/draft mode.
     */
    companion object {

        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_TYPE = "type"
        private const val INTENT_KEY_IN_IMAGE_URL = "imageUrl"
        private const val INTENT_KEY_IN_IMAGE_FILE = "imageFile"
        private const val INTENT_KEY_IN_SEX = "sex"
        private const val INTENT_KEY_IN_IMAGE_DES = "imageDescription"
        private const val INTENT_KEY_IN_PAINTING_STYLE = "paintingStyle"

        /**
         * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, because Android requires
         * a new task when an activity is started from such a context. A null id behaves like
         * startCreate with no image extras.
         */
        fun startEdit(context: Context, id: String? = null) {
            val intent = Intent(context, AiCreateActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * The File is passed as its path string and rebuilt in setImageData. Null arguments are
         * stored as null extras, and setImageData leaves the current values in place for those.
         */
        fun startCreate(context: Context, imageUrl: String? = null, imageFile: File? = null, sex: String? = null, imageDescription: String? = null, paintingStyle: String? = null) {
            val intent = Intent(context, AiCreateActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_IMAGE_URL, imageUrl)
            intent.putExtra(INTENT_KEY_IN_IMAGE_FILE, imageFile?.path)
            intent.putExtra(INTENT_KEY_IN_SEX, sex)
            intent.putExtra(INTENT_KEY_IN_IMAGE_DES, imageDescription)
            intent.putExtra(INTENT_KEY_IN_PAINTING_STYLE, paintingStyle)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up lazily and typed nullable, and every use goes through ?. , so a view
     * that is absent from the layout is skipped rather than crashing.
     */
    private val tbTitle: Toolbar? by lazy { findViewById(AppResIds.IdRes.tbTitle) }
    private val svTitleBg: View? by lazy { findViewById(AppResIds.IdRes.svTitleBg) }
    private val tvTitle: TextView? by lazy { findViewById(AppResIds.IdRes.tvTitle) }
    private val ivImageBg: ImageView? by lazy { findViewById(AppResIds.IdRes.ivImageBg) }
    private val ivAvatar: ImageView? by lazy { findViewById(AppResIds.IdRes.ivAvatar) }
    private val rvCategoryList: RecyclerView? by lazy { findViewById(AppResIds.IdRes.rvCategoryList) }
    private val rvTagList: RecyclerView? by lazy { findViewById(AppResIds.IdRes.rvTagList) }
    private val sllBtnAddSound: ShapeLinearLayout? by lazy { findViewById(AppResIds.IdRes.sllBtnAddSound) }
    private val tvAddSound: TextView? by lazy { findViewById(AppResIds.IdRes.tvAddSound) }
    private val edtName: EditText? by lazy { findViewById(AppResIds.IdRes.edtName) }
    private val tvNameNum: TextView? by lazy { findViewById(AppResIds.IdRes.tvNameNum) }
    private val edtIntroduction: EditText? by lazy { findViewById(AppResIds.IdRes.edtIntroduction) }
    private val tvIntroductionNum: TextView? by lazy { findViewById(AppResIds.IdRes.tvIntroductionNum) }
    private val tvCategoryNum: TextView? by lazy { findViewById(AppResIds.IdRes.tvCategoryNum) }
    private val tvTagNum: TextView? by lazy { findViewById(AppResIds.IdRes.tvTagNum) }
    private val edtSettings: EditText? by lazy { findViewById(AppResIds.IdRes.edtSettings) }
    private val tvSettingsNum: TextView? by lazy { findViewById(AppResIds.IdRes.tvSettingsNum) }
    private val edtOpenRemark: EditText? by lazy { findViewById(AppResIds.IdRes.edtOpenRemark) }
    private val tvOpenRemarkNum: TextView? by lazy { findViewById(AppResIds.IdRes.tvOpenRemarkNum) }
    private val tvBtnConfirm: TextView? by lazy { findViewById(AppResIds.IdRes.tvBtnConfirm) }
    //审批失败时
    private val llFailReason: LinearLayout? by lazy { findViewById(AppResIds.IdRes.llFailReason) }
    private val tvFailTitle: TextView? by lazy { findViewById(AppResIds.IdRes.tvFailTitle) }
    private val tvFailReason: TextView? by lazy { findViewById(AppResIds.IdRes.tvFailReason) }

    //性别
    private val rbSexMan: AppCompatRadioButton? by lazy { findViewById(AppResIds.IdRes.rbSexMan) }
    private val rbSexWoman: AppCompatRadioButton? by lazy { findViewById(AppResIds.IdRes.rbSexWoman) }
    private val rbSexOther: AppCompatRadioButton? by lazy { findViewById(AppResIds.IdRes.rbSexOther) }

    //可见范围
    private val rvSettingAuthStatusList: RecyclerView? by lazy { findViewById(AppResIds.IdRes.rvSettingAuthStatusList) }
    private val sllSettingAuthStatus: ShapeLinearLayout? by lazy { findViewById(AppResIds.IdRes.sllSettingAuthStatus) }

    /**
     * These three limits are defaults. getRoleCategory replaces them with values from the
     * dictionary. The watchers in initEdit read the vars on every change, so new limits apply from
     * the next edit.
     */
    private var maxLengthIntroduction = 10000 // 简介 最大长度
    private var maxLengthOpenRemark = 500 // 开场白 最大长度
    private var maxLengthSettings = 10000 // 设定 最大长度
    /**
     * In edit mode this holds the server record. In draft mode it holds the restored draft.
     * updateImage compares imageUrl with its bg_image to tell whether the background was changed.
     */
    private var mBean: AiMyList.Data? = null
    private var id: String? = null
    private var imageUrl: String? = null //生成图片 相关，结果图链接
    private var imageFile: File? = null //本地图片
    private var avatarOutputFile: File? = null //裁剪图
    /**
     * Set to true only by a successful crop. It is cleared when a new image is picked and after
     * the cropped avatar is uploaded, so the same crop is not uploaded twice.
     */
    private var isToCropImageSuccess = false
    private var sexImage: String? = null
    private var bgImageId: String? = null //背景ID
    /**
     * Holds the uploaded background URL. An empty value makes updateImage upload the background
     * again. Picking a new image clears it for exactly this reason.
     */
    var bgImage: String? = null //背景地址
    private var bgImageBase: String? = null //背景base64
    private var headImageId: String? = null //头像ID
    var headImage: String? = null //头像地址
    private var headImageBase: String? = null //头像base64
    private var imageDescription: String? = null // 生成图片提示词
    private var paintingStyle: String? = null // 画风
    /**
     * The four comma-joined strings are rebuilt in full on each selection change and sent
     * unchanged with the form. Empty roleTags blocks submission in showTipsToast.
     */
    private var tags: String = ""//角色分类名称，多个","隔开
    private var tagIds: String = ""//角色分类ID，多个","隔开
    private var roleTags: String = ""//标签名称，多个","隔开
    private var roleTagIds: String = ""//标签ID，多个","隔开
    /**
     * A single voice is stored here, and a mixed voice in mAddSoundBean. The form counts a voice
     * as chosen when either one is present. Picking a mix sets this to null, so the two never both
     * go into a request.
     */
    private var timbreId: String? = ""//音色id 混音用另外的

    //角色分类
    private var adapterSelRoleCategory: SelectableDictAdapter? = null
    //标签
    private var adapterRoleTag: RoleTagAdapter? = null
    //混音数据
    private var mAddSoundBean: AddSoundBean? = null
    //可见范围
    private var adapterSettingAuthStatus: VisibilityAdapter? = null

    override fun getLayoutId(): Int {
        return AppResIds.LayoutRes.ai_create_activity
    }

    /**
     * The order of steps matters. The draft or record is applied first, then setImageData lets
     * intent extras override the image fields, then setImageLoad shows them. The category request
     * is sent last, and its reply calls combineDataRoleCategory, so categories are restored
     * whether the dictionary or the record arrives first.
     */
    override fun initData() {
        id = getString(INTENT_KEY_IN_ID)
        if (id.isNullOrEmpty()) {
            //草稿
            mBean = SaveDataHelper.getDraftAiInfo()
            setInfoView(mBean)
            // With no draft there is nothing to restore, so the sex chosen on the previous screen
            // is shown instead.
            if (mBean == null) {
                sexImage = getString(INTENT_KEY_IN_SEX)
                setSexView(sexImage)
            }
        } else {
            tvTitle?.text = getString(AppResIds.StringRes.ai_editing_agent)
            // id is non-empty here because of the check above. The record loads asynchronously,
            // and setInfoView overwrites the image fields when it arrives.
            getAiInfo(id!!)
        }
        setImageData()
        setImageLoad()
        getRoleCategory() // 获取 角色分类
    }

    /**
     * 编辑时 获取智能体信息
     * @param id String
     */
    private fun getAiInfo(id: String) {
        // On success the record becomes mBean and fills the form. A success with null data leaves
        // the form empty. On failure the base handler runs and the activity finishes, so the edit
        // screen does not stay open without its record.
        EasyHttp.post(this)
            .api(AiInfoApi().apply {
                setCacheMode(CacheMode.DEFAULT)
                setId(id)
            })
            .request(object : HttpCallbackProxy<HttpData<AiMyList.Data?>>(this) {

                override fun onHttpSuccess(result: HttpData<AiMyList.Data?>) {
                    result.data?.apply {
                        mBean = this
                        setInfoView(this)
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                    finish()
                }
            })
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setOnClickListener(
            AppResIds.IdRes.ivBtnBack, AppResIds.IdRes.tvBtnChangeImage, AppResIds.IdRes.flBtnCrop,
            AppResIds.IdRes.sllBtnAddSound, AppResIds.IdRes.tvBtnConfirm
        )
        ImmersionBar.setTitleBar(this, tbTitle)
        ImmersionBar.setTitleBar(this, svTitleBg)
        setTvBtnConfirmEnabled()
        // The keyboard helper is attached after a 500 ms delay. Registering this activity makes it
        // receive onSoftKeyboardOpened and onSoftKeyboardClosed.
        postDelayed({
            val controller = KeyboardHelper.attach(this)
            controller.register(this)
        }, 500)
        // On every selection change, the "n/3" counter is updated and tags and tagIds are rebuilt
        // from the selection. For example, two selected categories show "2/3".
        adapterSelRoleCategory = SelectableDictAdapter(this, object : SelectableDictAdapter.OnItemSelectListener {
            override fun onItemSelected(position: Int) {
                tvCategoryNum?.setText("${adapterSelRoleCategory?.selectedItems?.size}/3")
                getRoleCategoryTags() // 处理角色分类标签
                setTvBtnConfirmEnabled()
            }
        })
        rvCategoryList?.apply {
            isNestedScrollingEnabled = false
            adapter = adapterSelRoleCategory
            itemAnimator = null
            addItemDecoration(SpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_8)))
        }
        // The limit of 3 matches the denominator of the counter text above.
        adapterSelRoleCategory?.setMaxSelect(3)

        // This callback runs when the tag list changes. Items with id "-1" are left out of the
        // count and of the joined strings. For example, tags (4,"A") and (7,"B") give roleTags
        // "A,B", roleTagIds "4,7" and the counter "2/5".
        adapterRoleTag = RoleTagAdapter(this, "1") {
            val tagList: List<UserGetRoleTagsApi.Data?>? = adapterRoleTag?.getItems()?.filter { it?.id != "-1" } //过滤 id 为 -1 的项
            tvTagNum?.text = "${tagList?.size}/5"
            roleTags = ""
            roleTagIds = ""
            tagList?.forEach {
                if (roleTags.isEmpty()) {
                    roleTags = "${it?.name}"
                    roleTagIds = "${it?.id}"
                } else {
                    roleTags += ",${it?.name}"
                    roleTagIds += ",${it?.id}"
                }
            }
            setTvBtnConfirmEnabled()
        }
        // Flexbox lays the tags out left to right and wraps them onto new rows instead of
        // scrolling sideways.
        rvTagList?.apply {
            val layoutManager = FlexboxLayoutManager(this@AiCreateActivity).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
            }
            this.layoutManager = layoutManager
            isNestedScrollingEnabled = false
            adapter = adapterRoleTag
        }

        adapterSettingAuthStatus = VisibilityAdapter(this)
        rvSettingAuthStatusList?.adapter = adapterSettingAuthStatus
        initEdit()
    }

    @SuppressLint("SetTextI18n")
    private fun initEdit() {
        edtName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // The name limit of 10 is fixed in code. Unlike the other three limits, it is
                    // not read from the dictionary.
                    tvNameNum?.text = "${it.length}/10"
                    if (it.length > 10) {
                        edtName?.setText(it.subSequence(0, 10))
                        edtName?.setSelection(10)// 移动光标到末尾
                    }
                }
                setTvBtnConfirmEnabled()
            }
        })
        // The counter is filled once from the current text, because the watcher only runs on later
        // changes.
        tvIntroductionNum?.text = "${edtIntroduction?.text?.length ?: 0}/$maxLengthIntroduction"
        edtIntroduction?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    tvIntroductionNum?.text = "${it.length}/$maxLengthIntroduction"
                    if (it.length > maxLengthIntroduction) {
                        edtIntroduction?.setText(it.subSequence(0, maxLengthIntroduction))
                        edtIntroduction?.setSelection(maxLengthIntroduction)// 移动光标到末尾
                    }
                }
                setTvBtnConfirmEnabled()
            }
        })
        tvSettingsNum?.text = "${edtSettings?.text?.length ?: 0}/$maxLengthSettings"
        edtSettings?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    tvSettingsNum?.text = "${it.length}/$maxLengthSettings"
                    if (it.length > maxLengthSettings) {
                        edtSettings?.setText(it.subSequence(0, maxLengthSettings))
                        edtSettings?.setSelection(maxLengthSettings)// 移动光标到末尾
                    }
                }
                setTvBtnConfirmEnabled()
            }
        })
        tvOpenRemarkNum?.text = "${edtOpenRemark?.text?.length ?: 0}/$maxLengthOpenRemark"
        edtOpenRemark?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    tvOpenRemarkNum?.text = "${it.length}/$maxLengthOpenRemark"
                    if (it.length > maxLengthOpenRemark) {
                        edtOpenRemark?.setText(it.subSequence(0, maxLengthOpenRemark))
                        edtOpenRemark?.setSelection(maxLengthOpenRemark)// 移动光标到末尾
                    }
                }
                setTvBtnConfirmEnabled()
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            AppResIds.IdRes.ivBtnBack -> {
                onBack()
            }

            AppResIds.IdRes.tvBtnChangeImage -> {
                // The callback replaces all image state from the image screen. It also clears the
                // cropped file, the crop flag, bgImage and headImage, so updateImage uploads the
                // new background and uses it as the avatar unless the user crops again.
                AiCreateImageActivity.startForResult(this, getString(INTENT_KEY_IN_ID), "1", sexImage, imageDescription, paintingStyle, object : AiCreateImageActivity.CreateImageCallback {
                    override fun onResult(imageUrl: String?, imageFile: File?, sex: String?, imageDescription: String?, paintingStyle: String?) {
                        sexImage = sex
                        this@AiCreateActivity.imageDescription = imageDescription
                        this@AiCreateActivity.paintingStyle = paintingStyle
                        this@AiCreateActivity.imageUrl = imageUrl //生成图片 相关，结果图链接
                        this@AiCreateActivity.imageFile = imageFile //本地图片
                        avatarOutputFile = null //裁剪的图
                        isToCropImageSuccess = false
                        bgImage = null
                        headImage = null
                        setImageLoad()
                        setSexView(sexImage)
                    }

                })
            }

            AppResIds.IdRes.flBtnCrop -> {
                toCropImage()
            }
            //添加声音
            AppResIds.IdRes.sllBtnAddSound -> {
                // A mix is accepted only when both timbres and timberWeights are non-empty.
                // Otherwise the mix and the label are cleared. Both branches null timbreId, so an
                // empty result also removes a voice loaded from the record. For example, timbres
                // "A" and "B" give the names "A、B".
                AddSoundActivity.start(this, timbreId, mAddSoundBean, object : AddSoundActivity.ResultListener {
                    override fun onResult(result: AddSoundBean?) {
                        if (result?.timbres.isNullOrEmpty() || result?.timberWeights.isNullOrEmpty()) { //两个列表都有数据才算设置了混音
                            mAddSoundBean = null
                            tvAddSound?.text = ""
                            timbreId = null
                        } else {
                            mAddSoundBean = result
                            var names: String? = ""
                            result?.timbres?.forEach {
                                names = if (!names.isNullOrEmpty()) "$names、${it?.name}" else it?.name
                            }
                            tvAddSound?.text = getString(AppResIds.StringRes.ai_mixed, names)
                            timbreId = null
                        }
                        setTvBtnConfirmEnabled()
                    }
                })
            }

            AppResIds.IdRes.tvBtnConfirm -> {
                // The confirm dialog opens only when no required field is missing.
                if (showTipsToast()) return
                toConfirm()
            }
        }
    }

    /**
     * 未填写项提示
     * @return Boolean 有未填写项时为 true
     */
    private fun showTipsToast(): Boolean {
        var tips = ""
        if (edtName?.text?.trim()?.toString().isNullOrEmpty()) {
            tips = if (tips.isEmpty()) "${getString(AppResIds.StringRes.ai_name)}" else getString(
                AppResIds.StringRes.ai_name_string,
                tips
            )
        }
        if (edtIntroduction?.text?.trim()?.toString().isNullOrEmpty()) {
            tips = if (tips.isEmpty()) "${getString(AppResIds.StringRes.ai_intro)}" else getString(
                AppResIds.StringRes.ai_intro_string,
                tips
            )
        }
        // The number of selected categories must be positive. The count is turned into a string
        // and then parsed back with toIntOrDefault.
        adapterSelRoleCategory?.selectedItems?.size.toString().let {
            if (it.toIntOrDefault() <= 0) {
                tips = if (tips.isEmpty()) "${getString(AppResIds.StringRes.ai_people_distinguish)}" else getString(
                    AppResIds.StringRes.ai_people_distinguish_string,
                    tips
                )
            }
        }
        if (roleTags.isEmpty()) {
            tips = if (tips.isEmpty()) "${getString(AppResIds.StringRes.ai_people_tag)}" else getString(
                AppResIds.StringRes.ai_people_tag_string,
                tips
            )
        }
        if (edtSettings?.text?.trim()?.toString().isNullOrEmpty()) {
            tips = if (tips.isEmpty()) "${getString(AppResIds.StringRes.ai_character_design)}" else getString(
                AppResIds.StringRes.ai_character_design_string,
                tips
            )
        }
        if (edtOpenRemark?.text?.trim()?.toString().isNullOrEmpty()) {
            tips = if (tips.isEmpty()) "${getString(AppResIds.StringRes.ai_prologue)}" else getString(
                AppResIds.StringRes.ai_prologue_string,
                tips
            )
        }
        // A voice is missing only when there is neither a single voice id nor mix data.
        if (timbreId.isNullOrEmpty() && mAddSoundBean == null) { //id置空和参数混音都没有才表示没有设置声音
            tips = if (tips.isEmpty()) "${getString(AppResIds.StringRes.ai_voice)}" else getString(
                AppResIds.StringRes.ai_voice_string,
                tips
            )
        }
        if (tips.isNotEmpty()) {
            val allTip = "${getString(AppResIds.StringRes.ai_agent_supplement)}${tips}"
            toast(allTip)
            return true
        }
        return false
    }

    /**
     * A non-empty id means edit mode. Otherwise the screen creates a new agent, and drafts apply.
     */
    private fun isEdit(): Boolean {
        return !id.isNullOrEmpty()
    }

    /**
     * Edit mode closes at once and never touches drafts. In create mode, Cancel deletes the stored
     * draft and Confirm overwrites it with the current form, and both then close the screen.
     */
    private fun onBack() {
        if (isEdit()) {
            finish()
            return
        }
        MessageDialogs.MessageDialog(this)
            .setTitle(getString(AppResIds.StringRes.dialog_draft_title))
            .setMessageText(getString(AppResIds.StringRes.dialog_draft_content))
            .setMessageGravity(Gravity.START)
            .setCancel(getString(AppResIds.StringRes.dialog_draft_cancel))
            .setConfirmText(getString(AppResIds.StringRes.dialog_draft_sure))
            .setListener(object : MessageDialogs.OnMessageClickListener {
                override fun onCancel(dialog: BaseDialog?) {
                    SaveDataHelper.clearDraftAiInfo()
                    finish()
                }

                override fun onConfirm(dialog: BaseDialog?) {
                    saveDraftsInfo()
                    finish()
                }

            })
            .show()
    }

    /**
     * 是否是自定义风格：没有结果图链接时为 true
     * @return Boolean
     */
    private fun isCustomStyle(): Boolean {
        return imageUrl.isNullOrEmpty()
    }

    //设置 裁剪的图
    private fun toCropImage() {
        // Cropping needs either a result URL or an existing local file. On success, the cropped
        // file is shown as the avatar and marked for upload. Errors leave the previous crop state
        // unchanged.
        if (imageUrl.isNullOrEmpty() && !FileHelper.exists(imageFile)) return
        ImageCropActivity.start(this, imageUrl, imageFile, "1", object : ImageCropActivity.CropCallback {
            override fun onError(details: String) {
            }

            override fun onSuccess(fileUri: Uri, fileName: String, file: File?) {
                avatarOutputFile = file
                ImageLoader.loadCircleFade(this@AiCreateActivity, ivAvatar, file)
                isToCropImageSuccess = true
            }
        })
    }

    //设置图片和数据
    private fun setImageLoad() {
        // When both a URL and an existing file are present, the file load is started second. Glide
        // replaces an earlier request on the same view, so the file is what ends up shown.
        if (!imageUrl.isNullOrEmpty()) {
            ImageLoader.loadCircleFade(this, ivAvatar, imageUrl)
            ImageLoader.loadWithCompletion(this, ivImageBg, imageUrl)
        }
        if (FileHelper.exists(imageFile)) {
            ImageLoader.loadCircleFade(this, ivAvatar, imageFile)
            ImageLoader.loadWithCompletion(this, ivImageBg, imageFile)
        }
    }

    private fun setImageData() {
        // Each extra overrides the current value only when it is present. The file is rebuilt only
        // from a non-empty path, so draft values set by setInfoView survive a launch without those
        // extras.
        imageUrl = getString(INTENT_KEY_IN_IMAGE_URL) ?: imageUrl
        val imageFileStr = getString(INTENT_KEY_IN_IMAGE_FILE)
        if (!imageFileStr.isNullOrEmpty()) {
            imageFile = File(imageFileStr)
        }
        sexImage = getString(INTENT_KEY_IN_SEX) ?: sexImage
        imageDescription = getString(INTENT_KEY_IN_IMAGE_DES) ?: imageDescription
        paintingStyle = getString(INTENT_KEY_IN_PAINTING_STYLE) ?: paintingStyle
    }

    /**
     * 回显信息（草稿或编辑）
     */
    @SuppressLint("SetTextI18n")
    private fun setInfoView(bean: AiMyList.Data? = null) {
        // Status "2" and status "9" both show the failure block, using status_cn as the title when
        // it is set. For "9" with no reason, a customer service text is shown instead. Any other
        // status hides the block.
        bean?.apply {
            if (status == "2") {
                if (!status_cn.isNullOrEmpty()) tvFailTitle?.text = status_cn
                llFailReason?.visibility = View.VISIBLE
                tvFailReason?.text = fail_reason
            } else if (status == "9") {
                if (!status_cn.isNullOrEmpty()) tvFailTitle?.text = status_cn
                llFailReason?.visibility = View.VISIBLE
                if (bean.fail_reason.isNullOrEmpty()) {
                    tvFailReason?.text = getString(AppResIds.StringRes.ai_customer_service)
                } else tvFailReason?.text = fail_reason
            } else llFailReason?.visibility = View.GONE

            sexImage = bean.sex
            setSexView(sexImage)
            imageDescription = bean.image_desc
            this@AiCreateActivity.paintingStyle = bean.painting_style
            val draftsImageUrl = bean.draftsImageUrl //草稿 相关
            val draftsImageFile = bean.draftsImageFile

            // An image kept by a draft has not been uploaded, so it is restored as a URL or file
            // for updateImage to upload. Otherwise the record's uploaded ids and base64 values are
            // reused, and imageUrl is set to bg_image so updateImage sees the background as
            // unchanged.
            if (!draftsImageUrl.isNullOrEmpty() || !draftsImageFile.isNullOrEmpty()) {
                imageUrl = draftsImageUrl
                imageFile = if (draftsImageFile != null) File(draftsImageFile) else null
                setImageLoad()
            } else {
                this@AiCreateActivity.headImageBase = bean.head_image_base
                this@AiCreateActivity.headImageId = bean.head_image_id
                this@AiCreateActivity.bgImageBase = bean.bg_image_base
                this@AiCreateActivity.bgImageId = bean.bg_image_id
                imageUrl = bean.bg_image
                ImageLoader.loadCircleFade(this@AiCreateActivity, ivAvatar, bean.head_image)
                ImageLoader.loadWithCompletion(this@AiCreateActivity, ivImageBg, bean.bg_image)
            }
            edtName?.setText(nickname)
            edtIntroduction?.setText(introduction)
            edtSettings?.setText(settings)
            edtOpenRemark?.setText(open_remark)
            // Selection needs both the dictionary items and mBean. This call covers the case where
            // the dictionary arrived first, and getRoleCategory covers the other order.
            combineDataRoleCategory() // 角色分类
            if (!bean.role_tags.isNullOrEmpty()) {
                bean.role_tags?.let {
                    adapterRoleTag?.replaceTags(it.filterNotNull())
                }
            }
            //声音id
            this@AiCreateActivity.timbreId = bean.timbre_id
            //声音列表 有则表示是混音数据
            if (!bean.timber_weights.isNullOrEmpty()) {
                val newData = ArrayList<TimberWeightsBean>()
                bean.timber_weights?.forEach { item ->
                    newData.add(TimberWeightsBean(item?.timbre_id, item?.voice_id, item?.timbre_weight))
                }

                mAddSoundBean = AddSoundBean(
                    bean.pitch,
                    bean.speed,
                    newData,
                    ArrayList<TimbresApi.SystemTimbre>(),
                    true,
                    bean.timber_model.orIfEmpty("3") ?: "3"
                )
                this@AiCreateActivity.timbreId = null
                var names: String? = ""
                bean.timber_weights?.forEach {
                    names = if (!names.isNullOrEmpty()) "$names、${it?.name}" else it?.name
                }
                tvAddSound?.text = getString(AppResIds.StringRes.ai_mixed, names)
            } else { //id
                getTimbresById(bean.timbre_id)
            }

            //根据回显选中可见范围
            if (0 == bean.auth_status.toIntOrDefault()) {
                adapterSettingAuthStatus?.select(0)
            } else if ((adapterSettingAuthStatus?.size2()).orDefault() > 1) {
                adapterSettingAuthStatus?.select(1)
            }
            setTvBtnConfirmEnabled()

            // 冻结状态 提交按钮被禁用
            if (bean.status == "9") {
                tvBtnConfirm?.isEnabled = false
                tvBtnConfirm?.text = getString(AppResIds.StringRes.ai_frozen)
            }
        }
    }

    /**
     * 回显 性别
     * @param sex String?
     */
    private fun setSexView(sex: String?) {
        listOf(rbSexMan, rbSexWoman, rbSexOther).forEach { it?.isChecked = it?.text == sex }
        sllSettingAuthStatus?.visibility = View.VISIBLE
    }

    private val sex: String
        get() = getCurrentSex()

    /**
     * When no sex was ever chosen, the "man" string resource is submitted.
     */
    private fun getCurrentSex(): String {
        return sexImage ?: getString(AppResIds.StringRes.gander_man)
    }

    /**
     * 设置提交按钮文字
     */
    @SuppressLint("SetTextI18n")
    private fun setTvBtnConfirmEnabled() {
        val name = edtName?.text?.trim()?.toString()?.isNotEmpty() ?: false
        val profile = edtIntroduction?.text?.trim()?.toString()?.isNotEmpty() ?: false

        val roleCategory = adapterSelRoleCategory?.selectedItems?.size.toString().toIntOrDefault() > 0
        val tag = roleTags.isNotEmpty()

        val characterDesign = edtSettings?.text?.trim()?.toString()?.isNotEmpty() ?: false
        val openStatement = edtOpenRemark?.text?.trim()?.toString()?.isNotEmpty() ?: false
        val sound = !timbreId.isNullOrEmpty()
        if (isEdit()) {
            tvBtnConfirm?.text = getString(AppResIds.StringRes.common_confirm)
        } else {
            tvBtnConfirm?.text = getString(AppResIds.StringRes.ai_create_str)
        }
    }

    /**
     * Returns the opposite of the base class value.
     */
    override fun isDispatchTouchEventEnabled(): Boolean {
        return !super.isDispatchTouchEventEnabled()
    }

    //弹出框
    private fun toConfirm() {
        MessageDialogs.MessageDialog(this)
            .setTitle(getString(AppResIds.StringRes.ai_to_submit))
            .setMessageText("")
            .setListener(object : MessageDialogs.OnMessageClickListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    updateImage()
                }

            })
            .show()
    }

    /**
     * Editing with no new crop and an unchanged background URL skips uploading and submits at
     * once. Otherwise execute runs each request on the IO thread and returns the parsed data. For
     * example, creating with a generated URL and no crop uploads the link through UrlUploadApi,
     * and the avatar then reuses the same url, base64 and id.
     */
    private fun updateImage() {
        if (!isEdit() || isToCropImageSuccess || imageUrl != mBean?.bg_image) {
            showDialog(getString(AppResIds.StringRes.ai_loading))
            this.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // The background is unchanged while editing, so the URL from the record is
                    // reused and no upload is needed. Its id and base64 were already set by
                    // setInfoView.
                    if (isEdit() && imageUrl == mBean?.bg_image) {
                        if (bgImage.isNullOrEmpty()) {
                            bgImage = mBean?.bg_image
                        }
                    }
                    if (bgImage.isNullOrEmpty()) {
                        val bodyBean: UpdateImageApi.Bean? = if (isCustomStyle()) { //本地图片上传
                            EasyHttp.post(this@AiCreateActivity).api(
                                UpdateImageApi().apply {
                                    file = imageFile
                                }
                            )
                                .execute(object : ResponseClass<HttpData<UpdateImageApi.Bean>>() {})?.data
                        } else { //图片链接上传
                            EasyHttp.post(this@AiCreateActivity).api(
                                UrlUploadApi().apply {
                                    url = imageUrl
                                }
                            )
                                .execute(object : ResponseClass<HttpData<UpdateImageApi.Bean>>() {})?.data
                        }
                        bgImage = bodyBean?.url
                        bgImageBase = bodyBean?.base64
                        bgImageId = bodyBean?.id
                    }
                    if (isToCropImageSuccess) { //裁剪过头像则上传裁剪图
                        val headBean = EasyHttp.post(this@AiCreateActivity).api(
                            UpdateImageApi().apply {
                                file = avatarOutputFile
                            }
                        )
                            .execute(object : ResponseClass<HttpData<UpdateImageApi.Bean>>() {})?.data
                        headImage = headBean?.url
                        headImageBase = headBean?.base64
                        headImageId = headBean?.id
                        // Clearing the flag means that a retry after a failed submit reuses the
                        // uploaded avatar instead of uploading it again.
                        isToCropImageSuccess = false
                    } else {
                        // With no crop, the avatar takes the background's url, base64 and id, so a
                        // request always carries both images.
                        if (headImage.isNullOrEmpty()) { //头像图 默认背景图
                            headImage = bgImage
                            headImageBase = bgImageBase
                            headImageId = bgImageId
                        }
                    }
                    withContext(Dispatchers.Main) {
                        hideDialog()
                        postSubmit()
                    }
                } catch (e: Throwable) {
                    CrashReport.postCatchedException(e)
                    withContext(Dispatchers.Main) {
                        hideDialog()
                        toast(e.message)
                    }
                }
            }
        } else postSubmit()
    }

    //图片上传结束后 提交数据
    fun postSubmit() {
        val sex = this.sex
        val imageDesc = imageDescription
        val paintingStyle = this.paintingStyle
        val authStatus = "${getAuthStatus()}"

        val nickname = edtName?.text?.toString()
        val introduction = edtIntroduction?.text?.toString()
        val openRemark = edtOpenRemark?.text?.toString()
        val settings = edtSettings?.text?.toString()
        val timberModel = mAddSoundBean?.timberModel.orIfEmpty("3")

        val eRequest = EasyHttp.post(this)
        if (isEdit()) { // 编辑 走更新接口
            val api = AiUpdateApi()
            api.id = mBean?.id
            api.nickname = nickname
            api.sex = sex
            api.introduction = introduction
            api.openRemark = openRemark
            if (mAddSoundBean != null) {
                api.pitch = mAddSoundBean?.pitch
                api.speed = mAddSoundBean?.speed
                api.timberWeights = mAddSoundBean?.timberWeights
            } else {
                api.timbreId = timbreId
            }
            api.headImageBase = headImageBase
            api.bgImageBase = bgImageBase
            api.headImageId = headImageId
            api.bgImageId = bgImageId
            api.imageDescription = imageDesc
            api.paintingStyle = paintingStyle
            api.settings = settings
            api.tagIds = tagIds
            api.tags = tags
            api.roleTags = roleTags
            api.roleTagIds = roleTagIds
            api.authStatus = authStatus
            api.timberModel = timberModel
            eRequest.api(api)
        } else { //走创建接口
            val api = AiCreateApi()
            api.nickname = nickname
            api.sex = sex
            api.introduction = introduction
            api.openRemark = openRemark
            if (mAddSoundBean != null) {
                api.pitch = mAddSoundBean?.pitch
                api.speed = mAddSoundBean?.speed
                api.timberWeights = mAddSoundBean?.timberWeights
            } else {
                api.timbreId = timbreId
            }
            api.headImageBase = headImageBase
            api.bgImageBase = bgImageBase
            api.headImageId = headImageId
            api.bgImageId = bgImageId
            api.imageDescription = imageDesc
            api.paintingStyle = paintingStyle
            api.settings = settings
            api.tagIds = tagIds
            api.tags = tags
            api.roleTags = roleTags
            api.roleTagIds = roleTagIds
            api.authStatus = authStatus
            api.timberModel = timberModel
            eRequest.api(api)
        }
        eRequest.request(object : HttpCallbackProxy<HttpData<AiCreateApi.Bean>>(this) {
            override fun onHttpSuccess(result: HttpData<AiCreateApi.Bean>) {
                if (result.isRequestSuccess()) {
                    postDelayed({
                        StateManager.setRefreshState("1")
                        MineFragment.isChange = true // the mine tab's role list reloads on return
                        if (isEdit()) {
                            toastSuccess(getString(AppResIds.StringRes.ai_agent_update_success))
                        } else {
                            toastSuccess(getString(AppResIds.StringRes.ai_agent_create_success))
                        }
                        SaveDataHelper.clearDraftAiInfo() // 清理草稿箱
                        SaveDataHelper.clearDraftAiImage() // 清理草稿箱
                        finish()
                    }, 1000)
                } else {
                    toast(result.message)
                }
            }
        })
    }

    //可见范围 选中项的类型
    private fun getAuthStatus(): Int {
        return adapterSettingAuthStatus?.getSelectedItem()?.type.orDefault()
    }

    /**
     * The image is saved as its raw URL or local path, not as uploaded ids, so restoring a draft
     * leads to a new upload. The voice label text is saved so it can be shown again.
     */
    private fun saveDraftsInfo() {
        // Categories are stored in the draft as names split from tags, e.g. "A,B" becomes
        // ["A","B"]. Restoring matches them against name.
        val tagList: List<UserGetRoleTagsApi.Data?>? = adapterRoleTag?.getItems()?.filter { it?.id != "-1" } //过滤 id 为 -1 的项
        val selectedCategoryList = ArrayList<String>()
        try {
            if (tags.isNotEmpty()) {
                selectedCategoryList.addAll(tags.split(","))
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
        val data = AiMyList.Data().apply {
            draftsImageUrl = this@AiCreateActivity.imageUrl //生成图片 相关 草稿
            draftsImageFile = this@AiCreateActivity.imageFile?.path //生成图片 相关，
            sex = this@AiCreateActivity.sex
            image_desc = this@AiCreateActivity.imageDescription
            painting_style = this@AiCreateActivity.paintingStyle

            nickname = edtName?.text?.toString()
            introduction = edtIntroduction?.text?.toString()

            settings = edtSettings?.text?.toString()
            open_remark = edtOpenRemark?.text?.toString()
            auth_status = "${this@AiCreateActivity.getAuthStatus()}"

            role_tags = tagList?.toMutableList() //标签
            draftsTimbreName = tvAddSound?.text?.toString()
            timbre_id = this@AiCreateActivity.timbreId
            tags = selectedCategoryList

            timber_model = mAddSoundBean?.timberModel.orIfEmpty("3")
        }
        SaveDataHelper.saveDraftAiInfo(data)
    }

    /**
     * The system Back button goes through the same edit/draft logic as the toolbar back button.
     */
    override fun onBackPressed() {
        onBack()
    }

    /**
     * 合并角色分类数据
     */
    private fun combineDataRoleCategory() {
        if (adapterSelRoleCategory?.getItems().isNullOrEmpty()) return //没有数据 不回显
        val combineList = mutableListOf<String>()
        // The run block returns from the function when mBean or its tags are null.
        mBean?.tags?.let { combineList.addAll(it) } ?: run { return } //没有选中的 不回显
        if (combineList.isEmpty()) return //没有选中的 不回显

        // 全量更新，先清空所有选中状态
        adapterSelRoleCategory?.selectedItems?.clear()

        // 遍历主列表，检查是否在 combineList 中
        adapterSelRoleCategory?.getItems()?.withIndex()?.forEach { (index, category) ->
            combineList.forEach {
                if (category?.name == it) {// 需要选中
                    adapterSelRoleCategory?.selectPositions(index)
                }
            }
        }
        getRoleCategoryTags() // 处理角色分类标签
        setTvBtnConfirmEnabled()
    }

    /**
     * 角色分类 获取 提交用
     */
    private fun getRoleCategoryTags() {
        adapterSelRoleCategory?.selectedItems?.apply {
            tags = ""
            tagIds = ""
            for ((_, p) in this) {
                val data = p as SystemDictApi.Data
                if (tags.isEmpty()) {
                    tags = data.name
                    tagIds = "${data.id}"
                } else {
                    tags += ",${data.name}"
                    tagIds += ",${data.id}"
                }
            }
        }
    }

    /**
     * 角色分类 http
     */
    private fun getRoleCategory() {
        EasyHttp.post(this)
            .api(
                SystemDictApi().apply {
                    types = "角色分类,文本长度"
                }
            )
            .request(object : HttpCallbackProxy<HttpData<SystemDictApi.Beans>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onHttpSuccess(result: HttpData<SystemDictApi.Beans>) {
                    super.onHttpSuccess(result)
                    val filteredDataArr: List<SystemDictApi.BeansItem>? = result.data?.filter { it.dictType == "角色分类" } //过滤
                    val filteredContentArr: List<SystemDictApi.BeansItem>? = result.data?.filter { it.dictType == "文本长度" } //过滤
                    //角色分类
                    if (!filteredDataArr.isNullOrEmpty()) {
                        adapterSelRoleCategory?.setItems(filteredDataArr[0].dictItems.toMutableList())
                        combineDataRoleCategory() // 角色分类
                    }
                    //最大字符
                    if (!filteredContentArr.isNullOrEmpty()) {
                        filteredContentArr.forEach {
                            it.dictItems.forEach { item ->
                                if (item.name == "智能体开场白") {
                                    try {
                                        maxLengthOpenRemark = item.code.parseIntOrDefault(maxLengthOpenRemark)
                                        tvOpenRemarkNum?.text = "${edtOpenRemark?.text?.length ?: 0}/$maxLengthOpenRemark"
                                    } catch (e: Exception) {
                                        CrashReport.postCatchedException(e)
                                    }
                                } else if (item.name == "智能体简介") {
                                    try {
                                        maxLengthIntroduction = item.code.parseIntOrDefault(maxLengthIntroduction)
                                        tvIntroductionNum?.text = "${edtIntroduction?.text?.length ?: 0}/$maxLengthIntroduction"
                                    } catch (e: Exception) {
                                        CrashReport.postCatchedException(e)
                                    }
                                } else if (item.name == "智能体设定") {
                                    try {
                                        maxLengthSettings = item.code.parseIntOrDefault(maxLengthSettings)
                                        tvSettingsNum?.text = "${edtSettings?.text?.length ?: 0}/$maxLengthSettings"
                                    } catch (e: Exception) {
                                        CrashReport.postCatchedException(e)
                                    }
                                }
                            }
                        }
                    }
                }

                // The empty override means the base class start handling does not run for this
                // request.
                override fun onHttpStart(api: IRequestApi) {
                }
            })
    }

    /**
     * 根据音色id查询音色详情。用于 编辑时回显 音色
     * @param id String 音色id
     */
    private fun getTimbresById(id: String?) {
        if (id.isNullOrEmpty() || id == "0") return
        EasyHttp.post(this)
            .api(
                TimbresApi().apply {
                    timbreId = id
                }
            )
            .request(object : HttpCallbackProxy<HttpData<TimbresApi.Bean?>>(this) {

                override fun onHttpSuccess(result: HttpData<TimbresApi.Bean?>) {
                    if (result.isRequestSuccess()) {
                        if (!result.data?.timbres.isNullOrEmpty()) {
                            tvAddSound?.text = result.data?.timbres?.get(0)?.name
                        }
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                }

                override fun onHttpStart(api: IRequestApi) {
                }
            })
    }

    /**
     * Any running fade is canceled first, so the end action of an earlier animation cannot
     * override this state. After a 300 ms fade-out the button becomes GONE and no longer takes
     * space above the keyboard.
     */
    override fun onSoftKeyboardOpened(height: Int) {
        tvBtnConfirm?.clearAnimation()
        tvBtnConfirm?.animate()?.cancel()
        if (tvBtnConfirm?.visibility != View.GONE) {
            tvBtnConfirm?.animate()
                ?.alpha(0f) // 透明度改变
                ?.setDuration(300) // 动画时长
                ?.withEndAction {
                    tvBtnConfirm?.visibility = View.GONE
                }
        }
    }

    /**
     * The button becomes visible at alpha 0 before fading in, so it appears smoothly instead of
     * flashing at full opacity.
     */
    override fun onSoftKeyboardClosed() {
        tvBtnConfirm?.clearAnimation()
        tvBtnConfirm?.animate()?.cancel()
        if (tvBtnConfirm?.visibility != View.VISIBLE) {
            tvBtnConfirm?.visibility = View.VISIBLE
            tvBtnConfirm?.alpha = 0f
            tvBtnConfirm?.animate()
                ?.alpha(1f) // 透明度改变
                ?.setDuration(300) // 动画时长
        }
    }
}

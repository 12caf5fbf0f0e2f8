/*
 * Builds an image prompt from the chosen sex, a description of at most 200 characters and a
 * painting style loaded from the system dictionary; an optional reference picture can be added,
 * and generation is handed to FullImageDialog. initView wires the two adapters and the length
 * counter. initData then applies the caller's values and starts the style request, whose answer
 * selects the caller's style once the list exists. Once an image is confirmed, the forResult extra
 * decides where it goes: back through setResult to the callback given to startForResult, or on to
 * AiCreateActivity.startCreate. Both paths finish this screen.
 */
package com.peldavex.ai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SexSelectAdapter
import app.adapter.StyleSelectAdapter
import app.base.ActivityLauncher
import app.base.BaseDialog
import app.resource.R
import com.bumptech.glide.Glide
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.common.activity.ImageSelectPagerActivity
import com.peldavex.ai.http.api.SystemDictApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.dialog.FullImageDialog
import java.io.File

/**
 *    desc   : 生成智能体形象：选性别、写形象描述、选画风（可加一张参考图），生成后选定一张
 *
 * Opened with [start] (the create tab) it goes on to the agent form with the chosen image; opened
 * with [startForResult] (the form's "change image") it hands the image back and closes.
 */
class AiCreateImageActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_TYPE = "type"
        /**
         * The sex, description and style keys serve both as input extras and as keys in the result
         * intent, so onActivityResult reads back exactly what onImageChosen wrote.
         */
        private const val INTENT_KEY_IN_SEX = "sex"
        private const val INTENT_KEY_IN_IMAGE_DES = "imageDescription"
        private const val INTENT_KEY_IN_PAINTING_STYLE = "paintingStyle"
        /**
         * Only startForResult sets this extra. A screen opened with start reads it as false and
         * continues to the create form.
         */
        private const val INTENT_KEY_IN_FOR_RESULT = "forResult"
        private const val INTENT_KEY_OUT_IMAGE_URL = "imageUrl"

        /** The dictionary of painting styles. */
        private const val DICT_TYPE_STYLE = "画风"
        /**
         * The limit is kept by cutting the text in afterTextChanged, not by an input filter; the
         * counter shows the length over this value.
         */
        private const val MAX_LENGTH_DESCRIPTION = 200
        /** Width:height of the generated pictures (they become the agent's background). */
        private const val IMAGE_RATIO = "9:16"

        fun start(context: Context) {
            val intent = Intent(context, AiCreateImageActivity::class.java)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android refuses the start.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * For an agent being edited ([id]) or created: starts with [sex], [imageDescription] and
         * [paintingStyle] filled in and reports the chosen image to [callback].
         */
        fun startForResult(
            activity: ActivityLauncher,
            id: String?,
            type: String?,
            sex: String?,
            imageDescription: String?,
            paintingStyle: String?,
            callback: CreateImageCallback?
        ) {
            val intent = Intent(activity, AiCreateImageActivity::class.java)
                .putExtra(INTENT_KEY_IN_ID, id)
                .putExtra(INTENT_KEY_IN_TYPE, type)
                .putExtra(INTENT_KEY_IN_SEX, sex)
                .putExtra(INTENT_KEY_IN_IMAGE_DES, imageDescription)
                .putExtra(INTENT_KEY_IN_PAINTING_STYLE, paintingStyle)
                .putExtra(INTENT_KEY_IN_FOR_RESULT, true)
            activity.startActivityForResult(intent, object : ActivityLauncher.ActivityResultCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    // A cancelled screen (for example a back press) does not return RESULT_OK, so
                    // the callback is not called and the form keeps its old image.
                    if (resultCode != RESULT_OK || data == null) return
                    // The file argument is passed as null: the result intent carries only the
                    // generated image's url.
                    callback?.onResult(
                        data.getStringExtra(INTENT_KEY_OUT_IMAGE_URL),
                        null,
                        data.getStringExtra(INTENT_KEY_IN_SEX),
                        data.getStringExtra(INTENT_KEY_IN_IMAGE_DES),
                        data.getStringExtra(INTENT_KEY_IN_PAINTING_STYLE)
                    )
                }
            })
        }
    }

    interface CreateImageCallback {
        /** The chosen image (a generated image's url) and the choices it was made from. */
        fun onResult(imageUrl: String?, imageFile: File?, sex: String?, imageDescription: String?, paintingStyle: String?)
    }

    private val rvSexList: RecyclerView? by lazy { findViewById(R.id.rvSexList) }
    private val edtImageDescription: EditText? by lazy { findViewById(R.id.edtImageDescription) }
    private val tvImageDescriptionNum: TextView? by lazy { findViewById(R.id.tvImageDescriptionNum) }
    private val ivImageAdd: ImageView? by lazy { findViewById(R.id.ivImageAdd) }
    private val ivBtnImageDel: ImageView? by lazy { findViewById(R.id.ivBtnImageDel) }
    private val rvStyleList: RecyclerView? by lazy { findViewById(R.id.rvStyleList) }

    private var sexAdapter: SexSelectAdapter? = null
    private var styleAdapter: StyleSelectAdapter? = null
    /** The style asked for by the caller, chosen once the styles have loaded. */
    private var initialStyle: String? = null
    /** The reference picture for image-to-image generation, if one was added. */
    private var referenceFile: File? = null

    override fun getLayoutId(): Int = R.layout.ai_create_image_activity

    override fun initView() {
        setOnClickListener(R.id.flImageAdd, R.id.ivBtnImageDel, R.id.llBtnGenerate)
        sexAdapter = SexSelectAdapter(this)
        rvSexList?.adapter = sexAdapter
        styleAdapter = StyleSelectAdapter(this).apply { enableSingleSelection() }
        rvStyleList?.adapter = styleAdapter
        // The counter starts at zero. A description filled in by initData goes through setText and
        // this watcher, so its length then shows correctly.
        tvImageDescriptionNum?.text = "0/$MAX_LENGTH_DESCRIPTION"
        edtImageDescription?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s ?: return
                // A 205-character paste is cut to 200 and the cursor is moved to the end. setText
                // re-enters this watcher with 200 characters, and that second pass writes the
                // counter, so this pass returns early.
                if (text.length > MAX_LENGTH_DESCRIPTION) {
                    edtImageDescription?.setText(text.subSequence(0, MAX_LENGTH_DESCRIPTION))
                    edtImageDescription?.setSelection(MAX_LENGTH_DESCRIPTION)
                    return
                }
                tvImageDescriptionNum?.text = "${text.length}/$MAX_LENGTH_DESCRIPTION"
            }
        })
    }

    override fun initData() {
        // Only the form's change-image path swaps in a different title; the create-tab path keeps
        // the layout's own title.
        if (getBoolean(INTENT_KEY_IN_FOR_RESULT)) {
            setTitle(R.string.ai_title_image)
        }
        setSex(getString(INTENT_KEY_IN_SEX))
        getString(INTENT_KEY_IN_IMAGE_DES)?.let { edtImageDescription?.setText(it) }
        // Kept until getStyles answers, because the style list is still empty at this point.
        initialStyle = getString(INTENT_KEY_IN_PAINTING_STYLE)
        // No reference file exists yet, so this shows the add icon and hides the delete button.
        showReference()
        getStyles()
    }

    /**
     * Selects the caller's sex (男 when absent or unknown). For an existing agent ([id] set, type
     * "1") the other sexes are locked: SexSelectAdapter skips entries of type "1".
     */
    private fun setSex(sex: String?) {
        val adapter = sexAdapter ?: return
        // indexOfFirst gives -1 for a null or unmatched sex, and coerceAtLeast(0) turns that into
        // the first entry.
        val index = adapter.getItems().indexOfFirst { it?.sex == sex }.coerceAtLeast(0)
        adapter.select(index)
        // Both an id and type "1" are needed. A new agent keeps every sex selectable, while an
        // edited one has type set to "1" on every other item.
        if (getString(INTENT_KEY_IN_TYPE) == "1" && !getString(INTENT_KEY_IN_ID).isNullOrEmpty()) {
            adapter.getItems().forEachIndexed { i, bean -> if (i != index) bean?.type = "1" }
        }
        // The type changes are made on the adapter's own items, so a full redraw is needed for the
        // locked look to appear.
        adapter.notifyDataSetChanged()
    }

    private fun getSex(): String {
        // Falls back to the man label when nothing is selected.
        return sexAdapter?.getSelectedItem()?.sex ?: getString(R.string.gander_man)
    }

    /** The chosen style's name; before the styles load, the one the caller passed. */
    private fun getPaintingStyle(): String? {
        return styleAdapter?.getSelectedItem()?.name ?: initialStyle
    }

    private fun getStyles() {
        EasyHttp.post(this)
            .api(SystemDictApi().apply {
                // Only the style dictionary is asked for. The answer is still a list of
                // dictionaries, so onHttpSuccess picks the one whose dictType matches.
                types = DICT_TYPE_STYLE
            })
            .request(object : HttpCallbackProxy<HttpData<SystemDictApi.Beans>>(this) {

                // A background load: no loading dialog.
                override fun onHttpStart(api: IRequestApi) {
                }

                override fun onHttpSuccess(result: HttpData<SystemDictApi.Beans>) {
                    val styles = result.data?.firstOrNull { it.dictType == DICT_TYPE_STYLE }?.dictItems
                    // A missing or empty list leaves the adapter empty, so getPaintingStyle keeps
                    // returning initialStyle and the prompt still carries it.
                    if (styles.isNullOrEmpty()) return
                    val adapter = styleAdapter ?: return
                    adapter.setItems(styles.toMutableList())
                    // The caller's style when it is offered, else the first one.
                    val index = styles.indexOfFirst { it.name == initialStyle }.coerceAtLeast(0)
                    adapter.select(index)
                    // Scrolls to the preselected style so it is visible even when it sits far down
                    // the list.
                    rvStyleList?.scrollToPosition(index)
                }
            })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.flImageAdd -> {
                ImageSelectPagerActivity.start(this, 1, object : ImageSelectPagerActivity.Listener {
                    override fun onSelect(data: List<String>) {
                        // The first returned path becomes the reference and replaces any picture
                        // added earlier.
                        referenceFile = File(data[0])
                        showReference()
                    }
                })
            }

            R.id.ivBtnImageDel -> {
                // With the file cleared, generate passes null to setImageFile.
                referenceFile = null
                showReference()
            }

            R.id.llBtnGenerate -> generate()
        }
    }

    /** The reference picture, or the add icon without one. */
    private fun showReference() {
        val file = referenceFile
        if (file == null) {
            ivImageAdd?.setImageResource(R.drawable.role_create_image_add_icon)
            ivBtnImageDel?.visibility = View.GONE
        } else {
            // Glide loads the picture into the add slot itself, cropped to fill it.
            ivImageAdd?.let { Glide.with(it).load(file).centerCrop().into(it) }
            ivBtnImageDel?.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the generation dialog with a prompt made of the sex, the style and the description,
     * e.g. "女，水彩，长发少女". A description is required.
     */
    private fun generate() {
        // The text is trimmed, so a description of only spaces counts as empty and shows the hint
        // instead of opening the dialog.
        val description = edtImageDescription?.text?.toString()?.trim().orEmpty()
        if (description.isEmpty()) {
            toast(R.string.ai_image_describe_hint)
            return
        }
        val sex = getSex()
        val style = getPaintingStyle()
        // Null or empty parts are dropped before joining with a full-width comma. Example: sex 女,
        // no style loaded and no initialStyle, description 长发少女 gives "女，长发少女".
        val prompt = listOf(sex, style, description).filterNot { it.isNullOrEmpty() }.joinToString("，")
        // The negative prompt is sent empty and the ratio is fixed. setImageFile receives null
        // when no reference was added.
        FullImageDialog.Builder(this)
            .setPrompt(prompt)
            .setNegativePrompt("")
            .setRatio(IMAGE_RATIO)
            .setImageFile(referenceFile)
            .setListener(object : FullImageDialog.ResultListener {
                override fun onConfirm(dialog: BaseDialog?, url: String?) {
                    // A confirmation without a url is ignored and the screen stays open, so the
                    // user can generate again.
                    if (url.isNullOrEmpty()) return
                    // Passes the values captured when generate ran, not values read again. Edits
                    // made while the dialog was open do not reach the result.
                    onImageChosen(url, sex, description, style)
                }
            })
            .show()
    }

    private fun onImageChosen(url: String, sex: String, description: String, style: String?) {
        if (getBoolean(INTENT_KEY_IN_FOR_RESULT)) {
            // Writes under the same keys that startForResult's callback reads, so the form gets
            // back the image together with the choices it came from.
            setResult(RESULT_OK, Intent()
                .putExtra(INTENT_KEY_OUT_IMAGE_URL, url)
                .putExtra(INTENT_KEY_IN_SEX, sex)
                .putExtra(INTENT_KEY_IN_IMAGE_DES, description)
                .putExtra(INTENT_KEY_IN_PAINTING_STYLE, style))
        } else {
            // The create-tab path continues to the agent form, carrying the image and the choices
            // behind it.
            AiCreateActivity.startCreate(this, imageUrl = url, sex = sex, imageDescription = description, paintingStyle = style)
        }
        // Both paths close this screen: the form either receives the result or is opened anew in
        // its place.
        finish()
    }
}

/*
 * Hosts two AddSoundFragment pages as tabs, one for model "1" and one for model "3", and returns
 * an AddSoundBean to the caller through the callback set up in start. initData reads the launch id
 * and bean, gives the bean only to the fragment whose model matches, and selects the matching tab.
 * Tab clicks run switchTab, then handleSoundLibrarySelection, then switchToModel, which updates
 * model and changes the visible fragment. model and currentFragment are shared state: toSetResult
 * validates against model, and switchFragment relies on currentFragment to hide the old page.
 * getList fetches timbres for a mode and splits them by gender.
 */
package com.peldavex.ai.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import audio.AudioPlayer
import app.base.ActivityLauncher
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.bean.AddSoundBean
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.http.api.TimbresApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.fragment.AddSoundFragment
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import menu.MenuPopup
import app.resource.R
import com.peldavex.ai.util.ColorUtils

class AddSoundActivity : AppActivity() {

    /**
     * Current mode: "1" selects the first tab and turns on the weight-sum check, and every other
     * value means the second tab. It is rewritten by initData and by each tab switch.
     */
    private var model = "3"

    /** Fragment 1 */
    private var fragment1: AddSoundFragment? = null

    /** Fragment 2 */
    private var fragment2: AddSoundFragment? = null

    /**
     * The findViewById result is cached on first access, so reading these before the content view
     * exists would cache null for good.
     */
    private val tvTabTitle: TextView? by lazy { findViewById<TextView>(R.id.tvTabTitle) }
    private val tvTabTitle2: TextView? by lazy { findViewById<TextView>(R.id.tvTabTitle2) }
    private val vTabLine: View? by lazy { findViewById<View>(R.id.vTabLine) }
    private val vTabLine2: View? by lazy { findViewById<View>(R.id.vTabLine2) }

    /**
     * Fragment currently shown. It is null until the first switchFragment call and is compared by
     * reference to skip repeat switches.
     */
    private var currentFragment: Fragment? = null

    override fun getLayoutId(): Int = R.layout.add_sound_activity

    override fun initData() {
        val id = getString(INTENT_KEY_IN_ID)
        val dataIn = getParcelable<AddSoundBean>(INTENT_KEY_IN_DATA)
        // The trailing ?: "3" covers a null result, so model always ends up a non-null string.
        val model = dataIn?.getTimberModel().orIfEmpty("3") ?: "3"
        this.model = model
        // 初始化两个Fragment
        val (config1, config2) = when (model) {
            "1" -> {
                // Only the fragment matching the incoming model gets the bean to echo back. The
                // other one starts empty with the same id.
                FragmentConfig(id, dataIn, "1") to FragmentConfig(id, null, "3")
            }
            else -> {
                // Any model other than "1", for example "2", sends the bean to the model-"3"
                // fragment.
                FragmentConfig(id, null, "1") to FragmentConfig(id, dataIn, "3")
            }
        }

        fragment1 = AddSoundFragment.newInstance(
            config1.id, config1.data, config1.model
        )
        fragment2 = AddSoundFragment.newInstance(
            config2.id, config2.data, config2.model
        )

        // 显示初始Fragment
        val initialFragment = when (model) {
            "1" -> fragment1
            else -> fragment2
        }

        // switchTab already shows the matching fragment through switchToModel and sets model to
        // "1" or "3". The switchFragment call below therefore returns at its equality check.
        switchTab(if (model == "1") 0 else 1)

        switchFragment(initialFragment)
    }

    /** 每个 fragment 都通用的 数据*/
    data class FragmentConfig(
        val id: String?,
        /** 回显数据 */
        val data: AddSoundBean?,
        /** 模式 */
        val model: String,
    )

    /**
     * Posts TimbresApi with the given mode and reports one of three outcomes, but a null data
     * payload triggers no callback. Male and Female are filtered copies of System by gender label,
     * so a timbre with any other label appears only in System.
     */
    fun getList(
        mode: String? = "3",
        callbackEmpty: () -> Unit,
        callbackData: (
            System: MutableList<TimbresApi.SystemTimbre>,
            Male: MutableList<TimbresApi.SystemTimbre>,
            Female: MutableList<TimbresApi.SystemTimbre>,
        ) -> Unit,
        callbackError: () -> Unit,
    ) {
        EasyHttp.post(this)
            .api(TimbresApi().also { it.setMode(mode) })
            .request(
                object : HttpCallbackProxy<HttpData<TimbresApi.Bean>>(this) {
                    override fun onHttpStart(api: IRequestApi) = Unit

                    override fun onHttpSuccess(result: HttpData<TimbresApi.Bean>) {
                        super.onHttpSuccess(result)
                        result.getData()?.let {
                            // An empty system list ends with callbackEmpty and no data callback.
                            if (it.getSystemTimbres().isEmpty()) {
                                callbackEmpty()
                                return
                            }
                            val System = arrayListOf<TimbresApi.SystemTimbre>().also { list ->
                                list.addAll(it.getSystemTimbres())
                            }
                            val Male = System.filter { timbre -> timbre.getGender() == "男声" }
                                .toMutableList()
                            val Female = System.filter { timbre -> timbre.getGender() == "女声" }
                                .toMutableList()
                            callbackData(System, Male, Female)
                        }
                    }

                    // Only callbackError runs here, because super is not called.
                    override fun onHttpFail(throwable: Throwable) {
                        callbackError()
                    }
                })
    }

    override fun initView() {
        // Both tab containers route to onClick.
        setOnClickListener(R.id.llBtnTab, R.id.llBtnTab2)
    }

    private fun showSoundLibraryMenu(anchorView: View) {
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.llBtnTab -> {
                switchTab(0)
            }

            R.id.llBtnTab2 -> {
                switchTab(1)
            }
        }
    }

    /** 校验单人模式，必须为100 */
    private fun checkTimberWeightsSum(it: AddSoundBean?) =
        model != "1" || (((it?.getTimberWeights()?.sumOf {
            // In model "1" the parsed weights must total exactly 100. Weights "60" and "40" pass,
            // while "60" with a null weight sums to 60 and fails. A null bean or null list sums to
            // 0 and fails. Other models always pass.
            it.weight?.let { it1 ->
                it1.parseIntOrDefault()
            } ?: 0
        }) ?: 0) == 100)

    /**
     * Validates first. On failure it shows a toast and keeps the screen open; otherwise it returns
     * the bean under "data_out" with RESULT_OK and closes.
     */
    fun toSetResult(it: AddSoundBean?) {
        if (!checkTimberWeightsSum(it)) {
            toast(getString(R.string.create_add_sound_toast))
            return
        }
        setResult(RESULT_OK, Intent().apply {
            putExtra("data_out", it)
        })
        finish()
    }

    /**
     * 创建菜单项
     */
    private fun createMenuItem(currentSelected: String?, labelResId: Int): MenuPopup.MenuItem {
        val label = getString(labelResId)
        return MenuPopup.MenuItem(
            if (currentSelected == label) R.drawable.create_voice_choice_tick_icon else 0,
            label
        )
    }

    /**
     * 切换标签
     */
    private fun switchTab(tab: Int) {
        // Only index 0 highlights the first tab; any other index styles the second.
        if (tab == 0) {
            tvTabTitle?.setTextColor(ColorUtils.getColor(this, R.color.cr_f9fafb))
            tvTabTitle?.setTypeface(null, android.graphics.Typeface.BOLD)
            vTabLine?.visibility = View.VISIBLE
            vTabLine2?.visibility = View.INVISIBLE
            tvTabTitle2?.setTextColor(ColorUtils.getColor(this, R.color.cr_6b7280))
            tvTabTitle2?.setTypeface(null, android.graphics.Typeface.NORMAL)
        } else {
            tvTabTitle2?.setTextColor(ColorUtils.getColor(this, R.color.cr_f9fafb))
            tvTabTitle2?.setTypeface(null, android.graphics.Typeface.BOLD)
            vTabLine2?.visibility = View.VISIBLE
            vTabLine?.visibility = View.INVISIBLE
            tvTabTitle?.setTextColor(ColorUtils.getColor(this, R.color.cr_6b7280))
            tvTabTitle?.setTypeface(null, android.graphics.Typeface.NORMAL)
        }
        // Styling then drives the content: index 0 selects model "1" with fragment1, and index 1
        // selects model "3" with fragment2. Other indices restyle as tab 1 but switch nothing.
        handleSoundLibrarySelection(tab, "")
    }

    /**
     * 处理发音人库选择
     */
    private fun handleSoundLibrarySelection(index: Int, itemId: String) {
        when (index) {
            0 -> {
                switchToModel("1", fragment1)
            }

            1 -> {
                switchToModel("3", fragment2)
            }
        }
    }

    /**
     * Model is updated before the switch, so toSetResult sees the new mode even when the fragment
     * is already current.
     */
    private fun switchToModel(model: String, fragment: AddSoundFragment?) {
        this.model = model
        switchFragment(fragment)
    }

    /**
     * 切换Fragment
     * @param targetFragment 要显示的Fragment
     */
    private fun switchFragment(targetFragment: Fragment?) {
        // Reselecting the shown fragment returns here, which skips both the transaction and the
        // audio stop.
        if (currentFragment == targetFragment) return

        val transaction = supportFragmentManager.beginTransaction()
        // A fragment is added once, on first display, and is only hidden or shown after that, so
        // each page keeps its state across tab changes.
        if (targetFragment != null && !targetFragment.isAdded) {
            currentFragment?.let { current ->
                transaction.hide(current)
                    .add(R.id.fragmentContainer, targetFragment)
            } ?: run {
                transaction.add(R.id.fragmentContainer, targetFragment)
            }
        } else {
            transaction.hide(currentFragment!!)
                .show(targetFragment!!)
        }
        transaction.commit()
        // Recorded after commit so the next switch knows which fragment to hide.
        currentFragment = targetFragment

        // Playback stops on every actual switch.
        AudioPlayer.getInstance().stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AudioPlayer.getInstance().stop()
    }

    override fun onPause() {
        // Playback is stopped before the superclass pause runs.
        AudioPlayer.getInstance().stop()
        super.onPause()
    }

    /**
     * onCancel defaults to doing nothing, so implementers need only onResult.
     */
    interface ResultListener {
        fun onResult(result: AddSoundBean?)
        fun onCancel() {}
    }

    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_DATA = "data_in"
        private const val INTENT_KEY_OUT_DATA = "data_out"

        /**
         *
         * Activity 跳转
         */
        fun start(
            activity: ActivityLauncher,
            id: String? = null,
            dataIn: AddSoundBean? = null,
            listener: ResultListener?,
        ) {
            val intent = Intent(activity, AddSoundActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            intent.putExtra(INTENT_KEY_IN_DATA, dataIn)
            activity.startActivityForResult(intent, object :
                ActivityLauncher.ActivityResultCallback {

                // A null listener ignores the result, and a null intent counts as a cancel
                // whatever the result code. Otherwise RESULT_OK delivers the returned bean, which
                // may be null, and any other code cancels.
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (listener == null) {
                        return
                    }
                    if (data == null) {
                        listener.onCancel()
                        return
                    }
                    val dataOut = data.getParcelableExtra<AddSoundBean>(INTENT_KEY_OUT_DATA)

                    if (resultCode == RESULT_OK) {
                        listener.onResult(dataOut)
                    } else {
                        listener.onCancel()
                    }
                }
            })
        }
    }
}

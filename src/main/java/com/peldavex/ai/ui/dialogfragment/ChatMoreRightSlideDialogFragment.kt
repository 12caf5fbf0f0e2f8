package com.peldavex.ai.ui.dialogfragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import anim.DialogAnimation
import app.glide.ImageLoader
import app.resource.R
import base.BaseDialog2
import com.peldavex.ai.http.api.AiInfoApi
import app.base.ActivityLauncher
import app.base.BaseDialog
import app.settings.AppConfig
import app.settings.SaveDataHelper
import com.peldavex.ai.chat.IdentityChoiceListener
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.state.CommonState
import com.peldavex.ai.ui.activity.ReportActivity
import com.peldavex.ai.ui.activity.UserIdentitySettingsActivity
import com.peldavex.ai.ui.dialog.BuyMemoryDialog
import com.peldavex.ai.ui.dialog.ChatBgSettingDialogs
import com.peldavex.ai.util.BuyMessageDialogUtils
import com.peldavex.widget.view.SwitchButton

/**
 * The chat's "more" sheet, sliding in at the right: the AI (avatar and name), its memory (slots
 * used of the limit, or "add memory" while no memory was bought) and the chat model in use (a tap
 * closes the sheet and tells the listener); more memory slots, permanent memory, auto voice, the
 * chat background, the user's identity, report and restart.
 */
class ChatMoreRightSlideDialogFragment : BaseDialog2() {

    /** What the rows of the sheet lead to. */
    interface Listener {
        fun onAiInfoClick()
        fun onMemoryClick()
        fun onModelClick()
    }

    class Builder(context: Context) : BaseDialog2.Builder<ChatMoreRightSlideDialogFragment>(context) {
        private var info: AiInfoApi.Bean? = null
        private var memoryPermBought: String? = null
        private var memoryPermStatus: String? = null
        private var chatModelName: String? = null
        private var memoryNum: String? = null
        private var memoryNumLimit: String? = null
        private var listener: Listener? = null
        private var onDismiss: (() -> Unit)? = null
        private var onMemoryNumLimit: ((String) -> Unit)? = null

        init {
            setGravity(Gravity.END)
            setWidth((280 * context.resources.displayMetrics.density).toInt())
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            setWindowAnimations(DialogAnimation.defaultStyle())
        }

        fun setInfo(info: AiInfoApi.Bean?): Builder = apply { this.info = info }

        /** "1" once memory was bought for this AI. */
        fun setMemoryPermBought(value: String?): Builder = apply { memoryPermBought = value }

        /** "1" while the memory is switched on. */
        fun setMemoryPermStatus(value: String?): Builder = apply { memoryPermStatus = value }

        fun setChatModelName(value: String?): Builder = apply { chatModelName = value }

        fun setMemoryNum(value: String?): Builder = apply { memoryNum = value }

        fun setMemoryNumLimit(value: String?): Builder = apply { memoryNumLimit = value }

        fun setListener(listener: Listener?): Builder = apply { this.listener = listener }

        /** Runs when the sheet goes away, however it was closed. */
        fun setOnDismiss(onDismiss: () -> Unit): Builder = apply { this.onDismiss = onDismiss }

        /** Gets the memory limit raised by a purchase in the sheet. */
        fun setOnMemoryNumLimit(onMemoryNumLimit: (String) -> Unit): Builder = apply { this.onMemoryNumLimit = onMemoryNumLimit }

        override fun build(): ChatMoreRightSlideDialogFragment {
            return ChatMoreRightSlideDialogFragment().also {
                applyTo(it)
                it.info = info
                it.memoryPermBought = memoryPermBought
                it.memoryPermStatus = memoryPermStatus
                it.chatModelName = chatModelName
                it.memoryNum = memoryNum
                it.memoryNumLimit = memoryNumLimit
                it.listener = listener
                it.onDismiss = onDismiss
                it.onMemoryNumLimit = onMemoryNumLimit
            }
        }
    }

    private var info: AiInfoApi.Bean? = null
    private var memoryPermBought: String? = null
    private var memoryPermStatus: String? = null
    private var chatModelName: String? = null
    private var memoryNum: String? = null
    private var memoryNumLimit: String? = null
    private var listener: Listener? = null
    private var onDismiss: (() -> Unit)? = null
    private var onMemoryNumLimit: ((String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chat_more_right_slide_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImageLoader.loadAvatar(context, view.findViewById<ImageView>(R.id.ivAvatar), info?.head_image)
        view.findViewById<TextView>(R.id.tvName).text = info?.nickname
        view.findViewById<TextView>(R.id.tvModelName).text = chatModelName
        showMemoryNum(view)
        view.findViewById<View>(R.id.llAiInfo).setOnClickListener { closeThen { onAiInfoClick() } }
        view.findViewById<View>(R.id.llMemory).setOnClickListener { closeThen { onMemoryClick() } }
        view.findViewById<View>(R.id.llModel).setOnClickListener { closeThen { onModelClick() } }
        val activity = requireActivity()
        val aiId = info?.id?.toString()
        view.findViewById<View>(R.id.tvBtnMemoryNumAdd).setOnClickListener {
            BuyMemoryDialog.Builder(activity).setProductId(aiId).showCurrentNum(memoryNum, memoryNumLimit)
                .setListener(object : BuyMemoryDialog.OnBuyListener {
                    override fun onBuySuccess(dialog: BaseDialog?, num: String?) {
                        val limit = (memoryNumLimit.parseIntOrDefault() + num.parseIntOrDefault()).toString()
                        memoryNumLimit = limit
                        showMemoryNum(view)
                        onMemoryNumLimit?.invoke(limit)
                    }
                }).show()
        }
        view.findViewById<View>(R.id.ivBtnPermanentMemoryQuestions).setOnClickListener {
            TextDetailsDialogFragment.Builder(activity).setTitle(getString(R.string.dialog_about_memory))
                .setContent(AppConfig.getAboutPermMemory() + "\n\n" + AppConfig.getAboutMemorySlot()).build()
                .show(childFragmentManager, "TextDetailsDialogFragment")
        }
        // Permanent memory and the auto voice are bought first (types "9" and "7"); until then the switch stays off.
        view.findViewById<SwitchButton>(R.id.switchPermanentMemory).apply {
            isChecked = memoryPermBought == "1" && memoryPermStatus == "1"
            setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                    if (checked && memoryPermBought != "1") {
                        button.isChecked = false
                        BuyMessageDialogUtils.showBuyMessageDialog(activity, activity, object : BuyMessageDialogUtils.BuyListener {
                            // Bought is on: the sheet shows it, and the chat and the feed card learn it.
                            override fun onSuccess() {
                                memoryPermBought = "1"
                                memoryPermStatus = "1"
                                button.isChecked = true
                                showMemoryNum(view)
                                CommonState.getInstance().snackbarState.setValue(Triple(aiId ?: "", "1", "1"))
                            }
                        }, "9", aiId)
                    } else if (memoryPermBought == "1") {
                        val status = if (checked) "1" else "0"
                        if (status != memoryPermStatus) {
                            memoryPermStatus = status
                            showMemoryNum(view)
                            CommonState.getInstance().snackbarState.setValue(Triple(aiId ?: "", "1", status))
                        }
                    }
                }
            })
        }
        view.findViewById<SwitchButton>(R.id.switchAutoPlayAudio).apply {
            isChecked = SaveDataHelper.isAutoPlay()
            setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                    if (checked && !SaveDataHelper.isAutoVoiceEnabled()) {
                        button.isChecked = false
                        BuyMessageDialogUtils.showBuyMessageDialog(activity, activity, object : BuyMessageDialogUtils.BuyListener {
                            override fun onSuccess() {
                                SaveDataHelper.saveAutoVoiceStatus("1")
                                button.isChecked = true
                            }
                        }, "7", aiId)
                    } else {
                        SaveDataHelper.saveAutoPlay(checked)
                    }
                }
            })
        }
        // The chat reloads its background when CommonState.title names this AI.
        view.findViewById<View>(R.id.sbChatBgSetting).setOnClickListener {
            dismissAllowingStateLoss()
            ChatBgSettingDialogs.ChatBgSettingDialog(activity).setConfigKey(aiId ?: "").loadImage(info?.bg_image ?: "").show()
        }
        view.findViewById<View>(R.id.sllBtnIdentitySettings).setOnClickListener {
            val bean = info ?: return@setOnClickListener
            dismissAllowingStateLoss()
            UserIdentitySettingsActivity.start(activity as ActivityLauncher, aiId, bean.nickname, bean.head_image,
                bean.user_identity, IdentityChoiceListener(bean))
        }
        view.findViewById<View>(R.id.llBtnReport).setOnClickListener {
            dismissAllowingStateLoss()
            ReportActivity.start(activity, aiId, info?.im_user_id)
        }
        // The chat asks to confirm ("1") and restarts.
        view.findViewById<View>(R.id.llBtnRestart).setOnClickListener {
            dismissAllowingStateLoss()
            CommonState.getInstance().alert.setValue(Pair("1", aiId ?: ""))
        }
    }

    private fun showMemoryNum(view: View) {
        view.findViewById<TextView>(R.id.tvMemoryNum).text = if (memoryPermBought == "1") {
            if (memoryPermStatus == "1") "${memoryNum ?: "0"}/${memoryNumLimit ?: "0"}"
            else getString(R.string.toast_no_memory)
        } else {
            getString(R.string.memory_num_add)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    private fun closeThen(action: Listener.() -> Unit) {
        val target = listener
        dismissAllowingStateLoss()
        target?.action()
    }
}

/*
 * Shows a full-window dialog that lists the user questions held in AppConfig, one row per question
 * with its name and content, plus a close button that dismisses it. FAQDialogFragmentBuilder
 * collects window settings, and build() hands them to a new fragment. onCreateView inflates the
 * layout, then onViewCreated hides the system bars, attaches an FAQAdapter to the list and fills
 * it. FAQAdapter makes one QuestionViewHolder per row and binds the row text by position. The
 * companion's find and get helpers look up views in the inflated layout, so they only work once
 * onCreateView has returned a view.
 */
package com.peldavex.ai.ui.dialogfragment

import app.adapter2.BaseListAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import anim.DialogAnimation
import base.BaseDialog2
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.peldavex.ai.bean.ConfigBean
import app.resource.AppResIds
import app.settings.AppConfig

class FAQDialogFragment : BaseDialog2() {
    class FAQDialogFragmentBuilder : BaseDialog2.Builder<FAQDialogFragment> {
        /**
         * Presets no dim, the default dialog animation and fixed gravity, width and height values;
         * a caller can change any of them before build().
         */
        constructor(context: Context) : super(context) {
            setGravity(17)
            setWidth(-1)
            setHeight(-1)
            setWindowAnimations(DialogAnimation.defaultStyle())
            setDimAmount(0f)
        }

        override fun build(): FAQDialogFragment {
            // Copies every window setting of the builder onto the new dialog.
            return FAQDialogFragment().apply {
                this@FAQDialogFragmentBuilder.let { builder ->
                    setGravity(builder.getGravity())
                    setHeight(builder.getHeight())
                    setWidth(builder.getWidth())
                    setDimAmount(builder.getDimAmount())
                    setCanceledOnTouchOutside(builder.getCanceledOnTouchOutside())
                    setDialogCancelable(builder.getCancelable())
                    setFullScreen(builder.getFullScreen())
                    setShowShadow(builder.getShowShadow())
                    setEnableSwipe(builder.getEnableSwipe())
                    setShowTitle(builder.getShowTitle())
                    setDimBehind(builder.getDimBehind())
                    setWindowAnimations(builder.getWindowAnimations())
                }
            }
        }
    }

    override fun onCreateView(
        inf: LayoutInflater,
        vg: ViewGroup?,
        sis: Bundle?
    ): View? {
        return inf.inflate(AppResIds.LayoutRes.faq_dialogfragment, vg, false)
    }

    override fun onViewCreated(view: android.view.View, bundle: android.os.Bundle?) {
        super.onViewCreated(view, bundle)
        // Hides both the status and navigation bars for this fragment, before the list is filled.
        ImmersionBar
            .with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
        // Each lazy holds off its findViewById until the matching get helper reads value, then
        // keeps that result for the rest of this call.
        val recyclerView = lazy { findRecyclerView(view) }
        val closeButton = lazy { findCloseButton(view) }
        // With no attached context the adapter is null, so the list gets no adapter and the safe
        // call below skips setItems.
        val adapter = context?.let { FAQAdapter(it) }
        getRecyclerView(recyclerView)?.adapter = adapter
        // toMutableList() gives the adapter its own copy, so later changes to AppConfig.userQuestions
        // show only when the view is created again. An empty list shows no rows.
        adapter?.setItems(AppConfig.getUserQuestions().toMutableList())
        // If the layout has no ivBtnClose view, the safe call attaches no listener and the dialog
        // has no close button to tap.
        getCloseButton(closeButton)?.setOnClickListener { v ->
            onCloseClick(this, v)
        }
    }

    class FAQAdapter(context: Context) : BaseListAdapter<ConfigBean.ConfigUserQuestionsItem>(context) {
        override fun onCreateViewHolder(vg: android.view.ViewGroup, viewType: Int): QuestionViewHolder {
            return QuestionViewHolder()
        }

        /**
         * Each holder looks up its two text views once, on first use, and keeps them when it is
         * reused for other positions.
         */
        inner class QuestionViewHolder : BaseViewHolder(AppResIds.LayoutRes.faq_dialogfragment_item) {
            private val nameView by lazy {
                findViewById(AppResIds.IdRes.tvName) as TextView?
            }

            val contentView by lazy {
                findViewById(AppResIds.IdRes.tvContent) as TextView?
            }

            /**
             * A text view that the row layout lacks is skipped by the safe call, so the other
             * field still shows.
             */
            override fun bind(position: Int) {
                val item = this@FAQAdapter.getItem(position)
                nameView?.text = item.name
                contentView?.text = item.content
            }
        }
    }

    companion object {
        /**
         * Each find helper returns null when the layout has no view with that id, and the callers
         * handle that with safe calls.
         */
        private fun findRecyclerView(view: android.view.View): androidx.recyclerview.widget.RecyclerView? {
            return view.findViewById(AppResIds.IdRes.rvList)
        }
        private fun getRecyclerView(value: Lazy<androidx.recyclerview.widget.RecyclerView?>): androidx.recyclerview.widget.RecyclerView? {
            return value.value
        }

        private fun findCloseButton(view: android.view.View): android.widget.ImageView? {
            return view.findViewById(AppResIds.IdRes.ivBtnClose)
        }
        private fun getCloseButton(value: Lazy<android.widget.ImageView?>): android.widget.ImageView? {
            return value.value
        }

        /**
         * Dismisses the dialog; the tapped view is not used.
         */
        private fun onCloseClick(self: FAQDialogFragment, view: android.view.View) {
            with(self) {
                dismiss()
            }
        }
    }
}

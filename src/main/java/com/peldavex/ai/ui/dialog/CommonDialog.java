package com.peldavex.ai.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import app.base.BaseDialog;
import app.resource.R;

/**
 *    desc   : 通用对话框框架：标题、自定义内容区、取消和确定按钮（布局 ui_dialog）
 */
public final class CommonDialog {

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> extends BaseDialog.Builder<B> {

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.ui_dialog);
            setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8f));
        }

        /** A replacing content must hold its own tv_ui_title, tv_ui_confirm and tv_ui_cancel. */
        @Override
        public B setContentView(View view) {
            super.setContentView(view);
            return setOnClickListener(R.id.tv_ui_confirm, R.id.tv_ui_cancel);
        }

        /** Places the layout in the frame's content area (ll_ui_container). */
        public B setCustomView(@LayoutRes int id) {
            ViewGroup container = findViewById(R.id.ll_ui_container);
            if (container != null) {
                container.removeAllViews();
                container.addView(LayoutInflater.from(getContext()).inflate(id, container, false));
            }
            return (B) this;
        }

        public B setTitle(CharSequence text) {
            TextView titleView = findViewById(R.id.tv_ui_title);
            if (titleView != null) {
                titleView.setText(text);
                titleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
            return (B) this;
        }

        /** Empty text hides the confirm button. */
        public B setConfirmText(CharSequence text) {
            setButtonText(R.id.tv_ui_confirm, text);
            return (B) this;
        }

        /** Empty text hides the cancel button. */
        public B setCancel(CharSequence text) {
            setButtonText(R.id.tv_ui_cancel, text);
            return (B) this;
        }

        public B setConfirmColor(@ColorRes int id) {
            TextView confirmView = findViewById(R.id.tv_ui_confirm);
            if (confirmView != null) confirmView.setTextColor(ContextCompat.getColor(getContext(), id));
            return (B) this;
        }

        /** Wider line spacing for the message text (tv_message_message) of the content. */
        public B setMessageLineSpace(boolean wide) {
            TextView messageView = findViewById(R.id.tv_message_message);
            if (messageView != null) {
                float extra = wide ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                        getResources().getDisplayMetrics()) : 0;
                messageView.setLineSpacing(extra, 1f);
            }
            return (B) this;
        }

        public void autoDismiss() {
            dismiss();
        }

        private void setButtonText(int id, CharSequence text) {
            TextView button = findViewById(id);
            if (button == null) return;
            button.setText(text);
            button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            TextView cancel = findViewById(R.id.tv_ui_cancel);
            TextView confirm = findViewById(R.id.tv_ui_confirm);
            View line = findViewById(R.id.v_ui_line);
            if (line != null && cancel != null && confirm != null) {
                boolean both = cancel.getVisibility() == View.VISIBLE && confirm.getVisibility() == View.VISIBLE;
                line.setVisibility(both ? View.VISIBLE : View.GONE);
            }
        }
    }
}

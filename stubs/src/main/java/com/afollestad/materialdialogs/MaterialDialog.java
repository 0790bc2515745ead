// Stand-in for material-dialogs 0.9's MaterialDialog: an android.app.AlertDialog set up by its Builder (title,
// content, positive/negative/neutral buttons whose callbacks get the DialogAction, then the dialog closes;
// cancelable, canceled on touch outside, dismiss listener) and, when asked, a ProgressBar (horizontal up to max,
// or an indeterminate spinner) that setProgress moves.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Extends AlertDialog in this stub; the library's MaterialDialog extends a plain Dialog subclass
 * and inflates its own layout.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private ProgressBar progressBar;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        if (builder.title != null) setTitle(builder.title);
        if (builder.content != null) setMessage(builder.content);
        addButton(BUTTON_POSITIVE, builder.positiveText, DialogAction.POSITIVE, builder.onPositive);
        addButton(BUTTON_NEGATIVE, builder.negativeText, DialogAction.NEGATIVE, builder.onNegative);
        // The neutral button never has a callback, as this Builder offers no onNeutral, unlike the
        // library's; pressing it only closes the dialog.
        addButton(BUTTON_NEUTRAL, builder.neutralText, DialogAction.NEUTRAL, null);
        // In this order: allowing touch outside would make the dialog cancelable again.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);
        if (builder.dismissListener != null) setOnDismissListener(builder.dismissListener);
        if (builder.progress) {
            progressBar = builder.indeterminate ? new ProgressBar(builder.context)
                    : new ProgressBar(builder.context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(builder.indeterminate);
            progressBar.setMax(builder.maxProgress);
            FrameLayout frame = new FrameLayout(builder.context);
            int padding = Math.round(24 * builder.context.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding / 2, padding, padding / 2);
            frame.addView(progressBar);
            setView(frame);
        }
    }

    private void addButton(int which, CharSequence text, DialogAction action, SingleButtonCallback callback) {
        if (text == null) return;
        // AlertDialog closes the dialog after the listener has run.
        setButton(which, text, (DialogInterface d, int w) -> {
            if (callback != null) callback.onClick(this, action);
        });
    }

    public final void setProgress(int progress) {
        if (progressBar != null) progressBar.setProgress(progress);
    }

    public static class Builder {
        protected final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        CharSequence neutralText;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        DialogInterface.OnDismissListener dismissListener;
        boolean progress;
        boolean indeterminate;
        int maxProgress;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder neutralText(int neutralRes) {
            return neutralText(context.getText(neutralRes));
        }

        public Builder neutralText(CharSequence neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.indeterminate = indeterminate;
            this.maxProgress = max;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}

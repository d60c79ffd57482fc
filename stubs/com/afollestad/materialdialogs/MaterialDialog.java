// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs.MaterialDialog and its
// Builder and SingleButtonCallback), whose served build is pre-AndroidX. A dialog over AppCompat's
// AppCompatDialog with its layout built in code: title, content, progress bar, list (adapter),
// custom view and the positive/negative/neutral buttons with their callbacks.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.internal.MDAdapter;
import com.afollestad.materialdialogs.internal.MDButton;

import java.util.Locale;

public class MaterialDialog extends AppCompatDialog implements View.OnClickListener {

    protected final Builder builder;

    private ProgressBar progressBar;
    private TextView progressLabel;
    private final MDButton positiveButton;
    private final MDButton negativeButton;
    private final MDButton neutralButton;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        final Context context = builder.context;
        final int pad = dp(24);
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));

        if (builder.title != null) {
            final TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            if (builder.titleColorSet) {
                titleView.setTextColor(builder.titleColor);
            }
            titleView.setPadding(0, 0, 0, dp(16));
            root.addView(titleView, matchWrap());
        }

        if (builder.content != null) {
            final TextView contentView = new TextView(context);
            contentView.setText(builder.content);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentView.setPadding(0, 0, 0, dp(16));
            root.addView(contentView, matchWrap());
        }

        if (builder.progressSet) {
            if (builder.indeterminate && !builder.horizontalIndeterminate) {
                progressBar = new ProgressBar(context);
            } else {
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setIndeterminate(builder.indeterminate);
                if (!builder.indeterminate) {
                    progressBar.setMax(builder.progressMax);
                }
            }
            if (builder.widgetColorSet) {
                final ColorStateList tint = ColorStateList.valueOf(builder.widgetColor);
                progressBar.setProgressTintList(tint);
                progressBar.setIndeterminateTintList(tint);
            }
            root.addView(progressBar, matchWrap());
            if (builder.showMinMax && !builder.indeterminate) {
                progressLabel = new TextView(context);
                progressLabel.setGravity(Gravity.END);
                root.addView(progressLabel, matchWrap());
                updateProgressLabel();
            }
        }

        if (builder.adapter != null) {
            final RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(builder.layoutManager != null
                    ? builder.layoutManager : new LinearLayoutManager(context));
            recyclerView.setAdapter(builder.adapter);
            if (builder.adapter instanceof MDAdapter) {
                ((MDAdapter) builder.adapter).setDialog(this);
            }
            root.addView(recyclerView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        if (builder.customView != null) {
            // A view kept by its caller may still sit in an earlier dialog built from it.
            if (builder.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            if (builder.wrapCustomViewInScroll) {
                final ScrollView scrollView = new ScrollView(context);
                scrollView.addView(builder.customView, matchWrap());
                root.addView(scrollView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            } else {
                root.addView(builder.customView, matchWrap());
            }
        }

        final LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER_VERTICAL);
        buttonBar.setPadding(0, dp(8), 0, 0);
        neutralButton = createButton(DialogAction.NEUTRAL, builder.neutralText, builder.neutralColorSet, builder.neutralColor);
        negativeButton = createButton(DialogAction.NEGATIVE, builder.negativeText, builder.negativeColorSet, builder.negativeColor);
        positiveButton = createButton(DialogAction.POSITIVE, builder.positiveText, builder.positiveColorSet, builder.positiveColor);
        buttonBar.addView(neutralButton);
        buttonBar.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
        buttonBar.addView(negativeButton);
        buttonBar.addView(positiveButton);
        if (builder.positiveText != null || builder.negativeText != null || builder.neutralText != null) {
            root.addView(buttonBar, matchWrap());
        }

        setContentView(root);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        if (builder.showListener != null) {
            setOnShowListener(builder.showListener);
        }
    }

    private MDButton createButton(DialogAction action, CharSequence text, boolean colorSet, int color) {
        final MDButton button = new MDButton(builder.context);
        button.setTag(action);
        button.setText(text);
        button.setVisibility(text != null ? View.VISIBLE : View.GONE);
        if (colorSet) {
            button.setTextColor(color);
        }
        if (builder.buttonRippleColorSet) {
            button.setBackground(new RippleDrawable(ColorStateList.valueOf(builder.buttonRippleColor),
                    null, new ColorDrawable(Color.WHITE)));
        }
        button.setOnClickListener(this);
        return button;
    }

    private int dp(int value) {
        return (int) (value * builder.context.getResources().getDisplayMetrics().density);
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void updateProgressLabel() {
        if (progressLabel != null) {
            progressLabel.setText(String.format(Locale.getDefault(), "%d/%d",
                    progressBar.getProgress(), progressBar.getMax()));
        }
    }

    @Override
    public void onClick(View view) {
        final DialogAction action = (DialogAction) view.getTag();
        SingleButtonCallback callback = null;
        switch (action) {
            case POSITIVE:
                callback = builder.onPositiveCallback;
                break;
            case NEGATIVE:
                callback = builder.onNegativeCallback;
                break;
            case NEUTRAL:
                callback = builder.onNeutralCallback;
                break;
        }
        if (callback != null) {
            callback.onClick(this, action);
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    public final MDButton getActionButton(DialogAction which) {
        switch (which) {
            case NEGATIVE:
                return negativeButton;
            case NEUTRAL:
                return neutralButton;
            default:
                return positiveButton;
        }
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    public final void setProgress(int progress) {
        if (progressBar == null) {
            throw new IllegalStateException("setProgress() needs a dialog built with progress()");
        }
        progressBar.setProgress(progress);
        updateProgressLabel();
    }

    /** True once the dialog is no longer on screen (cancelled, dismissed or never shown). */
    public boolean isCancelled() {
        return !isShowing();
    }

    public interface SingleButtonCallback {

        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {

        protected final Context context;
        protected CharSequence title;
        protected int titleColor;
        protected boolean titleColorSet;
        protected CharSequence content;
        protected View customView;
        protected boolean wrapCustomViewInScroll;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected int positiveColor;
        protected boolean positiveColorSet;
        protected int negativeColor;
        protected boolean negativeColorSet;
        protected int neutralColor;
        protected boolean neutralColorSet;
        protected int buttonRippleColor;
        protected boolean buttonRippleColorSet;
        protected int widgetColor;
        protected boolean widgetColorSet;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNegativeCallback;
        protected SingleButtonCallback onNeutralCallback;
        protected DialogInterface.OnCancelListener cancelListener;
        protected DialogInterface.OnDismissListener dismissListener;
        protected DialogInterface.OnShowListener showListener;
        protected boolean cancelable = true;
        protected boolean canceledOnTouchOutside = true;
        protected boolean autoDismiss = true;
        protected boolean progressSet;
        protected boolean indeterminate;
        protected int progressMax;
        protected boolean showMinMax;
        protected boolean horizontalIndeterminate;
        protected RecyclerView.Adapter<?> adapter;
        protected RecyclerView.LayoutManager layoutManager;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            this.title = context.getText(titleRes);
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            this.titleColor = ContextCompat.getColor(context, colorRes);
            this.titleColorSet = true;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        /**
         * Unlike the library's Builder, which throws when content() is used after a custom view is
         * set, this one keeps both, and the dialog then shows the content text above the custom
         * view.
         */
        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * Unlike the library's customView(), which throws when content or a progress bar is
         * already set, this one accepts the view in any case, and the dialog lays out every part
         * it was given, one under another.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            this.positiveText = context.getText(positiveRes);
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            this.positiveColor = ContextCompat.getColor(context, colorRes);
            this.positiveColorSet = true;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(CharSequence message) {
            this.negativeText = message;
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColor = ContextCompat.getColor(context, colorRes);
            this.negativeColorSet = true;
            return this;
        }

        public Builder neutralText(int neutralRes) {
            this.neutralText = context.getText(neutralRes);
            return this;
        }

        public Builder buttonRippleColorRes(int colorRes) {
            this.buttonRippleColor = ContextCompat.getColor(context, colorRes);
            this.buttonRippleColorSet = true;
            return this;
        }

        public Builder widgetColorRes(int colorRes) {
            this.widgetColor = ContextCompat.getColor(context, colorRes);
            this.widgetColorSet = true;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutralCallback = callback;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        /** A dialog that cannot be cancelled cannot be cancelled by an outside touch either. */
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** Whether a button press dismisses the dialog after its callback; true by default. */
        public Builder autoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            return progress(indeterminate, max, false);
        }

        /**
         * Unlike the library's progress(), which throws when a custom view is already set, this
         * one records the progress settings regardless, and the dialog shows the bar above the
         * custom view.
         */
        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            this.progressSet = true;
            this.indeterminate = indeterminate;
            this.progressMax = max;
            this.showMinMax = showMinMax;
            return this;
        }

        /** true shows an indeterminate progress as a horizontal bar instead of a spinner. */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            this.horizontalIndeterminate = horizontal;
            return this;
        }

        /**
         * Unlike the library's adapter(), which throws when a custom view is already set, this one
         * accepts the list in any case, and the dialog shows the list above the custom view.
         */
        public Builder adapter(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}

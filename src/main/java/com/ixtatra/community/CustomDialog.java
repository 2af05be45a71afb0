/*
 * Shows a modal confirm dialog built from a Builder: Builder.show creates the fragment, hands it
 * the Builder, and adds it to the activity's fragment manager. The fragment inflates a fixed
 * layout in onCreateView, fills it from the Builder in onViewCreated, sizes the window and sets
 * the cancel flags in onStart, and reports dismissal through the Builder's listener. Every
 * callback gets the same root view, so listeners can look up child views by id. All configuration
 * lives in the Builder the fragment keeps a reference to, so changes made to that Builder after
 * show can still affect later callbacks.
 */
package com.ixtatra.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 自定义对话框
 *
 */

public class CustomDialog extends DialogFragment {

    /**
     * View references cached by initView and used by apply; tv_content sits inside layout_content,
     * so hiding the container also hides the text.
     */
    private TextView mTvTitle;
    private TextView mTvContent;
    private FrameLayout mLayoutContent;
    private TextView mTvCancel;
    private TextView mTvSure;
    /**
     * Root of the inflated layout, passed to every click, create-view and dismiss listener.
     */
    private View mView;
    private View mDivider;

    /**
     * Set only through setBuilder from Builder.show; all display and behaviour options are read
     * from here.
     */
    private Builder mBuilder;

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because a DialogFragment's style has to be set before its dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        mView = inflater.inflate(R.layout.dialog_user_privacy_policy, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment the framework recreates from saved state never gets a Builder, because
        // setBuilder is only called from Builder.show, so it dismisses itself instead of showing
        // an unfilled layout.
        if (mBuilder != null) {
            apply(mBuilder);
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void initView(View view) {
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_content);
        mLayoutContent = view.findViewById(R.id.layout_content);
        mTvCancel = view.findViewById(R.id.tv_cancel);
        mTvSure = view.findViewById(R.id.tv_sure);
        mDivider = view.findViewById(R.id.divider);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so its size can be set here. The width is the screen width
        // minus twice the dip2px of 48; if those return 1080 and 144, the window is 1080 - 288 =
        // 792 wide, and its height wraps the content.
        Dialog dialog = getDialog();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dip2px(getContext(), 48f) * 2;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        // The cancel flags come from the Builder and are applied again on every start.
        if (mBuilder != null) {
            dialog.setCanceledOnTouchOutside(mBuilder.isCanceledOnTouchOutside);
            dialog.setCancelable(mBuilder.isCancelable);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, whether from a button, a back press or a touch outside.
        if (mBuilder != null && mBuilder.mOnDismissListener != null) {
            mBuilder.mOnDismissListener.onDismiss(this, mView);
        }
    }

    /**
     * Copies the Builder's text, content and button settings onto the cached views; it reads
     * mBuilder, which is the same object that onViewCreated passes in as builder.
     */
    private void apply(final Builder builder) {
        CharSequence title = builder.mTitle;
        // An empty or null title hides the title view entirely.
        if (TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
        // Content is chosen in order: a layout resource wins, then a View, then text. Custom
        // content replaces the children of layout_content, and with none of the three set, the
        // container is hidden.
        if (mBuilder.mContentViewRes != 0) {
            mLayoutContent.removeAllViews();
            View.inflate(getContext(), mBuilder.mContentViewRes, mLayoutContent);
        } else if (mBuilder.mContentView != null) {
            mLayoutContent.removeAllViews();
            mLayoutContent.addView(mBuilder.mContentView);
        } else if (TextUtils.isEmpty(builder.mContent)) {
            mLayoutContent.setVisibility(View.GONE);
        } else {
            mLayoutContent.setVisibility(View.VISIBLE);
            mTvContent.setText(builder.mContent);
        }
        // Gravity is applied even when custom content has replaced the text view.
        mTvContent.setGravity(mBuilder.mContentGravity);
        // Empty labels leave the text the layout already has; the Builder supplies non-empty
        // defaults.
        if (!TextUtils.isEmpty(mBuilder.mCancel)) {
            mTvCancel.setText(mBuilder.mCancel);
        }
        if (!TextUtils.isEmpty(mBuilder.mSure)) {
            mTvSure.setText(mBuilder.mSure);
        }
        // The divider is hidden together with the cancel button, so the confirm button stands
        // alone.
        if (!mBuilder.isCancelShow) {
            mTvCancel.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and the listener still
                // receives the root view.
                if (mBuilder.isClickCancelDismiss) {
                    dismissAllowingStateLoss();
                }
                if (mBuilder.mCancelListener != null) {
                    mBuilder.mCancelListener.onClick(CustomDialog.this, mView);
                }
            }
        });
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.isClickSureDismiss) {
                    dismissAllowingStateLoss();
                }
                if (mBuilder.mSureListener != null) {
                    mBuilder.mSureListener.onClick(CustomDialog.this, mView);
                }
            }
        });
        // Runs after everything else in apply, so this listener can override any setting made
        // above, such as the content gravity.
        if (mBuilder.mOnCreateViewListener != null) {
            mBuilder.mOnCreateViewListener.onCreateView(mView);
        }
    }

    private void setBuilder(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Button callback receiving the dialog and its root view.
     */
    public interface OnClickListener {
        void onClick(DialogFragment dialogFragment, View view);
    }

    /**
     * Called once the views are filled, with the root view, so callers can adjust child views.
     */
    public interface OnCreateViewListener {
        void onCreateView(View view);
    }

    public interface OnDismissListener {
        void onDismiss(DialogFragment dialogFragment, View view);
    }

    /**
     * Fluent configuration holder; every setter returns this so calls chain up to show.
     */
    public static class Builder {

        /**
         * Used to resolve string resources and to reach the fragment manager in show, so it must
         * be set before either.
         */
        private FragmentActivity mActivity;
        private CharSequence mTitle;
        private CharSequence mContent;
        private int mContentViewRes;
        private View mContentView;
        /**
         * Default button labels, used unless a setter replaces them.
         */
        private CharSequence mCancel = "取消";
        private CharSequence mSure = "确定";
        /**
         * By default the dialog ignores touches outside it but can still be cancelled by back, and
         * both buttons dismiss it.
         */
        private boolean isCanceledOnTouchOutside = false;
        private boolean isCancelable = true;
        private boolean isCancelShow = true;
        /**
         * Applied to the text content view; defaults to centred.
         */
        public int mContentGravity = Gravity.CENTER;
        private boolean isClickSureDismiss = true;
        private boolean isClickCancelDismiss = true;

        private OnClickListener mCancelListener;
        private OnClickListener mSureListener;
        private OnCreateViewListener mOnCreateViewListener;
        private OnDismissListener mOnDismissListener;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
        }

        public Builder setActivity(AppCompatActivity activity) {
            mActivity = activity;
            return this;
        }

        public FragmentActivity getActivity() {
            return mActivity;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * Resolves the resource at once through the activity, so the activity must already be
         * non-null.
         */
        public Builder setTitle(@StringRes int title) {
            mTitle = mActivity.getString(title);
            return this;
        }

        public Builder setContent(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder setContent(@StringRes int content) {
            mContent = mActivity.getString(content);
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            mContentGravity = contentGravity;
            return this;
        }

        public Builder setCancel(CharSequence cancel) {
            mCancel = cancel;
            return this;
        }

        public Builder setCancel(@StringRes int cancel) {
            mCancel = mActivity.getString(cancel);
            return this;
        }

        public Builder setSure(CharSequence sure) {
            mSure = sure;
            return this;
        }

        public Builder setSure(@StringRes int sure) {
            mSure = mActivity.getString(sure);
            return this;
        }

        public Builder setContentView(View contentView) {
            mContentView = contentView;
            return this;
        }

        /**
         * A non-zero layout resource takes precedence over a View set with the other overload.
         */
        public Builder setContentView(@LayoutRes int contentView) {
            mContentViewRes = contentView;
            return this;
        }

        public Builder setCancelListener(OnClickListener cancelListener) {
            mCancelListener = cancelListener;
            return this;
        }

        public Builder setSureListener(OnClickListener sureListener) {
            mSureListener = sureListener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            isCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public Builder setCancelShow(boolean cancelShow) {
            isCancelShow = cancelShow;
            return this;
        }

        public Builder setClickSureDismiss(boolean clickSureDismiss) {
            isClickSureDismiss = clickSureDismiss;
            return this;
        }

        public Builder setClickCancelDismiss(boolean clickCancelDismiss) {
            isClickCancelDismiss = clickCancelDismiss;
            return this;
        }

        public Builder setOnCreateViewListener(OnCreateViewListener onCreateViewListener) {
            mOnCreateViewListener = onCreateViewListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
            return this;
        }

        /**
         * Returns at once; the transaction is committed asynchronously, so the dialog's views do
         * not exist yet when this returns. commitAllowingStateLoss lets the call go through even
         * after the activity has saved its state.
         */
        public CustomDialog show() {
            CustomDialog cancelSureDialog = new CustomDialog();
            cancelSureDialog.setBuilder(this);
            mActivity.getSupportFragmentManager().beginTransaction().add(cancelSureDialog, "dialog").commitAllowingStateLoss();
            return cancelSureDialog;
        }
    }

}

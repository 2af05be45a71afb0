/*
 * Asks the user to agree to the privacy policy and user agreement, then calls the finish listener.
 * tip checks the stored flag and either finishes at once or shows a dialog with two clickable
 * titles that open WebActivity. Declining shows a second dialog whose decline finishes the
 * activity and kills the process; agreeing in either dialog stores the flag and finishes.
 */
package com.ixtatra.community;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentActivity;

public class UserPrivacyPolicyManager {

    private final FragmentActivity mActivity;
    private final OnFinishListener mOnFinishListener;

    /**
     * Marker texts searched for in the tip strings to place the clickable spans.
     */
    private String privacyPolicy = "《隐私政策》";
    private String userAgreement = "《用户协议》";

    public UserPrivacyPolicyManager(final FragmentActivity activity, final OnFinishListener onFinishListener) {
        mActivity = activity;
        mOnFinishListener = onFinishListener;
    }

    /**
     * Entry point: once the flag is stored as true, the listener runs without any dialog.
     */
    public void tip() {
        Boolean isUserPrivacyPolicyAgree = (Boolean) SPUtils.get(mActivity, "user_privacy_policy", false);
        if (isUserPrivacyPolicyAgree != null && isUserPrivacyPolicyAgree) {
            if (mOnFinishListener != null) mOnFinishListener.onFinish();
        } else {
            tipUserPrivacyPolicy();
        }
    }

    private void tipUserPrivacyPolicy() {
        String userPrivacyPolicyTip = mActivity.getString(R.string.content_user_privacy_policy_tip);
        // Both resource strings must contain both markers: indexOf returns -1 otherwise, and
        // setSpan rejects the negative start. Each marker is 6 characters, so one found at index
        // 10 gives a span from 10 to 16.
        int startIndex1 = userPrivacyPolicyTip.indexOf(privacyPolicy);
        int endIndex1 = startIndex1 + privacyPolicy.length();
        int startIndex2 = userPrivacyPolicyTip.indexOf(userAgreement);
        int endIndex2 = startIndex2 + userAgreement.length();
        SpannableString spannableString = new SpannableString(userPrivacyPolicyTip);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startActivity(mActivity, "https://www.provider.example/decl/app/hide.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the ClickableSpan default to draw the titles in a fixed colour without
                // an underline.
                ds.setColor(Color.parseColor("#FFFF0032"));
                ds.setUnderlineText(false);
            }
        }, startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startActivity(mActivity, "https://www.provider.example/decl/app/agreement.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FFFF0032"));
                ds.setUnderlineText(false);
            }
        }, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Neither back nor a touch outside closes this dialog, so the user has to choose a button.
        new CustomDialog.Builder(mActivity).setTitle(R.string.title_user_privacy_policy)
                .setContent(spannableString).setCancel(R.string.not_agree).setSure(R.string.agree)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setOnCreateViewListener(view -> {
                    // LinkMovementMethod makes the spans respond to taps, and the transparent
                    // highlight hides the tap background. Setting START here overrides the centred
                    // gravity because this listener runs after apply.
                    TextView tvContent = view.findViewById(R.id.tv_content);
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    tvContent.setHighlightColor(Color.TRANSPARENT);
                    tvContent.setGravity(GravityCompat.START);
                })
                .setCancelListener((dialogFragment, view) -> {
                    // The first dialog is dismissed before this runs, since the Builder dismisses
                    // on cancel by default.
                    tipUserPrivacyPolicyAgain();
                })
                .setSureListener((dialogFragment, view) -> {
                    agree();
                })
                .show();
    }

    /**
     * Second chance with the same links but different text and button labels; declining here ends
     * the app.
     */
    private void tipUserPrivacyPolicyAgain() {
        String userPrivacyPolicyTipAgain = mActivity.getString(R.string.content_user_privacy_policy_tip_again);
        int startIndex1 = userPrivacyPolicyTipAgain.indexOf(privacyPolicy);
        int endIndex1 = startIndex1 + privacyPolicy.length();
        int startIndex2 = userPrivacyPolicyTipAgain.indexOf(userAgreement);
        int endIndex2 = startIndex2 + userAgreement.length();
        SpannableString spannableString = new SpannableString(userPrivacyPolicyTipAgain);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startActivity(mActivity, "https://www.provider.example/decl/app/hide.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FFFF0032"));
                ds.setUnderlineText(false);
            }
        }, startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startActivity(mActivity, "https://www.provider.example/decl/app/agreement.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FFFF0032"));
                ds.setUnderlineText(false);
            }
        }, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        new CustomDialog.Builder(mActivity).setTitle(R.string.title_user_privacy_policy)
                .setContent(spannableString).setCancel(R.string.not_agree_and_exit).setSure(R.string.agree_and_continue)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setOnCreateViewListener(view -> {
                    TextView tvContent = view.findViewById(R.id.tv_content);
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    tvContent.setHighlightColor(Color.TRANSPARENT);
                    tvContent.setGravity(GravityCompat.START);
                })
                .setCancelListener((dialogFragment, view) -> {
                    // Finishes the activity, then kills the process so nothing keeps running
                    // without consent.
                    mActivity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                })
                .setSureListener((dialogFragment, view) -> {
                    agree();
                })
                .show();
    }

    /**
     * Stores consent so later tip calls skip the dialogs and the next process start registers the
     * splash callback in DemoApplication.
     */
    private void agree() {
        SPUtils.put(mActivity, "user_privacy_policy", true);
        if (mOnFinishListener != null) mOnFinishListener.onFinish();
    }

    public interface OnFinishListener {
        void onFinish();
    }

}

/*
 * Wraps one WeChat API for payments. init builds it once, and doPay checks an order's JSON and
 * WeChat's presence before sending a PayReq. onResp, fed by WXPayEntryActivity, turns WeChat's
 * answer into one call on the callback that doPay stored.
 */
package com.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat pay. WeChat answers to wxapi.WXPayEntryActivity, which hands the answer on to onResp.
 */
public class WXPay {

    /**
     * WeChat is not installed, or too old to pay.
     */
    public static final int NO_OR_LOW_WX = 1;
    /**
     * The pay parameters lack what a PayReq needs.
     */
    public static final int ERROR_PAY_PARAM = 2;
    /**
     * WeChat reported a failed payment.
     */
    public static final int ERROR_PAY = 3;

    /**
     * Set once by init; getInstance answers null until then.
     */
    private static WXPay mWXPay;
    private final IWXAPI mWXApi;
    private WXPayResultCallBack mCallback;

    /**
     * The API is created without an app id and registered with wx_appid afterwards.
     */
    private WXPay(Context context, String wx_appid) {
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        mWXApi.registerApp(wx_appid);
    }

    /**
     * A later init with another app id keeps the first instance.
     */
    public static void init(Context context, String wx_appid) {
        if (mWXPay == null) {
            mWXPay = new WXPay(context, wx_appid);
        }
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * payParams is the JSON of a WeChat pay order: appid, partnerid, prepayid, package, noncestr,
     * timestamp and sign. The callback hears of a refusal at once, of the payment once WeChat
     * answers.
     */
    public void doPay(String payParams, WXPayResultCallBack callback) {
        // Stored before the checks, so this is the callback onResp answers; a second doPay before
        // the answer replaces the first.
        mCallback = callback;
        PayReq req = new PayReq();
        try {
            JSONObject param = new JSONObject(payParams);
            // optString answers an empty string for a missing key, which the check below turns
            // into ERROR_PAY_PARAM.
            req.appId = param.optString("appid");
            req.partnerId = param.optString("partnerid");
            req.prepayId = param.optString("prepayid");
            req.packageValue = param.optString("package");
            req.nonceStr = param.optString("noncestr");
            req.timeStamp = param.optString("timestamp");
            req.sign = param.optString("sign");
        } catch (JSONException e) {
            // Text that is not a JSON object fails here.
            callback.onError(ERROR_PAY_PARAM);
            return;
        }
        if (TextUtils.isEmpty(req.appId) || TextUtils.isEmpty(req.partnerId) || TextUtils.isEmpty(req.prepayId)
                || TextUtils.isEmpty(req.packageValue) || TextUtils.isEmpty(req.nonceStr)
                || TextUtils.isEmpty(req.timeStamp) || TextUtils.isEmpty(req.sign)) {
            callback.onError(ERROR_PAY_PARAM);
            return;
        }
        // A missing app and an app whose supported API level is below Build.PAY_SUPPORTED_SDK_INT
        // both give NO_OR_LOW_WX.
        if (!mWXApi.isWXAppInstalled() || mWXApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            callback.onError(NO_OR_LOW_WX);
            return;
        }
        // From here the outcome arrives later, through WXPayEntryActivity and onResp.
        mWXApi.sendReq(req);
    }

    /**
     * WeChat's answer to the last doPay, as a BaseResp.ErrCode.
     */
    public void onResp(int errCode) {
        // With no stored callback, as after an earlier answer, there is no one to report to.
        if (mCallback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            mCallback.onSuccess();
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mCallback.onCancel();
        } else {
            mCallback.onError(ERROR_PAY);
        }
        // Cleared so that a repeated answer reaches no one.
        mCallback = null;
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }
}

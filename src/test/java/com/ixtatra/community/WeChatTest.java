/*
 * Drives the mall page's WeChat bridge calls: AppRunner opens WebMallActivity on the bundled page,
 * callBridge runs a bridge method with a JSON argument, and each result is read back as the
 * JavaScript the WebView last evaluated. Pay answers come in through the WeChat SDK's
 * MMessageActV2 channel to WXPayEntryActivity and reach the page's callback; share is tried before
 * and after a package named like WeChat is installed.
 */
package com.ixtatra.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.ixtatra.community.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.weixin.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    private static final String PAGE = "file:///android_asset/www/index.html";
    /**
     * A complete order, unlike the single-field one the test sends first, which is refused as a
     * parameter error.
     */
    private static final String PAY = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pre\",\"package\":\"Sign=WXPay\","
            + "\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"sign\":\"s\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Hands a pay answer to the app the way WeChat does, through the SDK's own channel.
     */
    private void weChatAnswers(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The SDK's handleIntent refuses an intent without this token value, so the answer would
        // not reach the page.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // MMessageActV2 starts the entry activity through the application; it handles the answer
        // and finishes at once.
        assertTrue(AppRunner.start(shadowOf(app).getNextStartedActivity()).isFinishing());
        AppRunner.idle();
    }

    @Test
    public void payAnswersThePageWithWeChatsOutcome() throws Exception {
        WebMallActivity mall = AppRunner.openMall(PAGE);
        ShadowWebView web = shadowOf(AppRunner.webView(mall));
        AppRunner.callBridge(mall, "weixinPay", "{\"appid\":\"wx1\"}");
        assertEquals("cb({\"code\":\"-2\",\"msg\":\"参数错误\"})", web.getLastEvaluatedJavascript());

        AppRunner.callBridge(mall, "weixinPay", PAY);
        // No WeChat is installed under Robolectric, so a complete order is answered with code -1.
        assertEquals("cb({\"code\":\"-1\",\"msg\":\"未安装微信或微信版本过低\"})", web.getLastEvaluatedJavascript());

        // The answer still reaches the page: errCode 0 becomes code 0, -2 (the SDK's user cancel)
        // becomes -4 and -1 (its general error) becomes -3, each after a new pay call.
        weChatAnswers(0);
        assertEquals("cb({\"code\":\"0\",\"msg\":\"支付成功\"})", web.getLastEvaluatedJavascript());
        AppRunner.callBridge(mall, "weixinPay", PAY);
        weChatAnswers(-2);
        assertEquals("cb({\"code\":\"-4\",\"msg\":\"支付取消\"})", web.getLastEvaluatedJavascript());
        AppRunner.callBridge(mall, "weixinPay", PAY);
        weChatAnswers(-1);
        assertEquals("cb({\"code\":\"-3\",\"msg\":\"支付失败\"})", web.getLastEvaluatedJavascript());
    }

    @Test
    public void shareNeedsWeChatAndThenSendsThePage() throws Exception {
        WebMallActivity mall = AppRunner.openMall(PAGE);
        ShadowWebView web = shadowOf(AppRunner.webView(mall));
        String page = "{\"url\":\"https://mall.example/p/1\",\"title\":\"好物\",\"description\":\"积分兑换\"}";
        AppRunner.callBridge(mall, "share", page);
        // Without a com.tencent.mm package the share shows a toast and answers the page with an
        // empty object.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("cb({})", web.getLastEvaluatedJavascript());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("0123")};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        AppRunner.callBridge(mall, "share", page);
        // Once a package of that name with a signature is installed, the page's fields travel as
        // extras to WXEntryActivity, which finishes at once.
        Intent share = shadowOf(mall).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("https://mall.example/p/1", share.getStringExtra("url"));
        assertEquals("好物", share.getStringExtra("title"));
        assertEquals("积分兑换", share.getStringExtra("description"));
        assertTrue(AppRunner.start(share).isFinishing());
    }
}

/*
 * Builds a web page message from the url, title and description extras, sends it through a freshly
 * registered WeChat API to the chat scene, and finishes without waiting for any answer.
 */
package com.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pay.WeixinShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to a WeChat chat, then closes.
 */
public class WXEntryActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_DESCRIPTION = "description";

    /**
     * The only entry point that sets the extras onCreate reads; a missing extra reaches WeChat as
     * null.
     */
    public static void startActivity(Context context, String url, String title, String description) {
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeixinShare.WEIXIN_APP_ID);
        api.registerApp(WeixinShare.WEIXIN_APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getIntent().getStringExtra(EXTRA_URL);
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = getIntent().getStringExtra(EXTRA_TITLE);
        message.description = getIntent().getStringExtra(EXTRA_DESCRIPTION);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond count makes each share's transaction tag differ from the one
        // before.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends to a chat rather than to moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        // Closing right away leaves the share screen to WeChat.
        finish();
    }
}

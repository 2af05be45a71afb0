/*
 * Receives the messages HttpConnectionUtil posts, on this handler's Looper thread, and turns them
 * into callbacks that subclasses override; every hook is empty here. A text result is parsed into
 * a RESTResult and routed to succeeded or failed by its code. Empty or unparseable bodies, errors
 * and timeouts reach the failure hooks instead.
 */
package com.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.TypeReference;
import com.http.api.Api;
import com.http.tools.JsonUtil;
import com.http.tools.RESTResult;

public class HttpHandler extends Handler {

    private boolean showLoading = false;
    private boolean showTips = true;
    /**
     * Last parsed response, replaced on each non-empty DID_SUCCEED and set to null when parsing
     * fails.
     */
    private RESTResult result;
    private String msg;
    private Context context;

    public HttpHandler() {

    }


    public boolean isShowTips() {
        return showTips;
    }


    protected void succeeded(String json) {
    }

    protected void succeeded(Bitmap bm) {
    }

    protected void failed(String json) {
    }

    protected void error() {
    }

    protected void exception() {
    }

    /**
     * Called after every DID_ERROR and DID_SUCCEED, whatever the outcome.
     */
    protected void otherHandleMessage(Message msg) {

    }

    /**
     * Called for DID_ERROR, DID_TIMEOUT and any DID_SUCCEED that did not reach succeeded(json).
     */
    protected void otherFailMessage(Message msg) {

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HttpConnectionUtil.DID_START:
                break;
            case HttpConnectionUtil.DID_ERROR:
                // The cast holds because HttpConnectionUtil puts the caught exception in obj.
                Exception e = (Exception) msg.obj;
                e.printStackTrace();
                error();
                otherHandleMessage(msg);
                otherFailMessage(msg);
                break;
            case HttpConnectionUtil.DID_SUCCEED:
                boolean isSucceeded = false;
                String json = (String) msg.obj;
                // An empty string is what processResponse sends for a non-2xx status.
                if (!json.equals("")) {
                    result = JsonUtil.toObject(json, new TypeReference<RESTResult<Object>>() {
                    });
                    // A body that isn't valid JSON makes toObject return null, so it ends in
                    // exception() rather than failed().
                    if (result != null) {
                        // Api.RESP_CODE_SUCCESS is the only success code.
                        if (result.getCode() == Api.RESP_CODE_SUCCESS) {
                            succeeded(json);
                            isSucceeded = true;
                        } else {
                            failed(json);

                        }
                    } else {
                        exception();

                    }
                } else {
                    exception();
                }
                // A body whose code is 0 gives succeeded then otherHandleMessage; any other code
                // gives failed, otherHandleMessage, then otherFailMessage.
                otherHandleMessage(msg);
                if (!isSucceeded) {
                    otherFailMessage(msg);
                }

                break;
            // Bitmaps skip otherHandleMessage and otherFailMessage, and a null bitmap is passed on
            // unchanged.
            case HttpConnectionUtil.DID_GETPICTURE:
                Bitmap bm = (Bitmap) msg.obj;
                succeeded(bm);
                break;
            case HttpConnectionUtil.DID_TIMEOUT:
                otherFailMessage(msg);
                break;
            // DID_GETPICTURE_1 and unknown codes are ignored.
            default:
                break;
        }
    }

}

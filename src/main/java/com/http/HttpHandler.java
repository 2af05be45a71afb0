package com.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.TypeReference;
import com.http.tools.JsonUtil;
import com.http.tools.RESTResult;

import java.util.Map;

/**
 * Receives HttpConnectionUtil messages on this handler's Looper thread and routes them to the
 * overridable hooks below, which all do nothing by default.
 */
public class HttpHandler extends Handler {

    private boolean showLoading = false;
    private boolean showTips = true;
    private com.http.tools.RESTResult result;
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

    protected void otherHandleMessage(Message msg) {

    }

    protected void otherFailMessage(Message msg) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HttpConnectionUtil.DID_START:
                break;
            case HttpConnectionUtil.DID_ERROR:
                Exception e = (Exception) msg.obj;
                e.printStackTrace();
                error();
                otherHandleMessage(msg);
                otherFailMessage(msg);
                break;
            case HttpConnectionUtil.DID_SUCCEED:
                boolean issu = false;
                String json = (String) msg.obj;
                // An empty string stands for a failed status or missing body; that and unparsable
                // JSON both go to exception().
                if (!json.equals("")) {
                    result = JsonUtil.toObject(json, new TypeReference<com.http.tools.RESTResult<Object>>() {
                    });
                    if (result != null) {
                        // Code 0 is the only success code, the same value as
                        // Api.RESP_CODE_SUCCESS.
                        if (result.getCode() == 0) {
                            succeeded(json);
                            issu = true;
                        } else {
                            failed(json);

                        }
                    } else {
                        exception();

                    }
                } else {
                    exception();
                }
                // otherHandleMessage runs for every DID_SUCCEED, and otherFailMessage only when
                // succeeded() was not called.
                otherHandleMessage(msg);
                if (!issu) {
                    otherFailMessage(msg);
                }

                break;
            case HttpConnectionUtil.DID_GETPICTURE:
                Bitmap bm = (Bitmap) msg.obj;
                succeeded(bm);
                break;
            case HttpConnectionUtil.DID_TIMEOUT:
                Map<String, String> headers = (Map<String, String>) msg.obj;
                otherFailMessage(msg);
                break;
            default:
                break;
        }
    }

}

/*
 * Exposes native Android actions to web pages in a WebView through DSBridge: paying with the WX
 * SDK or loading an H5 pay page, app self-update, sharing, dialing, scanning, picking an image,
 * and reading the app version. Each @JavascriptInterface method takes the JS argument as a
 * JSONObject and posts its work to the host Activity's UI thread, because bridge calls arrive on a
 * background thread. Some methods return a JSONObject through the CompletionHandler. The WX pay
 * flag in SPUtils under "wxpay" is shared: showIndex clears it, and getWxPay reads it and clears
 * it when it is "true".
 */
package com.ixtatra.community;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;
import com.next.easynavigationdemo.ui.WeiboActivity;
import com.weixin.WXEntryActivity;
import com.weixin.WXPay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateAppUtils;

import wendu.dsbridge.CompletionHandler;

public class AdJsApi {
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int REQ_CAMERA = 2;
    private static final int REQ_CHOOSE = 3;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 4;
    private static final int ALBUM_PERMISSIONS_REQUEST_CODE = 5;
    private static final int SCAN_CODE = 6;
    private final static Map<String, RelativeLayout> sBannerAdContainers = new HashMap<>(1);
    private final static Map<String, RelativeLayout> sNativeAdContainers = new HashMap<>(1);
    /**
     * Shared error payload built once in the static block below, holding an onError event with
     * code -1.
     */
    private final static JSONObject sAdNotWorkingResult = new JSONObject();
    /**
     * The WebView whose page calls this bridge; wxPayH5 loads the pay page into this same view.
     */
    private final WebView mWebView;
    public static String sReferer;
    /**
     * Host Activity used to reach the UI thread, start activities, request permissions and open
     * SPUtils storage.
     */
    private Activity mainActivity;
    static {
        // JSONException is caught only because put declares it; the object is complete once the
        // class loads.
        try {
            sAdNotWorkingResult.put("event", "onError");
            sAdNotWorkingResult.put("code", -1);
            sAdNotWorkingResult.put("message", "无广告SDK");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Both references are held for the bridge's lifetime, so the Activity must outlive the
     * WebView's use of this object.
     */
    public AdJsApi(final WebView webView, Activity activity) {
        this.mWebView = webView;
        this.mainActivity = activity;
    }

    /**
     * Reads "payUrl" from msg and navigates the current WebView to it; a missing key throws
     * JSONException, which is only printed, so nothing loads and the handler is never called.
     */
    @JavascriptInterface
    public void wxPayH5(final Object msg, final CompletionHandler<JSONObject> handler) {
        // loadUrl must run on the UI thread, while JavascriptInterface calls come in on the
        // WebView's bridge thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = (JSONObject) msg;
                try {
                    String payUrl = jo.getString("payUrl");
                    Map<String, String> extraHeaders = new HashMap<>();
                    // The fixed Referer header is sent only with this first request of the pay
                    // page, not with later navigations.
                    extraHeaders.put("Referer", "http://app.example");
                    Log.d("ContentValues", "run: **************" + payUrl);
                    Log.d("ContentValues", "run: **************" + extraHeaders);
                    mWebView.loadUrl(payUrl, extraHeaders);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes "yes" under the "login" key, then finishes the host Activity; msg and handler are
     * ignored.
     */
    @JavascriptInterface
    public void signOut(final Object msg, final CompletionHandler<JSONObject> handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPUtils.put(mainActivity.getApplicationContext(),"login","yes");
                mainActivity.finish();
            }
        });
    }

    /**
     * Clears the "wxpay" flag before opening WeiboActivity, so a later getWxPay call reports an
     * empty string.
     */
    @JavascriptInterface
    public void showIndex(final Object msg, final CompletionHandler<JSONObject> handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPUtils.put(mainActivity.getApplicationContext(),"wxpay","");
                Intent intent = new Intent(mainActivity, WeiboActivity.class);
                mainActivity.startActivity(intent);
            }
        });
    }

    /**
     * Reads "phoneNum" and opens the dialer with it pre-filled. A missing key skips the intent.
     */
    @JavascriptInterface
    public void callPhone(final Object msg, final CompletionHandler<JSONObject> handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = (JSONObject) msg;
                String phoneNum = null;
                try {
                    phoneNum = jo.getString("phoneNum");
                    // ACTION_DIAL only shows the number in the dialer and does not place the call,
                    // so no CALL_PHONE permission is involved.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phoneNum);
                    intent.setData(data);
                    mainActivity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Starts CaptureActivity with request code 100; the scan result goes to the host Activity's
     * onActivityResult, not to the handler here.
     */
    @JavascriptInterface
    public void showScan(final Object msg, final CompletionHandler<JSONObject> handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    Intent intent = new Intent(mainActivity, CaptureActivity.class);
                    mainActivity.startActivityForResult(intent, 100);
                }
        });
    }
    /**
     * Opens the system content picker for images, or first asks for permissions; the handler is
     * never called.
     */
    @JavascriptInterface
    public void showAblum(final Object msg, final CompletionHandler<JSONObject> handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When storage permission is missing, this call only requests CAMERA and
                // WRITE_EXTERNAL_STORAGE with code 5 and returns. The picker opens on a later call
                // once permission is granted.
                if (mainActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mainActivity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ALBUM_PERMISSIONS_REQUEST_CODE);
                } else {
                    // GET_CONTENT with CATEGORY_OPENABLE limits the choice to images that can be
                    // opened as a stream; the result comes back with code REQ_CHOOSE (3).
                    Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    openAlbumIntent.setType("image/*");
                    mainActivity.startActivityForResult(openAlbumIntent, REQ_CHOOSE);
                }
            }
        });
    }


    /**
     * Needs "apkUrl", "versionCode" and "updateContent" in msg. Any missing key aborts before
     * downLoadFile and is only printed.
     */
    @JavascriptInterface
    public void download(final Object msg, final CompletionHandler<JSONObject> handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = (JSONObject) msg;
                try {
                    String apkUrl = jo.getString("apkUrl");
                    // With versionCode "1.3" the title becomes "发现新的版本V1.3"; the value is used as
                    // text, not as a number.
                    String title = "发现新的版本V" + jo.getString("versionCode");
                    String content = jo.getString("updateContent");
                    downLoadFile(apkUrl, title, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Configures UpdateAppUtils for a forced, Wi-Fi-checked download without MD5 checking, then
     * starts it with the given URL, title and content.
     */
    public void downLoadFile(String apkurl, String title, String content) {

        UpdateConfig config = new UpdateConfig();
        //设置是否通过wifi下载
        config.setCheckWifi(true);
        //不需要MD5校验
        config.setNeedCheckMd5(false);
        //设置通知栏图标
        config.setNotifyImgRes(R.drawable.ic_launcher);
        // 强制更新
        config.setForce(true);

        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("PLENTIFUL");
        // The permission check needs API 23 (M), hence the version guard. requestPermissions does
        // not wait for the user, so update() below runs at once either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && mainActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mainActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            }, 100);
        }
        // Builder calls only set values on the singleton; nothing starts until update() at the end
        // of the chain.
        UpdateAppUtils
                .getInstance()
                //apk下载地址
                .apkUrl(apkurl)
                //更新标题
                .updateTitle(title)
                //更新内容
                .updateContent(content)
                .uiConfig(uiConfig)
                .updateConfig(config)
                //md5校验监听
                .setMd5CheckResultListener(new Md5CheckResultListener() {
                    @Override
                    public void onResult(boolean result) {
                    }
                })
                //下载监听
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onDownload(int progress) {
                    }

                    @Override
                    public void onFinish() {
                        // After a finished download, deleteInstalledApk is called on the same
                        // singleton; the other listener callbacks do nothing.
                        UpdateAppUtils.getInstance().deleteInstalledApk();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                })
                .update();
    }


    /**
     * 获取版本
     *
     */
    @JavascriptInterface
    public void appVersion(final Object msg, final CompletionHandler<JSONObject> handler) {
        // Returns {"currentVersion": versionName} for this package. If the lookup throws, an empty
        // object is still sent, so the page must allow a missing key.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = new JSONObject();
                try {
                    String versionName = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
                    jo.put("currentVersion", versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.setProgressData(jo);
            }
        });
    }

    /**
     * 获取微信支付标记，为"true"时读取后清除
     *
     */
    @JavascriptInterface
    public void getWxPay(final Object msg, final CompletionHandler<JSONObject> handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = new JSONObject();
                try {
                    // A missing key yields the default "", so the page gets {"wxpay": ""}.
                    String wxpay = (String) SPUtils.get(mainActivity.getApplicationContext(), "wxpay", "");
                    // Only the value "true" is consumed: it is returned once and reset to "",
                    // while any other value stays stored and is returned again.
                    if(wxpay.equals("true")){
                        SPUtils.put(mainActivity.getApplicationContext(), "wxpay", "");
                    }
                    jo.put("wxpay", wxpay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.setProgressData(jo);
            }
        });
    }

    /**
     * web 请求原生去调起微信支付
     *
     */
    @JavascriptInterface
    public void weixinPay(final Object msg, final CompletionHandler<JSONObject> handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = (JSONObject) msg;
                // The whole JS argument is passed on as its JSON text, so the page must send
                // exactly the fields WXPay.doPay parses.
                doWXPay(msg.toString(), handler);
            }
        });
    }

    /**
     * Runs WXPay.init with the app id first, then doPay on the instance. Each outcome reports a
     * JSONObject with a string "code" and "msg": "0" success, "-1" WX missing or too old, "-2" bad
     * parameters, "-3" failure, "-4" cancelled.
     */
    private void doWXPay(String pay_param, final CompletionHandler<JSONObject> handler) {
        /**
         * 投递到微信的微信APPID
         */
        String wx_appid = "YOUR_WX_APP_ID";
        WXPay.init(mainActivity.getApplicationContext(), wx_appid);
        //支付操作
        WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", "0");
                    jo.put("msg", "支付成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.setProgressData(jo);
            }

            @Override
            public void onError(int error_code) {
                JSONObject jo = new JSONObject();
                // An error code not listed here leaves jo empty, and that empty object is still
                // sent below.
                switch (error_code) {
                    case WXPay.ERROR_PAY_PARAM: // 参数错误
                        try {
                            jo.put("code", "-2");
                            jo.put("msg", "参数错误");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case WXPay.NO_OR_LOW_WX: // 未安装微信
                        try {
                            jo.put("code", "-1");
                            jo.put("msg", "未安装微信或微信版本过低");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case WXPay.ERROR_PAY: // 支付失败
                        try {
                            jo.put("code", "-3");
                            jo.put("msg", "支付失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                handler.setProgressData(jo);
            }

            @Override
            public void onCancel() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", "-4");
                    jo.put("msg", "支付取消");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.setProgressData(jo);
            }
        });
    }

    /**
     * 判断微信是否安装
     */
    public static boolean isWeixinAvailable(Context context) {
        // Scans every installed package for the name com.tencent.mm and returns true on the first
        // match. A null list or no match gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 微信分享
     */
    @JavascriptInterface
    public void share(final Object msg, final CompletionHandler<JSONObject> handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = new JSONObject();
                try {
                    // Needs "url", "title" and "description". A missing key throws into the catch
                    // below, so the share screen does not open.
                    if (isWeixinAvailable(mainActivity)) {
                        JSONObject obj = (JSONObject) msg;
                        String url = obj.getString("url");
                        String title = obj.getString("title");
                        String description = obj.getString("description");
                        WXEntryActivity.startActivity(mainActivity, url, title, description);
                    } else {
                        Toast.makeText(mainActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The handler always gets an empty object, whether sharing started, the toast was
                // shown or an exception occurred.
                handler.setProgressData(jo);
            }
        });
    }
}

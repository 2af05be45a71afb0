// Stand-in for DSBridge's DWebView (wendu.dsbridge, not served by any registry here).
package wendu.dsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page calls native objects: the page's JavaScript calls
 * _dsbridge.call("namespace.method", args), args being the JSON {"data": ..., "_dscbstub": name}.
 * The bridge calls that @JavascriptInterface method of the object registered under the namespace
 * ("" or none for the default) with (data, handler); each answer given to the handler goes back by
 * evaluating name(answer) in the page.
 */
public class DWebView extends WebView {

    static final String BRIDGE_NAME = "_dsbridge";

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<String, Object>();

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    private class Bridge {

        /**
         * Answers {"code":0} once the method runs, {"code":-1} when there is none by that name.
         */
        @JavascriptInterface
        public String call(String methodName, String argStr) throws JSONException {
            int dot = methodName.lastIndexOf('.');
            Object object = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
            JSONObject args = new JSONObject(argStr);
            final String callback = args.optString("_dscbstub", null);
            JSONObject result = new JSONObject().put("code", -1);
            if (object == null) {
                return result.toString();
            }
            try {
                // Only methods taking (Object, CompletionHandler) are looked up in this stub;
                // DSBridge also calls a method that takes one Object synchronously and returns its
                // result to the page in the answer's data field.
                Method method = object.getClass().getMethod(methodName.substring(dot + 1), Object.class, CompletionHandler.class);
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.invoke(object, args.opt("data"), new CompletionHandler<Object>() {
                        @Override
                        public void setProgressData(final Object value) {
                            if (callback == null) {
                                return;
                            }
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    evaluateJavascript(callback + "(" + value + ")", null);
                                }
                            });
                        }
                    });
                    result.put("code", 0);
                }
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
            return result.toString();
        }
    }
}

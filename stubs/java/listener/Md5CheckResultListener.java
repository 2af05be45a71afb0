// Stand-in for the UpdateAppUtils library's Md5CheckResultListener (not served by any registry here).
package listener;

public interface Md5CheckResultListener {
    void onResult(boolean result);
}

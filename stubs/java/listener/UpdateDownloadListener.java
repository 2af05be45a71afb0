// Stand-in for the UpdateAppUtils library's UpdateDownloadListener (not served by any registry here).
package listener;

/**
 * Hears of an update's download on the main thread; progress is a percentage.
 */
public interface UpdateDownloadListener {
    void onStart();

    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}

// Stand-in for the UpdateAppUtils library (update, model, listener; not served by any registry here).
package update;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

/**
 * update() shows the update's title and content in a notification, downloads apkUrl into the
 * app's files on a worker thread with the progress in that notification, and reports to the
 * download listener on the main thread. It works with the application's own Context, as the app
 * hands it none.
 */
public class UpdateAppUtils {

    private static final String CHANNEL_ID = "update";
    private static final int NOTIFY_ID = 1;
    private static final String APK_NAME = "update.apk";

    private static UpdateAppUtils instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apkUrl;
    private String updateTitle;
    private String updateContent;
    private UiConfig uiConfig = new UiConfig();
    private UpdateConfig updateConfig = new UpdateConfig();
    /**
     * Stored but never called in this stub, whereas the library reports the result of its MD5
     * check of the downloaded apk to this listener.
     */
    private Md5CheckResultListener md5CheckResultListener;
    private UpdateDownloadListener updateDownloadListener;

    public static synchronized UpdateAppUtils getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtils();
        }
        return instance;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
        return this;
    }

    public UpdateAppUtils updateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public UpdateAppUtils setMd5CheckResultListener(Md5CheckResultListener md5CheckResultListener) {
        this.md5CheckResultListener = md5CheckResultListener;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener updateDownloadListener) {
        this.updateDownloadListener = updateDownloadListener;
        return this;
    }

    /**
     * In this stub the download starts at once and the apk is only saved to a file, whereas the
     * library first shows its update dialog, downloads only when the user confirms, and then
     * starts installing the apk.
     */
    public void update() {
        final Context context = ActivityThread.currentApplication();
        final String url = apkUrl;
        final UpdateDownloadListener listener = updateDownloadListener;
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(updateConfig.getNotifyImgRes()).setContentTitle(updateTitle).setContentText(updateContent);
        manager.notify(NOTIFY_ID, builder.build());

        new Thread(new Runnable() {
            @Override
            public void run() {
                report(listener, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
                try {
                    download(url, apkFile(context), listener, manager, builder);
                    report(listener, new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish();
                        }
                    });
                } catch (final IOException e) {
                    report(listener, new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Deletes the downloaded apk.
     */
    public void deleteInstalledApk() {
        apkFile(ActivityThread.currentApplication()).delete();
    }

    private void download(String url, File file, final UpdateDownloadListener listener,
                          NotificationManager manager, Notification.Builder builder) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            long length = connection.getContentLengthLong();
            long done = 0;
            int percent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int now = length > 0 ? (int) (done * 100 / length) : 0;
                    if (now != percent) {
                        final int progress = percent = now;
                        manager.notify(NOTIFY_ID, builder.setProgress(100, progress, false).build());
                        report(listener, new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownload(progress);
                            }
                        });
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void report(UpdateDownloadListener listener, Runnable event) {
        if (listener != null) {
            mainHandler.post(event);
        }
    }

    private static File apkFile(Context context) {
        return new File(context.getFilesDir(), APK_NAME);
    }
}

/*
 * Downloads the file named by the starting intent's "filename" and "url" extras into an "elnonia"
 * folder on external storage, running one background thread per start command. onStartCommand
 * fills the shared fields: url, filename, target file, notification builder and notification id.
 * Each downloadRunnable copies those fields when it is constructed, so a later start cannot change
 * a download already under way. downloadFile streams the body and updates the notification every
 * few percent. The runnable then posts its own message to downloadHandler, which turns the
 * notification into a failure or an open-the-file state and stops the service for that startId.
 */
package com.elnonia.ui.uipublic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.http.WebApiUtils;
import com.elnonia.core.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Downloads one file per start command into the "elnonia" folder on external storage and reports
 * progress, failure and completion in one notification, which opens the file when tapped.
 */
public class DownloadFileService extends Service {

    private Notification.Builder builder;
    /**
     * Values of Message.what that downloadRunnable sends to downloadHandler.
     */
    private static final int DOWNLOAD_FAIL = 0;
    private static final int DOWNLOAD_COMPLETE = 1;
    private String url;
    private String filename;
    private File downloadDir = null;
    private File downloadFile = null;
    private NotificationManager updateNotificationManager = null;
    /**
     * Id of the most recent start's notification, taken from the file name's hash, so two starts
     * with the same file name share one notification and overwrite it.
     */
    private int notify_id;
    /**
     * The Handler is built on the thread that creates the service, which is the main thread for a
     * service, so notification updates and stopSelf run there and not on the download thread.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 通知、文件和 startId 取自发出消息的那个下载
            downloadRunnable task = (downloadRunnable) msg.obj;
            switch (msg.what) {
                case DOWNLOAD_FAIL:
                    task.builder.setSmallIcon(R.drawable.img_notif_download)
                            .setLargeIcon(BitmapFactory.decodeResource(DownloadFileService.this.getResources(), R.drawable.ic_launcher))
                            .setAutoCancel(true).
                            setContentTitle(getString(R.string.download_file) + getString(R.string.error) + ",请重新下载").
                            setProgress(0, 0, false).setContentText("");// 更新进度
                    updateNotificationManager.notify(task.notify_id, task.builder.getNotification());
                    // stopSelf(startId) stops the service only when this is the latest start, so a
                    // finished download does not end others that are still running.
                    stopSelf(task.startId);
                    break;

                case DOWNLOAD_COMPLETE:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(
                                DownloadFileService.this,
                                "com.elnonia.provider",
                                task.downloadFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        // Older versions can hand over the plain file Uri; NEW_TASK lets the
                        // viewer start from a context that is not an activity.
                        uri = Uri.fromFile(task.downloadFile);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // The MIME type is derived from the file name, so the system can pick a
                    // matching viewer.
                    intent.setDataAndType(uri, FileUtils.getMIMEType(DownloadFileService.this, task.filename));
                    // Reuses this download's own builder and id, so the progress notification is
                    // replaced by the tappable result; setProgress(0, 0, false) removes the bar.
                    task.builder.setSmallIcon(R.drawable.img_notif_download)
                            .setLargeIcon(BitmapFactory.decodeResource(DownloadFileService.this.getResources(), R.drawable.ic_launcher)).setAutoCancel(true)
                            .setContentTitle(getString(R.string.download_file) + getResources().getString(R.string.success))
                            .setProgress(0, 0, false)
                            .setContentText("点击查看：" + task.filename)
                            .setContentIntent(PendingIntent.getActivity(DownloadFileService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
                    updateNotificationManager.notify(task.notify_id, task.builder.getNotification());
                    stopSelf(task.startId);
                    break;
                default:
                    // Any other code stops the service no matter which start is still running.
                    stopSelf();
                    break;
            }

        }
    };

    private final IBinder mBinder = new LocalBinder();

    /**
     * Binder for clients in the same process; getService returns this instance, so a bound
     * component can call it directly.
     */
    public class LocalBinder extends Binder {
        DownloadFileService getService() {
            return DownloadFileService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system recreates the service without the original request,
        // so there is nothing to download; START_NOT_STICKY asks the system not to recreate the
        // service for this start.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        filename = intent.getStringExtra("filename");
        url = intent.getStringExtra("url");
        // Must run after filename is read, because initNotif derives the notification id from the
        // file name's hash.
        initNotif();
        Toast.makeText(getBaseContext(), R.string.downloading, Toast.LENGTH_LONG).show();
        // The target path is built only while external storage is mounted, under an "elnonia"
        // folder at its root.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            downloadDir = new File(Environment.getExternalStorageDirectory(), "elnonia");
            downloadFile = new File(downloadDir.getPath(), filename);
            // Rejects names that resolve outside the folder. For example, "../x" gives
            // /sdcard/elnonia/../x, whose canonical form /sdcard/x lacks the prefix
            // "/sdcard/elnonia/"; the target becomes null and the download ends in the failure
            // branch.
            if (!isInsideDir(downloadDir, downloadFile)) {
                downloadFile = null;
            }
        }
        // The runnable captures the fields just set, so the thread works on this start's values
        // even if another start arrives before it runs.
        new Thread(new downloadRunnable(startId)).start();//new一个线程下载，并执行
        // The default return value lets the system recreate the service after it is killed, with a
        // null intent, which the check at the top handles.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; a path that cannot be
     * resolved counts as outside the folder.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as "/sdcard/elnonia2/a" from matching
            // the prefix "/sdcard/elnonia".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts the first notification at 1 of 100 and keeps the builder in the field for the next
     * runnable to copy and keep updating.
     */
    private void initNotif() {
        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this).
                setSmallIcon(R.drawable.img_notif_download).
                setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).
                setAutoCancel(true).
                setContentTitle(getResources().getString(R.string.download_file)).
                setProgress(100, 1, false);// 更新进度

        Notification updateNotification = builder.getNotification();
        notify_id = filename.hashCode();
        updateNotification.tickerText = getResources().getString(R.string.download_file);
        updateNotificationManager.notify(notify_id, updateNotification);
    }

    /**
     * One instance per start command. The Message obtained here carries the runnable itself as
     * obj, so the handler reads the copied values from it.
     */
    class downloadRunnable implements Runnable {
        Message message = downloadHandler.obtainMessage();
        // 每个下载记下自己的地址、文件和通知，之后的下载改写服务的字段也不影响它
        final String url = DownloadFileService.this.url;
        final String filename = DownloadFileService.this.filename;
        final File downloadFile = DownloadFileService.this.downloadFile;
        final int notify_id = DownloadFileService.this.notify_id;
        final Notification.Builder builder = DownloadFileService.this.builder;
        final int startId;

        downloadRunnable(int startId) {
            this.startId = startId;
            message.obj = this;
        }

        @Override
        public void run() {
            try {
                // Creates the folder and an empty file before writing; if the target was set to
                // null, an exception is thrown here and reported as a failure.
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }

                if (!downloadFile.exists()) {
                    downloadFile.createNewFile();
                }
                long downloadSize = downloadFile(url, downloadFile, builder, filename, notify_id);

                // An empty body is treated like an error, since zero bytes written cannot be
                // opened as a result.
                if (downloadSize > 0) {
                    message.what = DOWNLOAD_COMPLETE;
                    downloadHandler.sendMessage(message);
                } else {
                    message.what = DOWNLOAD_FAIL;
                    downloadHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                downloadHandler.sendMessage(message);
            }
        }
    }

    /**
     * 下载函数
     */
    public long downloadFile(String urlStr, File file, Notification.Builder builder, String filename,
                             int notify_id) throws Exception {
        // Progress threshold in percent. It starts at 0, so the first chunk read always updates
        // the notification.
        int downloadCount = 0;
        long totalSize;
        int updateTotalSize;
        FileOutputStream fos = null;
        InputStream is = null;
        totalSize = 0;
        // construct URL
        URL url = new URL(urlStr);
        // open connection
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        // Each request carries the headers built by WebApiUtils.buildParameters("GET") plus a
        // Referer header.
        List<NameValuePair> headers = WebApiUtils.buildParameters("GET");
        for (NameValuePair nameValuePair : headers) {
            httpConnection.addRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
        }
        httpConnection.addRequestProperty("Referer", "https://my.elnonia.com/");
        httpConnection.connect();
        // Content-Length of the response in bytes, used as the 100% base for the progress
        // percentage.
        updateTotalSize = httpConnection.getContentLength();
        try {
            is = httpConnection.getInputStream();
            // Passing false truncates any earlier content of the file instead of appending to it.
            fos = new FileOutputStream(file, false);
            byte[] buffer = new byte[4096];
            int readsize = 0;
            // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // The threshold grows by only 5 per update. For example, after the first chunk it
                // is 5, so the next update comes when the percentage exceeds 10 (at 11%), raising
                // it to 10; the one after that comes above 15, and so on.
                if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 5 > downloadCount) {
                    // 百分比每增加5时就更新一次进度
                    downloadCount += 5;
                    builder.setProgress(100, (int) (totalSize * 100 / updateTotalSize), false).setContentText((int) (totalSize * 100 / updateTotalSize) + "%")
                            .setContentTitle(filename + "正在下载");// 更新进度
                    updateNotificationManager.notify(notify_id, builder.getNotification());
                }
            }
        } finally {
            // Runs even when reading throws. The nested finally still closes fos if is.close()
            // fails.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        }
        // Byte count actually written. The caller treats 0 as a failed download.
        return totalSize;
    }
}

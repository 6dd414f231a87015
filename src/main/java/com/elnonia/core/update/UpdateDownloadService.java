/*
 * Downloads an update package in the background, shows its progress in a status-bar notification
 * and, once the file is in place, opens it in the system installer. onCreate posts the
 * notification. Each start command picks a target file on external storage and starts a worker
 * thread that streams the package and checks its signers. The worker reports success or failure as
 * a Message to a Handler created with the service; the Handler updates or cancels the
 * notification, launches the installer on success and stops the service. The notification builder
 * and its id are state shared by the worker and the Handler.
 */
package com.elnonia.core.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateDownloadService extends Service {

    /**
     * Set in onStartCommand only when external storage is mounted; otherwise both keep their
     * previous values, which are null on the first start.
     */
    private File updateDir = null;
    private File updateFile = null;
    /**
     * Holds a string resource id, set in initNotif; every notify and cancel call passes this id,
     * so each update replaces the one download notification instead of adding another.
     */
    private int notify_id;
    private NotificationManager updateNotificationManager = null;
    /**
     * Configured in initNotif, then changed by the progress loop and by the failure branch of the
     * handler, each of which re-posts it under notify_id.
     */
    private Notification.Builder builder;
    private Intent updateIntent = null;
    private final IBinder mBinder = new LocalBinder();
    private static final int DOWNLOAD_COMPLETE = 1;//下载完成
    private static final int DOWNLOAD_FAIL = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        initNotif();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            updateDir = new File(Environment.getExternalStorageDirectory(), "elnonia");
            // The name is the app_name string plus .apk, so an app name of Foo gives
            // elnonia/Foo.apk under the external storage root.
            updateFile = new File(updateDir.getPath(), getResources().getString(R.string.app_name) + ".apk");
        }
        new Thread(new updateRunnable()).start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initNotif() {
        updateIntent = new Intent(this, MainActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.img_notif_download)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.download_file))
                .setProgress(100, 1, false)
                .setContentIntent(PendingIntent.getActivity(this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE));
        Notification updateNotification = builder.getNotification();
        notify_id = R.string.update_downloading;
        updateNotification.tickerText = getResources().getString(R.string.download_file);
        updateNotificationManager.notify(notify_id, updateNotification);
    }

    /**
     * Streams the response body into saveFile in 4096-byte chunks and returns the number of bytes
     * written; connection and IO errors propagate to the caller after the finally block has
     * released the stream and the connection.
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        int downloadCount = 0;
        long totalSize = 0;
        URL url = new URL(downloadUrl);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.connect();
        int updateTotalSize = httpConnection.getContentLength();

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = httpConnection.getInputStream();
            // append is false, so a file left by an earlier download is truncated rather than
            // extended.
            fos = new FileOutputStream(saveFile, false);
            byte buffer[] = new byte[4096];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // update the notification every 5 percent
                if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 5 > downloadCount) {
                    downloadCount += 5;

                    builder.setProgress(100, (int) (totalSize * 100 / updateTotalSize), false)
                            .setContentText((int) (totalSize * 100 / updateTotalSize) + "%")
                            .setContentTitle("新版本正在下载");
                    updateNotificationManager.notify(notify_id, builder.getNotification());
                }
            }
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            // The nested try still closes the output stream when closing the input stream throws.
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

        return totalSize;
    }

    class updateRunnable implements Runnable {
        /**
         * One Message per runnable, obtained when onStartCommand builds it; run sends it on every
         * path, with what set just before sending.
         */
        Message message = updateHandler.obtainMessage();
        public void run() {
            // Starts as success. A signer mismatch, an empty download or an exception switches it
            // to DOWNLOAD_FAIL. When zero bytes arrive, the failure message is sent.
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    // An IOException here, for example when the directory could not be created,
                    // lands in the catch below and is reported as DOWNLOAD_FAIL.
                    updateFile.createNewFile();
                }
                // The URL comes from the static Constants.update_filepath, which
                // UpdateUtil.downloadNew sets just before starting this service.
                long downloadSize = downloadUpdateFile(Constants.update_filepath, updateFile);
                if (downloadSize > 0) {
                    // A package whose signers differ from the running app's is reported as a
                    // failure and never reaches the installer.
                    if (!hasInstalledAppSignatures(updateFile)) {
                        message.what = DOWNLOAD_FAIL;
                    }
                    updateHandler.sendMessage(message);
                } else {
                    message.what = DOWNLOAD_FAIL;
                    updateHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            }
        }
    }

    /**
     * Returns true only when the archive parses, carries at least one signature and its signature
     * set equals the installed package's set; any failed lookup gives false.
     */
    private boolean hasInstalledAppSignatures(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // HashSet equality ignores order and duplicates: {A, B} matches {B, A}, but {A} does
            // not match {A, B}.
            return installedInfo.signatures != null
                    && new HashSet<>(Arrays.asList(installedInfo.signatures)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Built while the service is constructed, so it is bound to the main thread's looper, and the
     * notification calls and startActivity below run there, not on the worker thread.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FAIL: {
                    // setProgress(0, 0, false) removes the bar, and the text is cleared before the
                    // same notification is re-posted as a failure.
                    builder.setSmallIcon(R.drawable.img_notif_download)
                            .setLargeIcon(BitmapFactory.decodeResource(UpdateDownloadService.this.getResources(), R.drawable.ic_launcher))
                            .setAutoCancel(true)
                            .setContentTitle("apk文件下载失败,请重新下载")
                            .setProgress(0, 0, false)
                            .setContentText("");
                    updateNotificationManager.notify(notify_id, builder.getNotification());
                    stopSelf();
                    break;
                }
                case DOWNLOAD_COMPLETE: {
                    Intent intentInstaller = new Intent(Intent.ACTION_VIEW);
                    Uri uri = null;
                    // From Android N on, handing a file URI to another app throws, so the file is
                    // shared through FileProvider with a read grant; the authority string has to
                    // match the provider declared for the app.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(UpdateDownloadService.this,"com.elnonia.provider", updateFile);
                        intentInstaller.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }else{
                        uri = Uri.fromFile(updateFile);
                    }
                    // Needed because the installer is started from a Service context, which has no
                    // task of its own.
                    intentInstaller.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intentInstaller.setDataAndType(uri, FileUtils.getMIMEType(UpdateDownloadService.this, updateFile.getName()));
                    UpdateDownloadService.this.startActivity(intentInstaller);
                    updateNotificationManager.cancel(notify_id);
                    stopSelf();
                    break;
                }
                default:
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * Gives clients that bind from the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        UpdateDownloadService getService() {
            return UpdateDownloadService.this;
        }
    }
}

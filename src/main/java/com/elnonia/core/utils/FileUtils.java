/*
 * Builds the app's server addresses for avatars, thumbnails and downloads, maps numeric file type
 * and extension codes to bundled icon paths, and wraps the file work around them. That work covers
 * download requests, MIME and preview checks, size labels, memory-cache lookups, content-URI
 * resolution, and byte/stream copies to local storage. getIcon is the hub of the code tables: its
 * "-1" result marks a code with no static icon. getCoverBitmapInCacheByFile and getOriginImageUrl
 * then fall back to the file's own path or its original download address. The last few methods are
 * thin adapters that name-based callers use in place of the code tables.
 */
package com.elnonia.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.Constants;
import com.elnonia.core.permission.RequestPermissionCallback;
import com.elnonia.ui.uipublic.DownloadFileService;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * All members are static and the class has no fields, so no state is shared between calls and any
 * method can be called in any order.
 */
public class FileUtils {

    /**
     * 获取小尺寸头像地址
     */
    public static String getAvatarSmall(String uid) {
        return getAvatar(uid, Constants.AVATAR_SMALL);
    }

    /**
     * 获取中尺寸头像地址
     */
    public static String getAvatarNormal(String uid) {
        return getAvatar(uid, Constants.AVATAR_NORMALL);
    }

    /**
     * 获取大尺寸头像
     */
    public static String getAvatarLarge(String uid) {
        return getAvatar(uid, Constants.AVATAR_LARGE);
    }

    /**
     * 获取缩略图资源地址
     */
    public static String getCover(String path) {
        // The path is appended after a slash to the thumbnail base. Callers pass either a
        // "res/icon/..." path from getIcon or a file's own path, so one helper serves both static
        // icons and real thumbnails.
        return String.format(Constants.URL_THUMB + "/%s", path);
    }

    /**
     * 获取原图的下载地址
     */
    public static String getImageOriginalUrl(String fid,String pid) {
        // The original image is fetched from the same address as a plain download, so a change to
        // getDownloadUrl changes this address too.
        return getDownloadUrl(fid,pid);
    }

    /**
     * 生成文件下载地址
     */
    public static String getDownloadUrl(String fid,String pid) {
        // For example, fid "f1" and pid "p9" give URL_BOX + "/download/f1?pid=p9&vid=". The vid
        // parameter is always sent with an empty value.
        return Constants.URL_BOX + "/download" + "/" + fid +"?pid=" + pid + "&vid=";
    }

    /**
     * 获取头像url
     */
    private static String getAvatar(String uid, String size) {
        // The size segment comes before the uid, giving URL_AVATAR/<size>/<uid>. The three public
        // avatar getters differ only in the size constant they pass.
        return String.format(Constants.URL_AVATAR + "/%s/%s", size, uid);
    }

    /**
     * 判断extension是否有预览图
     */
    public static boolean hasPreview(int extension) {
        // Returns true for the listed codes and false for every other code. getOriginImageUrl uses
        // this to decide whether a file with a static icon gets a thumbnail address or an empty
        // string.
        switch (extension){
            case 72://csv
            case 61://md
            case 31://c
            case 34://c
            case 30://cpp
            case 28://css
            case 45://csv
            case 58://log
            case 60://less
            case 47://json
            case 33://php
            case 27://py
            case 26://rb
            case 25://java
            case 13://html
            case 1://txt
            case 29://js
            case 9://pdf
            case 12://xml
            case 35://.h
            case 36://.vb
            case 32:// ".h .vb file"
            case 24:// ".cs file"
            case 14:// ".doc file"
            case 6:// ".doc file"
            case 15:// ".xls file"
            case 7:// ".xls file"
            case 8:// ".ppt file"
            case 16:// ".ppt file"
                return true;
            default:
                return false;
        }
    }

    /**
     * 获取文件静态后缀资源地址
     */
    public static String getIcon(int fole_type, int extension) {
        // fole_type 1 selects the folder table and any other value selects the file table. Every
        // branch, including both defaults, assigns path, so the result is never null.
        String path = null;
        // Folder codes 0 to 4 and 8 pick a colour. Any other code falls back to the same yellow
        // icon as 0.
        if (fole_type == 1) {
            // 文件夹
            switch (extension) {
                case 0:
                    path = "res/icon/icon-folder-yellow.png";
                    break;
                case 1:
                    path = "res/icon/icon-folder-green.png";
                    break;
                case 2:
                    path = "res/icon/icon-folder-orange.png";
                    break;
                case 3:
                    path = "res/icon/icon-folder-purple.png";
                    break;
                case 4:
                    path = "res/icon/icon-folder-red.png";
                    break;
                case 8:
                    path = "res/icon/icon-folder-blue.png";
                    break;
                default:
                    path = "res/icon/icon-folder-yellow.png";
                    break;
            }
        } else {
            // 文件
            switch (extension) {
                case 1:
                    path = "res/icon/icon-txt.png";
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    // "-1" is a marker rather than a path: these codes have no static icon.
                    // Callers compare against "-1" to switch to the file's own path or its
                    // original download address.
                    path = "-1";
                    break;
                case 6:// ".doc file"
                    path = "res/icon/icon-word.png";
                    break;
                case 7:// ".xls file"
                    path = "res/icon/icon-excel.png";
                    break;
                case 8:// ".ppt file"
                    path = "res/icon/icon-ppt.png";
                    break;
                case 9:
                    // ".pdf file"
                    path = "res/icon/icon-pdf.png";
                    break;
                case 10:
                    // ".zip"
                    path = "res/icon/icon-zip.png";
                    break;
                case 11:
                    // ".rar"
                    path = "res/icon/icon-rar.png";
                    break;
                case 12:
                    path = "res/icon/icon-xml.png";
                    break;
                case 13:
                    path = "res/icon/icon-html.png";
                    break;
                case 14:// ".doc file"
                    path = "res/icon/icon-word.png";
                    break;
                case 15:// ".xls file"
                    path = "res/icon/icon-excel.png";
                    break;
                case 16:// ".ppt file"
                    path = "res/icon/icon-ppt.png";
                    break;
                case 17:
                    path = "res/icon/icon-mail.png";
                    break;
                case 18:
                    // ".pages"
                    path = "res/icon/icon-pages.png";
                    break;
                case 19:
                    // ".key file"
                    path = "res/icon/icon-keynote.png";
                    break;
                case 20:
                    // ".numbers file"
                    path = "res/icon/icon-numbers.png";
                    break;
                case 21:
                    // ".ipa file"
                    path = "res/icon/icon-ipa.png";
                    break;
                case 22:
                    // ".apk file"
                    path = "res/icon/icon-apk.png";
                    break;
                case 23:
                    // ".xap file"
                    path = "res/icon/icon-xap.png";
                    break;
                case 24:
                    // ".cs file"
                    path = "res/icon/icon-csharp.png";
                    break;
                case 25:
                    // ".java file"
                    path = "res/icon/icon-java.png";
                    break;
                case 26:
                    // ".rb file"
                    path = "res/icon/icon-ruby.png";
                    break;
                case 27:
                    // ".py file"
                    path = "res/icon/icon-python.png";
                    break;
                case 28:
                    // ".css file"
                    path = "res/icon/icon-css.png";
                    break;
                case 29:
                    // ".js file"
                    path = "res/icon/icon-js.png";
                    break;
                case 30:
                    // ".cpp file"
                    path = "res/icon/icon-cpp.png";
                    break;
                case 31:
                    // ".c file";
                    path = "res/icon/icon-c.png";
                    break;
                case 32:
                    // ".h .vb file";
                    path = "res/icon/icon-h.png";
                    break;
                case 33:
                    // ".php file"
                    path = "res/icon/icon-php.png";
                    break;
                case 34:
                    // ".c file";
                    path = "res/icon/icon-c.png";
                    break;
                case 35:
                    // ".h .vb file";
                    path = "res/icon/icon-h.png";
                    break;
                case 36:
                    // ".h .vb file";
                    path = "res/icon/icon-vb.png";
                    break;
                case 37:
                    // ".mp3"
                    path = "res/icon/icon-mp3.png";
                    break;
                case 38:
                    // ".avi && .mp4file"
                    path = "res/icon/icon-avi.png";
                    break;
                case 39:
                    // ".chm file"
                    path = "res/icon/icon-chm.png";
                    break;
                case 40:
                    // ".visio file"
                    path = "res/icon/icon-visio.png";
                    break;
                case 41:
                    // ".rp file"
                    path = "res/icon/icon-rp.png";
                    break;
                case 42:
                    // ".wmv file"
                    path = "res/icon/icon-wmv.png";
                    break;
                case 43:
                    // Code 43 shares the "-1" marker with codes 2 to 5, so it follows the same
                    // fallback in the cache and URL helpers.
                    path = "-1";
                    break;
                case 44:
                    // ".psd"
                    path = "res/icon/icon-psd.png";
                    break;
                case 45:
                    path = "res/icon/icon-cvs.png";
                    break;
                case 46:
                    // ".ai"
                    path = "res/icon/icon-ai.png";
                    break;
                case 47:
                    path = "res/icon/icon-json.png";
                    break;
                case 48:
                    path = "res/icon/icon-7z.png";
                    break;
                case 49:
                    path = "res/icon/icon-tar.png";
                    break;
                case 50:
                    path = "res/icon/icon-swf.png";
                    break;
                case 51:
                    path = "res/icon/icon-wim.png";
                    break;
                case 52:
                    path = "res/icon/icon-bat.png";
                    break;
                case 53:
                    path = "res/icon/icon-sh.png";
                    break;
                case 54:
                    path = "res/icon/icon-wab.png";
                    break;
                case 55:
                    path = "res/icon/icon-vba.png";
                    break;
                case 56:
                    path = "res/icon/icon-ost.png";
                    break;
                case 57:
                    path = "res/icon/icon-msi.png";
                    break;
                case 58:
                    path = "res/icon/icon-log.png";
                    break;
                case 59:
                    path = "res/icon/icon-svg.png";
                    break;
                case 60:
                    path = "res/icon/icon-less.png";
                    break;
                case 61:
                    path = "res/icon/icon-md.png";
                    break;
                case 62:
                    path = "res/icon/icon-bin.png";
                    break;
                case 63:
                    path = "res/icon/icon-obj.png";
                    break;
                case 64:
                    path = "res/icon/icon-edx.png";
                    break;
                case 65:
                    path = "res/icon/icon-mmap.png";
                    break;
                case 66:
                    path = "res/icon/icon-thmx.png";
                    break;
                case 67:
                    path = "res/icon/icon-dump.png";
                    break;
                case 68:
                    path = "res/icon/icon-one.png";
                    break;
                case 69:
                    path = "res/icon/icon-pst.png";
                    break;
                case 70:
                    path = "res/icon/icon-vcf.png";
                    break;
                case 71:
                    path = "res/icon/icon-ini.png";
                    break;
                case 72:
                    // ".csv"
                    path = "res/icon/icon-csv.png";
                    break;
                case 73:
                    //.wps
                    path = "res/icon/icon-wps.png";
                    break;
                case 74:
                    //.et
                    path = "res/icon/icon-et.png";
                    break;
                case 75:
                    //.dps
                    path = "res/icon/icon-dps.png";
                    break;
                case 76:
                    path = "res/icon/icon-pfx.png";
                    break;
                default:
                    // Unknown codes get the default icon, not "-1", so they never take the
                    // original-image route in getOriginImageUrl.
                    path = "res/icon/icon-file-default.png";
                    break;
            }
        }
        return path;
    }

    /**
     * 下载文件
     */
    public static void downloadFile(final File file, final BaseActivity mContext) {
        // The download starts only inside granted(). 500 is the request code handed to the
        // activity's permission helper.
        mContext.requestPermission(500, new RequestPermissionCallback() {
            @Override
            public void granted() {

                // Each split keeps the text after the last dot. For example, path "x/a.psd" and
                // name "design" give "psd" and "design", which differ, so the saved name becomes
                // "design.psd".
                String[] splited_path = file.getPath().split("\\."); //获取文件的真实后缀，比如.ai，.psd
                String format_path = splited_path[splited_path.length - 1];

                String[] splited_name = file.getName().split("\\."); //获取文件名中包含的真实后缀
                String format_name = splited_name[splited_name.length - 1];

                String filename = "";
                // When the name already ends in the path's suffix, for example "design.psd", it is
                // used unchanged so the suffix is not doubled.
                if (format_name.equals(format_path)) {
                    //如果真实后缀和文件名相同，直接赋值
                    filename = file.getName();
                } else {
                    filename = file.getName() + "." + format_path;
                }

                // The service reads the "filename" and "url" extras. downloadFileByUrl uses the
                // same two keys, so both entry points feed the service identically.
                Intent service = new Intent(mContext, DownloadFileService.class);
                service.putExtra("filename", filename);
                service.putExtra("url", getDownloadUrl(file.getFileId(), file.getProjectId()));
                mContext.startService(service);
            }

            @Override
            public void denied() {
                // On denial nothing is downloaded; the user only sees a short toast.
                ProjectUtil.showToast(mContext, R.string.no_extornal_storage_permission, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Starts the download service with a caller-supplied address and name. Unlike downloadFile, it
     * asks for no permission first.
     */
    public static void downloadFileByUrl(Context mContext, String url, String fileName) {
        Intent service = new Intent(mContext, DownloadFileService.class);
        service.putExtra("filename", fileName);
        service.putExtra("url", url);
        mContext.startService(service);
    }

    /**
     * The categories are tested in the order written and the first match wins. A name matching
     * none returns the empty string, not null.
     */
    public static String getMIMEType(Context mContext, String name) {
        Resources res = mContext.getResources();
        String type = "";
        if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingImage))) {
            type = "image/*";
        } else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingAudio))) {
            type = "audio/*";
        } else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingExcel))) {
            type = "application/vnd.ms-excel";
        } else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingPackage))) {
            type = "application/vnd.android.package-archive";
        } else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingPdf))) {
            type = "application/pdf";
        } else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingPPT))) {
            type = "application/vnd.ms-powerpoint";
        } else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingText))) {
            type = "text/plain";
        } else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingVideo))) {
            type = "video/*";
        } else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingWebText))) {
            type = "text/html";
        } else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingWord))) {
            type = "application/msword";
        }

        return type;
    }

    /**
     * Returns false for an empty array. The match uses String.endsWith, so it is case-sensitive
     * and depends on the casing of the resource entries.
     */
    private static boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
        boolean isEnds = false;
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd)) {
                isEnds = true;
                break;
            }
        }
        return isEnds;
    }

    /**
     * 获取文件大小
     */
    public static String getFileSize(long size_num) {
        // Sizes above 1024 KB are shown in M, others in K, rounded to two decimals. For example,
        // 1536 bytes gives 1.5 → "1.5K", and 3145728 bytes gives 3072 KB → "3.0M".
        String s_size = "";
        float size_float = (float) size_num;
        // The test is strictly greater, so exactly 1048576 bytes (1024 KB) still reads "1024.0K".
        if ((size_float / 1024) > 1024) {
            s_size = Math.round(size_float / 1024 / 1024 * 100) / 100.0F + "M";
        } else {
            s_size = Math.round(size_float / 1024 * 100) / 100.0F + "K";
        }
        return s_size;
    }

    /**
     * 取缩略图的bitmap，先判断缓存内有无
     *
     * @param file 不能为空
     * @return bitmap，内存中如果有则返回，否则返回null
     */
    @Nullable
    public static Bitmap getCoverBitmapInCacheByFile(@NonNull File file) {
        // A "-1" icon means the picture has no static icon, so the file's own path is used to
        // build the thumbnail address instead.
        String path = FileUtils.getIcon(file.getType(), file.getExtension());
        if ("-1".equals(path)) {
            //表示icon没找到
            path = file.getPath();
        }

        String url_cover = FileUtils.getCover(path);
        // The lookup reads only the image loader's memory cache; no disk or network access happens
        // here. The key must be the same thumbnail URL the image was loaded with for a hit.
        List<Bitmap> bms = MemoryCacheUtils.findCachedBitmapsForImageUri(url_cover, ImageLoader.getInstance().getMemoryCache());
        Bitmap bitmap = null;
        // The cache can return several bitmaps for one URI; only the first is used, and an empty
        // result gives null.
        if (bms.size() > 0 && bms.get(0) != null) {
            bitmap = bms.get(0);
        }
        return bitmap == null ? null : bitmap;
    }


    /**
     * 取原图的图片，先看缓存内是否有
     *
     * @param file 不能为空
     * @return 包含原图的bitmap，如果缓存中没有就返回null
     */
    @Nullable
    public static Bitmap getOriginBitmapInCacheByFile(@NonNull File file) {
        // The key comes from getOriginImageUrl, so a hit needs the image to have been loaded under
        // exactly that address.
        String keyUrl = FileUtils.getOriginImageUrl(file);
        List<Bitmap> bms = MemoryCacheUtils.findCachedBitmapsForImageUri(keyUrl, ImageLoader.getInstance().getMemoryCache());

        Bitmap bitmap = null;
        if (bms.size() > 0 && bms.get(0) != null) {
            bitmap = bms.get(0);
        }
        return bitmap == null ? null : bitmap;
    }

    /**
     * 获取原图的url
     *
     * @param file 不能为空
     * @return 原图的url
     */
    public static String getOriginImageUrl(File file) {
        // Three cases: "-1" gives the original download address; a static icon with a preview
        // gives the thumbnail address of that icon path; anything else gives "". For example, file
        // extension 9 gives getCover("res/icon/icon-pdf.png").
        String str_icon = FileUtils.getIcon(file.getType(), file.getExtension());
        String url_image;
        if ("-1".equals(str_icon)) {
            url_image = FileUtils.getImageOriginalUrl(file.getFileId(), file.getProjectId());
        } else {
            if (FileUtils.hasPreview(file.getExtension())) {
                url_image = FileUtils.getCover(str_icon);
            } else {
                url_image = "";
            }
        }
        return url_image;
    }

    /**
     * 从网络端同步文件列表
     */
    public static void getFilesFromNet(final Handler handler, String projectId,
                                       String parentFolderId) {
        // Results reach the caller only through the Handler: obj is Integer 200 on success and 400
        // on failure. The returned objects themselves are not passed on.
        FileManager.getInstance().getFiles(projectId, parentFolderId, new WebApiWithObjectsResponse() {

            @Override
            public void onSuccess(Object[] objects) {
                // msg.obj is a boxed Integer, so handlers must compare it as an object or unbox
                // it, not test it with what.
                Message msg = new Message();
                msg.obj = 200;
                handler.sendMessage(msg);
            }

            @Override
            public boolean onFailure(String message) {
                Message msg = new Message();
                msg.obj = 400;
                handler.sendMessage(msg);
                // The failure result is decided by the base callback; this override only adds the
                // 400 message first.
                return super.onFailure(message);
            }
        });
    }

    /**
     * 通过文件content://类型的uri获取文件路径
     *
     * @param contentUri 必须为content://开头的uri
     * @return 文件在SD卡中的file
     */
    public static java.io.File getFileFromContentUri(Context context, Uri contentUri) {
        java.io.File file = null;
        String res = null;

        // Only the DATA column is requested, which holds a file-system path for media rows.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        try {
            // When the query has no row, or DATA is empty, res stays null and the method returns
            // null rather than a File.
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
        } finally {
            // The cursor is closed in finally, so it is released even when getColumnIndexOrThrow
            // throws.
            cursor.close();
        }

        if (!TextUtils.isEmpty(res)) {
            file = new java.io.File(res);
        }
        return file;
    }

    /**
     * Fetches the address and writes its bytes under Constants.SAVE_IMAGE_FILE_PATH with imageId
     * as the file name.
     */
    public static void downLoadImageToFileByUrl(String imgUrl, String imageId) {
        try {
            URL url = new URL(imgUrl);
            // 获得链接
            InputStream in = url.openStream();
            try {
                //将图片保存
                saveBitmapToFile(imageId, in);
            } finally {
                // The network stream is closed whether or not the save succeeds.
                in.close();
            }
        } catch (IOException e) {
            // IO errors are only printed; the caller gets no signal that nothing was saved.
            e.printStackTrace();
        }

    }


    /**
     * 将bitmap输出到缓存文件夹
     *
     * @param imageId id
     * @param in      流
     * @throws IOException exception
     */
    private static void saveBitmapToFile(String imageId, InputStream in) throws IOException {
        // An empty id or unmounted external storage makes this return silently, leaving the input
        // stream unread.
        if (TextUtils.isEmpty(imageId) || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        java.io.File fileDir = new java.io.File(Constants.SAVE_IMAGE_FILE_PATH);
        if (!fileDir.exists()) {
            //目录不存在时创建目录
            fileDir.mkdirs();
        }

        java.io.File file = new java.io.File(fileDir, imageId);
        if (!file.exists()) {
            // The directory is made first, so this create call has a parent to create the file in.
            file.createNewFile();
        }

        // FileOutputStream truncates any existing file with that id, so a second download replaces
        // the first.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int count;
            // Bytes are copied as received in 1024-byte chunks; the data is not decoded as an
            // image, so any content is saved.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Lower-cases the name first, so "PHOTO.JPG" counts as a picture. Empty or null names return
     * false.
     */
    public static boolean isImageFileName(String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            String n = fileName.toLowerCase();
            if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".bmp") || n.endsWith(".gif")) {
                result = true;
            }
        }

        return result;
    }


    /**
     * 转换文件成二进制
     *
     * @param filePath : 文件路径
     * @return byte[]
     */

    public static byte[] File2byte(String filePath) {
        // Returns null when the file cannot be opened or read; otherwise it returns the whole
        // file's bytes.
        byte[] buffer = null;
        try {
            java.io.File file = new java.io.File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            // Closing a ByteArrayOutputStream has no effect on its data, so reading the bytes
            // after close still works.
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
    /**
     * 将二进制转换成文件
     *
     * @param buf
     * @param filePath
     * @param fileName
     */
    public static void byte2File(byte[] buf, String filePath, String fileName) {
        // Writes buf to filePath/fileName, creating missing directories and overwriting any
        // existing file. Errors are only printed, so the caller cannot tell whether it succeeded.
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        java.io.File file = null;
        try {
            java.io.File dir = new java.io.File(filePath);
            if (!dir.exists()) {// 判断文件目录是否存在
                dir.mkdirs();
            }
            // The separator is added between directory and name, so filePath should not already
            // end with one.
            file = new java.io.File(filePath + java.io.File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    // Group E: the older combined detail screen's file calls.

    /** "-1" for a picture (shown in the image viewer), else the file's type code. */
    public static String getTypeCode(int category, String fileName) {
        // For example, "a.jpg" with category 7 gives "-1", and "a.doc" gives "7". The image test
        // is isImageFileName.
        return isImageFileName(fileName) ? "-1" : String.valueOf(category);
    }

    /** Whether the web preview shows the file, by its name's ending. */
    public static boolean canPreview(String fileName) {
        // Names without a dot never preview, for example "README".
        if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf('.') < 0) {
            return false;
        }
        // Only the text after the last dot counts, lower-cased: "report.PDF" gives "pdf" (true),
        // "archive.tar.gz" gives "gz" (false), and "file." gives "" (false).
        String ending = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        return java.util.Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx",
                "md", "html", "xml", "json", "csv", "log", "css", "js", "java", "py", "rb", "php",
                "c", "cpp", "h", "cs", "vb", "less").contains(ending);
    }

    // Group E: the older files tab's file calls.

    public static boolean isPreviewable(String path) {
        // Same result as canPreview, so the path's final segment decides through its ending.
        return canPreview(path);
    }

    public static String getFileType(int type, String path) {
        return getTypeCode(type, path);
    }

    /** The address a picture is shown from (its download address). */
    public static String getImageUrl(String url) {
        // Returns its argument unchanged; the download address is already the display address.
        return url;
    }

    /** Offers the file's download address to the apps that send text. */
    public static void sendFile(com.elnonia.data.entity.FileItem file, Context context) {
        // Only the address is shared as plain text, with the file's name as subject; no file bytes
        // are attached.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, file.name).putExtra(Intent.EXTRA_TEXT, file.url);
        context.startActivity(Intent.createChooser(send,
                context.getString(R.string.old_share_file)));
    }

    /** Downloads the file through the app's download service. */
    public static void download(com.elnonia.data.entity.FileItem file, Context context) {
        // Uses the same address scheme as getDownloadUrl, but no permission is requested before
        // the service starts.
        downloadFileByUrl(context, getDownloadUrl(file.id, file.projectId), file.name);
    }
}

package com.elnonia.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.elnonia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: avatars and team logos shown through the shared ImageLoader, plus decoding,
 * scaling and converting of bitmaps.
 */
public class BitmapUtils {

    /**
     * Result of getBitmapFromUrl. It is called on the thread that did the download.
     */
    public interface Callback {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    /**
     * The stored avatar name of users who never uploaded one.
     */
    private static final String DEFAULT_AVATAR = "default_avatar.png";

    /**
     * Background colours of generated avatars; a name always gets the same one.
     */
    private static final int[] AVATAR_COLORS = {0xFF2196F3, 0xFF4CAF50, 0xFFFF9800, 0xFF9C27B0,
            0xFFE91E63, 0xFF009688, 0xFF3F51B5, 0xFF795548, 0xFF607D8B, 0xFFF44336};

    /**
     * Longest side of the images made by createImageThumbnail.
     */
    private static final int THUMBNAIL_MAX_SIDE = 1024;

    /**
     * Generated avatars by name and size, so list rows do not redraw them on every bind.
     */
    private static final LruCache<String, Bitmap> sLetterAvatars = new LruCache<String, Bitmap>(64);

    /**
     * Shows a round avatar of sizePx pixels. A user without an uploaded avatar gets a coloured
     * circle with the first character of the name; that circle is also shown while the uploaded
     * one loads and when loading fails.
     */
    public static void showAvatar(Context context, ImageView view, String name, String url, int sizePx) {
        showAvatar(context, view, name, url, sizePx, false);
    }

    /**
     * Like showAvatar, but loads the large version of an uploaded avatar.
     */
    public static void showAvatarLarge(Context context, ImageView view, String name, String url, int sizePx) {
        showAvatar(context, view, name, url, sizePx, true);
    }

    /**
     * Avatar of a phone contact: only the generated circle, since contacts have no picture on
     * the server.
     */
    public static void showAvatarContact(Context context, ImageView view, String name, int sizePx) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().cancelDisplayTask(view);
        }
        view.setImageBitmap(getLetterAvatar(context, name, sizePx));
    }

    /**
     * Shows a team logo. The default logo, or no url, shows the app's team image.
     */
    public static void showLogo(ImageView view, String url, boolean isDefault) {
        if (isDefault || TextUtils.isEmpty(url) || !ImageLoader.getInstance().isInited()) {
            view.setImageResource(R.drawable.img_team);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_team)
                .showImageForEmptyUri(R.drawable.img_team)
                .showImageOnFail(R.drawable.img_team)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    /**
     * PNG bytes of the bitmap, e.g. for share thumbnails. With needRecycle the bitmap is recycled
     * afterwards and must not be used again.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    /**
     * Decodes the image file at a reduced size: halved until the longest side is at most 1024
     * pixels.
     * Returns null when the file is not an image.
     */
    public static Bitmap createImageThumbnail(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > THUMBNAIL_MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The image file as a width x height bitmap, cropped from the centre to keep its proportions.
     * Returns null when the file is not an image.
     */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null || width <= 0 || height <= 0) {
            return decoded;
        }
        return ThumbnailUtils.extractThumbnail(decoded, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Downloads and decodes the image at url. Called on the main thread, the download runs on a
     * new thread; otherwise it runs on the calling thread. The callback is called on the thread
     * of the download.
     */
    public static void getBitmapFromUrl(final String url, final Callback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread("bitmap-download") {
                @Override
                public void run() {
                    download(url, callback);
                }
            }.start();
        } else {
            download(url, callback);
        }
    }

    /**
     * Decodes the picture behind a content or file Uri. Returns null when it cannot be read.
     */
    public static Bitmap uriToBitmap(Activity activity, Uri uri) {
        InputStream input = null;
        try {
            input = activity.getContentResolver().openInputStream(uri);
            return input == null ? null : BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger.error("BitmapUtils", "cannot read " + uri + ": " + e);
            return null;
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * Saves the bitmap as a JPEG in the app's cache folder and returns the file's Uri, or null
     * when it cannot be written.
     */
    public static Uri bitmapToUri(Activity activity, Bitmap bitmap) {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File file = new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
            output.flush();
            return Uri.fromFile(file);
        } catch (IOException e) {
            Logger.error("BitmapUtils", "cannot write " + file + ": " + e);
            return null;
        } finally {
            closeQuietly(output);
        }
    }

    /**
     * A copy scaled by the factor in both directions, e.g. 0.5f halves width and height.
     */
    public static Bitmap zoom(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static void showAvatar(Context context, ImageView view, String name, String url, int sizePx, boolean large) {
        if (sizePx <= 0) {
            sizePx = UiUtil.dp2px(context, 40);
        }
        Bitmap letter = getLetterAvatar(context, name, sizePx);
        if (TextUtils.isEmpty(url) || DEFAULT_AVATAR.equalsIgnoreCase(url) || !ImageLoader.getInstance().isInited()) {
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().cancelDisplayTask(view);
            }
            view.setImageBitmap(letter);
            return;
        }
        Drawable placeholder = new BitmapDrawable(context.getResources(), letter);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(avatarUrl(url, sizePx, large), view, options);
    }

    /**
     * A full address is used as it is. A stored avatar name is looked up under URL_AVATAR in the
     * size folder that fits sizePx (or the large one).
     */
    private static String avatarUrl(String url, int sizePx, boolean large) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return url;
        }
        if (large || sizePx > 80) {
            return FileUtils.getAvatarLarge(url);
        }
        return sizePx > 40 ? FileUtils.getAvatarNormal(url) : FileUtils.getAvatarSmall(url);
    }

    /**
     * A circle of sizePx pixels in the name's colour with the name's first character, upper case.
     */
    private static Bitmap getLetterAvatar(Context context, String name, int sizePx) {
        if (sizePx <= 0) {
            sizePx = UiUtil.dp2px(context, 40);
        }
        String text = name == null ? "" : name.trim();
        String key = text + "#" + sizePx;
        Bitmap cached = sLetterAvatars.get(key);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        String letter = text.length() == 0 ? "?" : text.substring(0, Character.charCount(text.codePointAt(0))).toUpperCase();

        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle.setColor(AVATAR_COLORS[(text.hashCode() & 0x7FFFFFFF) % AVATAR_COLORS.length]);
        canvas.drawCircle(sizePx / 2f, sizePx / 2f, sizePx / 2f, circle);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(sizePx * 0.45f);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();
        paint.getTextBounds(letter, 0, letter.length(), textBounds);
        canvas.drawText(letter, sizePx / 2f, sizePx / 2f - textBounds.exactCenterY(), paint);

        sLetterAvatars.put(key, bitmap);
        return bitmap;
    }

    private static void download(String url, Callback callback) {
        HttpURLConnection connection = null;
        InputStream input = null;
        Bitmap bitmap = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
            }
        } catch (IOException | RuntimeException e) {
            Logger.error("BitmapUtils", "cannot load " + url + ": " + e);
        } finally {
            closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (bitmap != null) {
            callback.onSuccess(bitmap);
        } else {
            callback.onFailure();
        }
    }

    /**
     * The power of two to divide both sides by, so the decoded image is not smaller than
     * reqWidth x reqHeight.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing more can be done with a stream that fails to close.
            }
        }
    }
}

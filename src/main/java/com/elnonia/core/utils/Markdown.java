/*
 * Resolves image sources for a TextView through three tiers: a shared in-memory map of soft bitmap
 * references, a file cache under the app cache directory named by the MD5 hex of the source, and
 * finally an HTTP download. When neither cache hits, getDrawable returns an empty URLDrawable
 * placeholder at once, and LoadImageAsyncTask fetches the image, writes it to the file cache and
 * records it in the memory map. It then puts the bitmap into the placeholder and grows the
 * TextView. Bitmaps that are found or loaded get bounds from getDefaultBitmapRounds, which scales
 * them to the screen width minus side margins and keeps their aspect ratio.
 */
package com.elnonia.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnonia.core.base.HbApplication;
import com.elnonia.core.http.WebApiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

public class Markdown {

	public static class ImageGetter implements Html.ImageGetter {

		private Context context;
		private TextView textView;
		/**
		 * Ends with a slash, so file names are appended to it directly when building paths.
		 */
		private String cacheDirPath;

		public ImageGetter(Context context, TextView in) {
			this.context = context;
			this.textView = in;
			cacheDirPath = context.getApplicationContext().getCacheDir().getPath()
					+ "/image/";
		}

		@Override
		public Drawable getDrawable(final String source) {
			Drawable drawable;
			// 优先使用内存缓存
			if (HbApplication.sTaskDetailMap.containsKey(source)) {
				SoftReference<Bitmap> mSoftRef = HbApplication.sTaskDetailMap
						.get(source);
				// A cleared soft reference, meaning the bitmap was reclaimed, falls through to the
				// file cache instead of returning nothing.
				if (mSoftRef != null) {
					Bitmap mBitmapFromCache = mSoftRef.get();
					if (mBitmapFromCache != null) {
						drawable = new BitmapDrawable(mBitmapFromCache);
						drawable.setBounds(getDefaultBitmapRounds(drawable, context));
						return drawable;
					}
				}
			}
			// The file cache key is the MD5 hex digest of the whole source, so sources that share
			// a last path segment do not share a file.
			String fileName = new String(StringUtils.encodeHex(Hashing.MD5.hash(source)));
			File file = new File(cacheDirPath + fileName);
			// A file hit does not put the bitmap back into the in-memory map; only the download
			// path adds entries.
			if (file.exists()) {
				Bitmap bitmap = BitmapUtils.createImageThumbnail(cacheDirPath
						+ fileName);
				drawable = new BitmapDrawable(bitmap);
				drawable.setBounds(getDefaultBitmapRounds(drawable, context));
			} else {
				// The placeholder draws nothing until the task fills in its inner drawable.
				drawable = new URLDrawable();
				LoadImageAsyncTask loadImageAsyncTask = new LoadImageAsyncTask(
						(URLDrawable) drawable);
				// The task gets the same hashed name, so it writes the very file that this method
				// checks on later calls.
				loadImageAsyncTask.execute(source, fileName);
			}
			return drawable;
		}

		private void saveBitmapToFile(InputStream is, String dir, String fileName)
				throws IOException {
			// When it returns early here or on the storage check, no file is written, and the
			// caller's existence check then leaves the result null.
			if (is == null || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
				return;
			}
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return;
			}
			File dirFile = new File(dir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(dir + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			OutputStream outStream = new FileOutputStream(file);
			// If the copy fails partway, done stays false and the partial file is deleted, so a
			// truncated image is never read later as a cache hit.
			boolean done = false;
			try {
				byte buffer[] = new byte[1024];
				int length;
				while ((length = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, length);
				}
				outStream.flush();
				done = true;
			} finally {
				try {
					// The nested finally runs the delete even when close itself throws.
					outStream.close();
				} finally {
					if (!done) {
						file.delete();
					}
				}
			}
		}

		public class URLDrawable extends BitmapDrawable {
			protected Drawable drawable;

			@Override
			public void draw(Canvas canvas) {
				if (drawable != null) {
					drawable.draw(canvas);
				}
			}
		}

		public class LoadImageAsyncTask extends AsyncTask<String, Void, Drawable> {

			/**
			 * The placeholder already handed to the TextView; onPostExecute fills it in on the UI
			 * thread.
			 */
			private URLDrawable urlDrawable;

			public LoadImageAsyncTask(URLDrawable urlDrawable) {
				this.urlDrawable = urlDrawable;
			}

			@Override
			protected Drawable doInBackground(String... params) {
				// params[0] is the image URL and params[1] the cache file name.
				final String loadUrl = params[0];
				final String fileName = params[1];
				Drawable drawable_from_path = null;
				HttpURLConnection conn = null;
				try {
					URL url = new URL(loadUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(5 * 1000);

					List<NameValuePair> headersList = WebApiUtils
							.buildParameters("GET");
					for (NameValuePair h : headersList) {
						conn.setRequestProperty(h.getName(), h.getValue());
					}

					// Only a 200 response is saved; any other code leaves the result null and the
					// placeholder empty.
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						try {
							saveBitmapToFile(is, cacheDirPath, fileName);
						} finally {
							is.close();
						}

						File file = new File(cacheDirPath + fileName);
						if (file.exists()) {
							final Bitmap bitmap = BitmapUtils
									.createImageThumbnail(cacheDirPath + fileName);
							// An existing entry for the URL is kept rather than replaced.
							if (!HbApplication.sTaskDetailMap.containsKey(loadUrl)) {
								HbApplication.sTaskDetailMap.put(loadUrl,
										new SoftReference<Bitmap>(bitmap));
							}
							drawable_from_path = new BitmapDrawable(bitmap);
							drawable_from_path
									.setBounds(getDefaultBitmapRounds(
											drawable_from_path, context));
						}
					}
				} catch (final IOException e) {
					// IO failures are only logged, so the task returns null.
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return drawable_from_path;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				if (result != null) {
					this.urlDrawable.drawable = result;
					textView.invalidate();
					// The TextView is enlarged by the image's intrinsic height to make room for
					// content that arrived after layout.
					textView.setHeight(textView.getHeight()
							+ result.getIntrinsicHeight());
				}
			}
		}

		/**
		 * The width is the display width minus 16dp on each side, and the height follows the image
		 * ratio. For example, if dp2px gives 48 on a 1080px display, the width is 984, and a
		 * 400x200 image gets a height of 984 × 0.5 = 492. A null drawable yields an empty rect,
		 * and context must be an Activity for the cast.
		 */
		public Rect getDefaultBitmapRounds(Drawable drawable, Context context) {
			Rect rect = new Rect();
			int width = 0, height = 0;
			WindowManager manager = ((Activity) context).getWindowManager();
			if (drawable != null) {
				float wh_round = (float) drawable.getIntrinsicHeight()
						/ drawable.getIntrinsicWidth();
				width = manager.getDefaultDisplay().getWidth()
						- (UiUtil.dp2px(context, 16.0F) * 2);
				height = (int) (width * wh_round);
			}

			rect.set(0, 0, width, height);
			return rect;
		}
	}
}

package com.elnonia.lib.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loading listener for views that adapters reuse. Each start records the uri as the latest one
 * asked for that view, so isValidate tells a late result for a recycled row from the current one.
 * With a default drawable, the view shows it while loading and after a failure.
 */
public class WTImageLoadingListener extends SimpleImageLoadingListener {
    /**
     * The latest uri started for each view. Weak keys, so views that are gone drop out.
     */
    private static final Map<View, String> sLatestUris = new WeakHashMap<View, String>();

    private final ImageView mImageView;
    private final int mDefaultDrawable;
    private String mImageUri;

    public WTImageLoadingListener(ImageView imageView) {
        this(imageView, 0);
    }

    public WTImageLoadingListener(ImageView imageView, int defaultDrawable) {
        mImageView = imageView;
        mDefaultDrawable = defaultDrawable;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        mImageUri = imageUri;
        synchronized (sLatestUris) {
            sLatestUris.put(mImageView, imageUri);
        }
        if (mDefaultDrawable != 0) {
            mImageView.setImageResource(mDefaultDrawable);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (mImageUri == null) {
            mImageUri = imageUri;
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (mDefaultDrawable != 0 && isValidate()) {
            mImageView.setImageResource(mDefaultDrawable);
        }
    }

    /**
     * True while the view still belongs to the uri this listener loads, that is, no later load
     * was started for the same view.
     */
    public boolean isValidate() {
        if (mImageView == null || mImageUri == null) {
            return false;
        }
        synchronized (sLatestUris) {
            String latest = sLatestUris.get(mImageView);
            return latest == null || mImageUri.equals(latest);
        }
    }
}

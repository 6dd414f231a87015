/*
 * getCount reports Integer.MAX_VALUE for a non-empty array, so the flow sees an effectively
 * endless list, and every position maps back into the array by modulo. With 3 images, position 7
 * shows image 1.
 */
package com.elnonia.ui.external;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Endless image carousel for the landing screen's ViewFlow: position p shows image p modulo the
 * image count, so the flow can start far from 0 and scroll both ways.
 */
public class ViewFlowAdapter extends BaseAdapter {

    private final Context mContext;
    private final int[] mImageRes;

    public ViewFlowAdapter(Context context, int[] imageRes) {
        mContext = context;
        mImageRes = imageRes;
    }

    @Override
    public int getCount() {
        // An empty array gives a count of 0, so getItem and getView, which would divide by zero in
        // the modulo, are never asked for a position.
        return mImageRes.length == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return mImageRes[position % mImageRes.length];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only an ImageView can be recycled; anything else gets a new full-size, centre-cropped
        // ImageView.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Set on every bind, because a recycled view still shows its previous image.
        imageView.setImageResource(mImageRes[position % mImageRes.length]);
        return imageView;
    }
}

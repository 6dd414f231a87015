/*
 * Holds one advertisement's data in final fields: an id, a start and end time, a link, image URLs,
 * a background color and a display duration. It is built only from inside this package, and the
 * link and color come in as byte arrays that are decoded to strings once, at construction.
 */
package com.solrevia.core.ad;

import android.support.annotation.IntDef;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class AD extends ElnoniaObject {

    /**
     * SOURCE retention means only tooling checks that platform values come from the two constants
     * below; nothing enforces it at run time.
     */
    @IntDef({ADPLATFORM_ANDROID, ADPLATFORM_IOS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ADPlatform {}
    public static final int ADPLATFORM_ANDROID = 0;
    public static final int ADPLATFORM_IOS = 1;

    private final String mAdId;
    private final long mStartTime;
    private final long mEndTime;
    private final String mLinkUrl;
    private final String[] mImageUrls;
    private final String mBgColor;
    private final long mDisplayDuration;

    AD(String adId, long startTime, long endTime, byte[] linkUrl,
       String[] imageUrls, byte[] bgColor, long displayDuration) {
        mAdId = adId;
        mStartTime = startTime;
        mEndTime = endTime;
        // Decoded with the platform default charset through JniHelper; a null array throws here,
        // so link and color bytes must be non-null.
        mLinkUrl = JniHelper.stringFromByteArray(linkUrl);
        mImageUrls = imageUrls;
        mBgColor = JniHelper.stringFromByteArray(bgColor);
        mDisplayDuration = displayDuration;
    }

    public String getAdId() {
        return mAdId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public String[] getImageUrls() {
        return mImageUrls;
    }

    public String getBgColor() {
        return mBgColor;
    }

    public long getDisplayDuration() {
        return mDisplayDuration;
    }
}

package com.elnonia.lib.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Image downloader that sends the headers given in DisplayImageOptions.extraForDownloader (a
 * Map of header name to value, see ImageLoaderUtils.getCustomHeaderOption) with each request.
 */
public class CustomImageDownaloder extends BaseImageDownloader {

    public CustomImageDownaloder(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        if (extra instanceof Map) {
            for (Map.Entry<?, ?> header : ((Map<?, ?>) extra).entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    conn.setRequestProperty(header.getKey().toString(), header.getValue().toString());
                }
            }
        }
        return conn;
    }
}

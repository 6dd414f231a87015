package com.elnonia.ui.uipublic;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * The combined detail screen's main-thread handler; it holds the screen weakly, so a message left
 * in the queue does not keep a closed screen.
 */
class DetailsHandler extends Handler {
    final WeakReference<PostOrPageorFileDetailsActivity> activity;

    DetailsHandler(PostOrPageorFileDetailsActivity activity) {
        this.activity = new WeakReference<>(activity);
    }
}

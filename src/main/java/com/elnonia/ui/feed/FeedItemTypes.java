package com.elnonia.ui.feed;

import com.elnonia.ui.activity.ActivityActionUtil;

/**
 * The older feed's name for the detail screen kinds of {@link ActivityActionUtil}: 0 none,
 * 1 task, 2 post (topic), 3 page (document), 4 file, 5 event.
 */
public class FeedItemTypes {

    public static int getItemType(String action) {
        return ActivityActionUtil.goNextActivity(action);
    }
}

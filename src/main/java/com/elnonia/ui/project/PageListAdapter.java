package com.elnonia.ui.project;

import android.content.Context;

import com.elnonia.data.entity.Page;

import java.util.List;

/**
 * The older pages tab's rows: the page's name and the start of its text.
 */
class PageListAdapter extends OldListAdapter {

    PageListAdapter(Context context, List pages) {
        super(context, pages);
    }

    @Override
    String title(Object item) {
        return ((Page) item).name;
    }

    @Override
    String subtitle(Object item) {
        String content = ((Page) item).content;
        return content == null || content.length() <= 80 ? content : content.substring(0, 80);
    }
}

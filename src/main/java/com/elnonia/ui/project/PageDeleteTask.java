package com.elnonia.ui.project;

import android.content.Context;
import android.widget.BaseAdapter;

import com.elnonia.data.entity.Page;

import java.util.List;

/**
 * Deletes a page from the older pages tab (params: project id, "pages", page id).
 */
class PageDeleteTask extends OldDeleteTask {
    private final PagesFragment fragment;

    PageDeleteTask(PagesFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    @Override
    List items() {
        return fragment.pages;
    }

    @Override
    BaseAdapter adapter() {
        return fragment.adapter;
    }

    @Override
    String idOf(Object item) {
        return ((Page) item).id;
    }

    @Override
    Context context() {
        return fragment.projectActivity;
    }
}

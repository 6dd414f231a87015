package com.elnonia.ui.project;

import android.content.Context;

import com.elnonia.core.utils.FileUtils;
import com.elnonia.data.entity.FileItem;

import java.util.List;

/**
 * The older files tab's rows: the file's name and size (folders show no size).
 */
class FileListAdapter extends OldListAdapter {

    FileListAdapter(Context context, List files) {
        super(context, files);
    }

    @Override
    String title(Object item) {
        return ((FileItem) item).name;
    }

    @Override
    String subtitle(Object item) {
        FileItem file = (FileItem) item;
        return file.type == 1 ? "" : FileUtils.getFileSize(file.size);
    }
}

package com.elnonia.ui.project;

import android.widget.BaseAdapter;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.ui.post.DetailTasks;

import java.util.List;

/**
 * Deletes an item of an older project tab (params: project id, list name, item id) and takes it
 * off the tab's list.
 */
abstract class OldDeleteTask extends DetailTasks.Delete {
    private String id;

    abstract List items();

    abstract BaseAdapter adapter();

    abstract String idOf(Object item);

    abstract android.content.Context context();

    @Override
    protected Boolean doInBackground(String... params) {
        id = params[2];
        return super.doInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (!ok) {
            Toast.makeText(context(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        for (Object item : items()) {
            if (id.equals(idOf(item))) {
                items().remove(item);
                break;
            }
        }
        adapter().notifyDataSetChanged();
    }
}

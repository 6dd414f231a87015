/*
 * Shows one project's task lists, read from the ListManager cache using the "projectId" extra, as
 * a drag-sortable list of names. A drop gives the moved list a new position value between its new
 * neighbours, writes it to the cache and sends it to the server; on failure both the cache and the
 * adapter move are undone. A long press offers archive and rename, and the action bar add item
 * creates a list. `lists` (list objects) and `data` (the names behind the adapter) are kept
 * index-aligned, and the fields `from_`, `to_` and `pos_pre` carry the last drop into the
 * asynchronous move callbacks.
 */
package com.elnonia.ui.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressDialog;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.task.ListManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListSortActivity extends BaseActivity {

    private DragSortListView mListView;

    /**
     * Names shown by the adapter, at the same index as the matching entry in `lists`; changes only
     * appear after `notifyDataSetChanged`.
     */
    private ArrayList<String> data;
    private ArrayAdapter<String> mAdapter;
    private TheProgressDialog dialog;
    /**
     * Drop indices saved so the `moveList` callbacks can reorder `lists` on success or move the
     * adapter item back on failure.
     */
    private int from_;
    private int to_;
    /**
     * `pos_pre` is the moved list's position value before the drop and is written back to the
     * cache on failure; `pos_post` is the newly computed value.
     */
    private int pos_pre;
    private int pos_post;
    private String pid;
    /**
     * List objects in on-screen order; their position values are what the drop handler averages to
     * place a moved list.
     */
    private List<com.solrevia.core.task.List> lists;
    /**
     * The long-press dialog, kept in a field so its archive and rename handlers can cancel it.
     */
    private AlertDialog alertDialog;
    private LinearLayout mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_sort);
        initToolBarAndSetSupportActionBar(R.string.entry_sort, true);
        dialog = new TheProgressDialog(mActivity);
        pid = getIntent().getStringExtra("projectId");
        mEmptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        mListView = (DragSortListView) findViewById(R.id.lv);

        //设置自定义的拖动条目
        DragSortController controller = new DragSortController(mListView);
        controller.setDragHandleId(R.id.img_drag);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);
        // The controller must be both the float view manager and the touch listener, or drags on
        // the handle never start.
        mListView.setFloatViewManager(controller);
        mListView.setOnTouchListener(controller);
        mListView.setDragEnabled(true);

        // Copied into an `ArrayList` because the fixed-size list from `Arrays.asList` cannot take
        // the later remove and add calls.
        lists = new ArrayList<>(Arrays.asList(ListManager.getInstance().fetchListsFromCacheByProjectId(pid)));
        showEmptyLayout();
        data = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            data.add(lists.get(i).getListName());
        }

        mAdapter = new ArrayAdapter<String>(mActivity, R.layout.listview_item_entries_sort, R.id.tv_name, data);
        mListView.setAdapter(mAdapter);
        //拖动监听
        mListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // A drop back onto the same row changes nothing and sends no request.
                if (from != to) {
                    from_ = from;
                    to_ = to;
                    pos_pre = lists.get(from).getPosition();
                    int int_pos;
                    // `lists` is still in its pre-drop order here, so neighbours are read by their
                    // old indices. For the last slot, the last position plus `Constants.posAdd`
                    // plus 1 is used; for the first slot, half of the first position plus 1 is
                    // used, e.g. 100 gives 51.
                    if (to == lists.size() - 1) {
                        //如果拖到最后
                        int_pos = lists.get(lists.size() - 1).getPosition() + Constants.posAdd + 1;
                    } else if (to == 0) {
                        //如果拖动到第一个
                        int_pos = (lists.get(0).getPosition()) / 2 + 1;
                    } else {
                        // Dragging down, the rows between shift up, so the item lands between old
                        // `to` and `to + 1`: with positions 10,20,30,40,50 and a drop from 1 to 3,
                        // (40+50)/2+1 = 46. Dragging up from 3 to 1, it lands between `to - 1` and
                        // `to`: (10+20)/2+1 = 16.
                        if (to > from) {
                            //从上往下拖动
                            int_pos = (lists.get(to).getPosition() + lists.get(to + 1).getPosition()) / 2 + 1;
                        } else {
                            //从下往上拖动
                            int_pos = (lists.get(to).getPosition() + lists.get(to - 1).getPosition()) / 2 + 1;
                        }
                    }
                    pos_post = int_pos;
                    // The adapter is reordered at once so the row stays where it was dropped;
                    // `lists` is only reordered after the server accepts the move.
                    String item = mAdapter.getItem(from);
                    mAdapter.remove(item);
                    mAdapter.insert(item, to);
                    /**
                     * 先更新本地
                     * */
                    ListManager.getInstance().updateListInCache(lists.get(from).getListId(), int_pos);
                    httpSortList(lists.get(from).getListId(), pid, int_pos);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false leaves the long click unconsumed.
                showHandleManagementDialog(i, adapterView);
                return false;
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_item_project_sortlist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen with its animation and add opens the create dialog; true is
        // returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;
            case R.id.actionbar_add:
                showAddDialog();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * `position` indexes `lists`; the dialog's delete entry is relabelled and used to archive the
     * list.
     */
    private void showHandleManagementDialog(int position, final ViewGroup parent) {
        final com.solrevia.core.task.List targetList = lists.get(position);
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_managelist_longclick, parent, false);
        TextView delete = (TextView) dialogView.findViewById(R.id.tv_delete);
        TextView rename = (TextView) dialogView.findViewById(R.id.tv_rename);
        delete.setText(getResources().getString(R.string.archive));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success the list is removed from `lists` by object and from `data` by name,
                // which removes the first equal name; names entered on this screen are kept unique
                // by `isNameValid`.
                ListManager.getInstance().archiveList(targetList.getListId(), pid, new WebApiResponse() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lists.remove(targetList);
                                data.remove(targetList.getListName());
                            }
                        });
                        // Queued after the removal runnable on the UI thread, so the adapter
                        // refresh and the empty check see the shortened lists.
                        handleResponseOnuiThread(true, "归档列表成功");
                    }

                    @Override
                    public boolean onFailure(String message, int statusCode) {
                        handleResponseOnuiThread(false, message + statusCode);
                        return super.onFailure(message, statusCode);
                    }
                });
                // The dialog closes as soon as the request is sent, without waiting for the
                // result.
                alertDialog.cancel();
            }
        });
        rename.setText(getResources().getString(R.string.rename));
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog(position);
                alertDialog.cancel();
            }
        });

        alertDialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.edit_tasks_list)
                .setView(dialogView)
                .show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /***
     * 弹出重命名输入框
     */
    private void showRenameDialog(final int position) {
        final com.solrevia.core.task.List targetList = lists.get(position);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.dialog_edittext, mListView, false);
        final EditText et_rename = (EditText) view.findViewById(R.id.et_title);
        new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.rename)
                .setView(view)
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String rename = et_rename.getText().toString().trim();
                        if (!isNameValid(rename)) {
                            ProjectUtil.showToast(mActivity, R.string.empty_entry, Toast.LENGTH_SHORT);
                            showRenameDialog(position);
                        } else {
                            String listId = targetList.getListId();
                            ListManager.getInstance().renameList(listId, pid, rename, new WebApiResponse() {
                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            data.remove(position);
                                            data.add(position,rename);
                                        }
                                    });
                                    handleResponseOnuiThread(true, "重命名列表成功");
                                }

                                @Override
                                public boolean onFailure(String message, int statusCode) {
                                    handleResponseOnuiThread(false, message + statusCode);
                                    return super.onFailure(message, statusCode);
                                }
                            });
                        }
                    }
                })
                .show()
                .setCanceledOnTouchOutside(true);
    }

    /**
     * 弹出添加对话框
     */
    private void showAddDialog() {
        // An empty or duplicate name reopens the dialog. On success `lists` is reloaded from the
        // cache and the name is inserted at `lists.size() - 1`, the end: with 3 lists before, the
        // reload has 4 and the name goes in at index 3.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.dialog_edittext, mListView, false);
        final EditText et_addList = (EditText) view.findViewById(R.id.et_title);
        et_addList.setHint(R.string.title_entry);
        new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.newentry)
                .setView(view)
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String listName = et_addList.getText().toString().trim();
                        if (!isNameValid(listName)) {
                            ProjectUtil.showToast(mActivity, R.string.empty_entry, Toast.LENGTH_SHORT);
                            showAddDialog();
                        } else {
                            //Position为0产生在List尾
                            ListManager.getInstance().createList(pid, listName, 0, new WebApiWithObjectResponse() {
                                @Override
                                public void onSuccess(Object object) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lists = new ArrayList<>(Arrays.asList(ListManager.getInstance().fetchListsFromCacheByProjectId(pid)));
                                            data.add(lists.size() - 1, listName);
                                        }
                                    });
                                    handleResponseOnuiThread(true, "创建列表成功");
                                }

                                @Override
                                public boolean onFailure(String message, int statusCode) {
                                    handleResponseOnuiThread(false, message + statusCode);
                                    return super.onFailure(message, statusCode);
                                }
                            });
                        }
                    }
                })
                .show();
    }

    /**
     * Valid means non-empty after the callers' trim and not exactly equal (case-sensitive) to any
     * name currently in `data`.
     */
    private boolean isNameValid(String name) {
        boolean exist = false;
        for (String n : data) {
            if (n.equals(name)) {
                exist = true;
                break;
            }
        }
        return !TextUtils.isEmpty(name) && !exist;
    }

    /**
     * The toast is always shown; the adapter refresh and the empty-state check run only on
     * success.
     */
    private void handleResponseOnuiThread(final boolean success, final String toastStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProjectUtil.showToast(mActivity, toastStr, Toast.LENGTH_SHORT);
                if (success) {
                    mAdapter.notifyDataSetChanged();
                    showEmptyLayout();
                }
            }
        });
    }

    /**
     * Decided from `lists`, not `data`, so the two must stay in step for the empty view to be
     * right.
     */
    private void showEmptyLayout() {
        if (lists.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * A progress dialog blocks the screen until the move request returns either way.
     */
    private void httpSortList(String listId, String pid, int pos) {

        dialog.show();

        ListManager.getInstance().moveList(listId, pid, pos, new WebApiResponse() {
            @Override
            public void onSuccess() {
                // Flags the task board screen to reload now that the list order has changed.
                ProjectTaskBoardActivity.ifRefresh = true;

                //做List顺序的调整
                com.solrevia.core.task.List theMovedEntry = lists.get(from_);

                // Brings `lists` into the order the adapter already shows, so later index lookups
                // match the rows.
                lists.remove(theMovedEntry);
                lists.add(to_, theMovedEntry);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }

            // This is the one-argument failure callback, unlike the two-argument one the other
            // requests here override.
            @Override
            public boolean onFailure(String message) {

                /**
                 * 恢复拖动到之前的样子
                 * */
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // `lists` was not reordered on failure, so `from_` still finds the moved
                        // list; its cache position is reset and the adapter row moves from `to_`
                        // back to `from_`.
                        ListManager.getInstance().updateListInCache(lists.get(from_).getListId(), pos_pre);
                        String item = mAdapter.getItem(to_);
                        mAdapter.remove(item);
                        mAdapter.insert(item, from_);
                        dialog.dismiss();
                        ProjectUtil.showToast(mActivity, R.string.error_entry_sort, Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(message);
            }
        });
    }
}

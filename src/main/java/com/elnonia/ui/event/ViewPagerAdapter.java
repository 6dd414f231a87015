/*
 * Backs a three-page pager of event and task lists: page 0 shows data_pre, page 1 data and page 2
 * data_post. Each page uses its own ListViewCalendarDataAdapter wrapping the caller's list by
 * reference. Callers change those lists, then call notifyDataSetChanged, which refreshes the three
 * list adapters and the empty placeholders without rebuilding pages. Each new page asks its list
 * to bring the first upcoming event on screen. Tapping a row opens the details screen for that
 * event or task.
 */
package com.elnonia.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.AutoScrollListView;
import com.elnonia.data.entity.Eevent;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.task.TaskDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private static final int LISTVIEW_SMOOTH_DURATION = 800;
    private LayoutInflater inflater;
    private ArrayList<View> containers;
    private EventsActivity mContext;
    private ListViewCalendarDataAdapter adapter_pre, adapter, adapter_post;
    /**
     * Reassigned for every page created, so it points at the list view of the most recently
     * instantiated page.
     */
    AutoScrollListView mDataListView;
    /**
     * Holds the empty placeholder for each page index. An entry stays null until that page is
     * instantiated, which the notify code checks.
     */
    private LinearLayout[] emptys = new LinearLayout[3];
    private ArrayList<IEntity> data, data_pre, data_post;

    public ViewPagerAdapter(Activity mContext,ArrayList<IEntity> data,ArrayList<IEntity> data_pre,
                            ArrayList<IEntity> data_post) {
        // The context must be an EventsActivity, or this cast throws ClassCastException.
        this.mContext = (EventsActivity) mContext;
        inflater = LayoutInflater.from(mContext);
        containers = new ArrayList<View>();
        initAdaptersAndData(data,data_pre,data_post);
    }

    @Override
    public void notifyDataSetChanged() {
        // Neither overload calls the PagerAdapter's own notifyDataSetChanged, so the pager is not
        // told to re-query positions.
        notifyDataSetChanged(true);
    }

    public void setType(int type, BaseFragment mFragment) {
        adapter.setType(type);
        adapter.setFragment(mFragment);
        adapter_pre.setType(type);
        adapter_pre.setFragment(mFragment);
        adapter_post.setType(type);
        adapter_post.setFragment(mFragment);
    }

    // Only the middle page can show its empty view; the side pages only get theirs hidden
    public void notifyDataSetChanged(boolean showEmpty) {
        adapter.notifyDataSetChanged();
        adapter_pre.notifyDataSetChanged();
        adapter_post.notifyDataSetChanged();
        // With showEmpty false, all three placeholders are hidden, even when a list is empty.
        if (emptys[0] != null && (data_pre.size() != 0 || !showEmpty)) {
            emptys[0].setVisibility(View.GONE);
        }

        if (emptys[1] != null && data.size() == 0 && showEmpty) {
            emptys[1].setVisibility(View.VISIBLE);
        } else if (emptys[1] != null) {
            emptys[1].setVisibility(View.GONE);
        }

        if (emptys[2] != null && (data_post.size() != 0 || !showEmpty)) {
            emptys[2].setVisibility(View.GONE);
        }
    }

    private void initAdaptersAndData(ArrayList<IEntity> data,ArrayList<IEntity> data_pre,
                                     ArrayList<IEntity> data_post) {
        this.data = data;
        this.data_pre = data_pre;
        this.data_post = data_post;
        adapter = new ListViewCalendarDataAdapter(mContext, this.data);
        adapter_pre = new ListViewCalendarDataAdapter(mContext, this.data_pre);
        adapter_post = new ListViewCalendarDataAdapter(mContext, this.data_post);
    }

    /**
     * Selects the first upcoming event in the list matching position, always on mDataListView, the
     * last-created page's list. Nothing happens before any page exists or for positions outside 0
     * to 2.
     */
    public void slidToTop(int position) {
        if (mDataListView != null) {
            switch (position) {
                case 0:
                    mDataListView.setSelection(getLatestEventPosition(data_pre));
                    break;
                case 1:
                    mDataListView.setSelection(getLatestEventPosition(data));
                    break;
                case 2:
                    mDataListView.setSelection(getLatestEventPosition(data_post));
                    break;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.viewpager_listview, container, false);
        mDataListView = ((AutoScrollListView) view.findViewById(R.id.lv));
        LinearLayout empty = (LinearLayout) view.findViewById(R.id.img_empty);
        // The classify item height is passed as the offset when bringing the chosen row on screen.
        int offset = UiUtil.getClassifyItemHeight();
        switch (position) {
            case 0:
                emptys[0] = empty;
                mDataListView.setAdapter(adapter_pre);
                mDataListView.requestPositionToScreen(getLatestEventPosition(data_pre),
                        true, LISTVIEW_SMOOTH_DURATION,offset);
                break;
            case 1:
                emptys[1] = empty;
                mDataListView.setAdapter(adapter);
                mDataListView.requestPositionToScreen(getLatestEventPosition(data),
                        true, LISTVIEW_SMOOTH_DURATION,offset);
                break;
            case 2:
                emptys[2] = empty;
                mDataListView.setAdapter(adapter_post);
                mDataListView.requestPositionToScreen(getLatestEventPosition(data_post),
                        true, LISTVIEW_SMOOTH_DURATION,offset);
                break;
        }
        // Captured so each page's click handler indexes its own list, not the middle one.
        final ArrayList<IEntity> pageData = position == 0 ? data_pre : (position == 2 ? data_post : data);
        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position_listview, long id) {
                IEntity data = pageData.get(position_listview);
                // Rows that are neither Eevent nor Etask are ignored on tap.
                if (data instanceof Eevent) {
                    Eevent event = (Eevent) data;
                    Intent intent = new Intent(mContext, EventDetailsActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("projectId", event.getProjectId());
                    intent.putExtra("eId", event.getEventId());
                    mContext.startActivityAnim(intent);
                } else if (data instanceof Etask) {
                    Etask etask = (Etask) data;
                    Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("projectId", etask.getProjectId());
                    intent.putExtra("taskId", etask.getTaskId());
                    mContext.startActivityAnim(intent);
                }
            }
        });
        try {
            // ArrayList.add(index) throws when position exceeds the current size, for example page
            // 2 created while fewer than two views are stored; that case finishes the activity.
            // destroyItem removes nothing from this list.
            containers.add(position, view);
        } catch (IndexOutOfBoundsException e) {
            mContext.finishAnim();
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page whenever it re-checks
        // item positions.
        return POSITION_NONE;
    }

    /**
     * Returns the index of the first Eevent whose start is later than DateUtil.getLastDayEnd(),
     * skipping tasks. For example, [task, past event, later event] gives 2. An empty list, or one
     * without such an event, gives 0, the top row.
     */
    private int getLatestEventPosition(List<IEntity> entities) {
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i) instanceof Eevent && ((Eevent) entities.get(i)).getStart() > DateUtil.getLastDayEnd()) {
                return i;
            }
        }
        return 0;
    }
}

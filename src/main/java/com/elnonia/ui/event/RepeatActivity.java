/*
 * Shows a dialog list of five repeat choices. It returns the tapped index to the caller as the
 * "position" extra with RESULT_OK, then closes. The incoming "position" extra sets which row is
 * highlighted, and "type_from" tells whether a new event or an existing repeat is being edited.
 */
package com.elnonia.ui.event;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;

import java.util.ArrayList;

public class RepeatActivity extends BaseDialogActivity {
    private ListView lv_repeat;
    private ListViewRepeatAdapter adapter;
    private int type_from;

    public static int TYPE_NEW_EVENT = 1;
    public static int TYPE_CHANGE_REPEAT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_listview);

        // The activity itself handles this button through onClick below.
        findViewById(R.id.btn_finish).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.repeat);

        lv_repeat = ((ListView) findViewById(R.id.lv));
        ArrayList<String> data = new ArrayList<String>();
        Resources res = getResources();
        // Row order fixes the meaning of the returned index: 0 no repeat, 1 daily, 2 weekly, 3
        // monthly, 4 yearly.
        data.add(res.getString(R.string.repeat_no));
        data.add(res.getString(R.string.repeat_day));
        data.add(res.getString(R.string.repeat_weekly));
        data.add(res.getString(R.string.repeat_month));
        data.add(res.getString(R.string.repeat_year));
        type_from = getIntent().getIntExtra("type_from", RepeatActivity.TYPE_NEW_EVENT);
        adapter = new ListViewRepeatAdapter(mActivity, data);
        lv_repeat.setAdapter(adapter);
        if (type_from == RepeatActivity.TYPE_CHANGE_REPEAT) {
            adapter.setThePosition(getIntent().getIntExtra("position", -1));
            adapter.notifyDataSetChanged();
        }

        // This call replaces whatever the branch above set. With no "position" extra, the
        // highlight falls to row 0.
        adapter.setThePosition(getIntent().getIntExtra("position", 0));
        lv_repeat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setThePosition(position);
                adapter.notifyDataSetChanged();

                setResult(RESULT_OK, new Intent().putExtra("position", position));

                if (type_from == RepeatActivity.TYPE_CHANGE_REPEAT) {
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                // Closing here sets no result, so the caller receives RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }

}

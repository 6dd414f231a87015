/*
 * Country or region picker: entries from the cities_data string array are split into a name and a
 * dialing prefix. A pinyin first letter is taken from each name, and the entries are listed in a
 * recycler view with pull-to-refresh disabled. A letter header shows on an entry when its letter
 * differs from the previous entry's. Tapping an entry returns its name and prefix, joined by a
 * space, as the "country" extra with RESULT_OK, then closes the screen.
 */
package com.elnonia.ui.external;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.HanyuToPinyinUtil;
import com.elnonia.core.view.quickadapter.BaseAdapterHelper;
import com.elnonia.core.view.quickadapter.BaseQuickAdapter;
import com.elnonia.core.view.quickadapter.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectCountryActivity extends BaseActivity {

    private XRecyclerView mRecyclerView;
    /**
     * Filled once by getData in array order; the click handler and isShowLetter index into it by
     * adapter position.
     */
    private List<CountryInfo> mData = new ArrayList<>();
    private QuickAdapter<CountryInfo> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xrecyclerview);
        initToolBarAndSetSupportActionBar(R.string.select_country_region, true);

        mRecyclerView = (XRecyclerView) findViewById(R.id.rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new QuickAdapter<CountryInfo>(mActivity, R.layout.recyclerview_item_countryinfo) {
            @Override
            protected void convert(BaseAdapterHelper helper, CountryInfo item, int position) {
                helper.setText(R.id.tv1, item.name);
                helper.setText(R.id.tv2, item.numberPrefix);
                helper.setText(R.id.tv3, item.firstLetter);
                // The letter shows only where a new letter group begins, and never for names
                // starting with "中国".
                helper.setVisible(R.id.tv3, isShowLetter(position) && !item.name.startsWith("中国"));
            }
        };

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setPullRefreshEnabled(false);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CountryInfo info = mData.get(position);
                // An entry named "Name" with prefix "+1" returns "Name +1".
                setResult(RESULT_OK, new Intent().putExtra("country", info.name + " " + info.numberPrefix));
                finishAnim();
            }
        });

        getData();
        mAdapter.addAll(mData);
    }

    private void getData() {
        String[] stringArray = getResources().getStringArray(R.array.cities_data);
        // Each entry is split at its first "+": the name is everything before it, and the prefix
        // runs from the "+" to the end. For example, "Name+1" gives "Name" and "+1". An entry with
        // no "+" makes substring(0, -1) throw StringIndexOutOfBoundsException.
        for (String s : stringArray) {
            String name = s.substring(0, s.indexOf("+"));
            String fl = HanyuToPinyinUtil.firstUpperLetter(name);
            mData.add(new CountryInfo(name, s.substring(s.indexOf("+"), s.length()), fl));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = false;
        // Up closes the screen and reports the item as handled; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    @Override
    public void onClick(View v) {
    }

    private boolean isShowLetter(int position) {
        // Position 0 always shows its letter. Others compare with the previous entry, so headers
        // group correctly only if the array is already ordered by first letter.
        return position == 0 ? true : !(mData.get(position - 1).firstLetter.equals(mData.get(position).firstLetter));
    }

    class CountryInfo {
        private final String name;
        private final String numberPrefix;
        private final String firstLetter;

        public CountryInfo(String name, String numberPrefix, String firstLetter) {
            this.name = name;
            this.numberPrefix = numberPrefix;
            this.firstLetter = firstLetter;
        }
    }
}

/*
 * Shows a paged activity feed in a list grouped under date headers, and opens the matching detail
 * screen when an entry is tapped. onCreate wires up the list, its footer load-more button and the
 * adapter, then requests page 1 through loadPage. The load-more button advances the page counter
 * and requests the next page. appendItems adds incoming entries to the shared items list that the
 * adapter reads, inserting a date section whenever the date label changes; lastDateLabel is kept
 * across calls. onItemClick maps an entry's action to a detail activity and passes it the relevant
 * id and the project id.
 */
package com.elnonia.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.FeedUtils;
import com.elnonia.core.utils.NetworkUtils;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.entity.FeedItem;
import com.elnonia.data.entity.FeedSection;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.page.PageDetailsActivity;
import com.elnonia.ui.post.PostDetailsActivity;
import com.elnonia.ui.task.TaskDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class FeedActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private FeedAdapter adapter;

    LoadingDialog progressDialog;
    Button loadMoreButton;
    ListView listView;
    ImageView placeholderImage;
    /**
     * Backing list shared with the adapter; it holds both FeedSection headers and FeedItem
     * entries, so list positions count the headers too.
     */
    ArrayList items;
    /**
     * Page number sent to the loader, starting at 1; the load-more button advances it and loadPage
     * rolls it back when it cannot start a request.
     */
    private int page = 1;
    int pageSize = 20;
    boolean loading = false;
    long lastLoadTime = 0;
    /**
     * Date label of the last header appended; it stays null until the first append, so the first
     * appended item starts a header. It is kept across pages, so a page that continues the same
     * day adds no duplicate header.
     */
    private String lastDateLabel;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feeds_more_button:
                loading = true;
                // The page is incremented before loading; loadPage undoes the increment if no
                // request can be started.
                page++;
                loadPage();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feed_main);

        placeholderImage = (ImageView) findViewById(R.id.placeholder_image);

        progressDialog = new LoadingDialog(context);

        listView = (ListView) findViewById(R.id.list_feeds);

        items = new ArrayList();

        adapter = new FeedAdapter(context, items);

        // The footer is added before setAdapter, which older ListView versions require. Passing
        // false for selectable keeps taps on it from reaching onItemClick.
        View footer = getLayoutInflater().inflate(R.layout.feed_footer_item, listView, false);

        listView.addFooterView(footer, null, false);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        loadMoreButton = (Button) footer.findViewById(R.id.feeds_more_button);

        loadMoreButton.setOnClickListener(this);

        loadMoreButton.setVisibility(View.GONE);

        placeholderImage.setImageResource(R.drawable.background_feed_placeholder);
        setHeaderTitle(R.string.ui_feed_title);

        loadPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes the same items list the adapter shows.
        FeedItem item = (FeedItem) items.get(position);
        Intent intent = null;
        // Type 0 means there is no details screen. Types 1 to 5 each select one detail activity,
        // and any other value leaves intent null, so the tap does nothing.
        int itemType = FeedItemTypes.getItemType(item.action);
        switch (itemType) {
            case 0:
                Toast.makeText(context, R.string.ui_can_not_view_details, Toast.LENGTH_LONG)
                        .show();
                break;
            case 1:
                intent = new Intent(context, TaskDetailsActivity.class);
                intent.putExtra("type", 2);
                // The id comes from objectId when the entry's object is itself a task, and from
                // targetId otherwise; the other cases follow the same pattern for their own type.
                if ("task".equals(item.objectType)) {
                    intent.putExtra("taskId", item.objectId);
                } else {
                    intent.putExtra("taskId", item.targetId);
                }
                break;
            case 2:
                intent = new Intent(context, PostDetailsActivity.class);
                intent.putExtra("type", 2);
                if ("post".equals(item.objectType)) {
                    intent.putExtra("postId", item.objectId);
                } else {
                    intent.putExtra("postId", item.targetId);
                }
                break;
            case 3:
                intent = new Intent(context, PageDetailsActivity.class);
                intent.putExtra("type", 0);
                if ("page".equals(item.objectType)) {
                    intent.putExtra("pageId", item.objectId);
                } else {
                    intent.putExtra("pageId", item.targetId);
                }
                break;
            case 4:
                intent = new Intent(context, FileDetailsActivity.class);
                intent.putExtra("type", 1);
                if ("file".equals(item.objectType)) {
                    intent.putExtra("fileId", item.objectId);
                } else {
                    intent.putExtra("fileId", item.targetId);
                }
                break;
            case 5:
                intent = new Intent(context, EventDetailsActivity.class);
                intent.putExtra("type", 2);
                if ("event".equals(item.objectType)) {
                    intent.putExtra("eId", item.objectId);
                } else {
                    intent.putExtra("eId", item.targetId);
                }
                break;
        }

        // Every launched intent also carries the entry's project id.
        if (intent != null) {
            intent.putExtra("projectId", item.projectId);
            launchActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBack();
                break;
        }
        // Returns true for every item, so all menu selections are reported as handled.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    private void loadPage() {
        // Starts a load for the current page, passing the number as a string. Without a network
        // the counter is rolled back, so the next click asks for the same page again; for example,
        // page 3 after a click falls back to 2. Page 1 is never decremented.
        if (NetworkUtils.checkNetwork(context, true, false)) {
            new FeedLoadTask(this).execute("" + page);
        } else if (page > 1) {
            page--;
        }

    }

    // Inserts a date section header whenever the date label changes between consecutive items
    void appendItems(List newItems) {
        // Example: entries dated A, A, B become header A, entry, entry, header B, entry. A
        // following page that starts with B adds no new header, because lastDateLabel is still B.
        for (FeedItem item : (List<FeedItem>) newItems) {
            if (!FeedUtils.formatDateLabel(item.createdAt).equals(lastDateLabel)) {
                lastDateLabel = FeedUtils.formatDateLabel(item.createdAt);
                FeedSection section = new FeedSection();
                section.dateLabel = lastDateLabel;
                items.add(section);
            }
            items.add(item);
        }
        // The list is refreshed once after the whole batch rather than once per entry.
        adapter.notifyDataSetChanged();
    }

}

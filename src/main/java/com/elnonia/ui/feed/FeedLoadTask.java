/*
 * onPreExecute shows the progress dialog. doInBackground turns the core's callback-based
 * getAllActivities into a blocking call with a latch, then maps each returned Activity to a
 * FeedItem. onPostExecute runs on the UI thread: it clears the activity's loading flag, records
 * the load time, and appends the page to the screen's items. It then shows the footer button only
 * when the server reported more pages, and the placeholder image only when the list is empty.
 */
package com.elnonia.ui.feed;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.data.entity.FeedItem;
import com.elnonia.ui.activity.ActivityActionUtil;
import com.solrevia.core.api.WebApiWithObjectsHasMoreResponse;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Activity;
import com.solrevia.core.notifier.ActivityManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loads one page of the feed (param: the page number, from 1) from the core's activities and
 * appends it to the screen's list; the footer button stays while more pages exist.
 */
class FeedLoadTask extends AsyncTask<String, Void, ArrayList<FeedItem>> {
    private final FeedActivity activity;
    /**
     * Written by the success callback and read in onPostExecute; it stays false when the load
     * fails.
     */
    private boolean hasMore;

    FeedLoadTask(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog.show();
    }

    @Override
    protected ArrayList<FeedItem> doInBackground(String... params) {
        // Both callbacks count the latch down, so the await returns on success and on failure
        // alike.
        final CountDownLatch done = new CountDownLatch(1);
        // An array holder, because the anonymous callback cannot assign a local variable.
        final Object[][] result = new Object[1][];
        // The page number must be numeric; parseInt throws NumberFormatException otherwise.
        ActivityManager.getInstance().getAllActivities(Integer.parseInt(params[0]),
                activity.pageSize, new WebApiWithObjectsHasMoreResponse() {
                    @Override
                    public void onSuccess(Object[] objects, boolean more) {
                        result[0] = objects;
                        hasMore = more;
                        done.countDown();
                    }

                    @Override
                    public boolean onFailure(String errorCode) {
                        // Failure leaves result[0] null, which the check below turns into a null
                        // result.
                        done.countDown();
                        return false;
                    }
                });
        try {
            // A timeout after 30 seconds and a failed request both return null, which makes
            // onPostExecute show the load-failed toast.
            if (!done.await(30, TimeUnit.SECONDS) || result[0] == null) {
                return null;
            }
        } catch (InterruptedException e) {
            return null;
        }
        ArrayList<FeedItem> items = new ArrayList<>();
        for (Object o : result[0]) {
            Activity a = (Activity) o;
            Action action = a.getAction();
            FeedItem item = new FeedItem();
            item.action = action.getTemplateString();
            String template = item.action == null ? "" : item.action;
            // Any template containing "_comment_" is a comment; otherwise the type is the text
            // before the first underscore. For example, "x_create" gives "x". An empty template
            // gives "".
            item.objectType = template.contains("_comment_") ? "comment"
                    : template.split("_")[0];
            // The target and the object share the same application ID.
            item.objectId = item.targetId = action.getTargetApplicationId();
            item.projectId = action.getProjectId();
            item.projectName = action.getProjectName();
            item.actorName = a.getSenderDisplayName();
            // When the target app name is empty, the action's details are shown instead.
            String name = a.getTargetAppName().isEmpty() ? action.getDetails()
                    : a.getTargetAppName();
            // The visible text is the action title, a space, and then the name chosen above.
            item.text = new ActivityActionUtil(action).getTitle() + " " + name;
            item.createdAt = action.getCreatedAt();
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<FeedItem> items) {
        activity.progressDialog.dismiss();
        // Reset on both outcomes, so that a failed load does not leave the screen marked as
        // loading.
        activity.loading = false;
        activity.lastLoadTime = System.currentTimeMillis();
        if (items == null) {
            Toast.makeText(activity, R.string.ui_feed_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.appendItems(items);
        // The footer button shows only while the server reports more pages.
        activity.loadMoreButton.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        // The placeholder is checked against the whole list after appending, so an empty later
        // page does not bring it back.
        activity.placeholderImage.setVisibility(activity.items.isEmpty() ? View.VISIBLE
                : View.GONE);
    }
}

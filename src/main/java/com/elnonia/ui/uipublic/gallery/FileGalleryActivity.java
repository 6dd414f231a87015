/*
 * Shows full-size images of cached files as swipeable pages with a "current/total" text indicator.
 * A caller starts it through openGallery, which passes an app id, a file id and an app type as
 * extras. onCreate builds the pager over the shared list mData, and fillData then fills that list
 * from the file cache for the given type. It keeps only files for which FileUtils.hasPreview is
 * false, then jumps to the page of the requested file. GalleryAdapter reads mType when it builds
 * its long-press dialog, and an empty result ends the screen with a toast.
 */
package com.elnonia.ui.uipublic.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.ApplicationType;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.comment.CommentManager;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;

import java.util.ArrayList;
import java.util.List;

public class FileGalleryActivity extends BaseActivity {
    private static final String EXTRA_KEY_APPID = "appId";
    private static final String EXTRA_KEY_APPTYPE = "appType";
    private static final String EXTRA_KEY_FILEID = "fileId";

    /**
     * The same list object is handed to GalleryAdapter, and fillData changes it in place, so
     * replacing this reference would leave the adapter showing a stale list.
     */
    private List<File> mData = new ArrayList<>();
    private GalleryAdapter mAdapter;
    private ViewPager mViewPager;
    private TextView mIndicatorView;

    // 8 = comment attachments, 9 = project folder files, anything else = app attachments
    int mType = 9;
    /**
     * Index of the page to open, derived in fillData and reset to 0 once it has been applied.
     */
    int showPosition;


    /**
     * The extras written here are read back in fillData under the same keys, and a missing app
     * type is read as 9 there.
     */
    public static void openGallery(Activity activity, String appId, String fileId, int appType) {
        activity.startActivity(new Intent(activity, FileGalleryActivity.class).putExtra(EXTRA_KEY_APPID, appId).putExtra(EXTRA_KEY_FILEID, fileId).putExtra(EXTRA_KEY_APPTYPE, appType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to five pages on each side of the current one alive, so nearby images stay
        // loaded while swiping.
        mViewPager.setOffscreenPageLimit(5);
        // The adapter starts over the still-empty list, and fillData fills it afterwards.
        mAdapter = new GalleryAdapter(this, mData);
        mViewPager.setAdapter(mAdapter);
        mIndicatorView = (TextView) findViewById(R.id.indicator);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so page 0 of 12 shows "1/12".
                mIndicatorView.setText((position + 1) + "/" + mData.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        fillData();
    }

    private void fillData() {
        Intent intent = getIntent();
        String appId = intent.getStringExtra(EXTRA_KEY_APPID);
        String fileId = intent.getStringExtra(EXTRA_KEY_FILEID);
        mType = intent.getIntExtra(EXTRA_KEY_APPTYPE, 9);
        // Clearing first keeps a repeated call from adding every file twice.
        mData.clear();
        File positionFile = null;
        switch (mType) {
            case 8: {
                // In this case appId is the comment's id, and a comment missing from the cache
                // closes the screen at once, without the failure toast.
                Comment comment = CommentManager.getInstance().fetchCommentFromCacheById(appId);
                if (comment == null) {
                    finish();
                    return;
                }
                String[] fids = comment.getAttachments();
                for (String fid : fids) {
                    File file = FileManager.getInstance().fetchFileFromCacheByFileId(fid);
                    // Attachments missing from the cache are skipped, as are files that hasPreview
                    // accepts.
                    if (file != null && !FileUtils.hasPreview(file.getExtension())) {
                        // equals is called on the cached file's id, so a null fileId extra matches
                        // nothing and the first page opens.
                        if (file.getFileId().equals(fileId)) {
                            positionFile = file;
                        }
                        mData.add(file);
                    }
                }
                showPosition = mData.indexOf(positionFile);
                break;
            }

            case 9: {
                File target = FileManager.getInstance().fetchFileFromCacheByFileId(fileId);
                // An uncached target leaves the list empty, which leads to the failure toast and
                // finish below.
                if (target == null) {
                    break;
                }

                // Lists the target's siblings, meaning the files in the same folder of the same
                // project.
                File[] files = FileManager.getInstance().fetchFilesFromCacheByFolderId(target.getProjectId(), target.getFolderId());

                for (File file : files) {
                    // type 1 is a folder
                    if (file.getType() != 1 && !FileUtils.hasPreview(file.getExtension())) {
                        if (file.getFileId().equals(fileId)) {
                            positionFile = file;
                        }
                        mData.add(file);
                    }
                }
                showPosition = mData.indexOf(positionFile);
                break;
            }

            default: {
                // Lists every cached attachment of the app named by appId.
                File[] atts = FileManager.getInstance().fetchFilesFromCacheByAppId(appId);

                for (File file : atts) {
                    if (!FileUtils.hasPreview(file.getExtension())) {
                        if (file.getFileId().equals(fileId)) {
                            positionFile = file;
                        }
                        mData.add(file);
                    }
                }
                break;
            }
        }

        // This runs for every branch, and it is the only place the default branch sets the
        // position. indexOf gives -1 when the file named by fileId did not pass the filter, and
        // the first page is shown then.
        showPosition = Math.max(0, mData.indexOf(positionFile));

        if (mData.size() == 0) {

            // The attachment request is only made when the target file is cached, and its result
            // is not used here, because the screen shows the toast and closes either way.
            File target = FileManager.getInstance().fetchFileFromCacheByFileId(fileId);
            if (target != null) {
                FileManager.getInstance().getAttachmentsByApplicationType(ApplicationType.getApplicationTypeByValue(mType), appId, target.getProjectId(), new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(Object[] objects) {

                    }
                });
            }

            ProjectUtil.showToast(mActivity, R.string.get_files_failed, Toast.LENGTH_SHORT);
            finish();
        } else {
            // The pager must learn the new count before setCurrentItem, because ViewPager throws
            // when an adapter's count changes without this call.
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(showPosition);
            // For example, showPosition 2 in a list of 5 writes "3/5".
            mIndicatorView.setText((showPosition + 1) + "/" + mData.size());
            showPosition = 0;
        }

    }

    @Override
    public void onClick(View v) {

    }
}

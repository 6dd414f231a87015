/*
 * Builds the rows of a file detail screen's list. The first row is an editable header with the
 * file's name, description, project, creator, age, preview image and watchers. The second row is a
 * comment-count bar, and each later row is one comment at position index + 2. Header child views
 * are cached in fields on first inflation and refilled on each bind, while the image and the
 * watcher list are drawn only while their public flags are true. Title and description are
 * editable only with the project's ACCESS_APPLICATIONS permission. The commit methods send changed
 * text through FileManager.editFileById, replace the file with the server's copy and rebind; the
 * cancel methods restore the stored values.
 */
package com.elnonia.ui.applicationdetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.view.EdittextForMarkdownAndEmoji;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.lib.imageloader.ImageLoaderUtils;
import com.elnonia.lib.imageloader.WTImageLoadingListener;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.uipublic.ImageActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.director.Director;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 文件列表适配器
 */
public class ListViewFileDetailAdapter extends DetailAdapterBase implements
        View.OnClickListener {

    /**
     * Editable description field, filled by setDescription and read back by commitEditOnDesc.
     */
    private EdittextForMarkdownAndEmoji descriptionWebView;

    /**
     * File shown in the header, set through setData and replaced by the server's copy after a
     * successful edit.
     */
    private File file;

    private ImageView img_file;

    /**
     * Editable name field, compared against file.getName() in commitEditOnTitle.
     */
    private EditText title;

    private RelativeLayout watchers;

    private FlowLayout watchers_;

    private TextView tv_projectname, tv_name, tv_date, tv_comment_count;

    /**
     * Bitmap taken from the activity in setImageDetails. It is the placeholder while the thumbnail
     * loads and is passed on to ImageActivity.
     */
    private Bitmap bitmap;

    private ViewGroup layout;

    private FileDetailsActivity mActivity;

    /**
     * Each flag lets its part of the header be drawn once and is then cleared. Both flags are
     * public, so outside code can set them to true again to force a redraw on the next bind.
     */
    public boolean isupdateWatchers = true, isupdateImage = true;

    /**
     * Set in setImageDetails and read on image taps; an empty string makes the tap do nothing.
     */
    String url_image_big; // 大图片

    public ListViewFileDetailAdapter(FileDetailsActivity activity, ArrayList<Comment> commentList) {
        this.mActivity = activity;
        this.comments = commentList;
        currentPid = mActivity.projectId;
        // The inflater is created here directly, so every row can be inflated right after
        // construction.
        inflater = LayoutInflater.from(activity);
    }

    public void setData(File file) {
        this.file = file;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 3;
        switch (position) {
            case 0:
                itemViewType = 0;
                break;
            case 1:
                itemViewType = 1;
                break;
            default:
                // Outside show-all mode only the last three comments are full rows. Example: 4
                // comments give getCount() 6 and positions 2 to 5; getCount() - 3 is 3, so
                // positions 3 to 5 are full and position 2 is a zero-height placeholder.
                if (isShowAll || position <= 1 || position >= getCount() - 3) {
                    itemViewType = 3;
                } else {
                    itemViewType = 2;
                }
                break;
        }
        return itemViewType;
    }

    @Override
    public int getCount() {
        // Two fixed rows plus one per comment; with no comments only the header and count bar
        // remain.
        return comments.size() + 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header and count bar are not selectable list items.
        if (position == 0 || position == 1) {
            return false;
        }
        return true;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Comment comment = null;
        // Comment rows start at position 2, hence the index shift.
        if (position > 1) {
            comment = comments.get(position - 2);
        }

        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // Header views are looked up only when a new header is inflated; a recycled one
                // reuses the cached fields.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.listview_details_file, parent, false);
                    findFileDetailViews(convertView);
                }
                // Until setData provides a file, the header is inflated but left unfilled.
                if (file != null) {
                    showFileDetails();
                    // The image is loaded on the first bind that has a file, not on every rebind.
                    if (isupdateImage) {
                        setImageDetails();
                        isupdateImage = false;
                    }
                    if (isupdateWatchers) {
                        showMembers(mActivity, watchers_, file.getViewingMembers());
                        isupdateWatchers = false;
                    }
                }
                break;
            case 1:
                // The count bar ignores convertView and is inflated anew on each bind.
                convertView = inflater.inflate(R.layout.listview_comment, parent, false);
                
                RelativeLayout comment_list = (RelativeLayout) convertView.findViewById(R.id.comment_list);
				comment_list.setVisibility(View.GONE);
				
                TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

                if (comments.size() == 0) {
                    // INVISIBLE keeps the bar's height even when there are no comments.
                    tv_count.setVisibility(View.INVISIBLE);
                } else {
                    tv_count.setVisibility(View.VISIBLE);

                    int cc = comments.size();
                    // With more than three comments collapsed, the text gives the hidden count (5
                    // comments give 2). Tapping it calls showAllComments.
                    if (cc > 3 && !isShowAll) {
                        String more_comments = MessageFormat.format(
                                mActivity.getResources().getString(R.string.tap_show_all_comments),
                                cc - 3);
                        tv_count.setText(more_comments);
                        tv_count.setTextColor(mActivity.getResources().getColor(
                                R.color.show_all_comments_text));
                        tv_count.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showAllComments();
                            }
                        });
                    } else {
                        tv_count.setText("" + cc);
                        tv_count.setTextColor(mActivity.getResources()
                                .getColor(R.color.text_grey));
                    }
                }
                break;
            case 2:
                // A zero-height view keeps a hidden comment's position without taking space.
                convertView = new View(mActivity);
                android.widget.AbsListView.LayoutParams alp = new android.widget.AbsListView.LayoutParams(
                        android.widget.AbsListView.LayoutParams.MATCH_PARENT, 0);
                convertView.setLayoutParams(alp);
                break;
            default:
                // Full comment rows are built by the base class from the comment at position - 2.
                convertView = getCommentView(convertView, parent, comment);
                break;
        }
        return convertView;
    }
    
    @Override
	public TextView getDescTextView() {
		return null;
	}
	
	@Override
	public EdittextForMarkdownAndEmoji getDescEditText() {
		return null;
	}
	
	@Override
	protected DetailBaseActivity getActivity() {
		return mActivity;
	}

    private void findFileDetailViews(View convertView) {
        title = (EditText) convertView.findViewById(R.id.et_title);
        // Editing the name needs the ACCESS_APPLICATIONS permission in this project; without it
        // the field is disabled.
        if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
            title.setEnabled(true);
            // edittextFocusChange comes from the base class and reacts to focus moving in or out
            // of the field.
            title.setOnFocusChangeListener(edittextFocusChange);
            title.setFocusableInTouchMode(true);
        } else {
            title.setEnabled(false);
        }

        tv_projectname = (TextView) convertView.findViewById(R.id.tv_projectname);
        // The project name becomes a link only when the activity's type is 1 or 2.
        if (mActivity.type == 1
                || mActivity.type == 2)
            convertView.findViewById(R.id.tv_projectname).setOnClickListener(this);

        tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        tv_date = (TextView) convertView.findViewById(R.id.tv_date);

        tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);

        layout = (ViewGroup) convertView.findViewById(R.id.layout);
        layout.setOnClickListener(this);
        descriptionWebView = (EdittextForMarkdownAndEmoji) convertView.findViewById(R.id.et_adddescri_);
        // The description follows the same permission rule as the title.
        if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
            descriptionWebView.setEnabled(true);
            descriptionWebView.setOnFocusChangeListener(edittextFocusChange);
            descriptionWebView.setFocusableInTouchMode(true);
        } else {
            descriptionWebView.setEnabled(false);
        }
        watchers = (RelativeLayout) convertView.findViewById(R.id.layout_subscribers);
        watchers.setOnClickListener(this);
        watchers_ = (FlowLayout) convertView.findViewById(R.id.layout_subscribers_);
        img_file = (ImageView) convertView.findViewById(R.id.img_icon);
        // The icon view is made visible and tappable, and onClick opens the large view from
        // url_image_big.
        img_file.setVisibility(View.VISIBLE);
        img_file.setOnClickListener(this);
    }

    private void showFileDetails() {
        title.setText(file.getName());
        tv_projectname.setText(mActivity.projectName);
        // setDescription from the base class writes the stored description into the edit field on
        // every bind, so unsaved text is replaced on rebind.
        setDescription(file.getDescription(), descriptionWebView);

        String creatorUid = file.getCreator();
        
        // The creator is looked up only in the local user cache; an uncached creator shows a blank
        // name.
        User user = UserManager.getInstance().fetchUserFromCacheByUid(creatorUid);
        String displayName = "";
        if (user != null) {
            displayName = user.getDisplayName();
        }
        tv_name.setText(displayName);

        tv_date.setText(DateUtil.passedTime2(file.getLastUpdatedAt()));
        tv_comment_count.setText(String.valueOf(comments.size()));
    }

    private void setImageDetails() {
        String icon = FileUtils.getIcon(file.getType(), file.getExtension());
        // The large-view URL is chosen in one of three ways. When getIcon returns "-1", the
        // original-image URL is used. Otherwise an extension with a preview gets the preview URL
        // built from Constants.url_preview. Any other file gets an empty string.
        if ("-1".equals(icon)) {
            url_image_big = FileUtils.getImageOriginalUrl(file.getFileId(), file.getProjectId());
        } else if (FileUtils.hasPreview(file.getExtension())) {
            url_image_big = String.format(Constants.url_preview, file.getFileId());
        } else {
            url_image_big = "";
        }

        // The activity's bitmap, if any, is shown at once so the icon is not blank while loading.
        bitmap = mActivity.bitmap;
        if (bitmap != null) {
            img_file.setImageBitmap(bitmap);
        } else {
            img_file.setImageResource(R.drawable.icon_file_default);
        }

        // The thumbnail comes from the original-image URL in the "-1" case and from the cover for
        // the icon otherwise.
        String url = "-1".equals(icon) ? FileUtils.getImageOriginalUrl(file.getFileId(), file.getProjectId()) : FileUtils.getCover(icon);
        DisplayImageOptions options = ImageLoaderUtils.getCustomHeaderOption();
        // Loading is asynchronous; the listener callbacks below update img_file when loading
        // starts and completes.
        ImageLoader.getInstance().displayImage(url, img_file, options, new WTImageLoadingListener(img_file) {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // The default icon is shown only when there is no activity bitmap, so an existing
                // bitmap stays visible during loading.
                if (bitmap == null) {
                    img_file.setImageResource(R.drawable.icon_file_default);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The loaded image is set only when the listener's isValidate() check passes.
                if (isValidate()) {
                    img_file.setImageBitmap(loadedImage);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_icon:
                String url = url_image_big;
                // An empty url_image_big, set for files that have neither case above, makes the
                // tap do nothing.
                if (!"".equals(url)) {
                    // Files with a preview open in PreviewActivity; all others open in
                    // ImageActivity with the URL, cached bitmap and name.
                    if (FileUtils.hasPreview(file.getExtension())) { // 可预览的就预览
                        mActivity.startActivity(new Intent(mActivity, PreviewActivity.class)
                                .putExtra("url", url));
                    } else {
                        Intent intent_goshowbig = new Intent(mActivity, ImageActivity.class);
                        intent_goshowbig.putExtra("url", url);
                        intent_goshowbig.putExtra("bitmap", bitmap);
                        intent_goshowbig.putExtra("name", file.getName());
                        mActivity.startActivity(intent_goshowbig);
                    }
                }
                break;
            case R.id.layout_subscribers:
            	// Logs the add-watcher event before opening the member picker.
            	AnalyticsAgent.onLogEvent(EventNames.file_add_watcher);
                Intent intent_addwatchers = new Intent(mActivity, MembersActivity.class);
                intent_addwatchers.putExtra("type", MembersActivity.TYPE_FILE);
                intent_addwatchers.putExtra("fileId", file.getFileId());
                intent_addwatchers.putExtra("projectId", mActivity.projectId);
                // Request code 12 returns the picker's result to
                // FileDetailsActivity.onActivityResult.
                mActivity.startActivityForResult(intent_addwatchers, 12);
                break;

            case R.id.tv_projectname:
                Intent intent_skip = new Intent(mActivity, ProjectTaskBoardActivity.class);
                // Type 3 together with project name and id opens that project's task board.
                intent_skip.putExtra("type", 3);
                intent_skip.putExtra("projectName", mActivity.projectName);
                intent_skip.putExtra("projectId", mActivity.projectId);
                mActivity.startActivityAnim(intent_skip);
                break;

            default:
                break;
        }
    }
    
	/**
	 * Ends title editing. Focus is dropped and the keyboard hidden first; then the name is either
	 * restored or sent to the server.
	 */
	public void commitEditOnTitle() {
		title.clearFocus();
		hideSoftInput(mActivity, title);
		String newText = title.getText().toString();
		// Empty text, an unchanged name or no network sends no request and puts the stored name
		// back.
		if (TextUtils.isEmpty(newText) || newText.equals(file.getName()) || !NetUtils.isNetworkAvailable()) {
			title.setText(file.getName());
		} else {
			// The current description is sent unchanged, so only the name is edited.
			FileManager.getInstance().editFileById(file.getFileId(), mActivity.projectId, newText, file.getDescription(), new WebApiWithObjectResponse() {
				
				@Override
				public void onSuccess(Object object) {
					// The server's returned object replaces the local file, so the next bind shows
					// what was saved.
					file = (File) object;
					// runOnUiThread keeps the dialog and list work on the main thread, whichever
					// thread delivers the callback.
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							FileDetailsActivity a = (FileDetailsActivity) getActivity();
							a.progress.dismiss();
							// Rebinding the header makes showFileDetails rewrite the name and
							// description from the new file. The image stays as it is, because
							// isupdateImage is already false.
							notifyDataSetChanged();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Drops focus, hides the keyboard and restores the stored name without contacting the server.
	 */
	public void cancelEditOnTitle() {
		title.clearFocus();
		hideSoftInput(mActivity, title);
		title.setText(file.getName());
	}
	
	
	/**
	 * Ends description editing. Unlike the title, an empty description is not refused and is sent
	 * whenever it differs from the stored one.
	 */
	public void commitEditOnDesc() {
		descriptionWebView.clearFocus();
		hideSoftInput(mActivity, descriptionWebView);
		
		
		String newText = descriptionWebView.getText().toString();
		// An unchanged description or no network sends no request and rewrites the stored
		// description into the field.
		if (newText.equals(file.getDescription()) || !NetUtils.isNetworkAvailable()) {
			setDescription(file.getDescription(), descriptionWebView);
		} else {
			// The current name is sent unchanged, so only the description is edited.
			FileManager.getInstance().editFileById(file.getFileId(), mActivity.projectId, file.getName(), newText, new WebApiWithObjectResponse() {
				
				@Override
				public void onSuccess(Object object) {
					file = (File) object;
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							FileDetailsActivity a = (FileDetailsActivity) getActivity();
							a.progress.dismiss();
							notifyDataSetChanged();
						}
					});
				}
			});
			
		}
	}
	
	/**
	 * Drops focus, hides the keyboard and restores the stored description without contacting the
	 * server.
	 */
	public void cancelEditOnDesc() {
		descriptionWebView.clearFocus();
		hideSoftInput(mActivity, descriptionWebView);
		setDescription(file.getDescription(), descriptionWebView);
	}

}

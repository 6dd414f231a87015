/*
 * Builds the rows of a document detail screen's list. The first row is a header with the
 * document's title, project, last updater, age, rendered Markdown body, sub-page links and
 * watchers. The second row is a comment-count bar, and each later row is one comment, so comment i
 * sits at position i + 2. The comment list, the isShowAll switch, the inflater, getCommentView and
 * showMembers are inherited from DetailAdapterBase. The header's child views are cached in fields
 * when that row is first inflated and are refilled on every bind. Taps on the watcher area and the
 * project name start other activities through the hosting DocumentDetailsActivity.
 */
package com.elnonia.ui.applicationdetails;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.MarkdownUtils;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.EdittextForMarkdownAndEmoji;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.lib.markdown.MarkdownView;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.document.Document;
import com.solrevia.core.document.DocumentManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.markdown4j.Markdown4jProcessor;

public class ListViewDocumentDetailAdapter extends DetailAdapterBase implements View.OnClickListener {
	/**
	 * Document shown in the header, set through setData; it must be set before the header row is
	 * first built, because setSubDocs reads its id without a null check.
	 */
	private Document document;
	
	/**
	 * Header views looked up once in findDocumentDetailViews and rewritten by initData on every
	 * bind of row 0.
	 */
	private TextView tv_title, tv_projectname, tv_comment_count, tv_name, tv_date;
	
	/**
	 * Shows the document body: setContent turns the Markdown content into HTML and loads it here.
	 */
	private MarkdownView addD_;
	
	/**
	 * Tap target for the watcher list; its click opens MembersActivity.
	 */
	private RelativeLayout watchers; 

	/**
	 * Container that showMembers fills with the document's viewing members.
	 */
	private FlowLayout watchers_; 
	
	/**
	 * Sub-page block, hidden on lookup and shown by setSubDocs only when the cache holds child
	 * documents.
	 */
	private RelativeLayout subPagesLayout;
	

	private DocumentDetailsActivity mActivity;
	/**
	 * While true, the next header bind draws the watchers and then clears the flag. Code outside
	 * can set it to true again to get one more redraw.
	 */
	public boolean isupdateWatchers = true;


	/**
	 * The given list is stored by reference, so later changes to it show up once the adapter is
	 * notified.
	 */
	public ListViewDocumentDetailAdapter(DocumentDetailsActivity activity,ArrayList<Comment> commentList) {
		this.mActivity = activity;
		this.comments = commentList;
		// init must run before any getView, because every row is inflated through the inflater it
		// creates.
		init();
		currentPid = mActivity.projectId;
	}

	public void setData(Document document) {
		this.document = document;
	}

	private void init() {
		inflater = LayoutInflater.from(mActivity);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.BELOW, R.id.layout_header);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	}

	@Override
	public int getViewTypeCount() {
		// Types: 0 header, 1 count bar, 2 zero-height placeholder for a hidden comment, 3 full
		// comment row.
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
			// Unless all comments are shown, only the last three positions get full rows. Example:
			// 5 comments give getCount() 7 and positions 2 to 6; getCount() - 3 is 4, so positions
			// 4, 5 and 6 are full and positions 2 and 3 become placeholders.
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
		// Two fixed rows plus one per comment, so an empty list still yields the header and the
		// count bar.
		return comments.size() + 2;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The header and count bar cannot be selected; only comment rows react to list item
		// clicks.
		if (position == 0 || position == 1) {
			return false;
		}
		
		return true;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as both item and id; the comment is looked up in getView
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Comment comment = null;
		// Positions 0 and 1 have no comment, so the comment index is shifted down by two.
		if (position > 1) {
			comment = comments.get(position - 2);
		}
		
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0:
			// Views are looked up and sub-pages added only for a newly inflated header. A recycled
			// header keeps the cached fields and its existing sub-page rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_details_document, parent, false);
				findDocumentDetailViews(convertView);
				setSubDocs();
			}
			// Title, metadata and body are refreshed on every bind, so a new document from setData
			// shows up after a notify.
			initData();
			setContent();
			if (isupdateWatchers) {
				showMembers(mActivity, watchers_, document.getViewingMembers());
				isupdateWatchers = false;
			} 
			break;
			
		case 1:
			// The count bar ignores convertView and is inflated anew on each bind.
			convertView = inflater.inflate(R.layout.listview_comment, parent, false);
			RelativeLayout comment_list = (RelativeLayout) convertView.findViewById(R.id.comment_list);
			comment_list.setVisibility(View.GONE);
			TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

			if (comments.size() == 0) {
				// INVISIBLE rather than GONE keeps the bar's height when there are no comments.
				tv_count.setVisibility(View.INVISIBLE);
			} else {
				tv_count.setVisibility(View.VISIBLE);

				int cc = comments.size();
				// With more than three comments collapsed, the bar shows how many are hidden; 5
				// comments format the string with 2. Tapping it calls showAllComments.
				if(cc > 3 && !isShowAll) {
					String more_comments = MessageFormat.format(mActivity.getResources().getString(R.string.tap_show_all_comments), cc - 3);
					tv_count.setText(more_comments);
				    tv_count.setTextColor(mActivity.getResources().getColor(R.color.show_all_comments_text));
				    tv_count.setOnClickListener(new View.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(View v) {
	                        showAllComments();
	                    }
	                });
				} else {
	                tv_count.setText("" + cc);
	                tv_count.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
				}
			}
			
			break;
			
		case 2:
			// A zero-height view keeps a hidden comment's position in the list while taking no
			// space.
			convertView = new View(mActivity);
			android.widget.AbsListView.LayoutParams alp = new android.widget.AbsListView.LayoutParams(
					android.widget.AbsListView.LayoutParams.MATCH_PARENT, 0);
			convertView.setLayoutParams(alp);
			break;
			
		default:
			// Full comment rows are built by the base class, which may reuse the recycled view.
			convertView = getCommentView(convertView, parent, comment);
			break;
		}
		return convertView;
	}
	
	@Override
	public TextView getDescTextView() {
		// The document header has no description text view or edit field to hand to the base
		// class.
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

	private void initData() {
		if (document != null) {
			tv_title.setText(document.getName());
			tv_projectname.setText(mActivity.projectName);
            
            String lastUpdatorId = document.getLastUpdatedBy();
            // Only the local user cache is consulted, so an uncached updater leaves the name
            // blank.
            User lastUpdateBy = UserManager.getInstance().fetchUserFromCacheByUid(lastUpdatorId);
            // The updater name is only shown when the last updater is in the user cache.
            // Otherwise it is cleared.
            if (lastUpdateBy != null) {
                String lastUpdatorName = lastUpdateBy.getDisplayName();
                tv_name.setText(lastUpdatorName);
            } else {
                tv_name.setText("");
            }
            tv_date.setText(DateUtil.passedTime2(document.getLastUpdatedAt()));
            // Shows the size of the full comment list, not the number of visible rows.
            tv_comment_count.setText(String.valueOf(comments.size()));
		}
	}

	private void setContent() {
		// Empty content leaves the Markdown view as it was.
		if (document != null && !"".equals(document.getContent())) {
			if (addD_ == null) {
				this.notifyDataSetInvalidated();
			}

			addD_.setVisibility(View.VISIBLE);
			String htmlFormPageContent = "";
			try {
				// On IOException the stack trace is printed and the empty string is still passed
				// on to loadMarkdown.
				htmlFormPageContent = new Markdown4jProcessor().process(document.getContent());
			} catch (IOException e) {
				e.printStackTrace();
			}
			addD_.loadMarkdown(MarkdownUtils.prettyMarkdown(htmlFormPageContent));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void findDocumentDetailViews(View convertView) {
		tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		tv_projectname = (TextView) convertView.findViewById(R.id.tv_projectname);
		// Sub-page links start this activity with type 2, so a page opened from a sub-page link
		// gets no project-name link.
		if (mActivity.type != 2)
			convertView.findViewById(R.id.tv_projectname).setOnClickListener(this);

		tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
		tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_date = (TextView) convertView.findViewById(R.id.tv_date);

		addD_ = (MarkdownView) convertView.findViewById(R.id.et_adddescri_);
		// Colour 0 is fully transparent ARGB, so the row background shows through the web view.
		addD_.setBackgroundColor(0);
		// SINGLE_COLUMN lays the content out in one column as wide as the view.
		addD_.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		watchers = (RelativeLayout) convertView.findViewById(R.id.layout_subscribers);
		watchers.setOnClickListener(this);
		watchers_ = (FlowLayout) convertView.findViewById(R.id.layout_subscribers_);
		
		subPagesLayout = (RelativeLayout) convertView.findViewById(R.id.layout_subpages);
        subPagesLayout.setVisibility(View.GONE);
	}
	
    private void setSubDocs() {
        // Children are read from the document cache by this document's id; no network request is
        // made.
        Document[] subDocs = DocumentManager.getInstance().fetchDocumentsFromCacheByParentId(document.getDocumentId());
        
        if (subDocs.length > 0) {
            subPagesLayout.setVisibility(View.VISIBLE);
            LinearLayout subLayout = (LinearLayout) subPagesLayout.findViewById(R.id.subpage_layout);
            int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.margin_xxsmall);
            for (final Document sub : subDocs) {
                // Deleted children are skipped, so only live sub-documents get a row.
                if (!sub.isDeleted()) {
                    View subpageView = inflater.inflate(R.layout.listview_item_subpage, null);
                    TextView subName = (TextView) subpageView.findViewById(R.id.tv1);
                    subName.setText(sub.getName());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Each row gets the margin_xxsmall dimension above and below.
                    params.setMargins(0, margin, 0, margin);
                    subpageView.setLayoutParams(params);
                    subpageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent_gotodesc = new Intent(mActivity, DocumentDetailsActivity.class);
                            // Opens the child in a new DocumentDetailsActivity with type 2 and the
                            // same project id.
                            intent_gotodesc.putExtra("type", 2);
    						intent_gotodesc.putExtra("projectId", mActivity.projectId);
    						intent_gotodesc.putExtra("documentId", sub.getDocumentId());
                            mActivity.startActivityAnim(intent_gotodesc);
                        }
                    });
                    subLayout.addView(subpageView);
                }
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.layout_subscribers:
            	// Logs the add-watcher event before opening the member picker.
            	AnalyticsAgent.onLogEvent(EventNames.page_add_watcher);
				Intent intent_addwatchers = new Intent(mActivity, MembersActivity.class);
			    intent_addwatchers.putExtra("type", MembersActivity.TYPE_DOCUMENT);
				intent_addwatchers.putExtra("documentId", document.getDocumentId());
				intent_addwatchers.putExtra("projectId", mActivity.projectId);
				// Request code 10 returns the picker's result to
				// DocumentDetailsActivity.onActivityResult.
				mActivity.startActivityForResult(intent_addwatchers, 10);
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
	
}

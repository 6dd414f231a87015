/*
 * Fills a list view with one row per document. Each row shows the document's name, the time since
 * its last update, the creator's display name from the user cache, an icon chosen by provider, and
 * a nested list of the document's child pages read from the document cache. Rows are recycled:
 * child views are looked up once and kept in a ViewHolder stored as the row's tag.
 */
package com.elnonia.ui.document;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.UiUtil;
import com.solrevia.core.document.Document;
import com.solrevia.core.document.DocumentManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ListViewDocumentAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private BaseActivity mContext;
	private ArrayList<Document> data;
	/**
	 * Shared field that getView reassigns on every call, so it only points at the holder of the
	 * row currently being bound.
	 */
	ViewHolder holder;
	
	/**
	 * The list is cast to ArrayList, so callers must pass an ArrayList. The reference itself is
	 * stored, so later changes by the caller show up after notifyDataSetChanged.
	 */
	public ListViewDocumentAdapter(BaseActivity activity, List<Document> data){
		this.init(activity);
		this.data = (ArrayList<Document>) data;
	}
	
	private void init(BaseActivity activity) {
		mContext = activity;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int postion) {
		return postion;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Document d = data.get(position);
		// A new row is inflated and its children looked up only when there is no view to recycle.
		// A recycled row reuses the holder saved in its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_document, parent,false);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_head);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ll_subPage = (LinearLayout) convertView.findViewById(R.id.subpage_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_title.setText(d.getName());
		holder.tv_date.setText(DateUtil.passedTime2(d.getLastUpdatedAt()));

		String creatorUid = d.getCreator();
		User user = UserManager.getInstance().fetchUserFromCacheByUid(creatorUid);
		// Without a cached creator the name view is cleared.
		if (user != null) {
			holder.tv_name.setText(user.getDisplayName());
		} else {
			holder.tv_name.setText("");
		}
		// provider 1 is a Shimo document
		if (d.getProvider() == 1) {
			holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shimo_page));
		} else {
			holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wt_page));
		}
		// A recycled row still holds the previous document's sub-page views. Without clearing
		// them, they would pile up under the new document.
		holder.ll_subPage.removeAllViews();
		//get subPage list
		Document[] subPageList = DocumentManager.getInstance().fetchDocumentsFromCacheByParentId(d.getDocumentId());
		if (subPageList.length > 0) {
			// The same pixel margin goes above and below each child. Two adjacent sub-pages are
			// therefore separated by twice this value.
			int margin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_xxsmall);
			for (Document dnew : subPageList) {
				// Deleted child documents are skipped, so a parent whose children are all deleted
				// shows an empty sub-page area.
				if (!dnew.isDeleted()) {
					// The view is inflated without a parent, so the XML root's layout params are
					// not applied. That is why explicit LinearLayout params are set below.
					View view = inflater.inflate(R.layout.listview_item_subpage, null);
					TextView tv_name = (TextView) view.findViewById(R.id.tv1);
					tv_name.setText(dnew.getName());
					LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT );
					params.setMargins(0, margin, 0, margin);
					view.setLayoutParams(params);
					holder.ll_subPage.addView(view);
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView tv_title;
		TextView tv_date;
		TextView tv_name;
		LinearLayout ll_subPage;
	}

}

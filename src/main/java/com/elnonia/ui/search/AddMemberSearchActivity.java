/*
 * Lets the user pick one person to add to a team or a project. On creation it loads the team users
 * through UserManager and drops anyone already in the cached member list for the chosen team or
 * project. Typing in the toolbar field only echoes the text into a tappable search row. Tapping
 * that row filters the loaded users on a background thread by display name, pinyin or email, and
 * text that looks like a phone number also gets a server lookup. Matches fill the results list
 * behind the adapter, and tapping one returns its uid to the caller.
 */
package com.elnonia.ui.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.StringUtils;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressDialog;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.search.SearchEngine;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加成员界面搜索功能界面
 */
public class AddMemberSearchActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

	//添加团队成员
	public static final int TYPE_TEAM = 1;
	//添加项目成员
	public static final int TYPE_PROJECT = 2;

	/**
	 * Team id from the "teamId" extra; only used to read the cached team members when addType is
	 * TYPE_TEAM.
	 */
	private String mTeamId;
	
	private Toolbar mToolBar;
	
	private RelativeLayout layout_search;
	
	private AutoCompleteTextView et;
	
	private TheProgressDialog mProgressBar;
	
	private TextView searchText;
	
	private View searchView;
	
	private	 ListView mListView;
	
	private ListViewAddSearchAdapter mAdapter;
	
	/**
	 * Candidate pool: every user returned by getTeamsUsers minus the existing members; filled in
	 * getAllUsers and only read by searches.
	 */
	private List<User> users;
	
	/**
	 * Current matches; this same list instance is handed to the adapter in initView, so it is
	 * cleared and refilled in place rather than replaced, then notifyDataSetChanged is called.
	 */
	private List<User> results;
	
	/**
	 * Chooses which member cache is consulted; defaults to TYPE_PROJECT when the "addType" extra
	 * is missing.
	 */
	private int addType;
	
	private String mProjectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		addType = getIntent().getIntExtra("addType", TYPE_PROJECT);
		mTeamId = getIntent().getStringExtra("teamId");
		mProjectId = getIntent().getStringExtra("projectId");
		initActionBar();
		initView();
	}
	/**
	 * 初始化actionbar
	 */
	private void initActionBar() {
		layout_search = (RelativeLayout) View.inflate(this, R.layout.actionbar_search, null);
		mToolBar = initToolBarAndSetSupportActionBar(R.string.app_name, true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        et = (AutoCompleteTextView) layout_search.findViewById(R.id.et_search);
        // Focus starts in the search field, and this activity's afterTextChanged receives every
        // edit.
        et.requestFocus();
        et.addTextChangedListener(this);
        mToolBar.addView(layout_search, lp);
	}
	/**
	 * 查找成员信息
	 * @param text 模糊信息
	 */
	private void searchTextAndShow(final String text){
		mProgressBar.show();
		new Thread(){
			public void run() {
				// Pattern.quote makes the input match as literal text, so '.' or '+' are not regex
				// syntax; matching is case-sensitive and any substring counts, e.g. "li" matches
				// the name "Oliver".
				final Pattern pattern = Pattern.compile(Pattern.quote(text));
				results.clear();
				for(User u : users){
					Matcher matcherName = pattern.matcher(u.getDisplayName());
					Matcher matcherPinYin = pattern.matcher(u.getPinyin());
					Matcher matcherMail = pattern.matcher(u.getEmail());
					// The || stops at the first field that matches, so a user is added at most
					// once per search.
					if(matcherName.find() || matcherPinYin.find() || matcherMail.find()){
						results.add(u);
					}
				}
				// The adapter and views may only be touched on the UI thread, so the result step
				// is posted there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Text that looks like a phone number also gets a server lookup. The user
						// it finds is appended after the local matches unless it is already listed
						// or already a member, and showResult waits for that reply.
						if(StringUtils.isPhoneNumber(text)){
							SearchEngine.getInstance().searchUser(text, new WebApiWithObjectResponse() {
								
								@Override
								public void onSuccess(final Object object) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(object != null){
												User u = (User)(object);
												if(!isListedOrMember(u)){
													results.add(u);
												}
											}
											showResult();
										}
									});
								}
								@Override
								public boolean onFailure(String error, int code) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											showResult();
										}
									});
									return super.onFailure(error, code);
								}
							});
						}else{
							showResult();
						}
					}
				});
			};
		}.start();
	}
	/**
	 * 判断用户是否已在结果中或已经是成员
	 */
	private boolean isListedOrMember(User u){
		// Compares by uid, first against the current results, then against the member cache chosen
		// by addType; for any other addType the empty array leaves only the results check.
		for(User r : results){
			if(r.getUid().equals(u.getUid())){
				return true;
			}
		}
		Member[] exitsUsers = new Member[0];
		if(addType == TYPE_TEAM){
			exitsUsers = MemberUtils.fetchTeamMembersFromCache(mTeamId);
		}else if(addType == TYPE_PROJECT){
			exitsUsers = MemberUtils.fetchProjectMembersFromCache(mProjectId);
		}
		for(Member m : exitsUsers){
			if(m.getUid().equals(u.getUid())){
				return true;
			}
		}
		return false;
	}
	/**
	 * 显示结果
	 */
	private void showResult(){
		// The search row is hidden whether or not anything matched; an empty result opens a dialog
		// instead of the list.
		mProgressBar.dismiss();
		mAdapter.notifyDataSetChanged();
		searchView.setVisibility(View.GONE);
		if(results.size() > 0){
			mListView.setVisibility(View.VISIBLE);
		}else{
			showEmptySearchDialog();
		}
	}
	/**
	 * 找不到用户时提示重新输入
	 */
	private void showEmptySearchDialog(){
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(mActivity, R.style.theDialog);
		builder.setTitle(R.string.user_is_not_exist);
		builder.setMessage(R.string.please_input_again);
		// Not cancelable, so OK is the only way out; clearing the field fires afterTextChanged,
		// which hides the search row.
		builder.setCancelable(false);
		builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				et.setText("");
				dialog.dismiss();
			}
		});
		builder.show();
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		mListView = (ListView)findViewById(R.id.lv);
		searchView = findViewById(R.id.search_view);
		searchText = (TextView)findViewById(R.id.tv2);
		// This activity is the click listener; onClick starts the search for the echoed text.
		searchView.setOnClickListener(this);
		// The dialog has to exist before getAllUsers, which shows it straight away.
		mProgressBar = new TheProgressDialog(mActivity);
		users = new ArrayList<User>();
		results = new ArrayList<User>();
		// The load is asynchronous; until onSuccess runs, users is empty and a search can only
		// find someone through the phone lookup.
		getAllUsers();
		mAdapter = new ListViewAddSearchAdapter(mActivity, results);
		mListView.setAdapter(mAdapter); 
		mListView.setOnItemClickListener(this);
		mListView.setVisibility(View.GONE);
	}
	
	/**
	 * 获取团队的所有用户，并排除已经是成员的用户
	 */
	private void getAllUsers(){
		mProgressBar.show();
		//仅获取团队成员列表
		UserManager.getInstance().getTeamsUsers(new WebApiWithObjectsResponse() {
			
			@Override
			public void onSuccess(Object[] objects) {
				// Cleared first so a repeated load does not duplicate entries.
				users.clear();
				Member[] exitsUsers = new Member[0];
				switch (addType) {
				case TYPE_TEAM:
					exitsUsers = MemberUtils.fetchTeamMembersFromCache(mTeamId);
					break;
				case TYPE_PROJECT:
					exitsUsers = MemberUtils.fetchProjectMembersFromCache(mProjectId);
					break;
				default:
					break;
				}
				User[] us = (User[])objects;
				// Arrays.asList is a fixed-size view of us, so removals go through users, a
				// separate ArrayList; remove(Object) drops the first element equal to u.
				List<User> all = Arrays.asList(us);
				users.addAll(all);
				for(Member m : exitsUsers){
					for(User u : all){
						if(u.getUid().equals(m.getUid())){
							users.remove(u);
						}
					}
				}
				// Only the dialog is touched here; the list stays hidden until a search runs.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mProgressBar.dismiss();
					}
				});
				
			}
			@Override
			public boolean onFailure(String error, int code) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mProgressBar.dismiss();
						ProjectUtil.showToast(mActivity, R.string.get_datas_failed, 0);
					}
				});
				return super.onFailure(error, code);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishAnim();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_view:
			searchTextAndShow(searchText.getText().toString());
			break;
		default:
			break;
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit hides the previous results, so a list never stays under text it was not built
		// from.
		if(mListView.getVisibility() == View.VISIBLE){
			mListView.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(s.toString())){
			searchView.setVisibility(View.GONE);
		}else{
			searchView.setVisibility(View.VISIBLE);
			searchText.setText(s.toString());
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes results directly because the adapter was built on that list.
		User user = results.get(position);
		String uid = user.getUid();
		Intent intent = new Intent();
		intent.putExtra("uid", uid);
		// -1 is Activity.RESULT_OK; the caller reads the chosen user's id from the "uid" extra.
		setResult(-1, intent);
		finishAnim();
	}
}

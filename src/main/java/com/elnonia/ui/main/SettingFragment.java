/*
 * Shows the settings screen: the session user's name, title and avatar, plus the combined size of
 * two cache directories. onAttach must run before onCreateView and onStart, because both read the
 * host MainActivity stored there. onCreateView binds the views and captures the user that onStart
 * later reads. Every button routes through onClick, where logout passes the push registration ID
 * to RegistrationTask and cancels notifications, and the cache button empties both directories and
 * then recomputes the size label.
 */
package com.elnonia.ui.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.elnonia.R;
import com.elnonia.core.base.AppSession;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.update.UpdateChecker;
import com.elnonia.core.utils.AvatarLoader;
import com.elnonia.data.entity.UserInfo;
import com.elnonia.ui.external.settings.AboutActivity;
import com.elnonia.ui.external.FeedbackActivity;
import com.elnonia.ui.external.SettingNotifyActivity;

import java.io.File;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set in onAttach; the cast throws ClassCastException if the host is not a MainActivity.
	 */
	public MainActivity activity;

	private NotificationManager notificationManager;

	private ImageView avatar;

	private TextView nameView;

	private TextView infoView;

	/**
	 * Read from AppSession in onCreateView and reused in onStart for the avatar, so onCreateView
	 * must have run first.
	 */
	UserInfo user;

	/**
	 * Refreshed on every onStart and again after the cache is cleared.
	 */
	private TextView cacheSizeView;

	public SettingFragment() {
	}

	public void onAttach(Activity activity2) {
		super.onAttach(activity2);
		activity = (MainActivity) activity2;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_logout:
			// Logout hands the push registration ID to RegistrationTask, then cancels every
			// notification this app has posted.
			new RegistrationTask(this).execute(JPushInterface.getRegistrationID(activity));
			notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			break;
		case R.id.button_feedback:
			openActivityModal(new Intent(activity, FeedbackActivity.class));
			break;
		case R.id.button_about:
			openActivity(new Intent(activity, AboutActivity.class));
			break;
		case R.id.button_version:
			UpdateChecker updateChecker = new UpdateChecker(this.activity);
			updateChecker.check(true);
			break;
		case R.id.button_message:
			openActivity(new Intent(activity, SettingNotifyActivity.class));
			break;
		case R.id.button_cache:
			activity.getLoadingDialog().show();
			// Clearing runs synchronously inside this click, between showing and dismissing the
			// loading dialog.
			clearDirectory(StorageUtils.getCacheDirectory(this.activity));

			// Resolves to <external storage>/Android/data/<package>/crashlog, the same path that
			// getCacheSize measures, so the recomputed label covers what was cleared.
			clearDirectory(new File(new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"),
					"data"), activity.getPackageName()), "crashlog"));

			activity.getLoadingDialog().dismiss();
			Toast.makeText(activity, R.string.clear_finished, Toast.LENGTH_SHORT).show();

			cacheSizeView.setText(getCacheSize());

			break;
		}
	}

	/**
	 * Adds the byte totals of both directories and divides by 1024 twice. For example, 3,145,728 +
	 * 524,288 bytes gives 3.5, shown as "3.50M". String.format uses the default locale, so the
	 * decimal mark may be a comma. Any exception leaves the label empty.
	 */
	private String getCacheSize() {
		String ret = "";
		try {
			long size = getDirectorySize(StorageUtils.getCacheDirectory(activity));
			long logSize = getDirectorySize(new File(new File(new File(new File(Environment
					.getExternalStorageDirectory(), "Android"), "data"), activity.getPackageName()),
					"crashlog"));
			// bytes to megabytes
			ret = String.format("%.2f", ((double) size + (double) logSize) / 1024 / 1024) + "M";
		} catch (Exception e) {
			// size unavailable; show an empty label
		}
		return ret;
	}

	/**
	 * Deletes all children, emptying each subdirectory before deleting it. A null, missing or
	 * non-directory argument is ignored.
	 */
	private static void clearDirectory(File directory) {
		// The directory passed in is kept; only its contents go. For a plain file the recursive
		// call does nothing and item.delete removes it. Results of delete are ignored.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				clearDirectory(item);
				item.delete();
			}
		}
	}

	/**
	 * A null listFiles result (missing path, not a directory, or an I/O error) counts as 0.
	 * Directory entries add nothing themselves; only file lengths are summed.
	 */
	private long getDirectorySize(File directory) {
		long size = 0;
		File[] files = directory.listFiles();
		if (files == null) {
			return size;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				size += getDirectorySize(files[i]);
			} else {
				size += files[i].length();
			}
		}
		return size;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, null, false);
		// Hides the host's action view while settings are shown.
		activity.actionView.setVisibility(View.INVISIBLE);

		avatar = (ImageView) view.findViewById(R.id.image_hand);
		nameView = (TextView) view.findViewById(R.id.text_name);
		infoView = (TextView) view.findViewById(R.id.text_number_and_job);

		user = AppSession.getInstance().user;

		nameView.setText(user.name);
		infoView.setText(user.title);

		cacheSizeView = (TextView) view.findViewById(R.id.text_cache_size);

		// All six buttons share this fragment's onClick, which switches on the view id.
		view.findViewById(R.id.button_logout).setOnClickListener(this);
		view.findViewById(R.id.button_cache).setOnClickListener(this);
		view.findViewById(R.id.button_feedback).setOnClickListener(this);
		view.findViewById(R.id.button_about).setOnClickListener(this);
		view.findViewById(R.id.button_message).setOnClickListener(this);
		view.findViewById(R.id.button_version).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDimension returns pixels as a float; the cast truncates.
		int size = (int) getResources().getDimension(R.dimen.avatar_my_profile);
		AvatarLoader.loadAvatar(activity, avatar, user.name, user.avatar, size);

		AvatarLoader.refreshAvatar(activity, avatar, user.name, user.avatar, size);

		cacheSizeView.setText(getCacheSize());
	}
}

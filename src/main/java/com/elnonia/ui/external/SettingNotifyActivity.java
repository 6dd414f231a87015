/*
 * Edits notification settings stored in shared preferences. A summary line shows one of three
 * modes derived from the "notify" and "noice" flags. Tapping that row opens a dialog with three
 * options; each option writes both flags, commits and refreshes the summary. Four checkboxes each
 * mirror one boolean key and commit it on every change, and every key reads as true when absent.
 */
package com.elnonia.ui.external;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.PreferenceUtils;
import com.elnonia.core.utils.DialogUtils;

public class SettingNotifyActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private TextView notifyStatusText;
	private CheckBox mytaskCheckBox;
	private CheckBox watchCheckBox;
	private CheckBox commentCheckBox;
	private CheckBox meCheckBox;
	private SharedPreferences preferences;
	/**
	 * One editor serves every write, and each change is committed right away.
	 */
	private SharedPreferences.Editor preferencesEditor;
	private AlertDialog optionsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences = PreferenceUtils.getSharedPreferences(this);
		preferencesEditor = preferences.edit();
		
		setContentView(R.layout.activity_setting_notify);
		setActionBarTitle(R.string.setting_notify_action_title);
		
		((TextView)findViewById(R.id.layout_notify_task).findViewById(R.id.item_text)).setText(R.string.setting_notify_task);
		((TextView)findViewById(R.id.layout_notify_project).findViewById(R.id.item_text)).setText(R.string.setting_notify_project);
		
		mytaskCheckBox = (CheckBox)findViewById(R.id.checkbox_mytask);
		watchCheckBox = (CheckBox)findViewById(R.id.checkbox_watch);
		meCheckBox = (CheckBox)findViewById(R.id.checkbox_me);
		commentCheckBox = (CheckBox)findViewById(R.id.checkbox_comment);
		
		mytaskCheckBox.setOnCheckedChangeListener(this);
		watchCheckBox.setOnCheckedChangeListener(this);
		commentCheckBox.setOnCheckedChangeListener(this);
		meCheckBox.setOnCheckedChangeListener(this);
		
		notifyStatusText = (TextView)findViewById(2131099925);
		
		// Both this row and the dialog's option views route to this activity's onClick, which
		// tells them apart by view id.
		findViewById(R.id.layout_notify).setOnClickListener(this);
		
		// With both flags true the summary shows on_vibrate, with notify true and noice false it
		// shows on_novibrate, and with notify false it shows off whatever noice holds; on a fresh
		// install both keys are absent, so it shows on_vibrate.
		if(preferences.getBoolean("notify", true)&&preferences.getBoolean("noice", true)){
			notifyStatusText.setText(R.string.notify_setting_on_vibrate);
		}else if(preferences.getBoolean("notify", true)&&!preferences.getBoolean("noice", true)){
			notifyStatusText.setText(R.string.notify_setting_on_novibrate);
		}else{
			notifyStatusText.setText(R.string.notify_setting_off);
		}
		
		// The listeners are already attached, so a setChecked that changes a box's state fires
		// onCheckedChanged, which writes back the value just read.
		mytaskCheckBox.setChecked(preferences.getBoolean("notify_mytask", true));
		watchCheckBox.setChecked(preferences.getBoolean("notify_watch", true));
		meCheckBox.setChecked(preferences.getBoolean("notify_me", true));
		commentCheckBox.setChecked(preferences.getBoolean("notify_comment", true));
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// A button with any other id falls through to a commit with no new value.
		switch(buttonView.getId()){
			case R.id.checkbox_comment:
				preferencesEditor.putBoolean("notify_comment", isChecked);
				break;
			case R.id.checkbox_me:
				preferencesEditor.putBoolean("notify_me", isChecked);
				break;
			case R.id.checkbox_mytask:
				preferencesEditor.putBoolean("notify_mytask", isChecked);
				break;
			case R.id.checkbox_watch:
				preferencesEditor.putBoolean("notify_watch", isChecked);
				break;
		}
		preferencesEditor.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home: {
				goBack();
				break;
			}
		}

		// Returns true for every item, so each selection counts as handled here.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.notify_setting_on_vibrate:
				preferencesEditor.putBoolean("notify", true);
				preferencesEditor.putBoolean("noice", true);
				// The option views exist only inside the dialog built in the layout_notify case,
				// so by the time one is clicked, optionsDialog holds that dialog.
				optionsDialog.cancel();
				preferencesEditor.commit();
				notifyStatusText.setText(R.string.notify_setting_on_vibrate);
				break;
			case R.id.notify_setting_on_novibrate:
				preferencesEditor.putBoolean("notify", true);
				preferencesEditor.putBoolean("noice", false);
				optionsDialog.cancel();
				preferencesEditor.commit();
				notifyStatusText.setText(R.string.notify_setting_on_novibrate);
				break;
			case R.id.notify_setting_off:
				// Switching off also stores noice as false, so the stored pair becomes false and
				// false.
				preferencesEditor.putBoolean("notify", false);
				preferencesEditor.putBoolean("noice", false);
				optionsDialog.cancel();
				preferencesEditor.commit();
				notifyStatusText.setText(R.string.notify_setting_off);
				break;
			case R.id.layout_notify:{
				// Each tap builds a new options view and dialog, and the field keeps only the
				// latest dialog for the option handlers to cancel.
				View optionsView = LayoutInflater.from(context).inflate(R.layout.common_dialog_my_multiple, null, false);
				
				optionsView.findViewById(R.id.notify_setting_on_vibrate).setOnClickListener(this);
				optionsView.findViewById(R.id.notify_setting_on_novibrate).setOnClickListener(this);
				optionsView.findViewById(R.id.notify_setting_off).setOnClickListener(this);
				
				
				// Applies the same mapping as onCreate to mark the current mode as selected in the
				// dialog.
				if(preferences.getBoolean("notify", true)&&preferences.getBoolean("noice", true)){
					optionsView.findViewById(2131099863).setSelected(true);
				}else if(preferences.getBoolean("notify", true)&&!preferences.getBoolean("noice", true)){
					optionsView.findViewById(2131099864).setSelected(true);
				}else{
					optionsView.findViewById(2131099865).setSelected(true);
				}
				
				optionsDialog = new AlertDialog.Builder(context, 2131427377)
				.setTitle(2131296659)
				.setView(optionsView).show();
				
				// Touching outside the dialog cancels it without changing any preference.
				optionsDialog.setCanceledOnTouchOutside(true);
				DialogUtils.setupDialog(context, optionsDialog);
				break;
			}
		}
	}

}

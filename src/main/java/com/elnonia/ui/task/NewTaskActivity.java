/*
 * Builds a new task from a title, an optional set of members and an optional due date, then sends
 * it as JSON to CreateTaskTask. onCreate reads the entry, project and position extras and wires
 * the click targets. The members row opens MembersActivity for result 2001, and onActivityResult
 * redraws the avatar row from the list that comes back. The date row opens a DatePickerDialog
 * whose buttons route through onClick(DialogInterface, int), which then drives dateSetListener. On
 * submit, expireDate, the member uids, the title and a computed position are packed under a "data"
 * key and sent with projectId.
 */
package com.elnonia.ui.task;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.Config;
import com.elnonia.core.utils.AvatarUtils;
import com.elnonia.core.utils.IconUtils;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.model.CompositeProject;
import com.elnonia.data.model.Member;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the date picker's buttons, so Enter, Clear and Cancel all
 * come back here instead of going to the dialog's own handling.
 */
public class NewTaskActivity extends BaseActivity implements DialogInterface.OnClickListener{

	private Button submitButton;
	
	EditText titleEdit;
	EditText descriptionEdit;
	RelativeLayout membersLayout;
	RelativeLayout dateLayout;
	FlowLayout membersContainer;
	DatePickerDialog datePickerDialog;
	TextView dateText;
	LoadingDialog loadingView;
	
	String projectId;
	String projectName;	
	String entryId;
	private int pos;
	CompositeProject compositeProject;
	/**
	 * Raw list of Member as returned by MembersActivity; it stays null until that screen returns,
	 * and submit then sends an empty members array.
	 */
	private ArrayList members;
	/**
	 * Holds the last date-dialog button pressed; dateSetListener reads it to choose between set,
	 * clear and leave unchanged.
	 */
	int dialogWhich;
	private int avatarSize;
	/**
	 * Due date in epoch milliseconds, with 0 meaning none; it is sent as is in expire_date.
	 */
	Long expireDate = 0L;
	/**
	 * Reset to false each time the dialog opens and set to true by the first dateSetListener call,
	 * so any later call for the same dialog does nothing.
	 */
	boolean dateSelected = false;
	
	private Typeface iconTypeface;
	private Button backButton;
	Button saveButton;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2001 matches the request code used when launching MembersActivity; a cancelled result
		// leaves the previous selection and avatars in place.
		if(requestCode==2001&&resultCode==RESULT_OK) 
		{
			members = (ArrayList)data.getSerializableExtra("members");
			ArrayList ms = members;
			// Cleared before rebuilding so that choosing members twice does not stack avatars; an
			// empty returned list leaves the row blank.
			membersContainer.removeAllViews();
			if(ms.size() == 0) return;
			for(Member m : (ArrayList<Member>)ms) 
			{
					ImageView memberImage = new ImageView(context);
					memberImage.setBackgroundResource(R.drawable.avatar_rounded);
					memberImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
					memberImage.setAdjustViewBounds(true);
					// With adjustViewBounds, these caps keep each avatar within avatarSize in both
					// directions while CENTER_CROP fills the rounded background.
					memberImage.setMaxHeight(avatarSize);
					memberImage.setMaxWidth(avatarSize);
					memberImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					AvatarUtils.loadAvatar(context, memberImage, m.avatar, m.displayName, avatarSize);
					membersContainer.addView(memberImage);
			}
		}
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){  
			case DialogInterface.BUTTON_POSITIVE:  
				this.dialogWhich = DialogInterface.BUTTON_POSITIVE; 
				break;  
			case DialogInterface.BUTTON_NEUTRAL:
				this.dialogWhich = DialogInterface.BUTTON_NEUTRAL;
                break;
			case DialogInterface.BUTTON_NEGATIVE:
				this.dialogWhich = DialogInterface.BUTTON_NEGATIVE;
				break;
			}
			// The buttons no longer reach the dialog's own handling, so the picker's current
			// values are read here and handed to the listener by hand, after dialogWhich is
			// recorded.
			DatePicker dp = datePickerDialog.getDatePicker();
			dateSetListener.onDateSet(dp, dp.getYear(),
                      dp.getMonth(),
                      dp.getDayOfMonth());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_back:
				goBack();
				break;
			case R.id.members_layout:
				Intent intent = new Intent(context, MembersActivity.class);
				intent.putExtra("projectId", projectId);
				intent.putExtra("projectName", projectName);
				intent.putExtra("type", 3);
				intent.putExtra("compositeProject", compositeProject);
				launchForResult(intent, 2001);
				break;
			case R.id.date_layout:
				// Re-arms the once-only guard in dateSetListener for this new dialog.
				dateSelected = false;
				// The picker opens on today's date, not on a previously chosen due date.
				datePickerDialog = new DatePickerDialog(context, R.style.dialog_date_picker, dateSetListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
						Calendar.getInstance().get(Calendar.DATE));
				// Not cancelable, so the dialog can only close through one of the three buttons,
				// each of which passes through onClick.
				datePickerDialog.setCancelable(false);

				datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.date_picker_enter),this);
				datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(R.string.date_picker_clear),this);
				datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,this.getString(R.string.date_picker_cancel),this);


				datePickerDialog.show();//注意要让dialog显示
				break;
			case R.id.menu_button_add:
				// Only an exactly empty title is rejected; a title of spaces passes.
				if (!"".equals(titleEdit.getText().toString())) {
					CreateTaskTask task = new CreateTaskTask(this, (byte) 0);
					JSONObject jsonObject = new JSONObject();
					JSONObject dataJo = new JSONObject();

					try {
						dataJo.put("entry_id", entryId);
						// Sends 0 when no date was picked or the date was cleared with the neutral
						// button.
						dataJo.put("expire_date", expireDate);
						dataJo.put("labels", new JSONArray());
						JSONArray memberArray = new JSONArray();
						if (members!=null) {
							for (int i=0; i<members.size(); i++) {
								memberArray.put(i, ((Member)members.get(i)).uid);
							}
						}
						dataJo.put("members", memberArray);
						dataJo.put("name", titleEdit.getText().toString());
						// The position sent is the incoming pos plus Config.taskPosOffset plus
						// one; for example, pos 4 with an offset of 0 gives 5.
						dataJo.put("pos", pos + Config.taskPosOffset + 1);
						// The server body is {"data":{...}}, with every task field nested inside.
						jsonObject.put("data", dataJo);
					} catch (JSONException e) {
						Toast.makeText(context, R.string.create_task_failed, Toast.LENGTH_LONG).show();
					}
					
					String data = jsonObject.toString();

					// CreateTaskTask receives the project id first and the JSON string second.
					task.execute(new String[]{projectId, data});
				}
				else {
					Toast.makeText(context, R.string.create_task_no_name, Toast.LENGTH_SHORT).show();
				}
			break;
		default:
		break;
		}

	}
	
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		
        @Override
        public final void onDateSet(DatePicker datePicker, int year, int month, int day) 
        {
        	// Acts only once per dialog opening; see dateSelected.
        	if(!dateSelected)
        	{

    			if(dialogWhich==DialogInterface.BUTTON_POSITIVE)
    			{
                	// The picker's month is zero-based, hence +1, and nothing is zero-padded:
                	// month index 0, day 5 shows as "<year>-1-5".
                	StringBuffer str = new StringBuffer(String.valueOf(year) + "-");
                	str.append(month + 1).append("-").append(day);
                	dateText.setText(str.toString());
                	Date date = null;
					try {
						// The time suffix is added after the label is set, so the label shows only
						// the date while expireDate becomes the last second of that day in the
						// default time zone.
						str.append(" 23:59:59");
						date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(str.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
   
                	expireDate = date.getTime();
    			}
    			else
    			{
    				// The negative (Cancel) button matches neither branch, so an earlier due date
    				// stays as it was.
    				if(dialogWhich==DialogInterface.BUTTON_NEUTRAL)
    				{
    					dateText.setText("");
    					expireDate = 0L;
    				}
    			}
    			dateSelected = true;
        	}
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_new_task);
	    loadingView = new LoadingDialog(context);
	    
	    Intent intent = getIntent();
	    entryId = intent.getStringExtra("entry_id");
	    projectId = intent.getStringExtra("projectId");
	    projectName = intent.getStringExtra("projectName");
	    compositeProject = (CompositeProject)intent.getSerializableExtra("compositeProject");
	    // Defaults to 0 when the caller supplies no position.
	    pos = intent.getIntExtra("pos", 0);
	    
	    saveButton = (Button)findViewById(R.id.menu_button);

	    backButton = (Button)findViewById(R.id.menu_back);

	    // The back button shows the project's icon glyph, so the compositeProject extra must be
	    // present or this line fails.
	    backButton.setText(
				IconUtils.getIconText(context, compositeProject.project.icon));
	    submitButton = (Button)findViewById(R.id.menu_button_add);
	    submitButton.setOnClickListener(this);
	   
	    titleEdit = (EditText)findViewById(R.id.new_task_title);
	    descriptionEdit = (EditText)findViewById(R.id.new_task_description);
	    dateText = (TextView)findViewById(R.id.date_text);
	    membersLayout = (RelativeLayout)findViewById(R.id.members_layout);
	    dateLayout = (RelativeLayout)findViewById(R.id.date_layout);
	    membersContainer = (FlowLayout)findViewById(R.id.members_container);
	    membersLayout.setOnClickListener(this);	
	    avatarSize = (int)this.getResources().getDimension(R.dimen.avatar_size);
	    dateLayout.setOnClickListener(this);
	    // The icon glyphs from IconUtils only render with this icon font applied.
	    iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
	    backButton.setTypeface(iconTypeface);
	    backButton.setOnClickListener(this);
	    // menu_button is only used as a title label here; submit is handled by menu_button_add.
	    saveButton.setText(R.string.kanban_service_file_save_task);
	    
    }
    
    
}

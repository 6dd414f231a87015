/*
 * Test screen that adds one "test2" button without a layout file. Tapping it asks ListManager for
 * the lists of a fixed project id, and on success it ignores the returned objects and shows a
 * toast on the UI thread.
 */
package com.elnonia.ui.uitest;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.task.ListManager;

public class Test2Activity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Button button = new Button(mActivity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		button.setText("test2");
		// Gives the button the id that onClick's switch checks for; without it, clicks would match
		// no case.
		button.setId(R.id.test);
		button.setOnClickListener(this);
		// addContentView attaches the button directly, since setContentView is never called.
		this.addContentView(button, params);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test:
			ListManager.getInstance().getListsByProjectId("24f67d2f978886",
					new WebApiWithObjectsResponse() {

						@Override
						public void onSuccess(Object[] objects) {
						    // Moves the toast onto the UI thread, since it is shown from inside
						    // the request callback.
						    Test2Activity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ProjectUtil.showToast(mActivity, "test2activity", Toast.LENGTH_SHORT);
								}
							});
						}
					});
			break;
		}
	}

}

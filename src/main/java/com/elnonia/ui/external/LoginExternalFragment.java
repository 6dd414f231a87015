/*
 * Shows the entry page: a carousel of five background images that advances on its own, plus login
 * and sign-up buttons. A button press stops the carousel, disables that button and asks the host
 * to rotate to the sign-in page (1) or the sign-up page (2). The host must implement
 * OnPageSwitchListener and also be a LoginActivity, because onAttach casts it to both types.
 */
package com.elnonia.ui.external;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnonia.R;
import com.elnonia.lib.viewflow.CircleFlowIndicator;
import com.elnonia.lib.viewflow.ViewFlow;

public class LoginExternalFragment extends Fragment implements View.OnClickListener {

	private LoginActivity activity;
	public Button loginButton;
	public Button signupButton;

	int[] imageResources;

	OnPageSwitchListener listener;

	private ViewFlow viewFlow;
	private CircleFlowIndicator flowIndicator;
	private ViewGroup rootLayout;
	/**
	 * Milliseconds between automatic page flips, passed to setTimeSpan.
	 */
	long autoFlowDelay = 3000;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException if the host activity is of any other type.
		this.listener = (OnPageSwitchListener) activity;
		this.activity = (LoginActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_login_entrance, null, false);

		loginButton = (Button) rootView.findViewById(R.id.button_login);
		loginButton.setOnClickListener(this);

		signupButton = (Button) rootView.findViewById(R.id.button_signup);
		signupButton.setOnClickListener(this);

		imageResources = new int[]{ 
				R.drawable.bg_entrance_1,
				R.drawable.bg_entrance_2, 
				R.drawable.bg_entrance_3,
				R.drawable.bg_entrance_4 ,
				R.drawable.bg_entrance_5
				};
		
		viewFlow = (ViewFlow) rootView.findViewById(R.id.viewflow);
		rootLayout = (ViewGroup) rootView.findViewById(R.id.rootLayout);
		flowIndicator = (CircleFlowIndicator) rootView.findViewById(R.id.circle_flow_indicator);
		
		viewFlow.setAdapter(new ViewFlowAdapter(activity, imageResources));
		viewFlow.setFlowIndicator(flowIndicator);
		viewFlow.setTimeSpan(autoFlowDelay);
		// The side buffer is sized to the image count, which is five here.
		viewFlow.setmSideBuffer(imageResources.length);
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 开始自动翻页

		return rootView;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.button_signup:
				viewFlow.stopAutoFlowTimer();
				// Disabling the button blocks a second click while the rotation runs; nothing in
				// this fragment turns it back on.
				signupButton.setClickable(false);
				listener.slideInPage(2);
				// Calls the activity's focus handler directly, so the phone attributes are saved
				// before the switch.
				activity.onWindowFocusChanged(false);
				break;
	
			case R.id.button_login:
				viewFlow.stopAutoFlowTimer();
				loginButton.setClickable(false);
				listener.slideInPage(1);
				activity.onWindowFocusChanged(false);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		rootLayout.requestFocus();
		
		super.onStop();
	}

}

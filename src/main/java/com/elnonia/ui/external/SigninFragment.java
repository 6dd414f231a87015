/*
 * Provides the sign-in page, which reads the username and password, both trimmed. It shows a toast
 * for the first one that is empty, and once the network check passes it starts SigninTask with
 * this fragment, the username and the password. The back button rotates the container to the entry
 * page and clears both fields. Focusing the password field scrolls the login button into view. The
 * host must be a LoginActivity that implements OnLoginListener.
 */
package com.elnonia.ui.external;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.utils.NetworkUtils;

public class SigninFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

	private EditText usernameEdit;
	private EditText passwordEdit;

	private ImageButton backButton;
	private Button signupLinkButton;
	Button loginButton;

	private ScrollView scrollView;

	public LoginActivity activity;

	OnLoginListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException if the host activity is of any other type.
		listener = (OnLoginListener)activity;
		this.activity = (LoginActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_login_signin, container, false);

		usernameEdit = (EditText) rootView.findViewById(R.id.edittext_username);
		passwordEdit = (EditText) rootView.findViewById(R.id.edittext_password);
		loginButton = (Button) rootView.findViewById(R.id.button_login);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

		backButton = (ImageButton) rootView.findViewById(R.id.button_cancel);
		backButton.setOnClickListener(this);
		backButton.setImageResource(R.drawable.icon_back);
		rootView.findViewById(R.id.layout_elnonia).setVisibility(View.INVISIBLE);

		signupLinkButton = (Button) rootView.findViewById(R.id.button_link);
		signupLinkButton.setText(R.string.login_btn_sign_up);

		loginButton.setOnClickListener(this);
		usernameEdit.setOnFocusChangeListener(this);
		usernameEdit.requestFocus();
		
		passwordEdit.setOnFocusChangeListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.button_cancel:
				activity.rotateContainer(-90f, 0);
				clearInputs();
				break;
	
			case R.id.button_login:
				String username = usernameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
	
				// The inputs are already trimmed, so a value made only of spaces, such as "   ",
				// becomes "" and shows the mail prompt.
				if ("".equals(username.trim())) {
					Toast.makeText(activity, R.string.login_toast_input_mail, Toast.LENGTH_SHORT).show();
				} else if ("".equals(password.trim())) {
					Toast.makeText(activity, R.string.login_toast_input_password, Toast.LENGTH_SHORT).show();
				} else {
					// SigninTask starts only when checkNetwork returns true; otherwise this click
					// does nothing more.
					if (NetworkUtils.checkNetwork(activity, true, true)) {
						new SigninTask(this).execute(username, password);
					}
				}
				break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch (v.getId()) {
				case R.id.edittext_password:
					// Scrolls to the login button's y position, so a button at y = 600 scrolls the
					// view to offset 600 while the password is being entered.
					scrollView.smoothScrollTo(0, (int) (loginButton.getY()));
					break;
				case R.id.edittext_username:
					break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {

		
		super.onStop();
	}

	/**
	 * Called from the back button and from LoginActivity's back handling; it needs onCreateView to
	 * have run, because that is where the fields are set.
	 */
	public final void clearInputs(){
		usernameEdit.setText("");
		passwordEdit.setText("");
	}
}

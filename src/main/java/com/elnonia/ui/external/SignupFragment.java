/*
 * Provides the sign-up page, which collects an email, a username and a password, each trimmed. It
 * checks them in a fixed order and shows a toast only for the first failure. When every check
 * passes and the network check succeeds, it starts SignupTask with this fragment and the username.
 * The entered values stay in package fields. The back button rotates the container to the entry
 * page and clears all inputs. The host must be a LoginActivity that implements OnLoginListener.
 */
package com.elnonia.ui.external;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.utils.JidUtils;
import com.elnonia.core.utils.NetworkUtils;

public class SignupFragment extends Fragment implements View.OnClickListener {

	private EditText emailEdit;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private ImageButton backButton;
	private Button loginLinkButton;
	Button signupButton;
	public LoginActivity activity;
	
	OnLoginListener listener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnLoginListener)activity;
		this.activity = (LoginActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_login_signup, container, false);

		usernameEdit = (EditText) rootView.findViewById(2131099938);
		// The email is read from the view with id edittext_username, while the username comes from
		// the view found just above.
		emailEdit = (EditText) rootView.findViewById(R.id.edittext_username);
		passwordEdit = (EditText) rootView.findViewById(R.id.edittext_password);
		signupButton = (Button) rootView.findViewById(R.id.button_signup);

		backButton = (ImageButton) rootView.findViewById(R.id.button_cancel);
		backButton.setOnClickListener(this);
		backButton.setImageResource(R.drawable.icon_back);
		rootView.findViewById(R.id.layout_elnonia).setVisibility(View.INVISIBLE);

		loginLinkButton = (Button) rootView.findViewById(R.id.button_link);
		loginLinkButton.setText(R.string.login_btn_sign_in);

		signupButton.setOnClickListener(this);
		
		emailEdit.requestFocus();

		return rootView;
	}

	/**
	 * These are set on each sign-up click before validation, so they hold the last attempt even
	 * when it fails.
	 */
	String username;
	String email;
	String password;
	String savedEmail;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.button_cancel:
				activity.rotateContainer(-90f, 0);
				clearInputs();
				break;
	
			case R.id.button_signup: {
				username = usernameEdit.getText().toString().trim();
				email = emailEdit.getText().toString().trim();
				
				savedEmail = email;
				
				password = passwordEdit.getText().toString().trim();
				String verifyPassword = password;
	
				// The checks run in this order: empty email, email format, empty savedEmail, empty
				// username, username format, empty password, then password length. For example, a
				// valid email and username with the password "12345" stop at the length check and
				// show the length toast.
				if (TextUtils.isEmpty(email)) {
					Toast.makeText(activity, R.string.login_toast_input_email, Toast.LENGTH_LONG).show();
				} else if (!JidUtils.isValidEmail(email)) {
					Toast.makeText(activity, R.string.login_toast_email_checked_fails, Toast.LENGTH_LONG).show();
				} else if(TextUtils.isEmpty(savedEmail)){
					Toast.makeText(activity, R.string.login_toast_input_company_domains, Toast.LENGTH_LONG).show();
				}else if (TextUtils.isEmpty(username)) {
					Toast.makeText(activity, R.string.login_toast_username_exits, Toast.LENGTH_LONG).show();
				}else if(!JidUtils.isValidUsername(username)){
					Toast.makeText(activity, R.string.login_toast_username_not_illegal, Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(activity, R.string.login_toast_input_password, Toast.LENGTH_LONG).show();
				} else if (password.length() < 6) {
					Toast.makeText(activity, R.string.login_toast_password_length_fails, Toast.LENGTH_LONG).show();
				} else if (!password.equals(verifyPassword)) {
					Toast.makeText(activity, R.string.login_toast_verifiypassword_fails, Toast.LENGTH_LONG).show();
				} else {
					if (NetworkUtils.checkNetwork(activity, true, true)) {
						// Only the username is passed to the task; the email and password remain
						// in this fragment's fields.
						new SignupTask(this).execute(username);
					}
				}
				
				break;
			}
		}

	}
	
	/**
	 * Clears all three inputs; it is called from the back button and from LoginActivity's back
	 * handling.
	 */
	public final void clearInputs(){
		emailEdit.setText("");
		usernameEdit.setText("");
		passwordEdit.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {

		
		super.onStop();
	}

}

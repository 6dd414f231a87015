/*
 * Collects a username and password and starts LoginTask once both are non-blank and the network
 * check passes. The hosting activity must implement LoginListener, because onAttach casts it. A
 * ResizeLayout scroll callback compares each reported index with the first one it saw. It then
 * posts a message to the handler, which shows the progress image for an equal index and hides it
 * for a smaller one.
 */
package com.elnonia.ui.external;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.utils.NetworkUtils;

public class LoginFragment extends Fragment implements View.OnClickListener {

	ImageView progressView;
	private EditText usernameInput, passwordInput;
	Button loginButton;
	LoginListener listener;
	public Activity activity;
	int currentIndex; // first value reported by the resize layout
	/**
	 * Both message codes have to stay final with constant values, because the handler uses them as
	 * case labels.
	 */
	private final int lockedIndex = 0;
	private final int unlockedIndex = 1;
	boolean initialScroll = true;
	private ResizeLayout resizeLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the activity does not implement LoginListener.
		listener = (LoginListener) activity;

		this.activity = activity;
	}

	/**
	 * Created along with the fragment, so messages are handled on the looper of the thread that
	 * built it, and the progress view is changed there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case lockedIndex:
				progressView.setVisibility(View.VISIBLE);
				break;
			case unlockedIndex:
				progressView.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button_submit:
			String usernameString = usernameInput.getText().toString(), passwordString = passwordInput
					.getText().toString();
			// The inputs are trimmed before the empty check, so a username of only spaces counts
			// as missing. The username is checked before the password, and at most one toast is
			// shown per click.
			if ("".equals(usernameString.trim())) {
				Toast.makeText(activity, R.string.please_input_username, 0)
						.show();
			} else if ("".equals(passwordString.trim())) {
				Toast.makeText(activity, R.string.please_input_password, 0)
						.show();
			} else {
				boolean isConnected = NetworkUtils.checkNetwork(
						activity, true, true);
				if (isConnected) {
					// The task receives the untrimmed texts.
					LoginTask loginTask = new LoginTask(this, (byte) 0);
					loginTask.execute(usernameString, passwordString);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_login, null, false);
		usernameInput = (EditText) root.findViewById(R.id.username);
		passwordInput = (EditText) root.findViewById(R.id.password);
		loginButton = (Button) root.findViewById(R.id.login_button_submit);
		loginButton.setOnClickListener(this);

		progressView = (ImageView) root.findViewById(R.id.loading_view);

		resizeLayout = (ResizeLayout) root.findViewById(R.id.root_view);
		resizeLayout.setScrollListener(new ScrollListener() {

			@Override
			public void onScroll(int currentIndex) {
				// The first callback sets the baseline, so that call always compares equal and
				// shows the progress image.
				if (initialScroll) {
					LoginFragment.this.currentIndex = currentIndex;
					initialScroll = false;
				}

				// An index larger than the baseline sends no message and leaves the view as it is.
				if (currentIndex < LoginFragment.this.currentIndex) {
					handler.sendEmptyMessage(unlockedIndex);
				} else if (currentIndex == LoginFragment.this.currentIndex) {
					handler.sendEmptyMessage(lockedIndex);
				}

			}
		});

		return root;
	}
}

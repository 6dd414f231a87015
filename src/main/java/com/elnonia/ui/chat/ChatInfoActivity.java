/*
 * Shows the members of a chat, passed in the "chat" intent extra, as a grid along with the chat's
 * name, under an action bar title that includes the member count.
 */
package com.elnonia.ui.chat;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.data.entity.Chat;
import com.elnonia.ui.uipublic.MemberGridAdapter;

public class ChatInfoActivity extends BaseActivity {

	private GridView memberGrid;
	private Chat chat;
	private TextView nameView;

	
	public void onClick(View v) {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatinfo);
		String title = getString(R.string.menu_memeberinfo);
		chat = (Chat) getIntent().getSerializableExtra("chat");
		// The count comes from chat.members, so a chat built by AddChatActivity with the user and
		// one member shows 2.
		setupActionBar(title+"("+chat.members.size()+"\u4eba)");
		memberGrid = (GridView) findViewById(R.id.grid_chatmember);
		nameView = (TextView) findViewById(R.id.txt_nickname_info);
		nameView.setText(chat.display_name);

		memberGrid.setAdapter(new MemberGridAdapter(activity, chat.members));

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			navigateBack();
			break;
		}
		// Returns true for every item, so none reaches the default handling; only home triggers
		// navigateBack.
		return true;
	}

}

/*
 * Collects a title, a description and a set of viewing members, then creates a topic in the
 * project named by the launching intent. The member set starts with the signed-in user's uid, is
 * replaced wholesale by the list MembersActivity returns, and is redrawn as small avatars each
 * time it changes. Finishing sends the set as an array to TopicManager. On success the topics list
 * is flagged for refresh and the screen closes.
 */
package com.elnonia.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.CustomViewFactory;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.uipublic.MembersActivity;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.topic.TopicManager;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.User;

import java.util.ArrayList;

public class AddTopicActivity extends BaseActivity
{

    private String projectId;
    private Button btn_title;
    private ImageView btn_cancle, btn_finish;
    private EditText title, desc;
    /**
     * Uids of the members chosen to view the topic. The same list object is passed to
     * MembersActivity, then cleared and refilled from its result.
     */
    private ArrayList<String> membersIdSelect;
    private RelativeLayout layout_header, addmembers;
    private FlowLayout members_;
    private int avater;
    private TheProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtopic);
        progressDialog = new TheProgressDialog(mActivity);

        btn_title = (Button)findViewById(R.id.tv_title);
        btn_cancle = (ImageView)findViewById(R.id.btn_cancel);
        btn_finish = (ImageView)findViewById(R.id.btn_finish);
        layout_header = (RelativeLayout)findViewById(R.id.layout_header);
        btn_cancle.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_title.setText(R.string.newpost);

        title = (EditText)findViewById(R.id.et_title);
        desc = (EditText)findViewById(R.id.et_desc);
        addmembers = (RelativeLayout)findViewById(R.id.layout_addmembers);
        members_= (FlowLayout) findViewById(R.id.layout_members_);
        addmembers.setOnClickListener(this);

        avater = (int)getResources().getDimension(R.dimen.avatar_small);
        projectId = getIntent().getStringExtra("projectId");
        membersIdSelect = new ArrayList<String>();
        User user = HbSessionContext.getInstance().getUserMe();
        // The creator is preselected, so a topic sent without opening the member picker has one
        // viewer.
        membersIdSelect.add(user.getUid());
        setMembers(membersIdSelect);
    }

    @Override
    public void onSkinUpdate(int themeIndex)
    {
        super.onSkinUpdate(themeIndex);
        // The header takes the theme color for the given index.
        layout_header.setBackgroundColor(SkinManager.getInstance().getThemeColor(mActivity, themeIndex));
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_cancel:
                finishAnim2();
                break;
            case R.id.btn_finish:
                // A title that is empty after trimming only shows a toast; the description may be
                // empty.
                if ("".equals(title.getText().toString().trim()))
                {
                    Toast.makeText(mActivity, R.string.empty_post, Toast.LENGTH_SHORT).show();
                }
                else
                {

                    addTopic(membersIdSelect);
                }
                break;

            case R.id.layout_addmembers:
                Intent intent = new Intent(mActivity, MembersActivity.class);
                // Type 10 and the current uids are passed to the picker. Request code 7 brings its
                // result back to onActivityResult.
                intent.putExtra("type", 10);
                intent.putExtra("projectId", projectId);
                intent.putExtra("membersId", membersIdSelect);
                startActivityForResult(intent, 7);
                break;
        }
    }

    private void addTopic(ArrayList<String> viewingMembersIds)
    {
        // The list is copied into a String array of the same size, which is the form createTopic
        // takes.
        String[] viewMembers = viewingMembersIds.toArray(new String[viewingMembersIds.size()]);
        progressDialog.show();

        TopicManager.getInstance().createTopic(projectId, title.getText().toString(), desc.getText().toString(), viewMembers, new WebApiWithObjectResponse()
        {
            @Override
            public void onSuccess(Object object)
            {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Sets the static refresh flag on TopicsFragment before showing the toast
                        // and closing the screen.
                        TopicsFragment.isRefresh = true;
                        Toast.makeText(mActivity, R.string.success_addpost, Toast.LENGTH_SHORT).show();
                        finishAnim();
                    }
                });
            }
        });
    }

    private void setMembers(ArrayList<String> membersId)
    {
        // The old avatars are cleared first, so each call redraws the whole set.
        members_.removeAllViews();
        if(membersId.size() != 0)
        {
            for(String memberId : membersId)
            {
                // Uids missing from the project member cache are skipped, so fewer avatars than
                // uids can appear.
                Member member_jni = MemberUtils.fetchProjectMemberFromCacheByUid(projectId, memberId);
                if(member_jni != null)
                {
                    String displayName;
                    displayName = member_jni.getDisplayName();
                    String avatar = member_jni.getAvatarUrl();
                    members_.addView(CustomViewFactory.makeNewAvatarSmall(mActivity, displayName, avatar));
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed and closes the screen with finishAnim2, the same exit as the cancel
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finishAnim2();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch(requestCode)
            {
                case 7:

                    // The picker's list replaces the selection entirely instead of being merged
                    // into it.
                    membersIdSelect.clear();
                    membersIdSelect.addAll(data.getStringArrayListExtra("membersId"));
                    setMembers(membersIdSelect);
                    break;

                default:
                    break;
            }

        }
    }

}

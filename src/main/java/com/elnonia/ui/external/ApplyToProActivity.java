/*
 * Shows a form that collects company, contact, phone and remark and sends them through
 * Director.applyUpgradeToElnoniaPro. Each time the screen starts, onStart fills the form: the
 * company from the first cached team, and the contact and phone from the session user. It also
 * clears the remark. On send, onClick requires the first three fields to be non-empty and shows
 * the progress dialog. The response callback then hops to the UI thread to dismiss the dialog and
 * show either a success dialog or a toast.
 */
package com.elnonia.ui.external;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressDialog;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.director.Director;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.User;

public class ApplyToProActivity extends BaseActivity implements TextWatcher {

    /**
     * Marker placed after the typed remark and before the current user's display name, so the
     * submitted remark names the client it came from.
     */
    private static final String FROM = "\n====== 来自 Elnonia Android 客户端 ";

    Button btnSend;
    EditText etCompany, etContact, etPhone, etRemark;

    /**
     * Created once in onCreate, shown when a request starts and dismissed by whichever response
     * callback runs.
     */
    private TheProgressDialog mProgress;
    /**
     * Hold the prefill values set in onStart; onClick reads the edit fields instead, so user edits
     * are what get sent.
     */
    private String mCompany, mContact, mPhone, mRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applytopro);
        initToolBarAndSetSupportActionBar(getResources().getString(R.string.contact_customer_specialist), true);

        // The four fields are company, contact, phone and remark in that order, matching how
        // onStart fills them and onClick reads them.
        etCompany = (EditText) findViewById(R.id.et_1);
        etContact = (EditText) findViewById(R.id.et_2);
        etPhone = (EditText) findViewById(R.id.et_3);
        etRemark = (EditText) findViewById(R.id.et_4);

        // The activity registers itself as the watcher, but all three TextWatcher callbacks below
        // are empty, so typing has no side effect.
        etCompany.addTextChangedListener(this);
        etContact.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);
        etRemark.addTextChangedListener(this);

        btnSend = (Button) findViewById(R.id.btn_signup);
        btnSend.setOnClickListener(this);

        mProgress = new TheProgressDialog(mActivity);
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen, so anything typed before leaving is overwritten by
        // the prefill and the remark is reset to empty.
        super.onStart();
        // 读取数据
        String c;
        // A null or empty team cache leaves the company blank; otherwise only the first team's
        // name is used.
        Team[] mTeams = TeamManager.getInstance().fetchTeamsFromCache();
        if (mTeams != null && mTeams.length > 0) {
            c = mTeams[0].getName();
        } else {
            c = "";
        }
        mCompany = c;

        User me = HbSessionContext.getInstance().getUserMe();
        String d;
        // A missing session user, or an empty value, leaves that field blank; for example a user
        // with a display name but no phone gets the contact filled and the phone empty.
        if (me != null && !TextUtils.isEmpty(me.getDisplayName())) {
            d = me.getDisplayName();
        } else {
            d = "";
        }
        mContact = d;

        String p;
        if (me != null && !TextUtils.isEmpty(me.getPhoneNumber())) {
            p = me.getPhoneNumber();
        } else {
            p = "";
        }
        mPhone = p;

        mRemark = "";

        etCompany.setText(mCompany);
        etContact.setText(mContact);
        etPhone.setText(mPhone);
        etRemark.setText(mRemark);

        // Moves each cursor to the end of its prefilled text so typing appends.
        etCompany.setSelection(etCompany.getText().toString().length());
        etContact.setSelection(etContact.getText().toString().length());
        etPhone.setSelection(etPhone.getText().toString().length());
        etRemark.setSelection(etRemark.getText().toString().length());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes the screen, but the item is still passed to the superclass and its result
            // returned.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signup:
                String company = etCompany.getText().toString();
                String contact = etContact.getText().toString();
                String phone = etPhone.getText().toString();
                // The sent remark is the typed text, then FROM, then the display name; an empty
                // remark still sends the marker and name, since only the first three fields are
                // required.
                String remark = etRemark.getText().toString() + FROM + HbSessionContext.getInstance().getUserMe().getDisplayName();
                if (TextUtils.isEmpty(company) || TextUtils.isEmpty(contact) || TextUtils.isEmpty(phone)) {
                    ProjectUtil.showToast(mActivity, R.string.please_complete_information, Toast.LENGTH_LONG);
                } else {

                    // The dialog is shown before the request so both callbacks have something to
                    // dismiss.
                    mProgress.show();
                    Director.getInstance().applyUpgradeToElnoniaPro(company, contact, phone, remark, new WebApiResponse() {
                        @Override
                        public void onSuccess() {
                            // UI work is posted with runOnUiThread so the dialog and any later UI
                            // run on the main thread, whatever thread delivers the response.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgress.dismiss();
                                    showSuccessDialog();
                                }
                            });
                        }

                        @Override
                        public boolean onFailure(final String s, final int i) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgress.dismiss();
                                    // The message and code are joined with no separator, so
                                    // "error" with code 500 shows as "error500".
                                    ProjectUtil.showToast(mActivity, s + i, Toast.LENGTH_LONG);
                                }
                            });
                            // The return value is left to the default WebApiResponse handling.
                            return super.onFailure(s, i);
                        }
                    });
                }
                break;
        }
    }

    /**
     * The success dialog is built without buttons here and the activity stays open behind it.
     */
    private void showSuccessDialog() {
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(mActivity, R.style.theDialog);
        builder.setTitle(R.string.apply_success).setMessage(R.string.sales_will_get_you).show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

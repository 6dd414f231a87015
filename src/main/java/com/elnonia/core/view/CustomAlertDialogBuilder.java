/*
 * Builds an AlertDialog whose body is one inflated custom layout instead of the platform's
 * standard one. The constructor installs that layout through the parent's setView and caches its
 * title, message, icon and custom-panel views. Each overridden setter writes into those views,
 * makes the matching part visible and returns this for chaining. Single-choice lists go into the
 * layout's own ListView, and create() keeps the dialog it returns so that list clicks can pass it
 * to the caller's listener.
 */
package com.elnonia.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.R;

public class CustomAlertDialogBuilder extends AlertDialog.Builder {

    private TextView mTitle;
    private TextView mMessage;
    private ImageView mIcon;
    private FrameLayout mCustom;
    /**
     * Set only by create(), so list clicks hand the listener whichever dialog create() last
     * returned, or null before that.
     */
    private AlertDialog mDialog;
    private Context mContext;
    private View mDialogView;

    public CustomAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        mDialogView = View.inflate(context, R.layout.dialog_custom_layout, null);
        // Calls the parent's setView directly because this class's own setView adds to the custom
        // panel instead of replacing the dialog body.
        super.setView(mDialogView);
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        mMessage = (TextView) mDialogView.findViewById(R.id.message);
        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mCustom = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
        mContext = context;
    }

    public View getDialogView() {
        return mDialogView;
    }

    @Override
    public CustomAlertDialogBuilder setTitle(CharSequence title) {
        // Shows the surrounding panel as well as setting the text; the panel is looked up on each
        // call rather than cached.
        mDialogView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
        mTitle.setText(title);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setTitle(int titleId) {
        mDialogView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
        mTitle.setText(titleId);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setMessage(int messageId) {
        // Same pattern as the title: the content panel is made visible before the text is set.
        mDialogView.findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
        mMessage.setText(messageId);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setMessage(CharSequence message) {
        mDialogView.findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
        mMessage.setText(message);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setIcon(int drawableResId) {
        mIcon.setVisibility(View.VISIBLE);
        mIcon.setImageResource(drawableResId);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setIcon(Drawable icon) {
        mIcon.setVisibility(View.VISIBLE);
        mIcon.setImageDrawable(icon);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setView(View view) {
        // Adds the view next to anything already in the custom panel, so calling it twice leaves
        // both views there.
        mCustom.setVisibility(View.VISIBLE);
        mCustom.addView(view);
        return this;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(final ListAdapter adapter, int checkedItem, final DialogInterface.OnClickListener listener) {
        // Uses the ListView inside the inflated layout rather than the parent builder's list, so
        // none of the parent's item handling applies.
        ListView listView = (ListView) mDialogView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Choice mode is set first so that checking this item unchecks any other.
        listView.setItemChecked(checkedItem, true);
        // With a null listener, clicks still move the checked item but nothing is told.
        if (listener != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes mDialog, which is null until create() has run on this builder;
                    // nothing here dismisses the dialog after a pick.
                    listener.onClick(mDialog, position);
                }
            });
        }
        return this;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        // Wraps the labels in a plain one-line text adapter and delegates to the adapter overload.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_list_item_1, android.R.id.text1, items);
        return setSingleChoiceItems(adapter, checkedItem, listener);
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        // Loads the array resource and goes through the CharSequence[] overload, which then
        // reaches the adapter one.
        return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, listener);
    }

    @Override
    public AlertDialog create() {
        // Stored so the list click handler can hand this dialog to the listener.
        mDialog = super.create();
        return mDialog;
    }

}

/*
 * Reads the phone's contact numbers without blocking the caller and returns them as a list of
 * Contact objects. readContact stores the callback and starts an AsyncQueryHandler query over the
 * phone data table, sorted by sort_key. onQueryComplete turns each row into a Contact and calls
 * onSuccess with the list, or onFailed when there are no rows. Each instance keeps one callback
 * and one list, so a second readContact call replaces the callback that the next result goes to.
 */
package com.elnonia.core.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.elnonia.data.entity.Contact;

import java.util.ArrayList;

/**
 * 读取联系人的辅助类
 */
public class ContactUtils {

    private static final Uri URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    /**
     * onQueryComplete reads these columns by position, indexes 1 to 6, so their order must stay
     * fixed; only index 3 depends on the API level, phonebook_label above 18 and sort_key
     * otherwise.
     */
    private static final String[] PROJECTION = Build.VERSION.SDK_INT > 18 ?
            new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    "phonebook_label",
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            }
            : new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    "sort_key",
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};

    private Context mContext;

    private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
    private Callback mCallback;

    /**
     * A new list is made on each non-empty result and handed to the callback.
     */
    private ArrayList<Contact> mList;

    public ContactUtils(Context context) {
        mContext = context;
    }

    public void readContact(Callback callback){
        mCallback = callback;
        asyncQueryHandler = new MyAsyncQueryHandler(mContext.getContentResolver());

        // Token 0 and the null cookie are not used later; with no selection every phone row is
        // returned, one row per number, so a contact with two numbers gives two Contact entries.
        asyncQueryHandler.startQuery(0,null,
                URI, PROJECTION,null,null,"sort_key COLLATE LOCALIZED asc");
    }

    /**
     * AsyncQueryHandler delivers onQueryComplete on the thread that created it, so the callbacks
     * run on the thread that called readContact.
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler {


        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // With a null or empty cursor onFailed is called.
            if (cursor != null && cursor.getCount() > 0) {
                mList = new ArrayList<>();
                cursor.moveToFirst(); // 游标移动到第一项
                // Each row is visited by absolute position, so the moveToFirst call above does not
                // affect which rows are read.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    // Columns 3 and 4 are read but their values are dropped.
                    cursor.getString(3);
                    cursor.getInt(4);
                    String uri = cursor.getString(5);
                    String mail = cursor.getString(6);
                    Contact contact = new Contact();
                    contact.setAvatarUrl(uri);
                    contact.setName(name);
                    contact.setPhoneNumber(number);
                    contact.setMail(mail);
                    mList.add(contact);
                }

                if(mCallback!=null){
                    // This branch is reached only with at least one row, so onFailed never fires
                    // here in practice.
                    if(mList.size()>0){
                        mCallback.onSuccess(mList);
                    }
                    else{
                        mCallback.onFailed();
                    }
                }
            } else if (mCallback != null) {
                mCallback.onFailed();
            }
            // The cursor is closed here after all rows are copied, so the Contact list does not
            // depend on it.
            if (cursor != null) {
                cursor.close();
            }
            super.onQueryComplete(token, cookie, cursor);
        }

    }

    public interface Callback{
        void onSuccess(ArrayList<Contact> contacts);
        void onFailed();
    }
}

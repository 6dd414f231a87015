package com.elnonia.data.cache;

import android.content.Context;

import com.elnonia.data.entity.Remind;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 提醒的本地存储: reads and writes the reminders kept in WTDatabaseHelper. Built with an id, it
 * works on the reminder of that task or event.
 */
public class RemindDataUtil {

    private static WTDatabaseHelper sHelper;

    private final Dao<Remind, String> mDao;
    private final String mXid;
    /**
     * The reminder of mXid as read when this object was made; null when there is none.
     */
    private Remind mRemind;

    /**
     * One helper is shared until releaseHelper is called.
     */
    public static synchronized WTDatabaseHelper getHelper(Context context) {
        if (sHelper == null) {
            sHelper = OpenHelperManager.getHelper(context.getApplicationContext(), WTDatabaseHelper.class);
        }
        return sHelper;
    }

    /**
     * Closes the shared helper; the next getHelper opens it again.
     */
    public static synchronized void releaseHelper() {
        if (sHelper != null) {
            OpenHelperManager.releaseHelper();
            sHelper = null;
        }
    }

    public RemindDataUtil(Dao<Remind, String> dao) {
        mDao = dao;
        mXid = null;
    }

    public RemindDataUtil(Dao<Remind, String> dao, String xid) throws SQLException {
        mDao = dao;
        mXid = xid;
        mRemind = xid == null ? null : dao.queryForId(xid);
    }

    /**
     * Stores the reminder, replacing any earlier one with the same id.
     */
    public void add(Remind remind) throws SQLException {
        mDao.createOrUpdate(remind);
    }

    /**
     * Removes the reminder of the id this object was made with.
     */
    public void delete() throws SQLException {
        if (mXid != null) {
            mDao.deleteById(mXid);
        }
        mRemind = null;
    }

    /**
     * Whether the id this object was made with has a reminder.
     */
    public boolean ifRemind() {
        return mRemind != null;
    }

    /**
     * When the reminder fires next (milliseconds), or 0 when there is none.
     */
    public long getRemindTime() {
        return mRemind == null ? 0 : mRemind.time;
    }
}

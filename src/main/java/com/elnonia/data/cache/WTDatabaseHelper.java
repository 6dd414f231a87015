package com.elnonia.data.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnonia.data.entity.Chat;
import com.elnonia.data.entity.Remind;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库: the app's own SQLite store, kept through ORMLite. It holds the reminders that the
 * user set on tasks and events, and the chats' unread counts (IMService). Get it through
 * OpenHelperManager (see RemindDataUtil).
 */
public class WTDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "WTDatabaseHelper";

    private static final String DATABASE_NAME = "elnonia.db";

    private static final int DATABASE_VERSION = 2;

    private Dao<Remind, String> mRemindDao;

    public WTDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Remind.class);
            TableUtils.createTableIfNotExists(connectionSource, Chat.class);
        } catch (SQLException e) {
            Log.e(TAG, "cannot create the tables", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        // Version 2 adds the chat table; make sure the tables are there.
        onCreate(database, connectionSource);
    }

    /**
     * Reminders, keyed by the id of the task or event they belong to.
     */
    public Dao<Remind, String> getRemindDataDao() throws SQLException {
        if (mRemindDao == null) {
            mRemindDao = getDao(Remind.class);
        }
        return mRemindDao;
    }

    @Override
    public void close() {
        super.close();
        mRemindDao = null;
    }
}

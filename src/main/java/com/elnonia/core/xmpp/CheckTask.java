package com.elnonia.core.xmpp;

import android.os.AsyncTask;

import com.elnonia.core.base.AccountPreferences;

/**
 * Checks the chat connection of the IM service: when a chat server is set and the connection is
 * down, the service connects again.
 */
public class CheckTask extends AsyncTask<Void, Void, Boolean> {
    private final IMService mService;

    public CheckTask(IMService service) {
        mService = service;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // ":5588" names no host: there is no server to connect to
        return !AccountPreferences.getImEndpoint(mService).startsWith(":")
                && !XmppManager.getInstance().isConnected();
    }

    @Override
    protected void onPostExecute(Boolean reconnect) {
        if (reconnect) {
            mService.connect();
        }
    }
}

package com.elnonia.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elnonia.core.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for network changes and passes the new state to every attached ConnectObserver.
 * HbApplication registers one instance for ConnectivityManager.CONNECTIVITY_ACTION; other
 * sources of the state (the push connection events) call connectStateChanged directly.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * Observers in attach order. Screens attach in onCreate and detach in onDestroy.
     */
    private static final List<ConnectObserver> sObservers = new ArrayList<ConnectObserver>();

    public static void attach(ConnectObserver observer) {
        synchronized (sObservers) {
            if (observer != null && !sObservers.contains(observer)) {
                sObservers.add(observer);
            }
        }
    }

    public static void detach(ConnectObserver observer) {
        synchronized (sObservers) {
            sObservers.remove(observer);
        }
    }

    /**
     * Notifies every observer. A copy of the list is walked, so an observer may detach itself
     * from inside its callback.
     */
    public static void connectStateChanged(boolean valid) {
        List<ConnectObserver> observers;
        synchronized (sObservers) {
            observers = new ArrayList<ConnectObserver>(sObservers);
        }
        for (ConnectObserver observer : observers) {
            observer.updateConnectState(valid);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        connectStateChanged(NetUtils.isNetworkAvailable());
    }
}

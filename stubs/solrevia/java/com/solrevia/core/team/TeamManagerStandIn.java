/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of TeamManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.team;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

/**
 * TeamManager's natives. The cache holds the stored teams the signed-in user belongs to.
 */
public final class TeamManagerStandIn {
    private TeamManagerStandIn() {
    }

    /** Empty when the manager's director is not signed in. */
    public static Team[] nativeFetchTeamsFromCache(TeamManager self, long handle) {
        Store store = Store.get();
        synchronized (store) {
            Store.Session session = store.sessionOfManager(handle);
            return Store.values(store.items(Store.KIND_TEAM,
                    session == null ? null : session.uid), Team.class);
        }
    }

    public static void nativeGetTeams(final TeamManager self, long handle) {
        final Store.Session session = Store.get().sessionOfManager(handle);
        final Team[] teams = nativeFetchTeamsFromCache(self, handle);
        Store.reply(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    self.onGetTeams(false, WebApiError.PERMISSION_DENIED, new Team[0]);
                } else {
                    self.onGetTeams(true, "", teams);
                }
            }
        });
    }
}

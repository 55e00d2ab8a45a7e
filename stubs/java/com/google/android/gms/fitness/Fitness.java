package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Google Fit (not available here): gives the history client for a signed-in account.
 */
public final class Fitness {
    /**
     * Context and account are ignored here; Google Fit binds the client to that account's history.
     */
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }
}

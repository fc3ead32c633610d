/*
 * Stand-in for Google Sign-In (the sign-in service can't be had here). The sign-in screen is the
 * host's: it answers the intent that GoogleSignInClient.getSignInIntent() made with RESULT_OK and
 * the account's extras below, or with RESULT_CANCELED. The account it gave is kept for this device
 * until it is signed out, as Play services keeps it, and the access it granted the app stands, as
 * Google keeps it, until the app revokes it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {

    /** The answer's extras: the account's ID, e-mail and ID token, and how long (in seconds, an hour if left out) the token lasts. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";

    static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount deviceAccount;
    private static final Set<String> grantedAccountIds = new HashSet<String>();

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        long expiresIn = Long.parseLong(data.hasExtra(EXTRA_EXPIRES_IN) ? data.getStringExtra(EXTRA_EXPIRES_IN) : "3600");
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_ID_TOKEN), System.currentTimeMillis() + expiresIn * 1000);
        keepAccount(account);
        return Tasks.forResult(account);
    }

    /** Host: whether the account has granted this app access that it has not revoked. */
    public static synchronized boolean hasGrantedAccess(String accountId) {
        return grantedAccountIds.contains(accountId);
    }

    /** Forgets the kept account and takes back the access it granted. */
    static synchronized void revokeKeptAccount() {
        if (deviceAccount != null) {
            grantedAccountIds.remove(deviceAccount.getId());
        }
        deviceAccount = null;
    }

    /** Keeps the account signed in on this device, or forgets it with null; a kept account has granted the app access. */
    static synchronized void keepAccount(GoogleSignInAccount account) {
        deviceAccount = account;
        if (account != null) {
            grantedAccountIds.add(account.getId());
        }
    }

    static synchronized GoogleSignInAccount keptAccount() {
        return deviceAccount;
    }
}

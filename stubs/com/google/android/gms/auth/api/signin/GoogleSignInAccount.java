/*
 * Stand-in for Google Sign-In's account (the sign-in service can't be had here): the account that
 * the sign-in screen answered with. Its ID token is good for the seconds the answer gave.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String idToken;
    private final long expirationTimeMillis;

    GoogleSignInAccount(String id, String email, String idToken, long expirationTimeMillis) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
        this.expirationTimeMillis = expirationTimeMillis;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expirationTimeMillis;
    }
}

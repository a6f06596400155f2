// Stand-in for the Firebase Auth SDK's user. Stand-in credentials carry only a token, no profile,
// so a user has no display name or photo. Fields stay plain for Gson.
package com.google.firebase.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private boolean anonymous;
    private String email;
    private String idToken;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> updateEmail(String email) {
        this.email = email;
        return Task.forResult(null);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh || idToken == null) idToken = UUID.randomUUID().toString();
        return Task.forResult(new GetTokenResult(idToken));
    }

    /**
     * Turns an anonymous user into the account of the credential, keeping the uid. Fails for a
     * user that is not anonymous, a credential without a token or one already in use.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        Map<String, String> accounts = FirebaseAuth.getInstance().accounts;
        if (!anonymous || TextUtils.isEmpty(credential.token) || accounts.containsKey(credential.key())) {
            return Task.forException(new Exception("This credential cannot be linked to this user."));
        }
        accounts.put(credential.key(), uid);
        anonymous = false;
        return Task.forResult(new AuthResult(this));
    }
}

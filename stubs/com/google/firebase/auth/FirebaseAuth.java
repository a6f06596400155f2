// Stand-in for the Firebase Auth SDK: keeps the signed-in user (in memory; a device keeps it across
// restarts) and one account per provider token, so the same credential always signs in the same uid.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // provider:token -> uid
    final Map<String, String> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (TextUtils.isEmpty(credential.token)) {
            return Task.forException(new Exception("The supplied auth credential has no token."));
        }
        String uid = accounts.get(credential.key());
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            accounts.put(credential.key(), uid);
        }
        return signIn(new FirebaseUser(uid, false));
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(UUID.randomUUID().toString(), true));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Task.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
    }
}

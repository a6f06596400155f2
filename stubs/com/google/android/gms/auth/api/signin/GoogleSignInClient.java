// Stand-in for Google Sign-In's client: the intent that opens the device's account chooser, whose
// answer comes back as the activity result (extras in GoogleSignIn), and the sign-out.
// The intent carries "serverClientId" (String, the ID token's audience) and "requestEmail" (boolean).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }

    // The chooser keeps no account for the app here, so there is nothing to sign out of.
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}

// Stand-in for Google Sign-In (Play services auth). The device's account chooser, started with
// GoogleSignInClient.getSignInIntent(), answers as the activity result; its data carries the chosen
// account as String extras:
//   "email"   - the account's email address
//   "idToken" - the Google ID token for the server client id the sign-in intent asked for
// A result with no data, or data with neither extra (e.g. the user backed out), carries no account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    // the status code of a sign-in the user cancelled
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (email == null && idToken == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Task.forResult(new GoogleSignInAccount(email, idToken));
    }
}

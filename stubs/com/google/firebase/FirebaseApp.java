// Stand-in for the Firebase core SDK: initializeApp keeps the one app of this process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp app;

    public static synchronized FirebaseApp initializeApp(Context context) {
        System.out.println("[FirebaseApp] initializeApp " + context.getPackageName());
        if (app == null) app = new FirebaseApp();
        return app;
    }
}

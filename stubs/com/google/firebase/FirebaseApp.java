// Stand-in for Firebase's FirebaseApp (outside code): the apps initialized in this application.
// They are kept per Application object, so a new application (a new test) starts with none.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final List<FirebaseApp> apps = new ArrayList<>();

    private final String name;
    private final Context context;

    private FirebaseApp(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        List<FirebaseApp> own = new ArrayList<>();
        for (FirebaseApp app : apps) {
            if (app.context == context.getApplicationContext()) {
                own.add(app);
            }
        }
        return own;
    }

    /** Throws when the default app already exists. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        for (FirebaseApp app : getApps(context)) {
            if (app.name.equals(DEFAULT_APP_NAME)) {
                throw new IllegalStateException("FirebaseApp " + DEFAULT_APP_NAME + " already exists");
            }
        }
        FirebaseApp app = new FirebaseApp(DEFAULT_APP_NAME, context.getApplicationContext());
        apps.add(app);
        return app;
    }

    /** The latest default app; throws before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        for (int i = apps.size() - 1; i >= 0; i--) {
            if (apps.get(i).name.equals(DEFAULT_APP_NAME)) {
                return apps.get(i);
            }
        }
        throw new IllegalStateException("Default FirebaseApp is not initialized");
    }

    public String getName() {
        return name;
    }

    public Context getApplicationContext() {
        return context;
    }
}

/*
 * Keeps login data in two places. The email, password, provider and subscription type go in a
 * private SharedPreferences file, while the access token stays in a static field that is not
 * persisted across process restarts. A user counts as logged in when a token is held or an email
 * is stored, so a stored email alone keeps the login after a restart. Every getter returns null
 * for a value never saved.
 */
package com.ixtazo.twipe_sdk.old.api.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login state of the reader. The credentials, provider and subscription type are kept in the app's
 * preferences; the access token only in memory. {@link com.ixtazo.twipe_sdk.old.api.parser.TWLoginHelperParser}
 * stores them once the backend has validated the user.
 */
public final class TWLoginHelper {

    private static final String PREFERENCES = "twipe_login";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String AUTHENTICATION_PROVIDER = "authentication_provider";
    private static final String SUBSCRIPTION_TYPE = "subscription_type";

    /**
     * This is null until saveAccessToken is called in the current process.
     */
    private static String accessToken;

    private TWLoginHelper() {
    }

    public static boolean isLoggedIn(Context context) {
        // Either source is enough: after a restart the token is null, but a saved email still
        // makes this return true.
        return accessToken != null || getEmail(context) != null;
    }

    public static String getSubscriptionType(Context context) {
        return preferences(context).getString(SUBSCRIPTION_TYPE, null);
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getAuthenticationProvider(Context context) {
        return preferences(context).getString(AUTHENTICATION_PROVIDER, null);
    }

    public static String getEmail(Context context) {
        return preferences(context).getString(EMAIL, null);
    }

    public static String getPassword(Context context) {
        return preferences(context).getString(PASSWORD, null);
    }

    public static void saveLogin(Context context, String email, String password, String authenticationProvider,
                                 String subscriptionType) {
        // apply writes to disk asynchronously, but later reads through this preferences file see
        // the new values at once. A null email removes the key, and isLoggedIn then depends on the
        // token alone.
        preferences(context).edit().putString(EMAIL, email).putString(PASSWORD, password)
                .putString(AUTHENTICATION_PROVIDER, authenticationProvider)
                .putString(SUBSCRIPTION_TYPE, subscriptionType).apply();
    }

    public static void saveAccessToken(String token) {
        accessToken = token;
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and every getter and saveLogin use this same
        // named file.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

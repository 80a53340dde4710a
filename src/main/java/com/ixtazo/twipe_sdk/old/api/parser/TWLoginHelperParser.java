package com.ixtazo.twipe_sdk.old.api.parser;

import android.content.Context;

import com.ixtazo.twipe_sdk.internal.remote.download.DownloadSessionStarter;
import com.ixtazo.twipe_sdk.old.api.helper.TWApiCalls;
import com.ixtazo.twipe_sdk.old.api.helper.TWLoginHelper;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;

import org.json.JSONObject;

/**
 * Validates the reader's login with the replica backend. A validated user is tied to the current download
 * session, so that the backend authorizes the downloads the user's subscription covers. Run off the main thread.
 */
public class TWLoginHelperParser {

    private final Context context;

    public TWLoginHelperParser(Context context) {
        this.context = context;
    }

    /**
     * Validates an e-mail and password. To log a user in, pass true for both flags.
     *
     * @param saveLogin true to keep the credentials and the user's subscription type in {@link TWLoginHelper}.
     * @param saveToken true to keep the access token the backend gives in {@link TWLoginHelper}.
     */
    public void validateUser(String email, String password, String authenticationProvider, boolean saveLogin,
                             boolean saveToken) throws TWApiException {
        JSONObject answer = TWApiCalls.get(context, "/user/validate", "session", DownloadSessionStarter.getSessionId(),
                "email", email, "password", password, "provider", authenticationProvider);
        save(answer, email, password, authenticationProvider, saveLogin, saveToken);
    }

    /**
     * Validates an access token.
     *
     * @param saveLogin true to keep the token's user and subscription type in {@link TWLoginHelper}.
     * @param saveToken true to keep the token in {@link TWLoginHelper}.
     */
    public void validateToken(String token, String authenticationProvider, boolean saveLogin, boolean saveToken)
            throws TWApiException {
        JSONObject answer = TWApiCalls.get(context, "/user/token", "session", DownloadSessionStarter.getSessionId(),
                "token", token, "provider", authenticationProvider);
        save(answer, answer.optString("email"), null, authenticationProvider, saveLogin, saveToken);
    }

    /**
     * Validates the store (in-app) subscription of the logged-in user.
     */
    public void validateInAppSubscription() throws TWApiException {
        TWApiCalls.get(context, "/user/inapp", "session", DownloadSessionStarter.getSessionId(),
                "email", TWLoginHelper.getEmail(context), "subscriptionType", TWLoginHelper.getSubscriptionType(context));
    }

    private void save(JSONObject answer, String email, String password, String authenticationProvider,
                      boolean saveLogin, boolean saveToken) {
        if (saveLogin) {
            TWLoginHelper.saveLogin(context, email, password, authenticationProvider,
                    answer.isNull("subscriptionType") ? null : answer.optString("subscriptionType"));
        }
        if (saveToken) {
            TWLoginHelper.saveAccessToken(answer.optString("token"));
        }
    }
}

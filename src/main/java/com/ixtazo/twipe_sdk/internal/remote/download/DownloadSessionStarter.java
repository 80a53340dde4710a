package com.ixtazo.twipe_sdk.internal.remote.download;

import android.content.Context;

import com.ixtazo.twipe_sdk.old.api.helper.TWApiCalls;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;

/**
 * Starts a download session with the replica backend. The login validation, the download authorization, the
 * publication list and the page files are asked for in that session. Run off the main thread.
 */
public class DownloadSessionStarter {

    private static String sessionId;

    private final Context context;

    public DownloadSessionStarter(Context context) {
        this.context = context;
    }

    public void startDownloadSession() throws TWApiException {
        sessionId = TWApiCalls.get(context, "/session").optString("sessionId");
    }

    /**
     * @return the id of the last session started, or null before the first.
     */
    public static String getSessionId() {
        return sessionId;
    }
}

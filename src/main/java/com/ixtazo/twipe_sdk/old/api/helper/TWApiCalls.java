package com.ixtazo.twipe_sdk.old.api.helper;

import android.content.Context;
import android.net.Uri;

import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.twipe_sdk.old.api.RecurrentAndroidQuery;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Calls of the replica backend, whose address is the configuration's backend URL. The backend answers each call
 * with a JSON object whose "status" is "ok", or "error" with a "message" holding the error code.
 */
public final class TWApiCalls {

    private TWApiCalls() {
    }

    /**
     * @param path            path of the call, such as "/session".
     * @param namesAndValues  query parameters, name then value; parameters whose value is null are left out.
     */
    public static String url(String path, Object... namesAndValues) {
        Uri.Builder builder = Uri.parse(ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration()
                .getServerUrl() + path).buildUpon();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                builder.appendQueryParameter(String.valueOf(namesAndValues[i]), String.valueOf(namesAndValues[i + 1]));
            }
        }
        return builder.build().toString();
    }

    /**
     * Runs a GET through {@link RecurrentAndroidQuery#sync()} (off the main thread).
     *
     * @return the answer, when its status is "ok".
     * @throws TWApiException when no answer came, or with the backend's message when it refused the call.
     */
    public static JSONObject get(Context context, String path, Object... namesAndValues) throws TWApiException {
        JSONObject answer = new RecurrentAndroidQuery<>(context, JSONObject.class, url(path, namesAndValues)).sync();
        if (answer == null) {
            throw new TWApiException("No answer from the replica backend (" + path + ")");
        }
        if (!"ok".equals(answer.optString("status"))) {
            throw new TWApiException(answer.optString("message", "The replica backend refused " + path));
        }
        return answer;
    }

    /**
     * @return the date ("yyyy-MM-dd") of the field, or null when the field is null or not a date.
     */
    public static Date date(JSONObject object, String name) {
        if (object.isNull(name)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(object.optString(name));
        } catch (ParseException e) {
            return null;
        }
    }
}

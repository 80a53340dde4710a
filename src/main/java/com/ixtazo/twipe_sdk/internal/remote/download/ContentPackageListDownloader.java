/*
 * Fetches "/contentpackages" through TWApiCalls.get, which throws when there is no answer or the
 * status is not "ok". Each listed package is then stored: an existing row is loaded and updated,
 * so fields not set here, such as the downloaded flag, survive, and an unknown id starts from a
 * new ContentPackage. Packages missing from the answer stay in the database unchanged.
 */
package com.ixtazo.twipe_sdk.internal.remote.download;

import android.content.Context;

import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.old.api.helper.TWApiCalls;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;
import com.ixtazo.twipe_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the backend's content package list and stores it in the database; packages already stored keep their
 * downloaded flag. Run off the main thread.
 */
public class ContentPackageListDownloader {

    private final Context context;

    public ContentPackageListDownloader(Context context) {
        this.context = context;
    }

    public void downloadContentPackageList() throws TWApiException {
        final JSONArray list = TWApiCalls.get(context, "/contentpackages").optJSONArray("contentPackages");
        final ContentPackageDao contentPackageDao = TwipeSDKInternal.getInstance().getDaoSession().getContentPackageDao();
        // If the answer has no "contentPackages" array, list is null and the loop stores nothing.
        for (int i = 0; list != null && i < list.length(); i++) {
            final JSONObject item = list.optJSONObject(i);
            ContentPackage contentPackage = contentPackageDao.load(item.optLong("id"));
            if (contentPackage == null) {
                contentPackage = new ContentPackage();
                contentPackage.setContentPackageID(item.optLong("id"));
            }
            // optString returns "" for a missing field, so a missing price or payment method
            // overwrites the stored value with an empty string. A missing or unparsable date
            // becomes null.
            contentPackage.setContentPackagePrice(item.optString("price"));
            contentPackage.setPaymentMethod(item.optString("paymentMethod"));
            contentPackage.setContentPackagePublicationDate(TWApiCalls.date(item, "publicationDate"));
            // The whole row is written, whether new or loaded, keyed by the package id.
            contentPackageDao.insertOrReplace(contentPackage);
        }
    }
}

package com.ixtazo.twipe_sdk.old.api.parser;

import android.content.Context;

import com.ixtazo.twipe_sdk.internal.remote.download.DownloadSessionStarter;
import com.ixtazo.twipe_sdk.old.api.helper.TWApiCalls;
import com.ixtazo.twipe_sdk.old.api.helper.TWDownloadAuthorizerHelper;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;

/**
 * Asks the replica backend to authorize the download of a content package in the current download session, and
 * keeps the download id it gives. Run off the main thread.
 */
public class DownloadAuthorizerParser {

    private final Context context;

    public DownloadAuthorizerParser(Context context) {
        this.context = context;
    }

    /**
     * @throws TWApiException with the backend's message (and error code) when it refuses the download.
     */
    public void authorize(TWDownloadAuthorizerHelper.DownloadAuthorizerParams params) throws TWApiException {
        String downloadId = TWApiCalls.get(context, "/download/authorize",
                "session", DownloadSessionStarter.getSessionId(),
                "contentPackage", params.getContentPackageId(),
                "paymentMethod", params.getPaymentMethod(),
                "productId", params.getProductId(),
                "purchaseToken", params.getPurchaseToken(),
                "downloadType", params.getDownloadType()).optString("downloadId");
        TWDownloadAuthorizerHelper.setDownloadId(params.getContentPackageId(), downloadId);
    }
}

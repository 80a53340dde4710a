package com.ixtazo.twipe_sdk.old.api.helper;

import com.ixtazo.twipe_sdk.exposed.model.DownloadType;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the download ids the backend gave when it authorized the download of a content package; the page files
 * are asked for with them.
 */
public final class TWDownloadAuthorizerHelper {

    private static final Map<Integer, String> downloadIds = new HashMap<>();

    private TWDownloadAuthorizerHelper() {
    }

    public static synchronized void setDownloadId(int contentPackageId, String downloadId) {
        downloadIds.put(contentPackageId, downloadId);
    }

    public static synchronized String getDownloadId(int contentPackageId) {
        return downloadIds.get(contentPackageId);
    }

    /**
     * What a download authorization asks for.
     */
    public static class DownloadAuthorizerParams {
        private final int contentPackageId;
        private final String paymentMethod;
        private final String productId;
        private final String purchaseToken;
        private final DownloadType downloadType;

        /**
         * @param paymentMethod "Free" or "Subscription".
         * @param productId     store product of an in-app purchase, or null.
         * @param purchaseToken store token of that purchase, or null.
         */
        public DownloadAuthorizerParams(int contentPackageId, String paymentMethod, String productId,
                                        String purchaseToken, DownloadType downloadType) {
            this.contentPackageId = contentPackageId;
            this.paymentMethod = paymentMethod;
            this.productId = productId;
            this.purchaseToken = purchaseToken;
            this.downloadType = downloadType;
        }

        public int getContentPackageId() {
            return contentPackageId;
        }

        public String getPaymentMethod() {
            return paymentMethod;
        }

        public String getProductId() {
            return productId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public DownloadType getDownloadType() {
            return downloadType;
        }
    }
}

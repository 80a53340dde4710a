/*
 * Decides how the backend is asked to authorize downloading one content package, based on the
 * login state stored on the device. authenticate picks one path: a free authorization when logged
 * out, or else validation of an in-app subscription, an access token or a stored email and
 * password, each followed by a subscription-based authorization request. A TWApiException on any
 * validation path falls back to checkFreeDownload, which retries as a free download unless the
 * status was 429. When that retry also fails, checkFreeDownload joins both failure messages into
 * one exception. requestDownloadForValidSubscription reads the package's price from the local
 * database, so the package must be stored there first.
 */
package com.ixtazo.twipe_sdk.internal.remote.download;

import android.content.Context;

import com.ixtazo.twipe_sdk.exposed.model.DownloadType;
import com.ixtazo.twipe_sdk.old.api.helper.TWDownloadAuthorizerHelper;
import com.ixtazo.twipe_sdk.old.api.helper.TWLoginHelper;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;
import com.ixtazo.twipe_sdk.old.api.parser.DownloadAuthorizerParser;
import com.ixtazo.twipe_sdk.old.api.parser.TWLoginHelperParser;
import com.ixtazo.twipe_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;

import java.util.Objects;

/**
 * This class will authenticate a Twipe Replica Reader session with a logged-in user, or will authorize download for a
 * free content package.
 */
public class DownloadAuthenticator {
    private static final String TAG = DownloadAuthenticator.class.getSimpleName();
    /**
     * Sent in every authorization request, free or subscription, and used to look up the package's
     * price locally.
     */
    private final int contentPackageId;
    private final Context context;
    /**
     * Passed unchanged into each DownloadAuthorizerParams built here.
     */
    private final DownloadType downloadType;

    public DownloadAuthenticator(final Context context, final int contentPackageId, final DownloadType downloadType) {
        this.context = context;
        this.contentPackageId = contentPackageId;
        this.downloadType = downloadType;
    }

    /**
     * Asks Twipe for an authenticated session provided valid user authentication data on the device.
     *
     * @throws TWApiException If any Twipe API error takes place.
     */
    public void authenticate()
            throws TWApiException {
        // If the user is not logged in, only a free download can be authorized. Otherwise the user's in-app
        // subscription, token or credentials are validated.
        if (!TWLoginHelper.isLoggedIn(context)) {
            // A null error means no validation failed earlier, so a failure here is reported with
            // only the free-download message.
            checkFreeDownload(null);
        } else if ("GOOGLE".equalsIgnoreCase(TWLoginHelper.getSubscriptionType(context))) {
            // The subscription type is compared ignoring case, so a stored "google" also takes
            // this branch.
            validateInAppSubscription();
        } else if (TWLoginHelper.getAccessToken() != null) {
            // User is logged in and has an access token
            validateToken();
        } else {
            // User is logged in with credentials
            validateSubscription();
        }
    }

    private void checkFreeDownload(final TWApiException error)
            throws TWApiException {
        // A 429 status from validation is rethrown unchanged, so a rate-limited request is not
        // followed by a second, free authorization call.
        if (error != null && error.getStatusCode() == 429) {
            throw error;
        }
        try {
            final DownloadAuthorizerParser downloadAuthorizerParser = new DownloadAuthorizerParser(context);
            final TWDownloadAuthorizerHelper.DownloadAuthorizerParams downloadAuthorizerParams = new TWDownloadAuthorizerHelper.DownloadAuthorizerParams(contentPackageId, "Free", null, null, downloadType);
            downloadAuthorizerParser.authorize(downloadAuthorizerParams);

        } catch (Exception freeErrorException) {
            // Any exception is caught here, not only TWApiException; when an earlier validation
            // failed, its message comes first, e.g. validation message A and free-failure message
            // B give "A B".
            if (error != null) {
                throw new TWApiException(error.getMessage() + " " + freeErrorException.getMessage());
            } else {
                throw new TWApiException(freeErrorException.getMessage());
            }
        }
    }

    private void validateToken()
            throws TWApiException {
        try {
            String authProvider = TWLoginHelper.getAuthenticationProvider(context);
            new TWLoginHelperParser(context).validateToken(TWLoginHelper.getAccessToken(), authProvider, false,
                    false);
            // Subscription authorization runs inside the try, so its own failure also falls back
            // to a free download.
            requestDownloadForValidSubscription();
        } catch (final TWApiException e) {
            checkFreeDownload(e);
        }
    }

    private void validateSubscription()
            throws TWApiException {
        try {
            final String email = TWLoginHelper.getEmail(context);
            final String password = TWLoginHelper.getPassword(context);
            final String authenticationProvider = TWLoginHelper.getAuthenticationProvider(context);

            if (email != null && password != null) {

                new TWLoginHelperParser(context).validateUser(email, password, authenticationProvider, false,
                        false);
            } else {
                // A missing email or password becomes a TWApiException so that the catch below
                // tries a free download instead of failing outright.
                throw new TWApiException("");
            }
            requestDownloadForValidSubscription();
        } catch (final TWApiException e) {
            checkFreeDownload(e);
        }
    }

    private void validateInAppSubscription()
            throws TWApiException {
        try {
            new TWLoginHelperParser(context).validateInAppSubscription();
            requestDownloadForValidSubscription();
        } catch (final TWApiException e) {
            checkFreeDownload(e);
        }
    }

    private void requestDownloadForValidSubscription()
            throws TWApiException {
        final ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(
                contentPackageId, context);
        // Defaults to subscription authorization; a price that parses to zero switches it, e.g.
        // "0.00" gives Free while "2.99" keeps Subscription.
        String paymentMethod = "Subscription";
        try {
            final String price = contentPackage.getContentPackagePrice();
            final String contentPackagePaymentMethod = contentPackage.getPaymentMethod();
            if ((price != null) && (Float.valueOf(price) == 0)) {
                // The CP is free
                paymentMethod = "Free";
            } else if ((contentPackagePaymentMethod != null) && (
                            Objects.equals("Subscription", "Free"))) {
                paymentMethod = contentPackage.getPaymentMethod();
            }
        } catch (final NumberFormatException e) {
            // An unparsable price such as "abc" is only logged, and the request continues with the
            // Subscription payment method.
            e.printStackTrace();
        }
        final DownloadAuthorizerParser downloadAuthorizerParser = new DownloadAuthorizerParser(context);
        final TWDownloadAuthorizerHelper.DownloadAuthorizerParams downloadAuthorizerParams = new TWDownloadAuthorizerHelper.DownloadAuthorizerParams(contentPackageId, paymentMethod, null, null, downloadType);
        // Failures here propagate to the validate method that called this one, which then tries a
        // free download.
        downloadAuthorizerParser.authorize(downloadAuthorizerParams);
    }

}

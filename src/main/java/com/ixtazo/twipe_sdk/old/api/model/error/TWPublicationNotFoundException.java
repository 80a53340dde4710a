package com.ixtazo.twipe_sdk.old.api.model.error;

import android.content.Context;

import com.ixtazo.twipe_sdk.R;

/**
 * The publication to download is not in the content package's publication list.
 */
public class TWPublicationNotFoundException extends TWApiException {

    public TWPublicationNotFoundException(Context context, int contentPackageId, int publicationId) {
        super(context.getString(R.string.tw_error_publication_not_found, contentPackageId, publicationId));
    }
}

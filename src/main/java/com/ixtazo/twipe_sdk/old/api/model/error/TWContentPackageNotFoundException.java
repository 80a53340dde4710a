package com.ixtazo.twipe_sdk.old.api.model.error;

import android.content.Context;

import com.ixtazo.twipe_sdk.R;

/**
 * The content package to download is not in the backend's content package list.
 */
public class TWContentPackageNotFoundException extends TWApiException {

    public TWContentPackageNotFoundException(Context context, int contentPackageId) {
        super(context.getString(R.string.tw_error_content_package_not_found, contentPackageId));
    }
}

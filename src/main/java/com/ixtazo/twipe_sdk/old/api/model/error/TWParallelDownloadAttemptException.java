package com.ixtazo.twipe_sdk.old.api.model.error;

import android.content.Context;

import com.ixtazo.twipe_sdk.R;

/**
 * A download was asked for while another one runs.
 */
public class TWParallelDownloadAttemptException extends TWApiException {

    public TWParallelDownloadAttemptException(Context context) {
        super(context.getString(R.string.tw_error_parallel_download_attempt));
    }
}

package com.ixtazo.twipe_sdk.exposed.model;

/**
 * The kind of download asked for: started by the reader, or by the app on its own (for example a scheduled
 * download). The backend receives it with the download authorization.
 */
public enum DownloadType {
    MANUAL,
    AUTOMATIC
}

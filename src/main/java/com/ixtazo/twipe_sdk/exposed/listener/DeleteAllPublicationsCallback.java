package com.ixtazo.twipe_sdk.exposed.listener;

/**
 * Told, on the main thread, that all downloaded publications have been deleted.
 */
public interface DeleteAllPublicationsCallback {
    void allPublicationsDeleted();
}

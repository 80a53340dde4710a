package com.ixtazo.twipe_sdk.internal.local;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded publications live: {@code <files dir>/replica/<content package id>/<publication id>/}, one folder
 * per publication (its page files and the rest of its content) inside one folder per content package.
 */
public final class ReplicaStorage {
    private static final String REPLICA_FOLDER = "replica";

    private ReplicaStorage() {
    }

    public static File getContentPackageFolder(final Context context, final long contentPackageId) {
        return new File(new File(context.getFilesDir(), REPLICA_FOLDER), String.valueOf(contentPackageId));
    }

    public static File getPublicationFolder(final Context context, final long contentPackageId,
                                            final long publicationId) {
        return new File(getContentPackageFolder(context, contentPackageId), String.valueOf(publicationId));
    }

    /**
     * Deletes the publication's folder, and its content package's folder when no other publication is left in it.
     */
    public static void deletePublicationFolder(final Context context, final long contentPackageId,
                                               final long publicationId) {
        deleteRecursively(getPublicationFolder(context, contentPackageId, publicationId));
        final File contentPackageFolder = getContentPackageFolder(context, contentPackageId);
        final String[] remaining = contentPackageFolder.list();
        if (remaining != null && remaining.length == 0) {
            contentPackageFolder.delete();
        }
    }

    private static void deleteRecursively(final File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}

/*
 * Treats a null collection the same as an empty one, so callers need no separate null check.
 */
package com.ixtazo.twipe_sdk.internal.utils;

import java.util.Collection;

public final class Collections {

    private Collections() {
    }

    public static boolean isNullOrEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}

/*
 * Maps null to the empty string and returns any other string unchanged.
 */
package com.ixtazo.twipe_sdk.internal.utils;

public final class Strings {

    private Strings() {
    }

    public static String getOrEmpty(final String value) {
        return value == null ? "" : value;
    }
}

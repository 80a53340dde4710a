package com.ixtazo.twipe_sdk.exposed.model;

import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Special {@link Exception} subclass that can be used to get more specific error information after a download failed.
 *
 * @see TWApiException
 */
public class ReplicaReaderException extends Exception {

    /** Constant that will be returned in case there was an unknown error. @see #getErrorCode() */
    public static final String ERROR_GENERIC = ""; // Generic error (instead of null)

    /**
     * Matches an "E" at a word boundary followed by one or more digits. For example, "Download
     * failed (E1005)" yields "E1005". Only the first match is kept.
     */
    private static final String API_ERROR_CODE_REGEX = "\\bE\\d+";
    private final String errorCode;

    /**
     * Constructor that automatically extracts the error code from the given {@link TWApiException} if possible.
     *
     * @param cause The original exception causing this exception to be created.
     */
    public ReplicaReaderException(TWApiException cause) {
        // Copies the message and the inner cause of the given exception. The TWApiException itself
        // does not become this exception's cause.
        super(cause.getMessage(), cause.getCause());

        // A null message cannot be searched, so it falls through to ERROR_GENERIC.
        if (cause.getMessage() != null) {
            final Matcher matcher = Pattern.compile(API_ERROR_CODE_REGEX).matcher(cause.getMessage());
            if (matcher.find()) {
                errorCode = matcher.group();
                return;
            }
        }

        // Reached when the message is null or contains no code.
        errorCode = ERROR_GENERIC;
    }

    /**
     * Returns the specific error code that occurred during the download process. Will return {@link #ERROR_GENERIC}
     * if no extra information could be retrieved. Note that this error code always starts with an 'E' followed by
     * digits. For example: "E1005".
     *
     * @return Specific error code that occurred during the download process, or {@link #ERROR_GENERIC} when the cause
     * of the exception is unknown.
     */
    public String getErrorCode() {
        return errorCode;
    }
}

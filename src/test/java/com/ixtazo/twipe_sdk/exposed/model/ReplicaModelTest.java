/*
 * Checks two model rules. ReplicaReaderException takes a server error code from the wrapped
 * exception's message and falls back to ERROR_GENERIC when the message has none.
 * DownloadedPublication equality also covers the thumbnail and token fields.
 */
package com.ixtazo.twipe_sdk.exposed.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReplicaModelTest {

    @Test
    public void exceptionTakesTheServerCodeFromTheMessage() {
        // Only one code is taken. From "Download failed (E1005) E2000" the expected code is E1005,
        // the one in parentheses, and not the trailing E2000.
        assertEquals("E1005", new ReplicaReaderException(new TWApiException("Download failed (E1005) E2000")).getErrorCode());
        assertEquals(ReplicaReaderException.ERROR_GENERIC, new ReplicaReaderException(new TWApiException("no code")).getErrorCode());
    }

    @Test
    public void publicationsWithoutThumbnailOrTokenCompare() {
        Date date = new Date(1700000000000L);
        assertEquals(new DownloadedPublication(1, 10, date, null, null), new DownloadedPublication(1, 10, date, null, null));
        // Same ids and date, but one side has a thumbnail and token set: the two must be unequal.
        assertNotEquals(new DownloadedPublication(1, 10, date, null, null), new DownloadedPublication(1, 10, date, "thumb.png", "token"));
    }
}

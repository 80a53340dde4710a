package com.ixtazo.twipe_sdk.exposed.model;

import static org.junit.Assert.assertEquals;

import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplicaModelTest {

    @Test
    public void exceptionTakesTheServerCodeFromTheMessage() {
        assertEquals("E1005", new ReplicaReaderException(new TWApiException("Download failed (E1005) E2000")).getErrorCode());
        assertEquals(ReplicaReaderException.ERROR_GENERIC, new ReplicaReaderException(new TWApiException("no code")).getErrorCode());
    }
}

package com.ixtazo.twipe_sdk.exposed.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReplicaModelTest {

    @Test
    public void downloadedPublicationSurvivesParcelRoundTrip() {
        DownloadedPublication publication = new DownloadedPublication(12, 34, new Date(1700000000000L), "/thumb.jpg", "token");
        Parcel parcel = Parcel.obtain();
        publication.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(publication, DownloadedPublication.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void exceptionTakesTheServerCodeFromTheMessage() {
        assertEquals("E1005", new ReplicaReaderException(new TWApiException("Download failed (E1005) E2000")).getErrorCode());
        assertEquals(ReplicaReaderException.ERROR_GENERIC, new ReplicaReaderException(new TWApiException("no code")).getErrorCode());
    }
}

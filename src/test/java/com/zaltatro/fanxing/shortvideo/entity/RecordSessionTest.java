package com.zaltatro.fanxing.shortvideo.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordSessionTest {

    @Test
    public void anMp3SongOnAPartRangeWithAFilterComesBackFromAParcel() {
        RecordSession session = new RecordSession();
        session.setAudioFileType(RecordSession.AUDIO_FILE_TYPE_MP3);
        session.setAlbumAudioId("album-7");
        session.setPartAudio(true);
        session.setPartAudioStart(3000);
        session.setPartAudioEnd(18000);
        session.setReplaceAudio(true);
        session.setCutMusicMode(true);
        SVFilterDataEntity filter = new SVFilterDataEntity("清新");
        filter.setModel("/filters/fresh");
        session.setFilterData(filter);

        Parcel parcel = Parcel.obtain();
        session.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RecordSession copy = RecordSession.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(RecordSession.AUDIO_FILE_TYPE_MP3, copy.getAudioFileType());
        assertEquals("album-7", copy.getAlbumAudioId());
        assertTrue(copy.isPartAudio());
        assertEquals(3000, copy.getPartAudioStart());
        assertEquals(18000, copy.getPartAudioEnd());
        assertTrue(copy.isReplaceAudio());
        assertTrue(copy.isCutMusicMode());
        assertEquals("/filters/fresh", copy.getFilterData().getModel());
    }
}

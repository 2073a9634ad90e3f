package com.pelnoria.beatrunner;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MediaHandlerTest {
    @Test
    public void getMediaInfoReadsTheSong() {
        String path = "/sdcard/Music/Band/song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "123456");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer A");

        Song song = new MediaHandler().GetMediaInfo(path);

        // The name is the last path segment: "/sdcard/Music/Band/song.mp3" gives "song.mp3".
        assertEquals("song.mp3", song.Name);
        assertEquals("Singer A", song.Singer);
        assertEquals(path, song.Path);
        assertEquals(123456, song.Length);
    }

    @Test
    public void getMediaInfoGivesNullWithoutPathOrDuration() {
        // This file has an artist but no duration, which is enough to make the result null.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/Music/unknown.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer A");
        MediaHandler handler = new MediaHandler();
        assertNull(handler.GetMediaInfo(null));
        assertNull(handler.GetMediaInfo("/sdcard/Music/unknown.mp3"));
    }
}

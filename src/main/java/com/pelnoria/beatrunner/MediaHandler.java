/*
 * Reads artist and duration for a media file path into a Song, returning null for an empty path or
 * any read failure.
 */
package com.pelnoria.beatrunner;

import android.media.MediaMetadataRetriever;
import android.util.Log;

public class MediaHandler {
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

    public Song GetMediaInfo(String mediaPath) {
        Song song = null;
        if (mediaPath != null && !mediaPath.isEmpty()) {
            song = new Song();
            try {
                mediaMetadataRetriever.setDataSource(mediaPath);

                song.Singer = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

                // Name is the text after the last slash, e.g. /sdcard/a/b.mp3 gives b.mp3.
                song.Name = mediaPath.trim().substring(mediaPath.lastIndexOf("/") + 1);

                song.Path = mediaPath;
                // Duration comes as a millisecond string; a missing value makes parseInt throw,
                // which yields null.
                song.Length = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            } catch (Exception e) {
                song = null;
                Log.e("Unity", "GetMediaInfo: " + e.toString());
            }
        }

        return song;
    }
}

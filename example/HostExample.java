package com.pelnoria.beatrunner;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example, not a test: it does the Unity game's part under Robolectric, which runs it through
 * JUnit, prints each callback and asserts nothing. Start: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /** Stands in for the game's activity: it passes its results on to the GalleryHandle. */
    public static class HostActivity extends Activity {
        /**
         * Null until onCreate runs, so it is only usable on an activity built with setup().
         */
        public GalleryHandle gallery;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The handle is built on this activity, and GalleryHandleTest shows the picker being
            // started for a result from it.
            gallery = new GalleryHandle(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A result delivered with receiveResult reaches the handle only through this call, and
            // super runs first so Activity's own handling is kept.
            gallery.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void run() throws Exception {
        // The sample device: files in external storage, whose durations and artists the stand-in
        // retriever is given, rows in the media store, and one picked image.
        File storage = Files.createTempDirectory("storage").toFile();
        // Code that asks Environment for external storage now gets this temporary folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Pairs of path under storage and duration in milliseconds. Going by FileHandleTest,
        // Intro.mp3 and Theme.OGG should come back as music, Jingle.mp3 at 12000 ms only as a
        // file, and .nomedia not at all, since its name starts with a dot.
        String[][] files = {{"Intro.mp3", "185000"}, {"Theme.OGG", "241000"}, {"Jingle.mp3", "12000"},
                {"notes.txt", null}, {".nomedia", null}, {"DCIM/cover.jpg", null}};
        for (String[] file : files) {
            File created = new File(storage, file[0]);
            // Only DCIM/cover.jpg needs its folder made. For the top-level files this finds the
            // folder already there.
            created.getParentFile().mkdirs();
            created.createNewFile();
            ShadowMediaMetadataRetriever.addMetadata(created.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, file[1]);
            // Every file gets the same artist, including the ones that are not audio.
            ShadowMediaMetadataRetriever.addMetadata(created.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Runners");
        }
        MediaStoreStub media = Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        // Going by MusicFileHandlerTest, only .mp3 and .ogg rows of at least 30000 ms are
        // reported, so Intro.mp3 should come through onFind and Ring.wav should not.
        media.setRows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE},
                new Object[]{"Intro.mp3", "The Runners", storage + "/Intro.mp3", 185000, 2960000L},
                new Object[]{"Ring.wav", "Phone", "/system/media/Ring.wav", 31000, 540000L});
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI answers its DATA column with the image's real path, which the gallery
        // reports in onComplete.
        media.setRows(picked, new String[]{MediaStore.Images.Media.DATA}, new Object[]{storage + "/DCIM/cover.jpg"});

        final CountDownLatch scanned = new CountDownLatch(1);
        FileHandle fileHandle = new FileHandle();
        fileHandle.setListener(new FileListener() {
            public void onFindFile(String path) { System.out.println("onFindFile " + path); }
            public void onFindMusic(String json) { System.out.println("onFindMusic " + json); }
            public void onComplete() { System.out.println("scan onComplete"); scanned.countDown(); }
            public void onError(String msg) { System.out.println("scan onError " + msg); }
        });
        // The scan from onSearch is awaited on a latch, unlike FileHandleTest's search(), whose
        // calls are checked as soon as it returns.
        fileHandle.onSearch();
        // A false return on timeout is ignored, and the run simply goes on.
        scanned.await(10, TimeUnit.SECONDS);

        // setup() runs onCreate, which creates the gallery handle used below.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        final CountDownLatch searched = new CountDownLatch(1);
        // MusicFileHandlerTest shows this context is also used to broadcast a media scan of
        // external storage.
        MusicFileHandler musicFileHandler = new MusicFileHandler(activity);
        musicFileHandler.setListener(new MusicFileListener() {
            public void onFind(String json) { System.out.println("onFind " + json); }
            public void onComplete() { System.out.println("search onComplete"); searched.countDown(); }
            // The latch is released on an error too, because an error ends the search without
            // onComplete.
            public void onError(String msg) { System.out.println("search onError " + msg); searched.countDown(); }
        });
        musicFileHandler.startSearch();
        searched.await(10, TimeUnit.SECONDS);

        // Runs synchronously. Going by MediaHandlerTest, this prints Name=Intro.mp3, Singer=The
        // Runners and Length=185000.
        Song song = new MediaHandler().GetMediaInfo(storage + "/Intro.mp3");
        System.out.println("GetMediaInfo Name=" + song.Name + " Singer=" + song.Singer + " Path=" + song.Path
                + " Length=" + song.Length);

        activity.gallery.setListener(new GalleryListener() {
            public void onComplete(String path) { System.out.println("gallery onComplete " + path); }
            public void onCancel() { System.out.println("gallery onCancel"); }
            public void onError(String err) { System.out.println("gallery onError " + err); }
        });
        activity.gallery.openGallery();
        // The picker's answer comes back through the activity.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The result carries RESULT_OK and the picked URI, so the expected line is gallery
        // onComplete with storage + "/DCIM/cover.jpg".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }
}

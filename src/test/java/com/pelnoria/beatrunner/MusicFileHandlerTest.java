/*
 * Tests MusicFileHandler against rows put into MediaStoreStub. search() builds a handler, records
 * each callback and waits on a latch that both onComplete and onError release. A stop() before
 * startSearch must not end the search. The first test checks which rows are reported as JSON,
 * their order and text, and the media scan broadcast. The second leaves the stub without rows, so
 * its query returns no cursor.
 */
package com.pelnoria.beatrunner;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicFileHandlerTest {
    /**
     * Callbacks are awaited on a latch and may arrive from another thread, so the list is
     * synchronized.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch ended = new CountDownLatch(1);
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Registered per test instance, so each test starts with no rows.
     */
    private final MediaStoreStub media = Robolectric.setupContentProvider(MediaStoreStub.class, "media");

    private void search() throws Exception {
        MusicFileHandler handler = new MusicFileHandler(context);
        handler.setListener(new MusicFileListener() {
            public void onFind(String json) {
                calls.add(json);
            }

            public void onComplete() {
                calls.add("complete");
                ended.countDown();
            }

            public void onError(String msg) {
                calls.add("error " + msg);
                ended.countDown();
            }
        });
        handler.stop(); // a stop before the search must not end it
        handler.startSearch();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void searchReportsMp3AndOggOfAtLeast30sThenCompletes() throws Exception {
        // Worked expectation: exact.mp3 at 30000 is kept, since the limit is at least 30 s.
        // short.mp3 at 29999, the row with an empty name and song.wav are dropped. upper.OGG is
        // kept whatever its case.
        media.setRows(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.DISPLAY_NAME, Media.ARTIST, Media.DATA, Media.DURATION, Media.SIZE},
                new Object[]{"exact.mp3", "Singer A", "/m/exact.mp3", 30000, 480000L},
                new Object[]{"short.mp3", "Singer A", "/m/short.mp3", 29999, 470000L},
                new Object[]{"", "Singer B", "/m/noname.mp3", 60000, 960000L},
                new Object[]{"song.wav", "Singer B", "/m/song.wav", 60000, 960000L},
                new Object[]{"upper.OGG", "Singer C", "/m/upper.OGG", 90000, 1440000L});

        search();

        // The expected strings fix the key order of Name, Singer, Path, Length and Size, and
        // org.json's escaping of / as \/.
        assertEquals(Arrays.asList(
                "{\"Name\":\"exact.mp3\",\"Singer\":\"Singer A\",\"Path\":\"\\/m\\/exact.mp3\",\"Length\":30000,\"Size\":480000}",
                "{\"Name\":\"upper.OGG\",\"Singer\":\"Singer C\",\"Path\":\"\\/m\\/upper.OGG\",\"Length\":90000,\"Size\":1440000}",
                "complete"), calls);
        Intent scan = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + Environment.getExternalStorageDirectory().getAbsolutePath(), scan.getDataString());
    }

    @Test
    public void noCursorGivesOnlyAnError() throws Exception {
        // With no rows, the stub answers with a null cursor, which the handler reports as this one
        // error.
        search();
        Thread.sleep(200); // room for a wrong onComplete after the error
        assertEquals(Arrays.asList("error no find cursor"), calls);
    }
}

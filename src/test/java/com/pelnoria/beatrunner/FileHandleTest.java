/*
 * Tests FileHandle's walk of external storage. handleOver builds a temporary storage tree,
 * registers durations for its files and wires one shared listener, which records each callback as
 * a short string. The first test runs onSearch, waits on the latch and sorts the calls before
 * comparing, so only the final "complete" depends on order. The second calls search() and stop()
 * directly and checks the calls right after, covering a listener that throws and a handle stopped
 * before its search.
 */
package com.pelnoria.beatrunner;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileHandleTest {
    private final List<String> calls = new ArrayList<>();
    private final CountDownLatch completed = new CountDownLatch(1);
    /**
     * When set, onFindFile throws, to show how FileHandle reports an exception raised by the
     * game's listener.
     */
    private boolean gameFails = false;
    private File root;

    private final FileListener listener = new FileListener() {
        public void onFindFile(String path) {
            if (gameFails) {
                throw new IllegalStateException("game failed");
            }
            // Keeps the root-relative part, so root + "/sub/upper.OGG" is recorded as "file
            // /sub/upper.OGG".
            if (path.startsWith(root.getPath())) { // the data folder is walked too
                calls.add("file " + path.substring(root.getPath().length()));
            }
        }

        public void onFindMusic(String json) {
            // Keeps only the Name value, so {"Name":"long.mp3",...} becomes "music long.mp3". JSON
            // without a Name key would be recorded unchanged.
            calls.add(json.replaceAll(".*\"Name\":\"([^\"]*)\".*", "music $1"));
        }

        public void onComplete() {
            calls.add("complete");
            completed.countDown();
        }

        public void onError(String msg) {
            calls.add("error " + msg);
        }
    };

    private FileHandle handleOver(String... files) throws Exception {
        root = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Arguments come as path and duration pairs. A null duration registers no metadata, so
        // that file has no duration at all.
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(root, files[i]);
            file.getParentFile().mkdirs();
            file.createNewFile();
            if (files[i + 1] != null) {
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, files[i + 1]);
            }
        }
        FileHandle handle = new FileHandle();
        handle.setListener(listener);
        return handle;
    }

    @Test
    public void scanReportsVisibleFilesAndSongsOver30sThenCompletes() throws Exception {
        // Expected results: long.mp3 (30001) is music, while exact.mp3 (30000) is only a file,
        // since the limit is strictly over 30 s. none.mp3 is a file without a duration, and
        // long.wav is not music despite 60000 ms. upper.OGG counts whatever the case of its
        // extension. The hidden file and the hidden folder's contents are not reported at all.
        FileHandle handle = handleOver("long.mp3", "30001", "sub/upper.OGG", "200000", "exact.mp3", "30000",
                "none.mp3", null, "long.wav", "60000", ".hidden.mp3", "60000", ".dir/in.ogg", "60000");

        handle.onSearch();
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        // Checked before sorting, because sorting moves "complete" to the front.
        assertEquals("complete", calls.get(calls.size() - 1));

        Collections.sort(calls);
        assertEquals(Arrays.asList("complete", "file /exact.mp3", "file /long.mp3", "file /long.wav",
                "file /none.mp3", "file /sub/upper.OGG", "music long.mp3", "music upper.OGG"), calls);
    }

    @Test
    public void errorsAndStopStillComplete() throws Exception {
        gameFails = true;
        FileHandle failing = handleOver("long.mp3", "60000");
        failing.search();
        failing.search(); // the listener was dropped with onComplete
        // The exception thrown in onFindFile becomes onError with its toString, followed by
        // complete, and the second search adds nothing.
        assertEquals(Arrays.asList("error java.lang.IllegalStateException: game failed", "complete"), calls);

        calls.clear();
        gameFails = false;
        FileHandle stopped = handleOver("long.mp3", "60000");
        stopped.stop();
        stopped.search();
        // A handle stopped before searching reports no files, only complete.
        assertEquals(Arrays.asList("complete"), calls);
    }
}

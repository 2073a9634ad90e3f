/*
 * Walks the device data directory and then external storage on a background thread. It reports
 * each visible file path to one listener, plus a JSON song for each .mp3 or .ogg file longer than
 * 30000 ms. The listener is cleared when the walk ends, so setListener must come before every
 * onSearch.
 */
package com.pelnoria.beatrunner;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

public class FileHandle {
    private FileListener fileListener;
    private MediaHandler mediaHandler = new MediaHandler();
    /**
     * Written by stop on the caller's thread and read by the scanning thread, hence volatile.
     */
    private volatile boolean isBreak = false;

    public void setListener(FileListener listener) {
        this.fileListener = listener;
    }

    public void onSearch() {
        if (fileListener != null) {
            isBreak = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    search();
                }
            }).start();
        }
    }

    void search() {
        try {
            fileScan(Environment.getDataDirectory());
            fileScan(Environment.getExternalStorageDirectory());
        } catch (Exception e) {
            onError(e.toString());
        }
        // Runs after an error too, so the listener sees onError followed by onComplete.
        onComplete();
    }

    private void fileScan(File parent) {
        if (!isBreak && parent != null) {
            // The filter does the work: it recurses into visible directories and reports visible
            // files, then returns false, so the returned array is empty and ignored. isBreak is
            // tested only on entering fileScan, so files in a listing already underway are still
            // reported after stop.
            parent.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File file = new File(dir, filename);
                    if (file.isDirectory() && !file.isHidden()) {
                        fileScan(file);
                    } else {
                        if (!file.isHidden()) {
                            onFileFind(file);
                        }
                    }
                    return false;
                }

            });
        }
    }

    private void onFileFind(File file) {
        if (fileListener != null) {
            fileListener.onFindFile(file.getAbsolutePath());
        }

        if (file.getAbsolutePath().toLowerCase().endsWith(".mp3")
                || file.getAbsolutePath().toLowerCase().endsWith(".ogg")) {
            onFileMusic(file.getAbsolutePath());
        }
    }

    private void onFileMusic(String filepath) {
        if (fileListener != null) {
            Song song = mediaHandler.GetMediaInfo(filepath);
            // Length is in milliseconds, so exactly 30000 is rejected here.
            if (song != null && song.Length > 30000) {
                fileListener.onFindMusic(JsonMusic.SongToJson(song));
            }
        }
    }

    private void onComplete() {
        if (fileListener != null) {
            fileListener.onComplete();
        }
        fileListener = null;
    }

    public void onError(String e) {
        if (fileListener != null) {
            fileListener.onError(e);
        }
    }

    public void stop() {
        isBreak = true;
    }
}

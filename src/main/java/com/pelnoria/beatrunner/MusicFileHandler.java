/*
 * Lists music from the media store instead of walking folders. startSearch asks the media scanner
 * to rescan external storage. A background thread then reads each audio row and sends qualifying
 * songs as JSON to the listener, which is cleared at the end. stop ends the loop at the next row.
 */
package com.pelnoria.beatrunner;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

public class MusicFileHandler {
    private MusicFileListener listener;
    private volatile boolean isBreak = false;
    private boolean isSearching = false;
    private Context context = null;
    public MusicFileHandler(Context context)
    {
        this.context = context;
    }
    public void setListener(MusicFileListener listener) {
        this.listener = listener;
    }

    public void startSearch() {
        //通知媒体库更新文件夹
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://"+ Environment.getExternalStorageDirectory().getAbsolutePath())));
        isSearching = true;
        // Cleared so an earlier stop does not end this run at once.
        isBreak = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Search();
            }
        }).start();
    }

    public void stop() {
        isBreak = true;
    }

    private void Search() {
        // Queries every external audio row with all columns, sorted by the IS_MUSIC column.
        Cursor cursor = this.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.IS_MUSIC);
        if (cursor != null) {
            try {
                while (cursor.moveToNext() && !isBreak) {
                    Song song = new Song();
                    song.Name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    if (song.Name == null || song.Name.isEmpty()) {
                        continue;
                    }

                    song.Singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    song.Path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    song.Length = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    song.Size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                    // Keeps rows of at least 30000 ms whose display name ends in .mp3 or .ogg,
                    // case-insensitively; a 29999 ms track is dropped.
                    if (song.Length >= 30000 && (song.Name.toLowerCase().endsWith(".mp3") || song.Name.toLowerCase().endsWith(".ogg"))) {
                        if (listener != null) {
                            listener.onFind(JsonMusic.SongToJson(song));
                        }
                    }


                }
            } catch (Exception e) {
                // An exception ends the loop; after the error report the cursor is still closed
                // and onComplete still fires.
                Log.e("Unity", e.toString());
                onError(e.toString());
            }
            cursor.close();
            if (listener != null) {
                listener.onComplete();
            }
            OnEnd();

        } else {
            // Without a cursor, only onError is sent, never onComplete.
            onError("no find cursor");
            OnEnd();
        }
    }
    /**
     * Drops the listener, so setListener must be called again before the next startSearch.
     */
    private void OnEnd()
    {
        isSearching = false;
        listener = null;
    }
    public void onError(String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}

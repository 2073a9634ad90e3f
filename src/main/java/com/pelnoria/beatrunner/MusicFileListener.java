/*
 * Callbacks that a MusicFileHandler search raises from its background thread.
 */
package com.pelnoria.beatrunner;

public interface MusicFileListener {
    public void onFind(String json);

    public void onComplete();

    public void onError(String msg);
}

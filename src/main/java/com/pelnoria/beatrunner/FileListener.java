/*
 * Callbacks that a FileHandle scan raises from its background thread.
 */
package com.pelnoria.beatrunner;

public interface FileListener {
    public void onFindFile(String path);

    public void onFindMusic(String json);

    public void onComplete();

    public void onError(String msg);
}

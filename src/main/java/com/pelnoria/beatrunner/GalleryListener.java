/*
 * Receives the outcome of one GalleryHandle image pick.
 */
package com.pelnoria.beatrunner;

public interface GalleryListener {
    public void onComplete(String path);

    public void onCancel();

    public void onError(String err);
}

/*
 * Opens the system image picker and turns the picked result into a file path for one listener.
 * openGallery starts the pick. The hosting activity must forward its onActivityResult here, which
 * reports complete, cancel or error and then drops the listener, so setListener is needed before
 * each pick.
 */
package com.pelnoria.beatrunner;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class GalleryHandle {
    public final static int PHOTO_REQUEST_CODE = 1;
    private Activity activity;
    private GalleryListener callback;
    private Intent intent;

    public GalleryHandle(Activity a) {
        activity = a;

        // Built once in the constructor and reused for every openGallery call.
        intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }

    public void setListener(GalleryListener callback) {
        this.callback = callback;
    }

    public void openGallery() {
        activity.startActivityForResult(this.intent, PHOTO_REQUEST_CODE);
    }

    /**
     * Resolves a path: scheme-less and file URIs give their path part, content URIs are queried
     * for the DATA column of the first row, and any other scheme yields null.
     */
    private String getImagePath(Uri uri) {
        String imagePath = null;
        String scheme = null;
        if (uri != null) {
            scheme = uri.getScheme();
            if (scheme == null)
                imagePath = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                imagePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    try {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // With no rows, moveToFirst fails and getString throws; onActivityResult
                        // catches that and reports it as an error.
                        cursor.moveToFirst();
                        imagePath = cursor.getString(column_index);
                    } finally {
                        cursor.close();
                    }
                }
            }
        }

        return imagePath;
    }

    /**
     * Ignored when no listener is set or for another request code. Any exception while reading the
     * result is reported through onError instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback != null && requestCode == PHOTO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    onCancel();
                } catch (Exception e) {
                    onError(e.toString());
                }
            } else {
                try {
                    // A non-cancel result with no data is treated as a cancel, and so is a null or
                    // empty resolved path.
                    if (PHOTO_REQUEST_CODE == requestCode && data == null) {
                        onCancel();
                    } else {
                        Uri uri = data.getData();
                        String imagePath = getImagePath(uri);
                        if (imagePath != null && !imagePath.isEmpty()) {
                            onComplete(imagePath);
                        } else {
                            onCancel();
                        }
                    }
                } catch (Exception e) {
                    onError(e.toString());
                }
            }
        }
    }

    private void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
        release();
    }

    private void onComplete(String filePath) {
        if (callback != null) {
            callback.onComplete(filePath);
        }
        release();
    }

    public void onError(String err) {
        // Logged under the tag Unity before the listener is told, then the listener is released.
        Log.e("Unity", err);
        if (callback != null) {
            callback.onError(err);
        }
        release();
    }

    /**
     * Clearing the listener makes later results ignored until setListener is called again.
     */
    private void release() {
        callback = null;
    }
}

/*
 * Tests GalleryHandle through HostActivity, as the game would use it. pick sets the listener,
 * opens the gallery, checks that the started intent is an image pick with PHOTO_REQUEST_CODE, and
 * feeds a result back through the activity. The tests cover a file URI, a content URI resolved by
 * MediaStoreStub, a cancel and a missing intent, and show the listener is dropped after each
 * result.
 */
package com.pelnoria.beatrunner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryHandleTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity and an empty
     * call list.
     */
    private final HostExample.HostActivity activity = Robolectric.buildActivity(HostExample.HostActivity.class).setup().get();

    private final GalleryListener listener = new GalleryListener() {
        public void onComplete(String path) {
            calls.add("complete " + path);
        }

        public void onCancel() {
            calls.add("cancel");
        }

        public void onError(String err) {
            calls.add("error " + err);
        }
    };

    /** Picks as the game does, and answers through the host activity as the picker would. */
    private void pick(int resultCode, Intent data) {
        activity.gallery.setListener(listener);
        activity.gallery.openGallery();
        // This takes the recorded start off the shadow's queue, so each pick checks the intent it
        // started itself.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(GalleryHandle.PHOTO_REQUEST_CODE, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void resultGivesThePickedPath() {
        MediaStoreStub media = Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        media.setRows(picked, new String[]{MediaStore.Images.Media.DATA}, new Object[]{"/sdcard/DCIM/cover.jpg"});

        // A file URI yields its path directly, while the content URI is turned into a path through
        // the stub's DATA column.
        pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        pick(Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(Arrays.asList("complete /sdcard/a.png", "complete /sdcard/DCIM/cover.jpg"), calls);
    }

    @Test
    public void cancelOrNoDataGiveOnCancelAndEachResultDropsTheListener() {
        pick(Activity.RESULT_CANCELED, null);
        // RESULT_OK with no intent is also reported as a cancel.
        pick(Activity.RESULT_OK, null);
        // This call comes after the last result already dropped the listener, so nothing more is
        // recorded.
        activity.gallery.onActivityResult(GalleryHandle.PHOTO_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/a.png")));

        assertEquals(Arrays.asList("cancel", "cancel"), calls);
    }
}

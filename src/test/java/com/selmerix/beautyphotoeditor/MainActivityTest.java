/*
 * Robolectric tests for the start screen: its two buttons and Back, picking an image through
 * GalleryTabActivity, and taking a photo through a camera activity registered for the test. Each
 * pick follows the full round trip. It covers the request MainActivity starts, the result handed
 * back through receiveResult, and the FilterActivity intent that follows. That intent must carry
 * the image path in output_image_path.
 */
package com.selmerix.beautyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selmerix.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowActivity shadow;
    private LinearLayout buttons;

    @Before
    public void start() {
        // setup runs create, start and resume and makes the layout visible, so views can be found
        // and tapped.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        buttons = activity.findViewById(R.id.button_layout);
    }

    private File dcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    @Test
    public void startsWithGalleryAndCameraButtonsAndBackCloses() {
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals("Gallery", ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals("Camera", ((Button) buttons.getChildAt(1)).getText().toString());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adViewBottom)).getChildCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPickOpensEditorWithPath() throws Exception {
        // The data is PNG although the name ends in .jpg; the gallery goes by the name only, so
        // the file is still listed.
        TestImages.writePicture(new File(dcim(), "a.jpg"), 40, 30, Color.RED, null, 0);
        // Placed in a subfolder of Pictures to show that the gallery walks subfolders.
        File picked = TestImages.writePicture(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "trip/b.png"), 40, 30, Color.BLUE, null, 0);
        // Not an image name, so the gallery leaves it out and the count below is 2.
        new File(dcim(), "notes.txt").createNewFile();

        TestImages.tap(buttons.getChildAt(0));
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // Drains the plain started-activity queue as well, so later getNextStartedActivity calls
        // see only activities started after this point.
        shadow.getNextStartedActivity();
        assertEquals(1, request.requestCode);
        assertEquals(GalleryTabActivity.class.getName(), request.intent.getComponent().getClassName());

        GalleryTabActivity gallery = Robolectric.buildActivity(GalleryTabActivity.class, request.intent).setup().get();
        assertEquals("Choose an image", gallery.getTitle().toString());
        ListView list = gallery.findViewById(R.id.gallery_list);
        assertEquals(2, list.getCount());
        // The listFiles order is not fixed, so the test looks up which row holds the picked file.
        int position = list.getItemAtPosition(0).equals(picked) ? 0 : 1;
        list.performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(picked.getAbsolutePath(), result.getStringExtra("path"));

        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked.getAbsolutePath(), editor.getStringExtra("output_image_path"));

        // A result without a path starts nothing.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void cameraPhotoOpensEditorAndCancelShowsToast() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so the
        // capture intent has a receiver.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // The expected photo file lives in DCIM, which is created first.
        dcim().mkdirs();

        TestImages.tap(buttons.getChildAt(1));
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        assertEquals(2, request.requestCode);
        // The camera is told where to write through EXTRA_OUTPUT; the test reads that uri's path
        // and writes the picture there, as a camera would.
        File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(dcim(), photo.getParentFile());
        TestImages.writePicture(photo, 40, 30, Color.GREEN, null, 0);

        // The camera may outlive this process: a new start screen gets the path from the saved state.
        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // A null data intent is what a camera that was given EXTRA_OUTPUT can return, so the path
        // must come from the restored state.
        shadowOf(restored).receiveResult(request.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(restored).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("output_image_path"));

        TestImages.tap(buttons.getChildAt(1));
        request = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        // Cancelling starts nothing and shows the failure toast.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Photo is not created", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the gallery that the flight screen's folder button opens. Files saved by the photo and
 * record buttons are listed newest first, and picking one starts a view intent for it. An empty
 * folder shows the empty-text view, and the folder button starts nothing while the right stick is
 * held.
 */
package com.belveza.yeeplane.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belveza.yeeplane.FlightScreen;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.view.JoystickControlView;
import com.dash.Const;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FileFromPickActivityTest extends FlightScreen {

    /**
     * The folder click must start an intent whose "activityName" is "fpv"; the gallery is then
     * built from that same intent.
     */
    private FileFromPickActivity openGallery() {
        click(R.id.farui_btn_folder);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("fpv", intent.getStringExtra("activityName"));
        return Robolectric.buildActivity(FileFromPickActivity.class, intent).setup().get();
    }

    @Test
    public void listsSavedFilesNewestFirstAndOpensOne() {
        click(R.id.farui_btn_takePic);
        // The test relies on these clicks leaving one file in the snapshot folder and one in the
        // record folder.
        click(R.id.farui_btn_video);
        click(R.id.farui_btn_video);
        File photo = new File(Const.PHONE_SNAPSHOT_PATH).listFiles()[0];
        File video = new File(Const.PHONE_RECORD_PATH).listFiles()[0];
        // Making the photo one second older fixes the order the list must show, however close
        // together the clicks ran.
        photo.setLastModified(video.lastModified() - 1000);

        FileFromPickActivity gallery = openGallery();
        ListView list = gallery.findViewById(R.id.farui_list_files);
        assertEquals(video.getName(), list.getItemAtPosition(0));
        assertEquals(photo.getName(), list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(photo.getPath(), view.getData().getPath());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void saysSoWhenEmptyAndIgnoresTheFolderWhileFlying() {
        ((JoystickControlView) view(R.id.JoystickControlViewRight)).isTouch = true;
        // While isTouch is true the click must start no activity.
        click(R.id.farui_btn_folder);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((JoystickControlView) view(R.id.JoystickControlViewRight)).isTouch = false;
        assertEquals(View.VISIBLE, openGallery().findViewById(R.id.farui_tv_empty).getVisibility());
    }
}

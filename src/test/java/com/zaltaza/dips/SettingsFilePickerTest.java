/*
 * Drives `FilePickerActivity` through the intent extras it reads: directory mode, title and file
 * name regex. `makeFiles` first lays out a Rocks folder with a tiles subfolder and three files.
 * `start` builds the activity, `names` reads what the adapter lists, and `open` clicks an entry by
 * name. Picking a file or the shown folder is checked through the activity's result intent.
 */
package com.zaltaza.dips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FilePickerActivity as the dropdown import and the map configuration start it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsFilePickerTest {
    File rocks;

    @Before
    public void makeFiles() throws Exception {
        rocks = new File(Environment.getExternalStorageDirectory(), "Rocks");
        // mkdirs creates both Rocks and tiles, so the files below can be created in Rocks.
        new File(rocks, "tiles").mkdirs();
        for (String name : new String[]{"b.txt", "A.csv", "photo.jpg"}) {
            new File(rocks, name).createNewFile();
        }
    }

    static FilePickerActivity start(boolean pickDirectory, String filter) {
        Intent intent = new Intent().putExtra("FilePickerActivity.PickDirectory", pickDirectory)
                .putExtra("FilePickerActivity.Title", "Pick one");
        if (filter != null) {
            intent.putExtra("FilePickerActivity.FileFilterRegEx", filter);
        }
        return Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    }

    static List<String> names(FilePickerActivity picker) {
        List<String> names = new ArrayList<>();
        // The loop starts at 1 because position 0 holds the parent folder: inside tiles,
        // `getFileAt(0)` is Rocks.
        for (int i = 1; i < picker.adapter.getCount(); i++) {
            names.add(picker.adapter.getFileAt(i).getName());
        }
        return names;
    }

    static void open(FilePickerActivity picker, String name) {
        // For a name not listed, indexOf gives -1, so the click falls on position 0 and goes up a
        // folder.
        int position = names(picker).indexOf(name) + 1;
        picker.getListView().performItemClick(null, position, position);
    }

    @Test
    public void browsesIntoAFolderShowingOnlyMatchingFilesAndReturnsThePickedOne() {
        FilePickerActivity picker = start(false, ".+\\.csv|.+\\.txt");
        assertEquals("Pick one", picker.getTitle().toString());
        open(picker, "Rocks");
        // Folders come before files, and only names matching the filter are listed: photo.jpg is
        // hidden.
        assertEquals(Arrays.asList("tiles", "A.csv", "b.txt"), names(picker));
        open(picker, "tiles");
        assertEquals(rocks, picker.adapter.getFileAt(0));
        // Clicking position 0 goes back up from tiles to Rocks before the file is picked.
        picker.getListView().performItemClick(null, 0, 0);
        open(picker, "b.txt");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(rocks, "b.txt").getAbsolutePath(),
                shadowOf(picker).getResultIntent().getStringExtra("FilePickerActivity.Selection"));
    }

    @Test
    public void picksTheFolderBeingShownWhenAskedForADirectory() {
        FilePickerActivity picker = start(true, null);
        open(picker, "Rocks");
        // With no filter every file is listed, photo.jpg included.
        assertEquals(Arrays.asList("tiles", "A.csv", "b.txt", "photo.jpg"), names(picker));
        // In directory mode the select menu item returns the folder being shown, not an entry of
        // it.
        shadowOf(picker).clickMenuItem(R.string.select_);
        assertEquals(rocks.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("FilePickerActivity.Selection"));
    }

    @Test
    public void aFolderThatCannotBeListedShowsOnlyTheUpEntry() {
        FilePickerActivity picker = start(false, null);
        // listFiles gives null for a folder the app may not read
        picker.adapter.navigateTo(new File(rocks, "tiles") {
            @Override
            public File[] listFiles(java.io.FileFilter filter) {
                return null;
            }
        });
        assertEquals(Arrays.asList(rocks), picker.adapter.entries);
    }
}

/*
 * Robolectric tests of SectionActivity, always reached through the home screen. open() clicks a
 * section button, takes the intent the home activity started and builds SectionActivity from that
 * intent, so the extras under test are the ones home actually sends. Rows are reached through the
 * RecyclerView's adapter, and row() lays the list out at a fixed size so view holders exist to be
 * clicked. The share and ringtone tests make AsyncTask run inline and then idle the looper before
 * checking files written to cache or external storage. The ringtone test registers MediaProvider
 * under the media store authority, so inserts and lookups stay in memory.
 */
package com.taltato.arabisch_2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.arabisch_2.activities.A_MainActivity;
import com.taltato.arabisch_2.activities.PlayerActivity;
import com.taltato.arabisch_2.activities.SectionActivity;
import com.taltato.arabisch_2.adapters.AssetFilesAdapter;
import com.taltato.arabisch_2.models.AssetFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SectionTest {
    /**
     * Clearing by reflection relies on the private static field being named "sCache" in the
     * FileProvider on the classpath.
     */
    @Before
    public void forgetFileProviderRootsOfEarlierTests() {
        // FileProvider caches its roots statically, and every test has other storage folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void sectionButtonsOpenTheirFilesInIndexOrder() {
        SectionActivity activity = open(R.id.section_1_button);
        // The title is compared exactly, including its leading space.
        assertEquals(" جزء اول", activity.getTitle().toString());
        assertArrayEquals(new String[]{"Alif – ا", "Ba – ب", "Ta – ت"}, titles(activity));
        assertEquals("section1/alif.mp3", adapter(activity).getAssetFiles().get(0).getPath());
        // All three rows are bound as child views after setup, so the list shows the whole
        // section, not only the adapter data.
        assertEquals(3, list(activity).getChildCount());

        SectionActivity section4 = open(R.id.section_4_button);
        assertEquals(" جزء رابع", section4.getTitle().toString());
        assertArrayEquals(new String[]{"Marhaba – مرحبا", "Shukran – شكرا"}, titles(section4));
    }

    @Test
    public void searchFiltersByTitleAndEmptyQueryShowsAll() {
        SectionActivity activity = open(R.id.section_1_button);
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
        // "Ta" keeps one row, but "ta" keeps none, so the filter is case-sensitive on the title;
        // an empty query restores all three rows.
        searchView.setQuery("Ta", false);
        assertArrayEquals(new String[]{"Ta – ت"}, titles(activity));
        searchView.setQuery("ta", false);
        assertEquals(0, titles(activity).length);
        searchView.setQuery("", false);
        assertEquals(3, titles(activity).length);
    }

    @Test
    public void tapOnFilteredRowPlaysThatFileOfTheWholeSection() {
        SectionActivity activity = open(R.id.section_1_button);
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("Ba", false);
        // After filtering, row 0 is Ba, yet the intent carries all three files and index 1, so a
        // filtered position is mapped back to the full section.
        row(activity, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        ArrayList<AssetFile> files = play.getParcelableArrayListExtra(SectionActivity.ASSET_FILES);
        assertEquals(3, files.size());
        assertEquals(1, play.getIntExtra(SectionActivity.ASSET_FILE_INDEX, -1));
        assertEquals("ic_launcher_round.png", play.getStringExtra(SectionActivity.ASSET_IMAGE_PATH));
    }

    @Test
    public void shareCopiesTheFileAndOffersItsContentUri() throws Exception {
        // AsyncTask work runs on the calling thread, so the copy is done before the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SectionActivity activity = open(R.id.section_2_button);
        row(activity, 1).findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The stream uri is read from the send intent wrapped inside the chooser, not from the
        // chooser itself.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.example.arabisch_2.provider", uri.getAuthority());
        // The copy is named after the row's title plus ".mp3" and placed in the external cache
        // directory.
        File copy = new File(activity.getExternalCacheDir(), "Ithnan – اثنان.mp3");
        assertArrayEquals(bytes(activity.getAssets().open("section2/ithnan.mp3")), Files.readAllBytes(copy.toPath()));

        new File(activity.getExternalCacheDir(), "Wahid – واحد.mp3").mkdir(); // the copy cannot be written
        row(activity, 0).findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed copy starts no chooser and only shows the error toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Error copying file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneAsksForWriteSettingsAccessFirst() {
        SectionActivity activity = open(R.id.section_1_button);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies the write-settings operation to this app's uid and package, so
        // tapping the ringtone button must ask for access instead of opening the choice dialog.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        row(activity, 0).findViewById(R.id.set_ringtone_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1000 and a "package:" uri naming this app are what the settings request
        // carries, and no dialog may be open yet.
        assertEquals(1000, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals("package:com.taltato.arabisch_2", request.intent.getDataString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ringtoneChoicesEnterTheFileAndSetEachDefault() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registering under MediaStore.AUTHORITY routes the activity's media store inserts and
        // queries to MediaProvider, whose onCreate starts it with an empty row list.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        SectionActivity activity = open(R.id.section_1_button);
        int[] choices = {R.id.ringtone_btn, R.id.notification_btn, R.id.alarm_btn};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        int[] toasts = {R.string.ringtone, R.string.notification, R.string.alarm};
        for (int i = 0; i < choices.length; i++) {
            // Each pass reopens the dialog on row 1 (Ba) and picks one choice; the choices, types
            // and toasts arrays are parallel.
            row(activity, 1).findViewById(R.id.set_ringtone_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(choices[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The first insert gets id 1 because insert returns the new row count; all three
            // defaults point at id 1.
            Uri entered = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
            assertEquals(entered, RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]));
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // The file is copied into the Ringtones folder of external storage under its title plus
        // ".mp3".
        File copy = new File(Environment.getExternalStorageDirectory(), "Ringtones/Ba – ب.mp3");
        assertArrayEquals(bytes(activity.getAssets().open("section1/ba.mp3")), Files.readAllBytes(copy.toPath()));
        // One row after three choices shows that the second and third choices found the file
        // through query and did not insert it again.
        assertEquals(1, MediaProvider.rows.size());
        assertEquals("Ba – ب", MediaProvider.rows.get(0).getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals(copy.getAbsolutePath(), MediaProvider.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
    }

    /** The device's media store, reduced to what the ringtone flow asks of it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can read it directly; onCreate replaces it, so each provider setup
         * starts empty.
         */
        static List<ContentValues> rows;

        @Override
        public boolean onCreate() {
            rows = new ArrayList<>();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                if (selectionArgs[0].equals(rows.get(i).getAsString(MediaStore.MediaColumns.DATA))) {
                    cursor.addRow(new Object[]{selectionArgs[0], i + 1});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores the values as given and returns the uri with the new row count appended as
            // its id, so ids run 1, 2, 3.
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Two idles are needed: one lets the home click's start land before it is read, and one runs
     * the section's own posted setup work.
     */
    private static SectionActivity open(int buttonId) {
        A_MainActivity home = Robolectric.buildActivity(A_MainActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(SectionActivity activity) {
        return activity.findViewById(R.id.asset_files_listView);
    }

    private static AssetFilesAdapter adapter(SectionActivity activity) {
        return (AssetFilesAdapter) list(activity).getAdapter();
    }

    private static String[] titles(SectionActivity activity) {
        return adapter(activity).getAssetFiles().stream().map(AssetFile::getTitle).toArray(String[]::new);
    }

    /**
     * Measuring and laying out at 411×800 px makes the RecyclerView bind the rows that fit;
     * findViewHolderForAdapterPosition returns null for a position not laid out, so positions must
     * fit on that screen.
     */
    private static View row(SectionActivity activity, int position) {
        RecyclerView list = list(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(411, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 411, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null when none
     * exists.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Closes the given stream once it has been read to the end.
     */
    private static byte[] bytes(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}

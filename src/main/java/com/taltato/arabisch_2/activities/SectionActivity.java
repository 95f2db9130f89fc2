/*
 * Lists one section's audio assets, read from an order JSON resource, and lets the user play one,
 * share it, or make it the ringtone, notification or alarm sound. onCreate builds the list from
 * the folder name in the intent, and the search view switches the adapter between the full list
 * and a filtered one. Share and ringtone actions run AssetFileLoader, which copies the asset to
 * external storage off the main thread. It then opens a share chooser or a dialog whose buttons
 * register the copy with the media store. The ringtone path checks the write-settings grant first
 * and, below API 33, the storage grant; each permission callback retries with the index saved in
 * currentAssetFileIndex.
 */
package com.taltato.arabisch_2.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.arabisch_2.Ads;
import com.taltato.arabisch_2.R;
import com.taltato.arabisch_2.adapters.AssetFilesAdapter;
import com.taltato.arabisch_2.models.AssetFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys for the extras this activity puts into the player intent.
     */
    public static final String ASSET_FILE_INDEX = "asset_file_index";
    public static final String ASSET_FILES = "asset_files";
    public static final String ASSET_IMAGE_PATH = "image_path";
    private RecyclerView assetFilesListView;
    private AssetFilesAdapter assetFilesAdapter;
    /**
     * The full ordered list for the section; getFiles fills it and the player always receives it
     * whole, even while a search filter is shown.
     */
    private ArrayList<AssetFile> assetFiles;
    private String assetImagePath;
    private AlertDialog ringtoneDialog;
    /**
     * Adapter position of the last ringtone request, saved so the permission and settings
     * callbacks can resume the flow for the same item.
     */
    private int currentAssetFileIndex;
    /**
     * The copy written by the last AssetFileLoader run; changeRingtone and getExistingOrNewUri
     * read its path, so they rely on a finished copy.
     */
    private File assetFileInSDCard;
    /**
     * Search result list, created on first use and cleared before each query.
     */
    private ArrayList<AssetFile> assetsFilesFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_section);
        Ads.showBanner(this, findViewById(R.id.adViewParent));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // findViews must run before initialize, which sets the adapter on the list view, and
        // setListeners needs the adapter that initialize creates.
        findViews();
        initialize();
        setListeners();
    }

    /**
     * Matches titles by case-sensitive substring, so for titles "Abc" and "cab" the query "ab"
     * keeps only "cab". Adapter positions then stop matching indexes in assetFiles.
     */
    private void performSearchForText(String query) {
        if (assetsFilesFilter == null) {
            assetsFilesFilter = new ArrayList<>();
        }
        if (!assetsFilesFilter.isEmpty()) {
            assetsFilesFilter.clear();
        }
        for (AssetFile assetFile : assetFiles) {
            if (assetFile.getTitle().contains(query)) {
                assetsFilesFilter.add(assetFile);
            }
        }
        // The adapter holds this same list object, which later queries clear and refill in place.
        assetFilesAdapter.setAssetFiles(assetsFilesFilter);
    }

    private void showAllAssetFiles() {
        assetFilesAdapter.setAssetFiles(assetFiles);
    }

    private void shareAssetFile(Uri assetFileUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, assetFileUri)
                .setType("audio/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title gives the chooser the system default heading.
        startActivity(Intent.createChooser(shareIntent, null));
    }

    /**
     * Runs on the loader's background thread. As a side effect it stores the copy in
     * assetFileInSDCard, and it returns null when the copy fails.
     */
    private Uri loadUriForAssetFile(int assetFileIndex, String task) {
        assetFileInSDCard = copyAssetToExternalStorage(assetFileIndex, task);
        if (assetFileInSDCard == null) return null;
        // Wraps the file in a content URI through the given provider authority so that other apps
        // can read it.
        return FileProvider.getUriForFile(this,
                "com.example.arabisch_2.provider",
                assetFileInSDCard);
    }

    private boolean checkWriteSystemSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 there is no runtime grant for system settings, so the method reports
            // true.
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    private void requestWriteSystemSettingsPermission() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        }
        // Opens the system screen for this package's write-settings toggle; the result comes back
        // to onActivityResult with request code 1000.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // That screen returns no grant result, so the permission is checked again; if it is still
        // denied, nothing happens.
        if (requestCode == 1000 && checkWriteSystemSettingsPermission()) {
            setRingtone(currentAssetFileIndex);
        }
    }

    private void showSetRingtoneDialog() {
        View setRingtoneDialogLayout = getLayoutInflater().inflate(R.layout.a_ringtone_dialog_layout, null);
        LinearLayoutCompat ringtoneBtn = setRingtoneDialogLayout.findViewById(R.id.ringtone_btn);
        LinearLayoutCompat notificationBtn = setRingtoneDialogLayout.findViewById(R.id.notification_btn);
        LinearLayoutCompat alarmBtn = setRingtoneDialogLayout.findViewById(R.id.alarm_btn);
        // All three buttons go to onClick, which tells them apart by view id; the dialog is kept
        // in a field so onClick can dismiss it.
        ringtoneBtn.setOnClickListener(this);
        notificationBtn.setOnClickListener(this);
        alarmBtn.setOnClickListener(this);
        ringtoneDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setView(setRingtoneDialogLayout)
                .create();
        ringtoneDialog.show();
    }

    private void initialize() {
        // This must run before getFiles(), which clears and fills this field and returns it.
        assetFiles = new ArrayList<>();
        // This folder name selects both the JSON array read in getFiles and the asset subfolder
        // put before each path.
        String assetFolderName = getIntent().getStringExtra(A_MainActivity.ASSET_FOLDER_NAME);
        assetFilesAdapter = new AssetFilesAdapter(getFiles(assetFolderName));
        assetFilesListView.setAdapter(assetFilesAdapter);


        // A missing or unknown name keeps the default title and leaves assetImagePath null.
        if (assetFolderName != null) {
            switch (assetFolderName) {
                case A_MainActivity.SECTION_1:
                    setTitle(" جزء اول");
                    assetImagePath = "ic_launcher_round.png";
                    break;
                case A_MainActivity.SECTION_2:
                    setTitle(" جزء ثاني");
                    assetImagePath = "ic_launcher_round.png";
                    break;
                case A_MainActivity.SECTION_3:
                    setTitle(" جزء ثالث");
                    assetImagePath = "ic_launcher_round.png";
                    break;

                case A_MainActivity.SECTION_4:
                    setTitle(" جزء رابع");
                    assetImagePath = "ic_launcher_round.png";
                    break;

            }
        }

    }

    private void setListeners() {
        assetFilesAdapter.setOnItemClickListener(new AssetFilesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The player gets the full list, so the clicked adapter position is mapped back
                // through indexOf. With a filter showing only the third file, position 0 becomes
                // index 2.
                Intent playIntent = new Intent(SectionActivity.this, PlayerActivity.class);
                playIntent.putParcelableArrayListExtra(ASSET_FILES, assetFiles)
                        .putExtra(ASSET_FILE_INDEX, assetFiles.indexOf(
                                assetFilesAdapter.getAssetFiles().get(index)
                        ))
                        .putExtra(ASSET_IMAGE_PATH, assetImagePath);
                startActivity(playIntent);
            }
        });

        assetFilesAdapter.setOnShareClickListener(new AssetFilesAdapter.OnShareClickListener() {
            @Override
            public void onShareClick(int index) {
                // Share passes the adapter position, and copyAssetToExternalStorage reads the
                // adapter's current list, so the two agree.
                new AssetFileLoader(index, AssetFileLoader.SHARE_TASK).execute();
            }
        });

        assetFilesAdapter.setOnSetRingtoneClickListener(new AssetFilesAdapter.OnSetRingtoneClickListener() {
            @Override
            public void onSetRingtoneClick(int index) {
                // Saved before the checks, because the permission flows finish later in callbacks
                // that need it.
                currentAssetFileIndex = index;
                setRingtone(index);
            }
        });
    }

    /**
     * Gates run in order: the write-settings grant, then the storage grant below API 33, then the
     * copy. Each missing grant starts a request whose callback calls this method again.
     */
    private void setRingtone(int index) {
        if (checkWriteSystemSettingsPermission()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (hasStoragePermission()) {
                    new AssetFileLoader(index, AssetFileLoader.RINGTONE_TASK).execute();
                } else {
                    // The code 1001 is only passed along; onRequestPermissionsResult does not
                    // check it.
                    requestStoragePermission(1001);
                }
            } else {
                new AssetFileLoader(index, AssetFileLoader.RINGTONE_TASK).execute();
            }

        } else {
            requestWriteSystemSettingsPermission();
        }
    }

    private boolean hasStoragePermission() {
        // Below API 23 permissions are granted at install, so the check is skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission(int permissionRequestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A first granted result resumes the ringtone flow; a denial, or an empty result from a
        // cancelled request, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setRingtone(currentAssetFileIndex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a_section_activity_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_menuItem).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change filters the full list again, not the previous result, and empty text
                // restores every file.
                if (!newText.isEmpty()) {
                    performSearchForText(newText);
                } else {
                    showAllAssetFiles();
                }
                return true;
            }
        });
        return true;
    }

    private String getFileExtension(String filePath) {
        // Keeps the dot, so "sec/a.mp3" gives ".mp3"; with no dot, lastIndexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        return filePath.substring(filePath.lastIndexOf('.'));
    }

    /**
     * Shared files go to the app's external cache directory. Ringtone files go to a shared
     * Ringtones folder, so the media store can index them. The file name is the title plus the
     * asset path's extension, so titles that are the same overwrite each other. A failed copy is
     * deleted and gives null.
     */
    private File copyAssetToExternalStorage(int position, String task) {
        // Despite its name, this holds the target file, not a directory.
        File externalStorageDirectory;
        if (task.equals(AssetFileLoader.SHARE_TASK)) {
            externalStorageDirectory = new File(
                    getExternalCacheDir(),
                    assetFilesAdapter.getAssetFiles().get(position).getTitle() +
                            getFileExtension(assetFilesAdapter.getAssetFiles().get(position).getPath())
            );
        } else {
            externalStorageDirectory = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ringtones/",
                    assetFilesAdapter.getAssetFiles().get(position).getTitle() + getFileExtension(assetFilesAdapter.getAssetFiles().get(position).getPath())
            );
            // The result of mkdirs is not checked; if the folder is still missing,
            // FileOutputStream throws and the catch below returns null.
            File parentFolder = externalStorageDirectory.getParentFile();
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }
        }
        // try-with-resources closes both streams whether the copy ends normally or throws.
        try (InputStream in = getAssets().open(assetFilesAdapter.getAssetFiles().get(position).getPath());
             OutputStream out = new FileOutputStream(externalStorageDirectory)) {
            byte[] buffer = new byte[1024];
            int read;
            // Copies 1 KB at a time until read returns -1 at the end of the asset.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            // Deletes a partly written file, so a truncated copy is never returned.
            externalStorageDirectory.delete();
            return null;
        }
        return externalStorageDirectory;
    }

    private void findViews() {
        assetFilesListView = findViewById(R.id.asset_files_listView);
    }

    private ArrayList<AssetFile> getFiles(String assetFolderName) {
        // Clearing keeps a repeated call from appending duplicates; the method returns this same
        // list object, which the adapter then holds.
        if (!assetFiles.isEmpty()) {
            assetFiles.clear();
        }
        try {
            String orderJsonContent = getOrderJsonFile();
            JSONObject jsonObject = new JSONObject(orderJsonContent);
            // getJSONArray throws for a null or absent key, and the catch then leaves the list
            // empty.
            JSONArray jsonArray = jsonObject.getJSONArray(assetFolderName);

            // Collect the distinct indexes and add the files in ascending index order
            ArrayList<Integer> indexes = new ArrayList<>();
            // Entries with indexes 2, 1, 2 give the distinct list [2, 1], which sorts to [1, 2].
            // The loop below then adds the entry with 1, then both entries with 2 in JSON order.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!indexes.contains(jsonArray.getJSONObject(i).getInt("index"))) {
                    indexes.add(jsonArray.getJSONObject(i).getInt("index"));
                }
            }
            Collections.sort(indexes);
            for (int index : indexes) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONObject(i).getInt("index") == index) {
                        String title = jsonArray.getJSONObject(i).getString("title");
                        String fileName = jsonArray.getJSONObject(i).getString("path");
                        // The asset path is the folder name, a separator and the file name, which
                        // is how AssetManager.open finds it in copyAssetToExternalStorage.
                        assetFiles.add(new AssetFile(title, assetFolderName + File.separator + fileName));
                    }
                }
            }

        } catch (JSONException | IOException e) {

        }


        return assetFiles;
    }

    private String getOrderJsonFile() throws IOException {
        InputStream inputStream = getResources().openRawResource(R.raw.order);
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        // Lines are joined without newlines; JSON treats line breaks between tokens only as
        // whitespace.
        while ((line = bufferedReader.readLine()) != null) {
            builder.append(line);
        }
        bufferedReader.close();
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Each branch dismisses the dialog first, so it closes even when changeRingtone fails.
        if (viewId == R.id.ringtone_btn) {
            ringtoneDialog.dismiss();
            if (changeRingtone(RingtoneManager.TYPE_RINGTONE)) {
                Toast.makeText(getApplicationContext(), R.string.ringtone, Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.notification_btn) {
            ringtoneDialog.dismiss();
            if (changeRingtone(RingtoneManager.TYPE_NOTIFICATION)) {
                Toast.makeText(getApplicationContext(), R.string.notification, Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.alarm_btn) {
            ringtoneDialog.dismiss();
            if (changeRingtone(RingtoneManager.TYPE_ALARM)) {
                Toast.makeText(getApplicationContext(), R.string.alarm, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The three IS_ flags are true whichever button was pressed; ringtoneType only picks which
     * system default is replaced.
     */
    private boolean changeRingtone(int ringtoneType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, assetFileInSDCard.getAbsolutePath());
        // The title comes from the adapter's current list at the saved position; it names the
        // copied file only if the list has not changed since the copy.
        values.put(MediaStore.MediaColumns.TITLE, assetFilesAdapter.getAssetFiles().get(currentAssetFileIndex).getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, assetFileInSDCard.length());
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri uri = getExistingOrNewUri(values);
        if (uri != null) {
            try {
                // Writing this system setting needs the write-settings grant that setRingtone
                // checked before the copy.
                RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, uri);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                showToast("Error setting ringtone");
            }
        } else {
            showToast("Error obtaining URI");
        }
        return false;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // Reuses the media store entry for the copied file if present, otherwise inserts a new one
    private Uri getExistingOrNewUri(ContentValues values) {
        // Looks for a media row whose DATA column equals the copy's absolute path and builds a
        // content URI from the first row's _ID. With no row, it inserts the values; a null cursor
        // gives null, which changeRingtone reports as an error.
        Uri uri = null;
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{assetFileInSDCard.getAbsolutePath()},
                null
        );
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            if (columnIndex != -1 && cursor.moveToFirst()) {
                long id = cursor.getLong(columnIndex);
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            } else {
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            cursor.close();
        }
        return uri;
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground copies the asset, and
     * onPostExecute dispatches by task on the UI thread. As an inner class it calls the activity's
     * methods directly.
     */
    class AssetFileLoader extends AsyncTask<Void, Void, Void> {

        /**
         * Task names are compared with equals; any value other than SHARE_TASK takes the ringtone
         * branch.
         */
        static final String RINGTONE_TASK = "ringtone";
        static final String SHARE_TASK = "share";
        private int assetFileIndex;
        private Uri assetFileUri;
        private String task;
        private ProgressDialog progressDialog;

        AssetFileLoader(int assetFileIndex, String task) {
            this.assetFileIndex = assetFileIndex;
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SectionActivity.this);
            progressDialog.setMessage(getString(R.string.loading_file_string));
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing the dialog cancels the task, and a cancelled task skips
                    // onPostExecute. The dismiss in onPostExecute also triggers this, but cancel
                    // has no effect once the task has finished.
                    cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Set on the background thread and read in onPostExecute, which AsyncTask runs after
            // doInBackground returns.
            assetFileUri = loadUriForAssetFile(assetFileIndex, task);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // A null URI means the copy failed, since loadUriForAssetFile returns null only then.
            if (assetFileUri == null) {
                showToast("Error copying file");
            } else if (task.equals(SHARE_TASK)) {
                shareAssetFile(assetFileUri);
            } else {
                showSetRingtoneDialog();
            }
        }
    }
}

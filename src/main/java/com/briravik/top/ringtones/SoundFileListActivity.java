/*
 * Shows the bundled raw-resource ringtones in a RecyclerView and lets the user play, bookmark,
 * save or set each one as the default ringtone. The inner adapter sends play, options and bookmark
 * taps back through IntCallback. The activity owns the single MediaPlayer and currentPosition, and
 * the adapter's selectedPosition decides which row is drawn as playing. Saving copies a raw
 * resource into a ringtones folder on external storage. Setting the default inserts a MediaStore
 * row and passes its URI to RingtoneManager. The permission flows for these use request codes 120,
 * 121 and 122, and contextPosition carries the chosen row through them. Banner and interstitial
 * ads are loaded at creation, and the interstitial is offered after some plays, saves and default
 * settings.
 */
package com.briravik.top.ringtones;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.briravik.top.ringtones.data.RingtoneRegistry;
import com.briravik.top.ringtones.data.RingtoneRegistry.Ringtone;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the bundled ringtones with playback, bookmarking, saving and
 * setting a ringtone as the default one.
 */
public class SoundFileListActivity extends AppCompatActivity implements IntCallback {

    private boolean isTablet;
    private SoundFileAdapter adapter;
    /**
     * Holds list positions, not ringtone ids. It is static, so every instance shares it; onCreate
     * replaces it with the stored set, and the adapter reads it to draw stars.
     */
    private static HashSet<Integer> bookmarks = new HashSet<>();
    private SharedPreferences preferences;
    private RecyclerView recyclerView;
    private AudioManager audioManager;
    /**
     * Ends with a slash, so file names are appended directly, as in ringtoneDir +
     * "ringtone_3.mp3".
     */
    private String ringtoneDir;
    /**
     * At most one player is held at a time. onSelected creates a new one for each selection, and
     * the adapter reads isPlaying to choose each row's icon.
     */
    MediaPlayer mediaPlayer;
    private AdView adView;
    /**
     * Row whose sound onSelected last started, or -1 for none. The adapter's play handler resets
     * it to -1 when the tapped row is current but not playing.
     */
    private int currentPosition = -1;
    /**
     * Row the context menu acts on. It is kept across dialogs, permission requests and the
     * settings screen so that the callbacks know which sound to use; -1 means fall back to the
     * menu info.
     */
    int contextPosition = -1;
    private InterstitialAd interstitialAd;
    /**
     * Counts the sounds started by onSelected. An interstitial is offered when count % 7 == 2,
     * that is on the 2nd, 9th and 16th play.
     */
    private int playCount = 0;

    /**
     * Stops playback when the activity leaves the screen. The redraw lets onBindViewHolder see the
     * stopped player, switch the row back to the play icon and reset the adapter's
     * selectedPosition.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releasing frees the player's native resources before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * StartApp receives the back press first so it can show its ad, then the default handling
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls below. Bookmarks are loaded
        // before the adapter is created so that the first bind already shows the stars.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundfile_list);
        MobileAds.initialize(this, getString(R.string.admob_id));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        // Automatic StartApp interstitials come at most once every 60 seconds and every third
        // activity.
        StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(60).setActivitiesBetweenAds(3));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // The default is a serialized empty set, so the first run deserializes to an empty
            // set. On IOException the static set keeps whatever it held before.
            bookmarks = (HashSet<Integer>) SerializationUtil.deserialize(preferences.getString(getString(R.string.bookmarks), SerializationUtil.serialize(new HashSet())));
        } catch (IOException e) {
            e.printStackTrace();
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The seek bar covers 0..max of the music stream and starts at the current volume, so its
        // position maps one to one onto the volume index.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        SeekBar volumeControl = findViewById(R.id.seekBar);
        volumeControl.setMax(maxVolume);
        volumeControl.setProgress(currentVolume);
        volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 change the volume without showing the system volume panel. progress stays
                // within 0..maxVolume because of setMax.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ringtoneDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/audio/ringtones/";

        // The banner is built in code and placed in adviewLayout. The layout becomes visible only
        // after a load succeeds and is hidden when a load fails.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));
        final LinearLayout adViewLayout = findViewById(R.id.adviewLayout);
        adViewLayout.addView(adView);
        // Devices listed in the builder, and the emulator, receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("C6773C9C8D49C38D33BDEEABED60F251")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("D6265F5D74BA82980D694A8A79446C8E")
                .addTestDevice("6F8F4A9A4C778E343BF71A95370BC27F")
                .addTestDevice("9CBEABFA6627EB7B6DB3DC5F78C387DB")
                .addTestDevice("CEA2C0832EC6523653BA114807783FF2")
                .addTestDevice("D65D7B355CA1DB64D27E784E6340115C")
                .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adViewLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adViewLayout.setVisibility(View.GONE);
            }
        });

        // The ad is loaded only after the listener is attached, so both outcomes reach it.
        adView.loadAd(adRequest);

        // One interstitial instance is created here and reused; loadInterstitialAd requests a new
        // ad each time the previous one is closed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        loadInterstitialAd();

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                mediaPlayer = MediaPlayer.create(SoundFileListActivity.this, R.raw.ringtone_1);
                mediaPlayer.start(); // no need to call prepare(); create() does that for you
            }
        });

        fab.setVisibility(View.GONE);

        // The adapter gets the registry's list and this activity as its IntCallback. Registering
        // the list for context menus lets onOptionsClicked open the menu through showContextMenu.
        recyclerView = findViewById(R.id.soundfile_list);
        adapter = new SoundFileAdapter(RingtoneRegistry.ringtones, this);
        recyclerView.setAdapter(adapter);
        registerForContextMenu(recyclerView);

        if (findViewById(R.id.soundfile_detail_container) != null) {
            // The detail container view is present only in two-pane layouts.
            isTablet = true;
        }

    }

    @Override
    public void onSelected(final int position) {

        if (currentPosition != -1) {
            adapter.notifyItemChanged(currentPosition);
        }

        // Tapping the row that is already current while it plays only redraws it and starts no new
        // player. The adapter's click handler has already stopped playback, so this acts as a stop
        // toggle; when nothing was playing, the handler clears currentPosition so the row plays.
        if (currentPosition == position) {
            adapter.notifyItemChanged(currentPosition);
        } else {

            currentPosition = position;

            // Raw resources are numbered from 1, so position 0 plays ringtone_1 and position 4
            // plays ringtone_5. The previous player has been stopped and is released first.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, getResourceId("ringtone_" + (position + 1), R.raw.class));
            mediaPlayer.start(); // no need to call prepare(); create() does that for you

            adapter.notifyItemChanged(currentPosition);

            playCount++;

            // With playCount after the increment, the first play gives 1 and no ad, and the second
            // gives 2 and an ad. When no ad has loaded yet, this turn is skipped and is not
            // retried.
            if (playCount % 7 == 2) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }

    @Override
    public void onOptionsClicked(int position) {
        contextPosition = position;
        recyclerView.showContextMenu();
    }

    @Override
    public void onBookmarkClicked(int position) {
        if (bookmarks.contains(position)) {
            bookmarks.remove(position);
        } else {
            bookmarks.add(position);
        }

        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString(getString(R.string.bookmarks), SerializationUtil.serialize(bookmarks));
            editor.apply();
            adapter.notifyItemChanged(position);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 6, 0, R.string.context_menu_default_ringtone);
        menu.add(0, 5, 0, R.string.context_menu_save_ringtone);
        menu.add(0, 4, 0, R.string.context_menu_edit);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // contextPosition, set by onOptionsClicked, takes precedence. info is only consulted when it
        // is still -1.
        int position = contextPosition;

        if (position == -1) {
            position = info.position;
        }
        switch (item.getItemId()) {
            // Opens a web page. If starting that activity throws, for example when no app can
            // handle it, a store page is opened instead. Either way the item counts as handled.
            case 4: {
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("https://ringtone-maker.example/edit")));
                } catch (Exception e) {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.ringtonemaker")));
                }
                result = true;
                break;
            }
            case 5: {
                // showSaveDialog handles the permission check and the name dialog, and it always
                // returns true.
                result = showSaveDialog(this.contextPosition);
                break;
            }
            case 6: {
                // The dialog callback restores contextPosition from this copy, so the permission
                // result acts on the row that was chosen here.
                final int selectedPosition = contextPosition;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permission").setMessage("Write storage permission is required to save ringtone.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            contextPosition = selectedPosition;
                            // Request code 120 makes onRequestPermissionsResult copy the file if
                            // needed and then set it as default.
                            ActivityCompat.requestPermissions(SoundFileListActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    120);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    contextPosition = selectedPosition;
                    // Position 2 gives ringtone_3.mp3. A file already in ringtoneDir is reused.
                    // Otherwise the sound is copied first, and it is set as default only if the
                    // copy succeeded.
                    String fileName = "ringtone_" + (this.contextPosition + 1) + ".mp3";
                    if (new File(ringtoneDir + fileName).exists()) {
                        setDefaultRingtone(this.contextPosition);
                    } else if (saveRingtoneFile(fileName)) {
                        setDefaultRingtone(this.contextPosition);
                    }
                }
                result = true;
                break;
            }
            default: {
                // Unknown items clear contextPosition, so the next menu falls back to the menu
                // info.
                contextPosition = -1;
                result = super.onContextItemSelected(item);
            }
        }
        return result;
    }


    /**
     * Records the row, then branches. Without write permission it explains the need and requests
     * it with code 121, and the result handler calls this method again. With permission it opens
     * SaveFileDialog with a suggested name. Whatever name the dialog hands back in msg.obj gets
     * ".mp3" appended before saving. Returns true in both branches, so the menu item counts as
     * handled even when only the permission dialog appears.
     */
    private boolean showSaveDialog(int position) {
        this.contextPosition = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission").setMessage("Write storage permission is required to save ringtone.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(SoundFileListActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            121);
                }
            });
            builder.setCancelable(false);
            builder.show();

        } else {

            String fileName = "ringtone_" + (position + 1) + ".mp3";

            // A Handler built without a Looper binds to the calling thread's looper, here the main
            // thread, so saveRingtoneFile runs on the UI thread when the message is handled.
            Message message = Message.obtain(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    String name = (String) msg.obj;
                    saveRingtoneFile(name + ".mp3");
                }
            });

            new SaveFileDialog(this, fileName, message, position).show();

        }

        return true;
    }

    /**
     * The source resource comes from contextPosition, not from filename, so a user-chosen name
     * changes only the output file. Returns false on any read or write IOException and shows
     * nothing. On success it indexes the file, shows a toast and a dialog whose OK button offers
     * the interstitial, then returns true.
     */
    private boolean saveRingtoneFile(String filename) {

        Log.e("SoundFileList", "save ringtone:" + filename + " -> " + this.contextPosition);

        InputStream is = this.getResources().openRawResource(getResourceId("ringtone_" + (this.contextPosition + 1), R.raw.class));
        byte[] tone;
        try {
            // The buffer is sized from available() and filled by a single read, and the stream is
            // closed before any file work.
            tone = new byte[is.available()];
            is.read(tone);
            is.close();
        } catch (IOException e) {
            return false;
        }

        // mkdirs creates every missing parent of the ringtones path, not just the last folder.
        if (!new File(ringtoneDir).exists()) {
            new File(ringtoneDir).mkdirs();
        }
        // try-with-resources closes the stream even when the write fails. FileOutputStream
        // replaces any existing file of that name.
        try (FileOutputStream fos = new FileOutputStream(ringtoneDir + filename)) {
            fos.write(tone);
            fos.flush();
        } catch (IOException e) {
            return false;
        }

        // The media-scanner broadcast asks the system to index the new file so that other apps can
        // see it.
        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(ringtoneDir + filename)));
        sendBroadcast(mediaScannerIntent);

        Toast.makeText(this, R.string.save_ringtone_success_message, Toast.LENGTH_SHORT).show();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(filename);
        builder.setMessage(filename + " saved in sdcard at /media/audio/ringtones")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                })
                .show();

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes 120 and 122 both lead to setting the default ringtone, and 121 reopens the save
        // dialog. After 120 the sound is first copied to storage if it is not there yet.
        if (requestCode == 120 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String fileName = "ringtone_" + (this.contextPosition + 1) + ".mp3";
            if (new File(ringtoneDir + fileName).exists() || saveRingtoneFile(fileName)) {
                setDefaultRingtone(this.contextPosition);
            }
        } else if (requestCode == 122 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setDefaultRingtone(this.contextPosition);
        } else if (requestCode == 121 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showSaveDialog(this.contextPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The write-settings screen gives no result, so its access is checked again on return.
        if (requestCode == 122 && Settings.System.canWrite(this)) {
            setDefaultRingtone(this.contextPosition);
        }
    }

    /**
     * Works in two phases. Without write-settings access it requests that access with code 122 and
     * returns without changing anything: on M and later it opens the settings screen for this
     * package, and earlier it makes a runtime request. onActivityResult or
     * onRequestPermissionsResult then calls this method again. Once access exists, the saved file
     * is registered in MediaStore and made the default.
     */
    private void setDefaultRingtone(int position) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 122);
            } else {
                ActivityCompat.requestPermissions(SoundFileListActivity.this,
                        new String[]{android.Manifest.permission.WRITE_SETTINGS},
                        122);
            }

        } else {
            // The title shown for the ringtone comes from the registry entry at the same position.
            Ringtone ringtoneInfo = RingtoneRegistry.ringtones.get(position);
            // The MediaStore row points at the numbered file that was saved inside ringtoneDir.
            File ringtoneFile = new File(ringtoneDir, "ringtone_" + (position + 1) + ".mp3");

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneInfo.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, "Ringtone");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // The content URI is chosen for the file's path. Deleting any row with the same _data
            // first keeps repeated calls from adding duplicate entries, and the URI returned by
            // insert becomes the default.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            getContentResolver().delete(uri, "_data=?", new String[]{ringtoneFile.getAbsolutePath()});
            Uri ringtoneUri = getContentResolver().insert(uri, values);
            // This writes a system setting, which is why the write-settings access above is
            // needed.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, ringtoneUri);

            Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }


    /**
     * Reads the static int field named pVariableName from the resource class by reflection. For a
     * static field, the object passed to getInt is ignored. "ringtone_3" on R.raw.class yields the
     * id of that raw file. Any exception, such as a missing field, is printed and -1 is returned.
     */
    private static int getResourceId(String pVariableName, Class<?> pResourceType) {

        int result = -1;
        Field field;
        try {
            field = pResourceType.getDeclaredField(pVariableName);
            result = field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Builds a request with the same test devices and loads it. The listener is replaced on each
     * call. Its onAdClosed calls this method again, so a fresh ad is loading after every shown
     * interstitial.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("B9695121ACEF9211E7699BC5DF6458C9")
                .addTestDevice("C6773C9C8D49C38D33BDEEABED60F251")
                .addTestDevice("CEA2C0832EC6523653BA114807783FF2")
                .addTestDevice("6F8F4A9A4C778E343BF71A95370BC27F")
                .addTestDevice("9CBEABFA6627EB7B6DB3DC5F78C387DB")
                .addTestDevice("D65D7B355CA1DB64D27E784E6340115C")
                .build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                loadInterstitialAd();
            }
        });
    }

    /**
     * Binds one row per registry entry. Each row's buttons report to the listener, which is the
     * activity. selectedPosition marks the row drawn as playing, and -1 means none.
     */
    public final class SoundFileAdapter extends RecyclerView.Adapter<SoundFileAdapter.SoundViewHolder> {

        private final List<Ringtone> ringtones;
        Integer selectedPosition = -1;
        IntCallback listener;

        @Override
        public SoundFileAdapter.SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.soundfile_list_content, parent, false);
            return new SoundViewHolder(view);
        }

        public SoundFileAdapter(List<Ringtone> ringtones, IntCallback listener) {
            this.ringtones = ringtones;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(final SoundViewHolder holder, final int position) {
            holder.ringtone = ringtones.get(position);
            holder.idText.setText(ringtones.get(position).id);
            holder.nameText.setText(ringtones.get(position).title.replace("_", " "));

            holder.playButton.setTag(position);
            holder.optionsButton.setTag(position);
            holder.bookmarkButton.setTag(position);

            if (selectedPosition != -1) {
                // The selected row is drawn as playing while the player plays, or while no player
                // exists yet. If the selected row is found with a stopped player, selectedPosition
                // is reset to -1, so later binds draw every row with the play icon.
                if (selectedPosition == position && (mediaPlayer == null || mediaPlayer.isPlaying())) {
                    holder.playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pause));
                    holder.equalizerView.setVisibility(View.VISIBLE);
                    holder.equalizerView.animateBars();
                } else {
                    holder.playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_play));
                    holder.equalizerView.stopBars();
                    holder.equalizerView.setVisibility(View.GONE);
                    if (mediaPlayer != null && !mediaPlayer.isPlaying() && selectedPosition == position) {
                        selectedPosition = -1;
                    }
                }
            } else {
                holder.playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_play));
                holder.equalizerView.stopBars();
                holder.equalizerView.setVisibility(View.GONE);
            }

            // The star reflects whether this row's position is in the shared bookmarks set.
            if (bookmarks.contains(position)) {
                holder.bookmarkButton.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
            } else {
                holder.bookmarkButton.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
            }

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any playback is stopped before onSelected. If nothing was playing and the
                    // tapped row is current, clearing currentPosition makes onSelected treat it as
                    // new and play it again. A tap on another row while playing stops that sound,
                    // and onSelected then starts this one.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    } else if (currentPosition == (Integer) v.getTag()) {
                        currentPosition = -1;
                    }

                    selectedPosition = (Integer) v.getTag();
                    listener.onSelected((Integer) v.getTag());
                }
            });

            holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops playback and marks this row selected before the context menu opens for
                    // it.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }

                    selectedPosition = (Integer) v.getTag();
                    listener.onOptionsClicked((Integer) v.getTag());
                }
            });

            holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBookmarkClicked((Integer) v.getTag());
                }
            });
        }

        @Override
        public int getItemCount() {
            return ringtones.size();
        }

        /**
         * Caches the row's views once, when the holder is created; ringtone is set on each bind.
         */
        public final class SoundViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            public final TextView idText;
            public final TextView nameText;
            public final ImageView playButton;
            public final ImageView optionsButton;
            public final ImageView bookmarkButton;
            public final EqualizerView equalizerView;
            public Ringtone ringtone;

            public SoundViewHolder(View view) {
                super(view);
                itemView = view;
                idText = view.findViewById(R.id.ringtoneId);
                nameText = view.findViewById(R.id.rintoneName);
                playButton = view.findViewById(R.id.playButton);
                bookmarkButton = view.findViewById(R.id.bookmarkButton);
                optionsButton = view.findViewById(R.id.optionsButton);
                equalizerView = view.findViewById(R.id.equalizer_view);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + nameText.getText() + "'";
            }
        }
    }
}

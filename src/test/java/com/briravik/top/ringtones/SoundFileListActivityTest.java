/*
 * Drives SoundFileListActivity under Robolectric and checks what a user sees and causes: the five
 * rows, the volume bar, playback, bookmarks and each row's three options. Each test starts a fresh
 * activity with launch() and acts through the helpers. The helpers find a row's views by adapter
 * position, click them, then idle the main looper so that posted work such as handler messages and
 * dialog clicks runs before the assertions. registerSounds runs before every test so that the
 * media player shadow knows each bundled sound. Permission and write-settings flows are driven by
 * granting in the shadow application or app ops, then calling the activity's result callbacks by
 * hand in the order a device would.
 */
package com.briravik.top.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoundFileListActivityTest {

    /**
     * Raw ids in list order, so index p is the sound that row p plays; for example row 1 plays
     * ringtone_2, as playTogglesAndOneSoundPlaysAtATime asserts through the player's data source.
     */
    private static final int[] RAW = {R.raw.ringtone_1, R.raw.ringtone_2, R.raw.ringtone_3, R.raw.ringtone_4, R.raw.ringtone_5};
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Folder the activity saves ringtones into; the save and set-as-default tests look here for
     * the written file by its name.
     */
    private final File ringtoneDir = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones");

    @Before
    public void registerSounds() {
        // Animations off, as on a test device: the equalizer's endless one would run the clock on.
        ValueAnimator.setDurationScale(0);
        // A device's decoder would read these; Robolectric is told their length instead.
        for (int raw : RAW) {
            // MediaInfo(5000, 0) gives each sound a length of 5000 ms and no preparation delay, so
            // playback starts as soon as the looper idles and ends five seconds later, which
            // rowPlaysAgainAfterItsSoundEnded relies on.
            ShadowMediaPlayer.addMediaInfo(sound(raw), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    private DataSource sound(int raw) {
        // Builds the same android.resource URI form the activity plays from, so the registered
        // info applies and the getDataSource comparison matches.
        return DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + raw);
    }

    private static SoundFileListActivity launch() {
        // setup() carries the activity through create, start and resume and makes it visible, so
        // the list is laid out and its view holders exist before any lookup.
        return Robolectric.buildActivity(SoundFileListActivity.class).setup().get();
    }

    private static View row(SoundFileListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.soundfile_list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out; the tests
        // only ask for positions 0 to 4, which the launch test shows are all bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(SoundFileListActivity activity, int position, int button) {
        row(activity, position).findViewById(button).performClick();
        // Idling runs what the click posted, so the rebound rows show their new button backgrounds
        // before the caller asserts on them.
        ShadowLooper.idleMainLooper();
    }

    private static int backgroundOf(SoundFileListActivity activity, int position, int button) {
        // Compares by the resource id the drawable was created from, so a test can name a drawable
        // id instead of comparing Drawable objects.
        return shadowOf(((ImageView) row(activity, position).findViewById(button)).getBackground()).getCreatedFromResId();
    }

    /** Opens the row's options and picks the menu item at index (0 default, 1 save, 2 edit). */
    private static void chooseOption(SoundFileListActivity activity, int position, int index) {
        tap(activity, position, R.id.optionsButton);
        // The options menu is a framework dialog, not the support one, so it is cast to
        // android.app.AlertDialog to reach its ListView.
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(menu).performItemClick(index);
        ShadowLooper.idleMainLooper();
    }

    private static void clickPositive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's listener and anything it posts, such as a sent Message, finish
        // before the next step.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchShowsEachRingtoneTheTitleAndNoBanner() {
        SoundFileListActivity activity = launch();

        RecyclerView list = activity.findViewById(R.id.soundfile_list);
        // One row per registry entry; row p shows id p+1 and a title with a space for the
        // underscore, for example row 0 shows "1" and "ringtone 1".
        assertEquals(5, list.getAdapter().getItemCount());
        for (int p = 0; p < 5; p++) {
            assertEquals(String.valueOf(p + 1), ((TextView) row(activity, p).findViewById(R.id.ringtoneId)).getText().toString());
            assertEquals("ringtone " + (p + 1), ((TextView) row(activity, p).findViewById(R.id.rintoneName)).getText().toString());
            assertEquals(R.drawable.btn_play, backgroundOf(activity, p, R.id.playButton));
        }
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The ad stand-in reports a failed load, which hides the banner area.
        assertEquals(View.GONE, activity.findViewById(R.id.adviewLayout).getVisibility());
    }

    @Test
    public void volumeBarSetsMusicVolume() {
        SoundFileListActivity activity = launch();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = activity.findViewById(R.id.seekBar);

        // The bar's range equals the music stream's range, so a progress of 3 maps one to one onto
        // stream volume 3.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playTogglesAndOneSoundPlaysAtATime() {
        SoundFileListActivity activity = launch();

        tap(activity, 0, R.id.playButton);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_pause, backgroundOf(activity, 0, R.id.playButton));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.equalizer_view).getVisibility());

        tap(activity, 0, R.id.playButton);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play, backgroundOf(activity, 0, R.id.playButton));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.equalizer_view).getVisibility());

        // A stopped row plays again on the next tap.
        tap(activity, 0, R.id.playButton);
        assertTrue(activity.mediaPlayer.isPlaying());

        MediaPlayer first = activity.mediaPlayer;
        tap(activity, 1, R.id.playButton);
        // Tapping another row releases the first player, leaving it in END, and plays a new one,
        // so activity.mediaPlayer is replaced rather than reused; the old row goes back to the
        // play icon.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(sound(R.raw.ringtone_2), shadowOf(activity.mediaPlayer).getDataSource());
        assertEquals(R.drawable.btn_play, backgroundOf(activity, 0, R.id.playButton));
        assertEquals(R.drawable.btn_pause, backgroundOf(activity, 1, R.id.playButton));
    }

    @Test
    public void rowPlaysAgainAfterItsSoundEnded() {
        SoundFileListActivity activity = launch();
        tap(activity, 2, R.id.playButton);
        MediaPlayer first = activity.mediaPlayer;
        // Six seconds is past the 5000 ms length registered before the test, so the sound has
        // completed before the same row is tapped again.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(first.isPlaying());

        tap(activity, 2, R.id.playButton);
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void stoppingTheActivityStopsTheSound() {
        ActivityController<SoundFileListActivity> controller = Robolectric.buildActivity(SoundFileListActivity.class).setup();
        tap(controller.get(), 0, R.id.playButton);

        // Pausing and stopping only stop the sound; the player reaches END only once the activity
        // is destroyed.
        controller.pause().stop();
        assertFalse(controller.get().mediaPlayer.isPlaying());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(controller.get().mediaPlayer).getState());
    }

    @Test
    public void bookmarksAreToggledAndKeptAcrossLaunches() {
        SoundFileListActivity activity = launch();
        tap(activity, 1, R.id.bookmarkButton);
        tap(activity, 3, R.id.bookmarkButton);

        // A second launch reads the bookmarks back from the default preferences, so rows 1 and 3
        // show the filled star while row 0 does not.
        activity = launch();
        assertEquals(android.R.drawable.btn_star_big_on, backgroundOf(activity, 1, R.id.bookmarkButton));
        assertEquals(android.R.drawable.btn_star_big_on, backgroundOf(activity, 3, R.id.bookmarkButton));
        assertEquals(android.R.drawable.btn_star_big_off, backgroundOf(activity, 0, R.id.bookmarkButton));

        tap(activity, 1, R.id.bookmarkButton);
        assertEquals(android.R.drawable.btn_star_big_off, backgroundOf(activity, 1, R.id.bookmarkButton));
        // Unstarring row 1 must also be written back, so the next launch keeps row 3 and drops row
        // 1.
        activity = launch();
        assertEquals(android.R.drawable.btn_star_big_off, backgroundOf(activity, 1, R.id.bookmarkButton));
        assertEquals(android.R.drawable.btn_star_big_on, backgroundOf(activity, 3, R.id.bookmarkButton));
    }

    @Test
    public void unreadableBookmarksLeaveTheListWithoutStars() {
        // Text that does not decode to a serialized set makes deserialize throw IOException; the
        // launch must still complete, with row 0 showing an empty star.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.bookmarks), "not a serialized set").commit();

        SoundFileListActivity activity = launch();
        assertEquals(android.R.drawable.btn_star_big_off, backgroundOf(activity, 0, R.id.bookmarkButton));
    }

    @Test
    public void saveAsksForStorageThenWritesTheChosenName() throws Exception {
        SoundFileListActivity activity = launch();
        // Row 2, menu index 1, which is save.
        chooseOption(activity, 2, 1);

        // Without the permission the explanation comes first, and its OK asks for it.
        clickPositive(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 121 is the request code of the save path and 120 that of set-as-default, so the result
        // callback can tell which action to resume.
        assertEquals(121, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver a permission result on its own, so the grant is made in the
        // shadow and the callback is then called by hand.
        activity.onRequestPermissionsResult(121, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Dialog saveDialog = ShadowDialog.getLatestDialog();
        // The name field is the only child of the custom frame that setView puts it in.
        EditText name = (EditText) ((ViewGroup) saveDialog.findViewById(R.id.custom)).getChildAt(0);
        // The suggested name is the file name without ".mp3"; ".mp3" is added back when saving, so
        // "my tone" is written as "my tone.mp3".
        assertEquals("ringtone_3", name.getText().toString());
        name.setText("my tone");
        clickPositive(saveDialog);

        // The saved file must be a byte-for-byte copy of the bundled raw sound for row 2.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/ringtone_3.mp3")),
                Files.readAllBytes(new File(ringtoneDir, "my tone.mp3").toPath()));
        assertEquals(activity.getString(R.string.save_ringtone_success_message), ShadowToast.getTextOfLatestToast());
        Dialog saved = ShadowDialog.getLatestDialog();
        assertTrue(saved.isShowing());
        // After saving, a further dialog is shown titled with the saved file name.
        assertEquals("my tone.mp3", ((TextView) saved.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void setAsDefaultSavesTheFileAndPointsTheRingtoneAtIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SoundFileListActivity activity = launch();
        // Row 1, menu index 0, which is set as default; storage is already granted, so no
        // explanation dialog comes first.
        chooseOption(activity, 1, 0);

        File saved = new File(ringtoneDir, "ringtone_2.mp3");
        assertTrue(saved.exists());
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // The media entry for the saved file's path is deleted by that path before the new entry
        // is inserted.
        assertEquals(saved.getAbsolutePath(), resolver.getDeleteStatements().get(0).getSelectionArgs()[0]);
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        ContentValues values = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(saved.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        // The last insert is the entry for the saved file, and the default ringtone URI must start
        // with that insert's URI.
        assertTrue(ringtone.toString().startsWith(inserts.get(inserts.size() - 1).getUri().toString()));
        assertEquals(activity.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsDefaultAsksForStorageThenForWritingSettingsThenSetsIt() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for the write-settings op leaves the app without write-settings access, so
        // setting the default has to send the user to the settings screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        SoundFileListActivity activity = launch();
        chooseOption(activity, 1, 0);

        clickPositive(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(120, request.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(120, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(ringtoneDir, "ringtone_2.mp3").exists());

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // 122 is the request code for the write-settings screen, opened for this app's own
        // package.
        assertEquals(122, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + context.getPackageName(), settings.intent.getDataString());
        // The file is already saved at this point, but the default ringtone stays unset until
        // write-settings access is given.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));

        // Back from the settings screen with the access granted, the ringtone is set.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The result code is not what decides: access is checked again on return, so even
        // RESULT_CANCELED sets the ringtone once the app op allows it.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void editOpensTheEditorLink() {
        SoundFileListActivity activity = launch();
        // Row 0, menu index 2, which is edit; it only starts a VIEW intent to a web link.
        chooseOption(activity, 0, 2);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, editor.getAction());
        assertEquals("https://ringtone-maker.example/edit", editor.getDataString());
    }
}

/*
 * Checks SongActions helpers that depend on the device: reading songs from MediaStore, share
 * intents, network and app checks, time and count formatting, screen sizes and window styling.
 * JUnit makes a new test object for each test, so the activity and the SongActions built on it in
 * the field initialisers are fresh every time.
 */
package app.player.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.phatgiao.kinhdiamaukhuyenngtuniem.MainActivity;
import com.phatgiao.kinhdiamaukhuyenngtuniem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import items.ItemSong;

@RunWith(RobolectricTestRunner.class)
public class LocalSongsAndFormattingTest {

    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SongActions songActions = new SongActions(activity);

    /** The device's MediaStore, as a table of audio rows. */
    public static class MediaProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database, so the table starts empty for
         * each provider set up.
         */
        final SQLiteDatabase database = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            database.execSQL("CREATE TABLE audio (_id INTEGER, title TEXT, album_id INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Passes the caller's projection, filter and sort through unchanged, so the order the
            // test sees is the one loadLocalSongs asks for.
            return database.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Test
    public void loadsTheDevicesSongsInTitleOrder() {
        // Registering under the media authority makes MediaStore content URIs resolve to this
        // provider.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        Constants.arrayListOfflineSongs.add(new ItemSong("old", "", "", "", "0", "0", "0", false));
        songActions.loadLocalSongs();
        // A stale entry is cleared even when the provider has no rows, so the list is replaced
        // rather than appended to.
        assertTrue(Constants.arrayListOfflineSongs.isEmpty());

        // Rows go in as Zebra then Alpha, so Alpha coming first shows the result is sorted by
        // title.
        media.database.execSQL("INSERT INTO audio VALUES (5, 'Zebra', 9), (6, 'Alpha', 3)");
        songActions.loadLocalSongs();
        assertEquals(2, Constants.arrayListOfflineSongs.size());
        ItemSong first = Constants.arrayListOfflineSongs.get(0);
        assertEquals("6", first.getId());
        assertEquals("Alpha", first.getTitle());
        // The song URL is the audio media URI plus _id, and the image is the album art URI plus
        // album_id, which is 3 here.
        assertEquals("content://media/external/audio/media/6", first.getUrl());
        assertEquals("content://media/external/audio/albumart/3", first.getImageUrl());
        assertEquals("Zebra", Constants.arrayListOfflineSongs.get(1).getTitle());
    }

    @Test
    public void sharesSongsAndChecksTheDevice() {
        ItemSong song = new ItemSong("1", "https://example.com/1.mp3", "", "Song", "0", "0", "0", false);
        songActions.shareSong(song, true);
        // With true, the shared item is a text link to the app, not the audio.
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));
        songActions.shareSong(song, false);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent audio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With false, the chooser wraps an intent that streams the song's own URL.
        assertEquals(Uri.parse(song.getUrl()), audio.getParcelableExtra(Intent.EXTRA_STREAM));

        assertTrue(songActions.isNetworkAvailable());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(songActions.isNetworkAvailable());

        // Reported as installed only once a launcher activity is registered for that package.
        assertFalse(songActions.isYoutubeInstalled());
        ResolveInfo youtube = new ResolveInfo();
        youtube.activityInfo = new ActivityInfo();
        youtube.activityInfo.packageName = "com.google.android.youtube";
        youtube.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube"), youtube);
        assertTrue(songActions.isYoutubeInstalled());
    }

    @Test
    public void formatsTimesCountsAndPercents() {
        // The layout follows the total length. 3900000 ms is over an hour, so 30 s shows as
        // 0:00:30. 245900 ms is under an hour, giving 00:30. A zero total gives 0:00.
        assertEquals("0:00:30", songActions.formatTimeMillis(30000, 3900000));
        assertEquals("00:30", songActions.formatTimeMillis(30000, 245900));
        assertEquals("0:00", songActions.formatTimeMillis(30000, 0));
        assertEquals("01:05", songActions.formatTime(65000));
        // 3723000 ms is 3723 s, which is 1 h 2 min 3 s.
        assertEquals("1:02:03", songActions.formatTime(3723000));
        // 1234567 shortens to 1.2M, while 999 and 0 stay plain.
        assertEquals("1.2M", songActions.formatCount(1234567));
        assertEquals("999", songActions.formatCount(999));
        assertEquals("0", songActions.formatCount(0));
        // The result is 24, not the 25 that 61500/245900 gives, which matches flooring whole
        // seconds: 61 of 245 is 24.9%.
        assertEquals(24, songActions.calculatePercent(61500, 245900));
        // Likewise, 50% of 245 whole seconds is 122.5, floored to 122 s, rather than 122950 ms.
        assertEquals(122000, songActions.percentToMillis(50, 245900));
    }

    @Test
    public void measuresTheScreenAndStylesTheWindow() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, songActions.getScreenWidth());
        assertEquals(metrics.heightPixels, songActions.getScreenHeight());
        // Three columns with a 10 dp gap leave four gaps, counting both edges. The gaps are
        // converted to pixels by density before the rest of the width is divided by three.
        assertEquals((int) ((metrics.widthPixels - 4 * 10 * metrics.density) / 3), songActions.calculateItemWidth(3, 10));
        assertEquals(Math.round(16 * metrics.densityDpi / 160f), songActions.dpToPx(16));
        // GradientDrawable lists radii top-left, top-right, bottom-right, bottom-left, each twice,
        // so the second to fifth arguments land as 1, 2, 4, 3.
        assertArrayEquals(new float[]{1, 1, 2, 2, 4, 4, 3, 3},
                songActions.createRoundedBackground(0, 1, 2, 3, 4).getCornerRadii(), 0);

        Window window = activity.getWindow();
        // MainActivity's RTL step still leaves a left-to-right layout under the test's default
        // configuration.
        assertEquals(View.LAYOUT_DIRECTION_LTR, window.getDecorView().getLayoutDirection());
        songActions.applyToolbarStatusBar(window);
        assertEquals(activity.getColor(R.color.bg_toolbar), window.getStatusBarColor());
        // The light status bar flag makes the icons dark over the toolbar colour.
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        RuntimeEnvironment.setQualifiers("+night");
        // The activity is rebuilt under night mode, but songActions is final and still bound to
        // the first activity, which is why a fresh SongActions is made.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(new SongActions(activity).isNightMode());
        // Under night mode, MainActivity's dark status bar step sets colorPrimaryDark and leaves
        // the light flag cleared.
        assertEquals(activity.getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}

/*
 * Tests creating playlists and adding a song to them through the SongActions dialogs, with
 * DBHelper read back as proof. Each step shows a dialog, drains the main looper, takes the latest
 * dialog and works its views by id. Toasts and the playlist and playlist_song rows are the
 * evidence. The boolean passed to the dialogs and to loadPlayList keeps two separate sets of
 * playlists, checked against each other in the second test.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.phatgiao.kinhdiamaukhuyenngtuniem.MainActivity;
import com.phatgiao.kinhdiamaukhuyenngtuniem.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import items.ItemMyPlayList;
import items.ItemSong;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The id 7 is what the playlist_song query later matches as song_id.
     */
    private final ItemSong song = new ItemSong("7", "http://localhost/7.mp3", "", "Song", "0", "0", "0", false);
    private MainActivity activity;
    private SongActions songActions;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        songActions = new SongActions(activity);
    }

    private Dialog latestDialog() {
        // Pending main-thread work runs first, so a dialog that opens in response to a click is
        // the one returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Assumes the name-entry sheet is the latest dialog shown; it types the name and presses add
     * without draining the looper afterwards.
     */
    private void enterName(String name) {
        Dialog sheet = latestDialog();
        ((EditText) sheet.findViewById(R.id.et_add_playlist)).setText(name);
        sheet.findViewById(R.id.button_add_playlist).performClick();
    }

    @Test
    public void createsAPlaylistAndAddsTheSongToIt() {
        // Passing true selects the playlists that loadPlayList(true) returns, which the final
        // database check relies on.
        songActions.showAddToPlaylistDialog(song, true);
        Dialog pickList = latestDialog();
        // The empty label shows because each test starts with no stored playlists.
        assertEquals(View.VISIBLE, pickList.findViewById(R.id.tv_empty_dialog_playlist).getVisibility());
        // Pressing create closes the picker; the next dialog is the name sheet that enterName
        // fills in.
        pickList.findViewById(R.id.button_create_playlist).performClick();
        assertFalse(pickList.isShowing());

        enterName("Road");
        assertEquals(activity.getString(R.string.playlist_added), ShadowToast.getTextOfLatestToast());
        Dialog reopened = latestDialog();
        RecyclerView list = reopened.findViewById(R.id.rv_add_to_playlist);
        // Position 0 is the only playlist, and its row view is a TextView; the holder can be found
        // because the looper was drained when the reopened dialog was fetched.
        TextView row = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Road", row.getText().toString());

        row.performClick();
        // The confirmation is the string resource followed directly by the playlist name, with no
        // separator.
        assertEquals(activity.getString(R.string.song_add_to_playlist) + "Road", ShadowToast.getTextOfLatestToast());
        assertFalse(reopened.isShowing());
        DBHelper database = new DBHelper(activity);
        String playlistId = database.loadPlayList(true).get(0).getId();
        // Exactly one link row must join the new playlist to song 7; a duplicate insert would make
        // this 2.
        assertEquals(1, DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "playlist_song",
                "playlist_id = ? AND song_id = ?", new String[]{playlistId, "7"}));
    }

    @Test
    public void rejectsBlankNamesAndKeepsOnlineAndOfflineApart() {
        songActions.showAddPlaylistDialog(song, false);
        // A whitespace-only name is refused with a toast. The sheet stays open and nothing is
        // stored.
        enterName("  ");
        assertEquals(activity.getString(R.string.enter_playlist_name), ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
        DBHelper database = new DBHelper(activity);
        assertTrue(database.loadPlayList(false).isEmpty());

        // The same sheet is still showing, so enterName can reuse it. The online list is then
        // added straight through DBHelper to show that each loadPlayList flag returns only its own
        // list.
        enterName("Offline");
        database.addPlayList("Online", true);
        ArrayList<ItemMyPlayList> offline = database.loadPlayList(false);
        ArrayList<ItemMyPlayList> online = database.loadPlayList(true);
        assertEquals(1, offline.size());
        assertEquals("Offline", offline.get(0).getName());
        assertEquals(1, online.size());
        assertEquals("Online", online.get(0).getName());
    }
}

/*
 * Stores user playlists, the songs in them and finished downloads in one SQLite database at schema
 * version 1. A playlist row gets an auto-incremented id. loadPlayList returns that id as text, and
 * addToPlayList takes it back as playlistId to link a song row to its playlist. Each method opens
 * the database itself through getReadableDatabase or getWritableDatabase, so callers only need to
 * construct the helper.
 */
package app.player.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import items.ItemMyPlayList;
import items.ItemSong;

/**
 * Online and offline playlists share the tables and are told apart by the online column.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "music.db";
    private static final String TABLE_PLAYLIST = "playlist";
    private static final String TABLE_PLAYLIST_SONG = "playlist_song";
    private static final String TABLE_DOWNLOAD = "download";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // playlist_song has no key, so adding the same song to a playlist twice leaves two rows.
        // download is keyed on song_id, so each song has at most one record.
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_SONG + " (playlist_id TEXT, song_id TEXT, title TEXT, url TEXT, image TEXT, online INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (song_id TEXT PRIMARY KEY, title TEXT, url TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addPlayList(String name, Boolean isOnline) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The Boolean is stored as 1 or 0, which are the strings loadPlayList matches with its
        // online = ? argument.
        values.put("online", isOnline);
        getWritableDatabase().insert(TABLE_PLAYLIST, null, values);
    }

    public ArrayList<ItemMyPlayList> loadPlayList(Boolean isOnline) {
        ArrayList<ItemMyPlayList> arrayList = new ArrayList<>();
        // Returns the playlists of one kind in creation order. Try-with-resources closes the
        // cursor even if reading fails, and an empty table gives an empty list.
        try (Cursor cursor = getReadableDatabase().query(TABLE_PLAYLIST, new String[]{"id", "name"},
                "online = ?", new String[]{isOnline ? "1" : "0"}, null, null, "id ASC")) {
            while (cursor.moveToNext()) {
                arrayList.add(new ItemMyPlayList(cursor.getString(0), cursor.getString(1)));
            }
        }
        return arrayList;
    }

    public void addToPlayList(ItemSong item, String playlistId, Boolean isOnline) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("song_id", item.getId());
        values.put("title", item.getTitle());
        values.put("url", item.getUrl());
        values.put("image", item.getImageUrl());
        values.put("online", isOnline);
        getWritableDatabase().insert(TABLE_PLAYLIST_SONG, null, values);
    }

    /**
     * Records a finished download; url is the downloaded file's path.
     */
    public void addToDownloads(ItemSong item, String url) {
        ContentValues values = new ContentValues();
        values.put("song_id", item.getId());
        values.put("title", item.getTitle());
        values.put("url", url);
        values.put("image", item.getImageUrl());
        // Replacing on conflict means a song downloaded again overwrites its old row, path
        // included, instead of failing on the song_id key.
        getWritableDatabase().insertWithOnConflict(TABLE_DOWNLOAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean checkDownload(String songId) {
        // Counts the matching rows, so this is true as soon as one record exists for the song.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_DOWNLOAD, "song_id = ?", new String[]{songId}) > 0;
    }
}

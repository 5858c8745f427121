/*
 * Runs song downloads as a started service, fed by START and ADD intents that carry the URL,
 * target folder, file name and song. Intents wait in a queue. startNext takes the oldest,
 * downloads it on a new thread, then posts back to the main thread to record a success in DBHelper
 * and move on. The queue and the downloading flag are touched only from the main thread, so they
 * need no locks.
 */
package com.phatgiao.kinhdiamaukhuyenngtuniem;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import app.player.ui.DBHelper;
import items.ItemSong;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads the songs sent to it one at a time, in the order they came, and stops when none is left.
 */
public class DownloadService extends Service {

    public static final String ACTION_START = "com.mydownload.action.START";
    public static final String ACTION_ADD = "com.mydownload.action.ADD";

    /**
     * Set while the service exists so that the static isDownloading can report its state.
     * onDestroy clears it.
     */
    private static DownloadService instance;
    private final ArrayList<Intent> queue = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private DBHelper dbHelper;
    private boolean downloading = false;

    public static boolean isDownloading() {
        return instance != null && instance.downloading;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbHelper = new DBHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_START.equals(intent.getAction()) || ACTION_ADD.equals(intent.getAction())) {
            queue.add(intent);
            // An intent that arrives during a download just waits in the queue, and the running
            // download's callback will pick it up.
            if (!downloading) {
                startNext();
            }
        }
        return START_NOT_STICKY;
    }

    private void startNext() {
        if (queue.isEmpty()) {
            downloading = false;
            stopSelf();
            return;
        }
        downloading = true;
        Intent intent = queue.remove(0);
        String downloadUrl = intent.getStringExtra("downloadUrl");
        File file = new File(intent.getStringExtra("file_path"), intent.getStringExtra("file_name"));
        ItemSong item = (ItemSong) intent.getSerializableExtra("item");
        // The network work runs off the main thread, and the result is posted back to the main
        // looper, so DBHelper and the queue are only ever used from one thread.
        new Thread(() -> {
            boolean done = download(downloadUrl, file);
            handler.post(() -> {
                if (done) {
                    dbHelper.addToDownloads(item, file.getAbsolutePath());
                }
                startNext();
            });
        }).start();
    }

    /**
     * A failed download deletes what was written of the file.
     */
    private boolean download(String downloadUrl, File file) {
        try (Response response = client.newCall(new Request.Builder().url(downloadUrl).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            // The file is opened only after a successful status, so a 404 leaves no file behind.
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

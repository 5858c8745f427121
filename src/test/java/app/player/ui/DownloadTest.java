/*
 * Drives SongActions.downloadSong and DownloadService end to end against a MockWebServer, and
 * checks the multipart body that buildRequest makes for the API. A download call is read back as
 * the service intent the activity tried to start, which is then fed to a Robolectric service
 * controller. The test idles the main looper until the service stops itself, so the posted
 * completion steps run on the test thread.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.phatgiao.kinhdiamaukhuyenngtuniem.DownloadService;
import com.phatgiao.kinhdiamaukhuyenngtuniem.MainActivity;
import com.phatgiao.kinhdiamaukhuyenngtuniem.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import items.ItemSong;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * buildRequest picks its fields by the endpoint that follows this prefix, as the login, home
     * and other-host cases show. The only post in this class goes to the mock server, never to
     * this host.
     */
    private static final String API_URL = "https://api.musicapp.example/api/v4/";
    private final MockWebServer server = new MockWebServer();
    // The download report to the API server is kept here, not sent.
    private final List<Runnable> reports = new ArrayList<>();
    private MainActivity activity;
    private SongActions songActions;

    @Before
    public void setUp() throws Exception {
        server.start();
        // AsyncTask work is queued in reports instead of being run, so one entry per download
        // proves the report was scheduled without any network call.
        ShadowPausedAsyncTask.overrideExecutor(reports::add);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        songActions = new SongActions(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ItemSong song(String id) {
        // Each song's URL is a path on the mock server, such as /1.mp3, so the request log shows
        // which song was fetched.
        return new ItemSong(id, server.url("/" + id + ".mp3").toString(), "", "Song " + id, "0", "0", "0", false);
    }

    private Intent download(ItemSong song) {
        songActions.downloadSong(song);
        // Returns null when downloadSong started no service, as happens for a song already
        // downloaded.
        return shadowOf(activity).getNextStartedService();
    }

    private File fileOf(Intent intent) {
        return new File(intent.getStringExtra("file_path"), intent.getStringExtra("file_name"));
    }

    private ServiceController<DownloadService> startService(Intent intent) {
        // Runs onCreate and one onStartCommand, which starts the first download.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private void awaitStop(ServiceController<DownloadService> controller) throws InterruptedException {
        // Polls for up to about 10 seconds, 1000 rounds of 10 ms, idling the main looper each
        // round so the completion posted by the download thread runs and either starts the next
        // item or stops the service.
        for (int i = 0; i < 1000 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Destroying the service clears its static instance, so isDownloading is false for later
        // tests.
        controller.destroy();
    }

    @Test
    public void downloadsTheSongAndRecordsIt() throws Exception {
        server.enqueue(new MockResponse().setBody("song-bytes"));
        ItemSong song = song("1");
        Intent intent = download(song);
        assertEquals("com.mydownload.action.START", intent.getAction());
        assertEquals(song.getUrl(), intent.getStringExtra("downloadUrl"));
        assertEquals("1", ((ItemSong) intent.getSerializableExtra("item")).getId());
        assertEquals(1, reports.size());

        awaitStop(startService(intent));
        assertEquals("song-bytes", new String(Files.readAllBytes(fileOf(intent).toPath()), StandardCharsets.UTF_8));
        assertTrue(new DBHelper(activity).checkDownload("1"));
    }

    @Test
    public void queuesWhileBusySkipsFailuresAndToastsWhenDownloaded() throws Exception {
        // MockWebServer answers in request order, so songs 1 to 4 get a body, a body, a 404 and a
        // body cut off mid-transfer.
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("second"));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("cut-off-body").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Intent first = download(song("1"));
        ServiceController<DownloadService> controller = startService(first);
        // The main looper is not idled until awaitStop, so the first download's completion has not
        // run and the service still counts as busy. Each later call therefore sends ADD.
        Intent[] queued = {download(song("2")), download(song("3")), download(song("4"))};
        for (Intent intent : queued) {
            assertEquals("com.mydownload.action.ADD", intent.getAction());
            controller.withIntent(intent).startCommand(0, 1);
        }
        awaitStop(controller);

        assertEquals("/1.mp3", server.takeRequest().getPath());
        assertEquals("/2.mp3", server.takeRequest().getPath());
        DBHelper database = new DBHelper(activity);
        assertEquals("second", new String(Files.readAllBytes(fileOf(queued[0]).toPath()), StandardCharsets.UTF_8));
        assertTrue(database.checkDownload("2"));
        // Neither the 404 nor the broken transfer leaves a file: the first never opens one, and
        // the second removes what it wrote.
        assertFalse(fileOf(queued[1]).exists() || fileOf(queued[2]).exists());
        assertFalse(database.checkDownload("3") || database.checkDownload("4"));

        // Song 1 was recorded, so a second request starts no service and only shows the
        // already_download toast.
        assertNull(download(song("1")));
        assertEquals(activity.getString(R.string.already_download), ShadowToast.getTextOfLatestToast());
    }

    private static JsonObject data(RequestBody body) throws Exception {
        // Finds the part named data and decodes its Base64 text back into the JSON object that
        // buildRequest encoded.
        for (MultipartBody.Part part : ((MultipartBody) body).parts()) {
            if (part.headers().get("Content-Disposition").equals("form-data; name=\"data\"")) {
                Buffer buffer = new Buffer();
                part.body().writeTo(buffer);
                return JsonParser.parseString(new String(Base64.getDecoder().decode(buffer.readUtf8()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        throw new AssertionError("no data part");
    }

    private RequestBody request(String url, String postId, File file) {
        // Only the URL, the fourth argument, the email, the password and the file change between
        // cases. The rest stay empty or zero.
        return songActions.buildRequest(url, 0, "", postId, "", "", "", "", "", "", "", "me@example.com", "secret", "", "", "", "", file);
    }

    @Test
    public void postsTheRequestAndReturnsTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        assertEquals("{\"ok\":true}", JsonUtils.okhttpPost(server.url("/login").toString(), request(API_URL + "login", "", null)));
        assertTrue(server.takeRequest().getHeader("Content-Type").startsWith("multipart/form-data"));
        // After shutdown the connection fails, and okhttpPost turns that failure into an empty
        // string.
        server.shutdown();
        assertEquals("", JsonUtils.okhttpPost(server.url("/login").toString(), request(API_URL + "login", "", null)));
    }

    @Test
    public void requestBodyCarriesEachEndpointsFields() throws Exception {
        JsonObject login = data(request(API_URL + "login", "", null));
        assertEquals(activity.getPackageName(), login.get("package_name").getAsString());
        assertTrue(login.has("androidId"));
        assertEquals("me@example.com", login.get("email").getAsString());
        assertEquals("secret", login.get("password").getAsString());
        // The fourth argument becomes songs_ids for home only when it is not empty.
        assertFalse(data(request(API_URL + "home", "", null)).has("songs_ids"));
        assertEquals("4,5", data(request(API_URL + "home", "4,5", null)).get("songs_ids").getAsString());
        // A URL outside the API prefix gets just two fields.
        assertEquals(2, data(request("https://elsewhere.example/", "4", null)).size());

        File image = File.createTempFile("pic", ".png");
        MultipartBody suggestion = (MultipartBody) request(API_URL + "user_suggestions", "", image);
        // A file becomes the first part, named image for suggestions and user_image for profile
        // updates.
        assertEquals("form-data; name=\"image\"; filename=\"" + image.getName() + "\"", suggestion.part(0).headers().get("Content-Disposition"));
        MultipartBody profile = (MultipartBody) request(API_URL + "profile_update", "", image);
        assertEquals("form-data; name=\"user_image\"; filename=\"" + image.getName() + "\"", profile.part(0).headers().get("Content-Disposition"));
        assertEquals(1, ((MultipartBody) request(API_URL + "user_suggestions", "", null)).size());
        // Without a file, or for an endpoint that takes none, the body holds only the data part.
        assertEquals(1, ((MultipartBody) request(API_URL + "login", "", image)).size());
    }
}

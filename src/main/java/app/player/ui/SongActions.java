/*
 * Collects the player screens' shared helpers around one Context, which many methods cast to an
 * Activity, so it must usually be one. They format times and counts, style the status bar, build
 * share and download intents for the player and download services, and show the playlist bottom
 * sheets backed by DBHelper. Banner and interstitial ads depend on static flags in Constants, and
 * interstitials use the shared Constants.adCount. buildRequest turns each API call into a base64
 * JSON "data" form part, and loadLocalSongs fills the shared Constants.arrayListOfflineSongs from
 * MediaStore. The two constructors set different fields, so each method works only with the
 * matching constructor.
 */
package app.player.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.phatgiao.kinhdiamaukhuyenngtuniem.DownloadService;
import com.phatgiao.kinhdiamaukhuyenngtuniem.MainActivity;
import com.phatgiao.kinhdiamaukhuyenngtuniem.PlayerService;
import com.phatgiao.kinhdiamaukhuyenngtuniem.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import adapter.AdapterPlaylistDialog;
import interfaces.ClickListenerPlayList;
import interfaces.InterAdListener;
import items.ItemMyPlayList;
import items.ItemSong;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SongActions {

    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);
    private final Context context;
    /**
     * Set only by the two-argument constructor; showInterstitialThen calls it once the ad step is
     * finished.
     */
    private InterAdListener playerListener;
    /**
     * Set only by the one-argument constructor; the playlist sheets and downloadSong read it, so
     * they need an instance built that way.
     */
    private DBHelper database;

    /**
     * Leaves database unset, so this instance suits showInterstitialThen but not the playlist or
     * download methods.
     */
    public SongActions(Context context, InterAdListener playerListener) {
        this.context = context;
        this.playerListener = playerListener;
    }

    /**
     * Click handler for the cancel button of the create-playlist sheet; it only closes the sheet.
     */
    private static void dismissSheet(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * Opens a DBHelper on the given context, which the playlist and download methods need;
     * playerListener stays unset here.
     */
    public SongActions(Context context) {
        this.context = context;
        database = new DBHelper(context);
    }

    /**
     * Stops playback through the player service, clears the saved session and closes the given
     * activity. The stop intent is sent only when the service's static exoPlayer is non-null, so
     * no service is started when nothing is playing.
     */
    public void logout(Activity activity, SharedPref session) {
        // Any failure in stopping playback is printed and ignored, so the session is still cleared
        // and the activity still finishes.
        try {
            if (PlayerService.exoPlayer != null) {
                Intent intent = new Intent(context, PlayerService.class);
                intent.setAction("action.ACTION_STOP");
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.setIsLogged(false);
        session.setIsAutoLogin(false);
        // Blanks every stored login field; the last argument resets the stored type to "Normal".
        session.setLoginDetails("", "", "", "", "", "", false, "", "Normal");
        activity.finish();
    }

    /**
     * True when the package manager can give a launch intent for that package, meaning the app is
     * installed and launchable.
     */
    public boolean isYoutubeInstalled() {
        return context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube") != null;
    }

    /**
     * Formats durationMs as [h:]mm:ss, where the hours part is shown only when totalDuration is at
     * least one hour, so a track's positions all share one width. Example: 65000 ms of a 3,700,000
     * ms track gives "0:01:05", and of a 200,000 ms track gives "01:05". A totalDuration of zero
     * or less always gives "0:00".
     */
    public String formatTimeMillis(long durationMs, long totalDuration) {
        if (totalDuration > 0) {
            int hours = (int) (durationMs / (1000 * 60 * 60));
            int minutes = (int) (durationMs % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (int) ((durationMs % (1000 * 60 * 60)) % (1000 * 60) / 1000);

            String formattedTime = "";

            int totalHours = (int) (totalDuration / (1000 * 60 * 60));

            // Checks the total's hours rather than the position's, so a one-hour track shows "0:"
            // even in its first minutes.
            if (totalHours != 0) {
                formattedTime = hours + ":";
            }


            // Minutes are always padded to two digits and seconds below 10 get a leading zero;
            // hours are never padded.
            if (seconds < 10)
                formattedTime += (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + "0" + seconds;
            else
                formattedTime += (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + seconds;

            return formattedTime;
        } else
            return "0:00";
    }

    /**
     * Same layout as formatTimeMillis but the hours part depends on durationMs itself. Example:
     * 3,725,000 ms gives "1:02:05" and 59,000 ms gives "00:59".
     */
    public String formatTime(long durationMs) {
        int hours = (int) (durationMs / (1000 * 60 * 60));
        int minutes = (int) (durationMs % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((durationMs % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        String formattedTime = "";

        if (hours != 0) {
            formattedTime = hours + ":";
        }


        if (seconds < 10)
            formattedTime += (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + "0" + seconds;
        else
            formattedTime += (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + seconds;

        return formattedTime;
    }

    /**
     * Any mode other than UI_MODE_NIGHT_NO counts as night, including an undefined mode.
     */
    public boolean isNightMode() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) !=
                Configuration.UI_MODE_NIGHT_NO;
    }

    /**
     * Draws the status bar in colorPrimaryDark, and in day mode switches to dark status bar icons.
     */
    public void applyDarkStatusBar(android.view.Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
        if (!isNightMode()) {
            // setSystemUiVisibility replaces the whole flag set on the decor view, so any other
            // visibility flags set earlier are cleared.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Same as applyDarkStatusBar but uses the bg_toolbar color.
     */
    public void applyToolbarStatusBar(android.view.Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(R.color.bg_toolbar));
        if (!isNightMode()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * When downloadEnabled is true, only plain text is shared: the title plus the app's store page
     * built from the package name. Otherwise the song's own URL is attached as an audio stream
     * next to the same text. Both open a chooser.
     */
    public void shareSong(ItemSong item, Boolean downloadEnabled) {
        if (downloadEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_song));
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.listening) + " - " + item.getTitle() + "\n\nvia " + context.getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + context.getPackageName());
            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_song)));
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/mp3");
                // item.getUrl() is parsed as given; any exception from parsing or starting the
                // chooser is printed and the share is dropped.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(item.getUrl()));
                intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.listening) + " - " + item.getTitle() + "\n\nvia " + context.getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + context.getPackageName());
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_song)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a banner whose request carries the "npa" extra set to "1"; loadAd picks it when the
     * stored consent status is NON_PERSONALIZED.
     */
    private AdView createNpaAdView(LinearLayout adContainer) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        AdView npaAdView = new AdView(context);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        npaAdView.setAdUnitId(Constants.bannerAdId);
        npaAdView.setAdSize(AdSize.BANNER);
        // The view is added to the container before loading, so the container holds it even if the
        // load fails.
        adContainer.addView(npaAdView);
        npaAdView.loadAd(adRequest);
        return npaAdView;
    }

    /**
     * Same banner setup as createNpaAdView but with an empty extras bundle.
     */
    private AdView createAdView(LinearLayout adContainer) {
        AdView adView = new AdView(context);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, new Bundle()).build();
        adView.setAdUnitId(Constants.bannerAdId);
        adView.setAdSize(AdSize.BANNER);
        adContainer.addView(adView);
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * Returns the AdView that was added to adContainer, or null when offline, when banners are
     * off, or when bannerAdType is anything but "Admob". The return type is Object, so callers
     * must cast it.
     */
    public Object loadAd(LinearLayout adContainer) {
        if (isNetworkAvailable() && Constants.isBannerAd) {
            switch (Constants.bannerAdType) {
                case "Admob":
                    // Consent status comes from the consent SDK's stored value for this context.
                    return ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED ? createNpaAdView(adContainer) : createAdView(adContainer);
                default:
                    return null;
            }
        } else
            return null;
    }

    /**
     * Rejects blank input, where the check trims spaces, and only then saves the playlist. On
     * success it reopens the add-to-playlist sheet so the new playlist shows up, then closes this
     * sheet.
     */
    private void createPlaylistFromInput(EditText editText, Boolean isOnline, ItemSong item, BottomSheetDialog bottomSheetDialog, View view) {
        if (!editText.getText().toString().trim().isEmpty()) {
            // The name is stored untrimmed, so "  Rock " is saved with its spaces.
            database.addPlayList(editText.getText().toString(), isOnline);
            Toast.makeText(context, context.getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
            showAddToPlaylistDialog(item, isOnline);
            bottomSheetDialog.dismiss();
        } else {
            Toast.makeText(context, context.getString(R.string.enter_playlist_name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bottom sheet for naming a new playlist of the online or offline kind. The context is cast to
     * Activity to inflate the layout, so a non-Activity context throws ClassCastException.
     */
    public void showAddPlaylistDialog(ItemSong item, Boolean isOnline) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_bottomsheet_add_playlist, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        // Clears the sheet container's own background so the rounded drawable set below shows its
        // corners.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();

        ConstraintLayout rootLayout = bottomSheetDialog.findViewById(R.id.cl_add_playlist);
        Button createPlaylistButton = bottomSheetDialog.findViewById(R.id.button_add_playlist);
        Button cancelButton = bottomSheetDialog.findViewById(R.id.button_add_playlist_cancel);

        EditText editText = bottomSheetDialog.findViewById(R.id.et_add_playlist);


        int color = ContextCompat.getColor(context, R.color.bg_bottom_sheet);
        // Radii are in pixels, so the two 30 px top corners look smaller on denser screens; the
        // bottom corners stay square.
        rootLayout.setBackground(createRoundedBackground(color, 30, 30, 0, 0));

        createPlaylistButton.setOnClickListener(view1 -> createPlaylistFromInput(editText, isOnline, item, bottomSheetDialog, view1));

        cancelButton.setOnClickListener(view1 -> dismissSheet(bottomSheetDialog, view1));
    }

    /**
     * Lists saved playlists of the isOnline kind; tapping one adds the song to it. The create
     * button leads to showAddPlaylistDialog, which reopens this sheet after saving, so the two
     * sheets alternate until the user picks a playlist or cancels.
     */
    public void showAddToPlaylistDialog(ItemSong item, Boolean isOnline) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_bottomsheet_add_to_playlist, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();

        ConstraintLayout rootLayout = bottomSheetDialog.findViewById(R.id.cl_add_playlist);

        int color = ContextCompat.getColor(context, R.color.bg);
        rootLayout.setBackground(createRoundedBackground(color, 30, 30, 0, 0));

        // Loaded once when the sheet opens; later changes to the database do not show in this
        // list.
        ArrayList<ItemMyPlayList> items = database.loadPlayList(isOnline);
        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.rv_add_to_playlist);
        Button createPlaylistButton = bottomSheetDialog.findViewById(R.id.button_create_playlist);

        TextView textView = bottomSheetDialog.findViewById(R.id.tv_empty_dialog_playlist);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The click handler uses items.get(position), so positions must match the list given to
        // the adapter.
        AdapterPlaylistDialog adapter = new AdapterPlaylistDialog(items, new ClickListenerPlayList() {
            @Override
            public void onClick(int position) {
                // Adds the song to the tapped playlist, then toasts the fixed text with the
                // playlist name appended.
                database.addToPlayList(item, items.get(position).getId(), isOnline);
                Toast.makeText(context, context.getString(R.string.song_add_to_playlist) + items.get(position).getName(), Toast.LENGTH_SHORT).show();
                bottomSheetDialog.dismiss();
            }

            @Override
            public void onItemZero() {
                // Runs when the adapter reports its list became empty and hides the list
                // completely.
                recyclerView.setVisibility(View.GONE);
            }

        });
        recyclerView.setAdapter(adapter);
        // With no playlists the empty message shows, and the list is made INVISIBLE, which keeps
        // its space, unlike the GONE used in onItemZero.
        if (items.size() == 0) {
            textView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        createPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This sheet is closed before the create sheet opens, so only one sheet is visible
                // at a time.
                bottomSheetDialog.dismiss();
                showAddPlaylistDialog(item, isOnline);
            }
        });

    }

    /**
     * Uses the system display's densityDpi over the 160 dpi baseline and rounds. Example: 16 dp at
     * 480 dpi is 16 × 3 = 48 px.
     */
    public int dpToPx(float dp) {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Every call increments the shared counter, and an interstitial is considered only when the
     * count is a multiple of adDisplay. Example: with adDisplay 3, that happens on calls 3, 6 and
     * 9. adDisplay must not be zero. On the Admob path the listener runs after the ad is closed or
     * fails to show, or at once if no ad is loaded; with any other type it runs at once.
     */
    public void showInterstitialThen(int position, String isOnline) {
        if (Constants.isInterAd) {
            // The counter advances only while interstitials are enabled; when isInterAd is false
            // the listener runs at once and adCount stays as it is.
            Constants.adCount = Constants.adCount + 1;
            if ((Constants.adCount % Constants.adDisplay) == 0) {
                switch (Constants.interstitialAdType) {
                    case "Admob":
                        // A new manager is made on each eligible call, while the ad it exposes is
                        // reached through class-level setAd and createAd calls.
                        InterstitialAdManager interstitialAd = new InterstitialAdManager(context);
                        if (interstitialAd.getAd() != null) {
                            interstitialAd.getAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // The shown ad is cleared and a new one requested before the
                                    // listener runs, so the next eligible call can find a loaded
                                    // ad.
                                    InterstitialAdManager.setAd(null);
                                    interstitialAd.createAd();
                                    playerListener.onClick(position, isOnline);
                                    super.onAdDismissedFullScreenContent();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    InterstitialAdManager.setAd(null);
                                    interstitialAd.createAd();
                                    playerListener.onClick(position, isOnline);
                                    super.onAdFailedToShowFullScreenContent(adError);
                                }
                            });
                            interstitialAd.getAd().show((Activity) context);
                        } else {
                            // No loaded ad: a load is still requested for next time and the action
                            // goes ahead without an ad.
                            InterstitialAdManager.setAd(null);
                            interstitialAd.createAd();
                            playerListener.onClick(position, isOnline);
                        }
                        break;
                    default:
                        playerListener.onClick(position, isOnline);
                        break;
                }
            } else
                playerListener.onClick(position, isOnline);
        } else
            playerListener.onClick(position, isOnline);
    }

    /**
     * The album id becomes the last path segment of MediaStore's external album art content URI.
     */
    public Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Non-cancelable update prompt. The update button opens Constants.appUpdateUrl, or the store
     * page for this package when that is empty, and finishes the activity. The negative button
     * depends on Constants.isAppUpdateCancel: cancel leaves the activity open, while exit finishes
     * it.
     */
    public void showUpdateDialog(String message, final boolean returnToMain) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeDialog);

        builder.setTitle(context.getString(R.string.update));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty appUpdateUrl means the store page built from the package name is used.
                String url = "";
                if (Constants.appUpdateUrl.equals(""))
                    url = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
                else
                    url = Constants.appUpdateUrl;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
        // Cancel only does something when returnToMain is true: it clears the first-run flag,
        // starts MainActivity and finishes the current activity. Otherwise pressing it just closes
        // the dialog.
        if (Constants.isAppUpdateCancel) {
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (returnToMain) {
                        // setIsFirst(false) is stored before leaving, so whatever screen checks
                        // the first-run flag sees it cleared.
                        SharedPref session = new SharedPref(context);
                        session.setIsFirst(false);
                        Intent intentMain = new Intent(context, MainActivity.class);
                        context.startActivity(intentMain);
                        ((Activity) context).finish();
                    }
                }
            });
        } else {
            // With cancelling not allowed, the only way past the prompt besides updating is
            // leaving the activity.
            builder.setNegativeButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ((Activity) context).finish();
                }
            });
        }
        builder.show();

    }

    /**
     * Both values are cut to whole seconds before dividing, and the result is truncated. Example:
     * 61500 of 245900 ms gives 61/245, about 24.9, which becomes 24. A duration under one second
     * makes the divisor zero. The int cast then yields 0 for 0/0 (NaN) and Integer.MAX_VALUE
     * for positive progress over zero.
     */
    public int calculatePercent(long songProgressTotal, long songDurationTotal) {
        long songProgress = (int) (songProgressTotal / 1000);
        long songDuration = (int) (songDurationTotal / 1000);
        double percent = ((double) songProgress / songDuration) * 100.0d;
        return (int) percent;
    }

    /**
     * Inverse of calculatePercent, working in whole seconds. Example: 24 percent of 245,900 ms
     * gives 245 s, 24 × 245 / 100 = 58 s, so 58,000 ms. The long cast keeps percent × seconds from
     * overflowing int.
     */
    public long percentToMillis(int percent, long songDurationLong) {
        int totalSeconds = (int) (songDurationLong / 1000);
        return ((long) percent * totalSeconds / 100) * 1000;
    }

    /**
     * Reads the default display's height through the deprecated getHeight; the filled-in width is
     * not used.
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        return size.y;
    }

    /**
     * Reads the default display's width; the filled-in height is not used. calculateItemWidth
     * builds on this.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        return size.x;
    }

    /**
     * Non-cancelable dialog whose single OK button only closes it.
     */
    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeDialog);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * Queues the song with the download service unless the database already has it marked as
     * downloaded, then reports the download to the server in the background. Needs the
     * one-argument constructor, since it reads database.
     */
    public void downloadSong(ItemSong item) {

        // Files go to a temp folder under the app's external files directory, which is created on
        // first use.
        File filepath = new File(context.getExternalFilesDir("").getAbsolutePath() + File.separator + "/temp");
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
        Intent intent = null;
        String downloadURL = item.getUrl();
        Random random = new Random();
        String title = String.valueOf(System.currentTimeMillis());
        // The name joins a random number from 0 to 999998 with five digits from the current millis
        // string, from the sixth-last to the second-last. Example: millis "9876543210123" and
        // random 4821 give "482121012", saved as "482121012.mp3".
        title = random.nextInt(999999) + title.substring(title.length() - 6, title.length() - 1);
        final File file = new File(filepath, title + ".mp3");

        // checkDownload is keyed on the song id, so a song already recorded is not queued again
        // and only gets a toast.
        if (!database.checkDownload(item.getId())) {
            // START is sent when the service is idle and ADD when it is already busy; both carry
            // the same extras.
            if (!DownloadService.isDownloading()) {
                intent = new Intent(context, DownloadService.class);
                intent.setAction("com.mydownload.action.START");
                intent.putExtra("downloadUrl", downloadURL);
                intent.putExtra("file_path", filepath.toString());
                intent.putExtra("file_name", file.getName());
                intent.putExtra("item", item);
                context.startService(intent);
            } else {
                intent = new Intent(context, DownloadService.class);
                intent.setAction("com.mydownload.action.ADD");
                intent.putExtra("downloadUrl", downloadURL);
                intent.putExtra("file_path", filepath.toString());
                intent.putExtra("file_name", file.getName());
                intent.putExtra("item", item);
                context.startService(intent);
            }

            // The song_download call runs off the main thread and its response is ignored; only
            // post_id is filled in from the item.
            new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... args) {
                    // All unused arguments are passed as empty strings and filepath as null, so
                    // buildRequest sends only the "data" part.
                    JsonUtils.okhttpPost("https://api.musicapp.example/api/v4/song_download", buildRequest("https://api.musicapp.example/api/v4/song_download", 0, "", item.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null));
                    return null;
                }
            }.execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.already_download), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Non-cancelable dialog whose OK button logs the user out through logout, which also finishes
     * the activity.
     */
    public void showInvalidUserDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeDialog);

        builder.setTitle(context.getString(R.string.invalid_user));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The context is cast to Activity here, so this dialog needs an Activity context.
                logout((Activity) context, new SharedPref(context));

            }
        });
        builder.show();
    }

    /**
     * Starts the Mobile Ads SDK only when some ad slot is set to "Admob"; the completion callback
     * does nothing.
     */
    public void initAds() {
        if (isAdmobEnabled())
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
    }

    /**
     * True when any of the banner, interstitial or native ad types equals "Admob".
     */
    public boolean isAdmobEnabled() {
        return Constants.bannerAdType.equals("Admob") || Constants.interstitialAdType.equals("Admob") || Constants.nativeAdType.equals("Admob");
    }

    /**
     * Numbers of 1000 and up are scaled to one decimal with a suffix from the units table, and
     * smaller numbers are printed with thousands grouping. Examples: 1500 gives index 3 and unit
     * 1, so "1.5k"; 1,234,567 gives "1.2M"; 999 gives "999".
     */
    public String formatCount(Number count) {
        char[] units = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = count.longValue();
        double value = numValue;
        // log10(0) is negative infinity, and a negative count gives NaN; both cast to an index
        // below 3, so 0 prints as "0" and negatives take the grouped branch.
        int index = (int) Math.floor(Math.log10(value));
        int unitIndex = index / 3;
        // unitIndex is the number of whole thousands; the bound check keeps it inside the
        // seven-entry table.
        if ((index >= 3) && unitIndex < units.length) {
            return new DecimalFormat("#0.0").format(value / Math.pow(10, unitIndex * 3)) + units[unitIndex];
        } else {
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    /**
     * Builds the multipart body for one API endpoint. Each call takes the serialized API object
     * plus the package name and ANDROID_ID, then adds the fields that endpoint needs, chosen by
     * matching url exactly. Some parameters are reused under other keys: searchType becomes
     * login_type for social_login, name becomes title for user_suggestions, postId becomes song_id
     * for song_details and songs_ids for home.
     */
    public RequestBody buildRequest(String url, int type, String socialId, String postId, String searchText, String searchType, String homeId, String albumId, String artistId, String playlistId, String rate, String email, String password, String name, String phone, String userId, String message, File filepath) {
        // Gson serializes a fresh API instance into a tree, so every request starts from the same
        // base fields.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new API());
        jsonObject.addProperty("package_name", context.getPackageName());
        jsonObject.addProperty("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        Log.e("androidId", API.toBase64(jsonObject.toString()));

        // A url with no matching case adds nothing more, and a null url throws
        // NullPointerException at the switch.
        switch (url) {
            case "https://api.musicapp.example/api/v4/login":
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("password", password);
                break;
            case "https://api.musicapp.example/api/v4/social_login":
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("social_id", socialId);
                jsonObject.addProperty("login_type", searchType);
                break;
            case "https://api.musicapp.example/api/v4/signup":
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("password", password);
                jsonObject.addProperty("phone", phone);
                break;
            case "https://api.musicapp.example/api/v4/forgot_password":
                jsonObject.addProperty("email", email);
                break;
            case "https://api.musicapp.example/api/v4/profile_update":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("password", password);
                jsonObject.addProperty("phone", phone);
                break;
            case "https://api.musicapp.example/api/v4/profile":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://api.musicapp.example/api/v4/user_suggestions":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("title", name);
                jsonObject.addProperty("message", message);
                break;
            case "https://api.musicapp.example/api/v4/app_details":
                jsonObject.addProperty("os_name", "android");
                break;
            case "https://api.musicapp.example/api/v4/song_by_category":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("category_id", homeId);
                break;
            case "https://api.musicapp.example/api/v4/song_by_album":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("album_id", albumId);
                break;
            case "https://api.musicapp.example/api/v4/song_by_artists":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("artist_id", artistId);
                break;
            case "https://api.musicapp.example/api/v4/home":
                jsonObject.addProperty("user_id", userId);
                // For home, songs_ids is added only when postId is non-empty; postId must not be
                // null here because equals is called on it.
                if (!postId.equals(""))
                    jsonObject.addProperty("songs_ids", postId);
                break;
            case "https://api.musicapp.example/api/v4/home_collections":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("id", homeId);
                break;
            case "https://api.musicapp.example/api/v4/home_recently_songs":
                jsonObject.addProperty("songs_ids", postId);
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://api.musicapp.example/api/v4/song_by_playlist":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("playlist_id", playlistId);
                break;
            case "https://api.musicapp.example/api/v4/song_download":
                jsonObject.addProperty("post_id", postId);
                break;
            case "https://api.musicapp.example/api/v4/song_details":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("song_id", postId);
                break;
            case "https://api.musicapp.example/api/v4/latest_songs":
            // "all_songs" is matched as a plain key, not a full address, and only adds user_id
            // like the two endpoints it is grouped with.
            case "all_songs":
            case "https://api.musicapp.example/api/v4/trending_songs":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://api.musicapp.example/api/v4/home_slider_songs":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("slider_id", homeId);
                break;
            case "https://api.musicapp.example/api/v4/search":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("search_text", searchText);
                break;
            case "https://api.musicapp.example/api/v4/search_single":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("search_text", searchText);
                jsonObject.addProperty("search_type", searchType);
                break;
            case "https://api.musicapp.example/api/v4/song_view":
                jsonObject.addProperty("post_id", postId);
                break;
            case "https://api.musicapp.example/api/v4/song_favourite":
                jsonObject.addProperty("post_id", postId);
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://api.musicapp.example/api/v4/user_favourite_songs":
                jsonObject.addProperty("user_id", userId);
                break;
            case "https://api.musicapp.example/api/v4/song_rate":
                jsonObject.addProperty("post_id", postId);
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("rate", rate);
                break;
            case "https://api.musicapp.example/api/v4/user_reports":
                jsonObject.addProperty("user_id", userId);
                jsonObject.addProperty("post_id", postId);
                jsonObject.addProperty("message", message);
                break;
        }

        // Only user_suggestions and profile_update attach a file, under different part names, and
        // only when filepath is non-null. Otherwise they fall through to the data-only body.
        if (url.equals("https://api.musicapp.example/api/v4/user_suggestions") && filepath != null) {

            MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_IMAGE, filepath);

            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("image", filepath.getName(), fileBody)
                    .addFormDataPart("data", API.toBase64(jsonObject.toString()))
                    .build();
        } else if (url.equals("https://api.musicapp.example/api/v4/profile_update") && filepath != null) {
            MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_IMAGE, filepath);

            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_image", filepath.getName(), fileBody)
                    .addFormDataPart("data", API.toBase64(jsonObject.toString()))
                    .build();
        } else {
            // In every case the JSON is sent base64-encoded by API.toBase64 in a form part named
            // "data".
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("data", API.toBase64(jsonObject.toString()))
                    .build();
        }
    }

    /**
     * Width for each column of a grid with spanCount columns and a margin in dp at both edges and
     * between columns. Example: 1080 px wide, 3 columns, 8 dp at density 3 gives 24 px, so (1080 −
     * 4 × 24) / 3 = 328.
     */
    public int calculateItemWidth(int spanCount, int margin) {
        float density = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, margin, context.getResources().getDisplayMetrics());
        // The variable called density actually holds the margin converted to pixels.
        return (int) ((getScreenWidth() - (spanCount + 1) * density) / spanCount);
    }

    /**
     * Solid-color drawable with its own radius for each corner, in pixels. Note that the
     * bottom-left radius comes before the bottom-right one in the parameter list.
     */
    public GradientDrawable createRoundedBackground(int color, float cornerRadiusTopLeft, float cornerRadiusTopRight, float cornerRadiusBottomLeft, float cornerRadiusBottomRight) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.mutate();
        // GradientDrawable reads four x,y pairs clockwise from top-left, so bottom-right is third
        // and bottom-left is last.
        drawable.setCornerRadii(new float[]{
                cornerRadiusTopLeft, cornerRadiusTopLeft,
                cornerRadiusTopRight, cornerRadiusTopRight,
                cornerRadiusBottomRight, cornerRadiusBottomRight,
                cornerRadiusBottomLeft, cornerRadiusBottomLeft
        });
        return drawable;
    }

    /**
     * Turns on right-to-left layout when the isRTL string resource is exactly "true"; any other
     * value leaves the direction unchanged.
     */
    public void applyRtlLayout(android.view.Window window) {
        if (context.getResources().getString(R.string.isRTL).equals("true")) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * getColumnIndex can return −1, which the Range lint check warns about; the check is silenced
     * rather than handled.
     */
    @SuppressLint("Range")
    public void loadLocalSongs() {
        // The shared list is cleared first, so a null or empty cursor leaves it empty rather than
        // stale.
        Constants.arrayListOfflineSongs.clear();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = context.getContentResolver().query(uri,
                null,
                null,
                null,
                MediaStore.Audio.Media.TITLE + " ASC");
        // moveToFirst being false means no audio rows, so nothing is added.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            do {
                String thisId = String.valueOf(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                String thisTitle = musicCursor.getString(musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.TITLE));
                // Playback uses the MediaStore content URI with the row id appended rather than a
                // file path.
                String downloadUrl = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, thisId).toString();

                String songImageUrl = getAlbumArtUri(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))).toString();

                // The three "0" values and false fill ItemSong fields that MediaStore rows have no
                // data for.
                Constants.arrayListOfflineSongs.add(new ItemSong(thisId,
                        downloadUrl,
                        songImageUrl,
                        thisTitle,
                        "0",
                        "0",
                        "0",
                        false));


            }
            while (musicCursor.moveToNext());
        }
        // The cursor is closed after the loop whenever the query returned one, including when it
        // had no rows.
        if (musicCursor != null)
            musicCursor.close();
    }
}

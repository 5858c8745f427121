/*
 * Checks under Robolectric how SongActions builds banners, paces interstitials and starts the ads
 * SDK, all driven by the static Constants flags. setUp turns on an Admob banner with unit id
 * banner-1 and wires a listener that logs each callback. tearDown puts every static back, along
 * with the consent status and the shared interstitial, because these outlive a single test and
 * would otherwise leak into the next.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.phatgiao.kinhdiamaukhuyenngtuniem.MainActivity;
import com.phatgiao.kinhdiamaukhuyenngtuniem.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final List<String> clicks = new ArrayList<>();
    private MainActivity activity;
    private SongActions songActions;
    private LinearLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logs position and type joined as text, so position 1 with type a is recorded as 1a.
        songActions = new SongActions(activity, (position, type) -> clicks.add(position + type));
        container = activity.findViewById(R.id.ll_adView);
        Constants.bannerAdId = "banner-1";
        Constants.isBannerAd = true;
        Constants.bannerAdType = "Admob";
    }

    @After
    public void tearDown() {
        Constants.isBannerAd = Constants.isInterAd = false;
        Constants.bannerAdType = Constants.interstitialAdType = Constants.nativeAdType = "";
        Constants.adCount = 0;
        Constants.adDisplay = 1;
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.UNKNOWN);
        InterstitialAdManager.setAd(null);
    }

    @Test
    public void loadsTheBannerIntoTheContainer() {
        AdView adView = (AdView) songActions.loadAd(container);
        assertSame(adView, container.getChildAt(0));
        assertEquals("banner-1", adView.getAdUnitId());
        assertSame(AdSize.BANNER, adView.getAdSize());
        // With consent never set, the request carries no npa extra, so the banner is a
        // personalised one.
        assertFalse(adView.getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).containsKey("npa"));
    }

    @Test
    public void asksForNonPersonalizedAdsAndLoadsNoneWhenOffOrOffline() {
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        AdView adView = (AdView) songActions.loadAd(container);
        assertEquals("1", adView.getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // Clearing the container makes the later zero-children check cover only the refused cases.
        container.removeAllViews();

        Constants.bannerAdType = "Other";
        assertNull(songActions.loadAd(container));
        Constants.bannerAdType = "Admob";
        Constants.isBannerAd = false;
        assertNull(songActions.loadAd(container));
        Constants.isBannerAd = true;
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A non-Admob type, banners switched off and no active network each return null without
        // adding a view.
        assertNull(songActions.loadAd(container));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void showsAnInterstitialOnEveryAdDisplayThCall() {
        // With interstitials off, the listener is still called and the counter stays at 0.
        songActions.showInterstitialThen(0, "off");
        assertEquals(0, Constants.adCount);

        Constants.isInterAd = true;
        Constants.interstitialAdType = "Admob";
        // With adDisplay 2 a new ad is stored on every second call: none after call 1, one after
        // call 2, the same one after call 3 and a fresh one after call 4.
        Constants.adDisplay = 2;
        // A new manager sees an ad loaded through any other instance, because the field is static.
        InterstitialAdManager manager = new InterstitialAdManager(activity);
        songActions.showInterstitialThen(1, "a");
        assertNull(manager.getAd());
        songActions.showInterstitialThen(2, "b");
        InterstitialAd loaded = manager.getAd();
        assertNotNull(loaded);
        songActions.showInterstitialThen(3, "c");
        assertSame(loaded, manager.getAd());
        songActions.showInterstitialThen(4, "d");
        assertNotSame(loaded, manager.getAd());
        assertNotNull(manager.getAd());
        // A non-Admob type still forwards the clicks, so the final list holds all seven calls in
        // order.
        Constants.interstitialAdType = "Other";
        songActions.showInterstitialThen(5, "e");
        songActions.showInterstitialThen(6, "f");
        assertEquals(Arrays.asList("0off", "1a", "2b", "3c", "4d", "5e", "6f"), clicks);
    }

    @Test
    public void startsTheAdsSdkOnlyForAdmob() {
        // setUp left the banner type as Admob, so it is switched off here. With no Admob type
        // anywhere, initialisation never happens.
        Constants.bannerAdType = "Other";
        songActions.initAds();
        assertNull(MobileAds.getInitializationStatus());
        Constants.nativeAdType = "Admob";
        songActions.initAds();
        assertNotNull(MobileAds.getInitializationStatus());
    }
}

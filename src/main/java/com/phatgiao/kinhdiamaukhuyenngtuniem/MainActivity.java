/*
 * Sets the main layout, styles the window's text direction and status bar, prepares the ads SDK,
 * and then puts a banner into the ll_adView container, which the layout must provide.
 */
package com.phatgiao.kinhdiamaukhuyenngtuniem;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.player.ui.SongActions;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SongActions songActions = new SongActions(this);
        songActions.applyRtlLayout(getWindow());
        songActions.applyDarkStatusBar(getWindow());
        songActions.initAds();
        songActions.loadAd(findViewById(R.id.ll_adView));
    }
}

/*
 * Shows an aarti as a set of text images in Gujarati, Hindi or English, with a toolbar button that
 * plays and pauses one bundled audio track. The Gujarati images load first, and the options menu
 * swaps the language afterwards. The play button flips playState, and before starting the track it
 * pauses the player held in Album_List_Activity's static fields so only one plays at a time. The
 * player is stopped on back press and released in onDestroy.
 */
package com.sydetor.navratri.dandiya;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class Aarti_Activity extends AppCompatActivity {
    private static final String TEST_DEVICE_ID = "190454E1D2488386E526E1AE68064059";
    private Toolbar toolbar;
    private TextView title;
    private ImageView play_btn;
    Typeface fontAsap;
    private MediaPlayer mp;
    private ImageView image1, image2, image3, image4;
    private InterstitialAd interstitialAd;

    // 0 = aarti paused, 1 = aarti playing
    private int playState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arti_activity);

        // The font is loaded before the views are looked up because the custom toolbar title at
        // the end of setup uses it.
        fontAsap = Typeface.createFromAsset(getAssets(), "fonts/asap_regular.otf");

        // Each of the three native ad views is given its own freshly built request.
        NativeExpressAdView nativeAdView2 = (NativeExpressAdView) findViewById(R.id.nativeAdView2);
        AdRequest request2 = new AdRequest.Builder().build();
        nativeAdView2.loadAd(request2);
        NativeExpressAdView nativeAdView3 = (NativeExpressAdView) findViewById(R.id.nativeAdView3);
        AdRequest request3 = new AdRequest.Builder().build();
        nativeAdView3.loadAd(request3);

        NativeExpressAdView nativeAdView4 = (NativeExpressAdView) findViewById(R.id.nativeAdView4);
        AdRequest request4 = new AdRequest.Builder().build();
        nativeAdView4.loadAd(request4);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The action bar title is left empty because the title is shown by the custom TextView
        // inside the toolbar.
        getSupportActionBar().setTitle("");

        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);

        // The play button and title are found through the toolbar, since they belong to its
        // inflated layout.
        play_btn = (ImageView) toolbar.findViewById(R.id.play_btn);
        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText("Aarti");
        title.setTypeface(fontAsap);

        // This call must come after the four image views are assigned, or it would dereference
        // null fields.
        getGujarati();


        // The player is created and prepared once, so later start calls resume from wherever the
        // last pause stopped.
        mp = MediaPlayer.create(getApplicationContext(), R.raw.arti);

        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When playState is 0 the next tap starts the track, and when it is 1 the next tap
                // pauses it.
                if (playState == 0) {
                    // Pause the album player so both don't play at once
                    if (Album_List_Activity.mediaPlayer != null && Album_List_Activity.mediaPlayer.isPlaying()) {
                        Album_List_Activity.mediaPlayer.pause();
                        // The album screen's static playpause flag is cleared together with
                        // pausing its player.
                        Album_List_Activity.playpause = false;
                    }

                    mp.start();
                    play_btn.setBackgroundResource(R.drawable.ic_pause);
                    playState = 1;
                } else {
                    mp.pause();
                    play_btn.setBackgroundResource(R.drawable.ic_play);
                    playState = 0;
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.aarti_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // An item id matching none of these cases changes nothing, and super is still called for
        // every item.
        switch (id) {
            case R.id.english:
                getEnglish();
                break;
            case R.id.hindi:
                getHindi();
                break;
            case R.id.gujarati:
                getGujarati();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void getHindi() {
        image1.setBackgroundResource(R.drawable.arti_hindi1);
        image2.setBackgroundResource(R.drawable.arti_hindi2);
        image3.setBackgroundResource(R.drawable.arti_hindi3);
        image4.setBackgroundResource(R.drawable.arti_hindi4);
        // The fourth image is made visible again because the Gujarati set hides it.
        image4.setVisibility(View.VISIBLE);

    }

    protected void getEnglish() {
        image1.setBackgroundResource(R.drawable.arti_english1);
        image2.setBackgroundResource(R.drawable.arti_english2);
        image3.setBackgroundResource(R.drawable.arti_english3);
        image4.setBackgroundResource(R.drawable.arti_english4);
        image4.setVisibility(View.VISIBLE);
    }

    private void getGujarati() {
        image1.setBackgroundResource(R.drawable.arti_gujarati1);
        image2.setBackgroundResource(R.drawable.arti_gujarati2);
        // No fourth Gujarati drawable is assigned, and hiding the view keeps the previous
        // language's fourth image from showing.
        image3.setBackgroundResource(R.drawable.arti_gujarati3);
        // The Gujarati text fits on three images
        image4.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before leaving, so the track does not keep sounding while the screen
        // closes.
        mp.stop();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // However the screen closes, its player goes with it.
        mp.release();
        super.onDestroy();
    }


}

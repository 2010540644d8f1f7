/*
 * Shows a two-column grid of six dandiya albums and a bottom bar for the last saved song. Tapping
 * a tile opens Album_List_Activity with that album's name, song file list and image. Playback
 * state lives in Album_List_Activity's static mediaPlayer and playpause. This screen reads that
 * state on create, toggles it from the bar's button, and pauses and resumes it around phone calls
 * through a listener registered in onCreate and removed in onDestroy. When no player exists yet,
 * the first tap on the button streams the song link saved in shared preferences. Ads from two
 * networks show on button and album taps, the interstitial only once it has loaded.
 */
package com.sydetor.navratri.dandiya;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sydetor.navratri.dandiya.uicomponent.PlayPauseView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class Garba_Activity extends AppCompatActivity {
    RecyclerView recyclerView;
    Intent i;
    SharedPreferences sharedPreferences;
    private RecyclerView.LayoutManager mLayoutManager;
    private Toolbar toolbar;
    private TextView title;

    /**
     * Index-aligned with song_Img_list, song_img_list_icon and the switch cases below, so grid
     * position n always pairs album_name[n] with the nth link array and image.
     */
    String album_name[] = {
            "DJ Dandiya", "Bollywood Dandiya", "Khelo Dandiya",
            "Electric Dandiya", "Extreme Dandiya Raas",
            "Hip Hop Dandiya"
    };

    /**
     * Each link array is passed whole as the songlink extra for its album. The arrays hold 4, 6,
     * 4, 4, 6 and 4 entries in album order.
     */
    String DJ_Dandiya_link[] = {
            "dJ_dandiya_01.mp3", "dJ_dandiya_02.mp3",
            "dJ_dandiya_03.mp3", "dJ_dandiya_04.mp3"
    };

    String Bollywood_Dandiya_link[] = {
            "bollywood_dandiya_01.mp3", "bollywood_dandiya_02.mp3",
            "bollywood_dandiya_03.mp3", "bollywood_dandiya_04.mp3",
            "bollywood_dandiya_05.mp3", "bollywood_dandiya_06.mp3"
    };

    String Khelo_Dandiya_link[] = {
            "khelo_dandiya_01.mp3", "khelo_dandiya_02.mp3",
            "khelo_dandiya_03.mp3", "khelo_dandiya_04.mp3"
    };

    String Electric_Dandiya_link[] = {
            "electric_dandiya_01.mp3", "electric_dandiya_02.mp3",
            "electric_dandiya_03.mp3", "electric_dandiya_04.mp3"
    };

    String Extreme_Dandiya_Raas_link[] = {
            "extreme_dandiya_ras_01.mp3", "extreme_dandiya_ras_02.mp3",
            "extreme_dandiya_ras_03.mp3", "extreme_dandiya_ras_04.mp3",
            "extreme_dandiya_ras_05.mp3", "extreme_dandiya_ras_06.mp3",
    };

    String Hip_Hop_Dandiya_link[] = {
            "hip_hop_dandiya_01.mp3", "hip_hop_dandiya_02.mp3",
            "hip_hop_dandiya_03.mp3", "hip_hop_dandiya_04.mp3"
    };

    private StartAppAd startAppAd = new StartAppAd(this);
    private InterstitialAd interstitialAd;

    private RelativeLayout bottombar;
    private TextView currentSongTv;
    private ImageView currentSongIv;
    private PlayPauseView playPauseView;
    private String currentsongLink;
    String nameSong;
    Typeface fontAsap;
    boolean playpause;
    boolean pendingSavedSong = false;
    /**
     * Set when a call rings or goes off hook while the player plays. An idle state restarts
     * playback only if this is set, so music the user paused, or an idle event without an earlier
     * call, never starts.
     */
    private boolean flagPhoneState = false;
    private PhoneStateListener phoneStateListener;


    /**
     * Passed to the adapter for the grid tiles and, by position, as the songimg extra.
     */
    int song_Img_list[] = {R.drawable.dj_dandiya, R.drawable.bollywood_dandiya, R.drawable.khelo_dandiya,
            R.drawable.electric_dandiya, R.drawable.extreme_dandiya_raas, R.drawable.hip_hop_dandiya};


    /**
     * Differs from song_Img_list only at index 1, but the only read is index 2 in the third album
     * case, which sends the same drawable as song_Img_list[2].
     */
    int song_img_list_icon[] = {R.drawable.dj_dandiya, R.drawable.rsz_bollywood_dandiya, R.drawable.khelo_dandiya,
            R.drawable.electric_dandiya, R.drawable.extreme_dandiya_raas, R.drawable.hip_hop_dandiya};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garba_);


        recyclerView = (RecyclerView) findViewById(R.id.song_list);
        bottombar = (RelativeLayout) findViewById(R.id.bottom_bar_album);

        fontAsap = Typeface.createFromAsset(getAssets(), "fonts/asap_regular.otf");
        currentSongTv = (TextView) findViewById(R.id.txt_list_view_songname);
        currentSongTv.setTypeface(fontAsap);

        currentSongIv = (ImageView) findViewById(R.id.img_bottom);
        playPauseView = (PlayPauseView) findViewById(R.id.bottom_play);

        // The "preference" file's currentSongLink key defaults to "empty", which the code below
        // uses as the marker for nothing saved, so a stored value of literally "empty" also counts
        // as nothing saved.
        sharedPreferences = getSharedPreferences("preference",Context.MODE_PRIVATE);
        sharedPreferences.edit();
        currentsongLink=sharedPreferences.getString("currentSongLink","empty");


        startAppAd = new StartAppAd(this);
        // The developer and app IDs come from string resources.
        StartAppSDK.init(this, getResources().getString(R.string.DeveloperID), getResources().getString(R.string.startappID), true);
        // Preloads a StartApp ad so the first showAd from a button tap can display one.
        startAppAd.loadAd();

        interstitialAd = new InterstitialAd(this);
        // The interstitial stays unloaded until the asynchronous loadAd below completes, so
        // isLoaded guards every show call.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id_2));


        // Requests made on the emulator are marked as test-device requests and receive test ads.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitialAd.loadAd(adRequest1);

        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                // Ringing and off-hook both pause the player. Idle resumes it only if it was playing
                // when one of these paused it.
                if (state == TelephonyManager.CALL_STATE_RINGING)
                {
                    //Incoming call: Pause music
                    if (Album_List_Activity.mediaPlayer != null) {
                        // The flag is only ever set to true here and at the off-hook branch. A
                        // ring while playing followed by off-hook, which sees a paused player,
                        // keeps it true, so the idle state after the call still resumes playback.
                        if (Album_List_Activity.mediaPlayer.isPlaying()) flagPhoneState = true;
                        Album_List_Activity.mediaPlayer.pause();
                    }
                }
                else if(state == TelephonyManager.CALL_STATE_IDLE)
                {
                    //Not in call: Play music
                    if(flagPhoneState)
                    {
                        if (Album_List_Activity.mediaPlayer != null) {
                            // Resumes the shared player only. It does not change the bar button.
                            Album_List_Activity.mediaPlayer.start();
                        }
                        flagPhoneState = false;
                    }
                }
                else if(state == TelephonyManager.CALL_STATE_OFFHOOK)
                {
                    //A call is dialing, active or on hold
                    if (Album_List_Activity.mediaPlayer != null) {
                        if (Album_List_Activity.mediaPlayer.isPlaying()) flagPhoneState = true;
                        Album_List_Activity.mediaPlayer.pause();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // The listener is registered only when a TelephonyManager is returned, and onDestroy
        // applies the same check before unregistering.
        if(mgr != null)
        {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }



        // There are three cases. With no player and a saved song, the bar shows as paused and
        // pendingSavedSong is set so a tap can start streaming. With a player, the button follows
        // playpause. With nothing saved, the bar is hidden. A player with no saved link leaves the
        // bar as the layout sets it.
        if (Album_List_Activity.mediaPlayer == null && !currentsongLink.equals("empty")) {
            bottombar.setVisibility(View.VISIBLE);

            // For example, a saved "dJ_dandiya_01.mp3" displays as "dJ dandiya 01".
            nameSong = songNameDisplay(currentsongLink);
            currentSongTv.setText(nameSong);
            playPauseView.Pause();
            Album_List_Activity.playpause = false;
            pendingSavedSong = true;
        } else if (Album_List_Activity.mediaPlayer != null && !currentsongLink.equals("empty")) {
            bottombar.setVisibility(View.VISIBLE);

            nameSong = songNameDisplay(currentsongLink);
            currentSongTv.setText(nameSong);
            // Mirrors the shared playpause flag onto the button. Each reassignment writes back the
            // value the branch already tested.
            if (Album_List_Activity.playpause) {
                playPauseView.Play();
                Album_List_Activity.playpause = true;
            } else if (!Album_List_Activity.playpause) {
                playPauseView.Pause();
                Album_List_Activity.playpause = false;
            }

        } else if (Album_List_Activity.mediaPlayer == null && currentsongLink.equals("empty")) {
            bottombar.setVisibility(View.GONE);
        }
        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ad networks show on every tap, before the play state changes.
                startAppAd.showAd();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

                // The first two branches toggle an existing player and run only while
                // pendingSavedSong is false. The third runs only while it is set and no player had
                // been created.
                if (Album_List_Activity.playpause && !pendingSavedSong) {
                    playPauseView.Pause();
                    // Toggles the shared player and flag together, so the next tap takes the
                    // opposite branch.
                    Album_List_Activity.mediaPlayer.pause();
                    Album_List_Activity.playpause = false;
                } else if (!Album_List_Activity.playpause && !pendingSavedSong) {
                    playPauseView.Play();
                    Album_List_Activity.mediaPlayer.start();
                    Album_List_Activity.playpause = true;
                } else if (pendingSavedSong && !Album_List_Activity.playpause) {
                    // no player yet: stream the last saved song
                    try {
                        // prepare() blocks until the stream is ready. If anything throws, the
                        // player is released, the button shows paused, pendingSavedSong stays true
                        // and playpause stays false, so the next tap tries again with a new player.
                        // For example, a saved link of "dJ_dandiya_01.mp3" is appended to the
                        // server base to form the URL.
                        Album_List_Activity.mediaPlayer = new MediaPlayer();
                        playPauseView.Play();
                        // Plays only the single saved link. The album's other songs are not queued
                        // here.
                        Album_List_Activity.mediaPlayer.setDataSource("http://www.songs-server.example/" + currentsongLink);

                        Album_List_Activity.mediaPlayer.prepare();
                        // start runs only after prepare returns, so playpause becomes true and
                        // pendingSavedSong false only once the stream is ready.
                        Album_List_Activity.mediaPlayer.start();
                        Album_List_Activity.playpause = true;
                        pendingSavedSong = false;
                    } catch (Exception e) {
                        // Discards the failed player, so the shared field is null again and the
                        // next tap builds a new one.
                        Album_List_Activity.mediaPlayer.release();
                        Album_List_Activity.mediaPlayer = null;
                        playPauseView.Pause();
                    }
                }


            }
        });

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The built-in title is cleared so only the custom title_garba TextView shows text in the
        // toolbar.
        getSupportActionBar().setTitle("");
        title = (TextView) toolbar.findViewById(R.id.title_garba);

        title.setText("Albums");
        title.setTypeface(fontAsap);



        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // albums are shown in a grid of two columns
        mLayoutManager = new LinearLayoutManager(this);
        // With two columns, adapter position n sits in row n / 2. For example, position 3,
        // Electric Dandiya, is row 1, right column. Taps report these same positions to the switch
        // below.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // specify an adapter
        RecyclerView.Adapter adapter = new Album_Adapter(album_name, this, song_Img_list);
        // The adapter gets names and tile images in the same order as the switch cases, so a
        // tile's position selects its own album.
        recyclerView.setAdapter(adapter);



        /**
         * implement setOnItemClickListener event on RecyclerView
         */
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Each case builds a fresh Intent with the album name, its link array and
                        // image. Positions outside 0 to 5 match no case and do nothing.
                        switch (position) {
                            case 0: {
                                i = new Intent(Garba_Activity.this, Album_List_Activity.class);
                                i.putExtra("albumname", album_name[0]);
                                i.putExtra("songlink", DJ_Dandiya_link);
                                i.putExtra("songimg", song_Img_list[0]);
                                // With FLAG_ACTIVITY_CLEAR_TOP, an Album_List_Activity already in
                                // the task is brought forward with the activities above it
                                // cleared, instead of stacking a second copy.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                // Adshow runs after startActivity, so its ads appear over the
                                // newly opened album screen.
                                Adshow();
                                break;
                            }
                            case 1: {
                                i = new Intent(Garba_Activity.this, Album_List_Activity.class);
                                i.putExtra("albumname", album_name[1]);
                                i.putExtra("songlink", Bollywood_Dandiya_link);
                                i.putExtra("songimg", song_Img_list[1]);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                Adshow();
                                break;
                            }
                            case 2: {
                                i = new Intent(Garba_Activity.this, Album_List_Activity.class);
                                i.putExtra("albumname", album_name[2]);
                                i.putExtra("songlink", Khelo_Dandiya_link);
                                i.putExtra("songimg", song_Img_list[2]);
                                // Only this album also sends iconsongimg.
                                i.putExtra("iconsongimg", song_img_list_icon[2]);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                Adshow();
                                break;
                            }
                            case 3: {
                                i = new Intent(Garba_Activity.this, Album_List_Activity.class);
                                i.putExtra("albumname", album_name[3]);
                                i.putExtra("songlink", Electric_Dandiya_link);
                                i.putExtra("songimg", song_Img_list[3]);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                Adshow();
                                break;
                            }
                            case 4: {
                                i = new Intent(Garba_Activity.this, Album_List_Activity.class);
                                i.putExtra("albumname", album_name[4]);
                                i.putExtra("songlink", Extreme_Dandiya_Raas_link);
                                i.putExtra("songimg", song_Img_list[4]);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                Adshow();
                                break;
                            }
                            case 5: {
                                i = new Intent(Garba_Activity.this, Album_List_Activity.class);
                                i.putExtra("albumname", album_name[5]);
                                i.putExtra("songlink", Hip_Hop_Dandiya_link);
                                i.putExtra("songimg", song_Img_list[5]);
                                // On a freshly built Intent, setFlags leaves the same single flag
                                // that addFlags sets in the other cases.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                Adshow();
                                break;
                            }
                        }
                    }
                })
        );


    }

    @Override
    public void onBackPressed() {
        // Ends this activity, so onDestroy then stops the call listener.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A closed screen no longer follows calls.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * Replaces every underscore with a space, then cuts at the first dot. "khelo_dandiya_02.mp3"
     * becomes "khelo dandiya 02.mp3" and then "khelo dandiya 02". A name with no dot is returned
     * whole with spaces.
     */
    private String songNameDisplay(String nme) {
        String s = nme.replaceAll("_", " ");
        int c = s.indexOf(".");
        if (c != -1)
            return s.substring(0, c);

        return s;
    }

    /**
     * Shows the StartApp ad and queues the next one. It then shows the interstitial if loaded and
     * always requests a new one, so a later album tap can find one ready.
     */
    void Adshow() {
        startAppAd.showAd(); // show the ad
        startAppAd.loadAd(); // load the next ad
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitialAd.loadAd(adRequest1);
    }
}

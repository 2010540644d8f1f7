/*
 * Shows the songs passed in the launching Intent as a list and plays a tapped song through one
 * static MediaPlayer, with a sliding bottom panel for play/pause, previous/next and a seek bar.
 * onCreate reads the extras, builds display names, brings the panel back if shared preferences
 * hold a saved song, registers a call-state listener, and routes list taps to playSong. playSong
 * looks up the panel views, replaces the player, prepares it synchronously, and keeps both
 * play/pause views and the static playpause flag in step. A prepared listener starts a thread that
 * moves the seek bar. Back press saves the shown song as a file name and opens Garba_Activity.
 */
package com.sydetor.navratri.dandiya;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sydetor.navratri.dandiya.uicomponent.ExpandableHeightListView;
import com.sydetor.navratri.dandiya.uicomponent.PlayPauseView;
import com.nineoldandroids.view.ViewHelper;

public class Album_List_Activity extends AppCompatActivity implements ObservableScrollViewCallbacks,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    ExpandableHeightListView recycler_songslist;
    ImageView album_img;
    String album_name;
    int song_count;
    TextView album_name_tv, song_per_album_count_tv, song_name_tv;
    /**
     * All three arrays come from the "songlink" extra. temp_album_link builds the playback URL,
     * dummy_album_link goes to the adapter, and album_link is counted and cloned for the display
     * names.
     */
    String[] album_link, song_name, dummy_album_link, temp_album_link;
    int total_song_per_album_count, current_song_position;
    Song_Adapter song_adapter;
    /**
     * Static, so it outlives this screen together with mediaPlayer. initiSlidingUpPanel reads it
     * to pick the icon state, and each play/pause path sets it next to the player call.
     */
    public static boolean playpause;
    String final_link, newNameSong;

    private ObservableScrollView mScrollView;
    int id;
    int img_id, img_icon_id;
    private int mParallaxImageHeight;
    private int TAG_Observer;
    private static final String TAG = "ActivityDMPlayerBase";
    private TextView txt_playesongname;
    private PlayPauseView btn_playpause;
    private SeekBar audio_progress;
    Typeface fontAsap;
    private TextView txt_timeprogress, txt_timetotal;
    private TextView txt_songartistname;
    private ImageView imgbtn_downlaod, imgbtn_backward, imgbtn_forward;
    private int mediaFileLengthInMilliseconds;
    private String currentsongLink;
    String bottoomNamkeLink;
    private ImageView songAlbumbg, img_bottom_slideone;
    /**
     * Static and shared across instances: onCreate creates it only when null, and playSong
     * releases it and puts a new instance here.
     */
    public static MediaPlayer mediaPlayer;
    private PlayPauseView btn_playpausePanel;
    private SlidingUpPanelLayout mLayout;
    View slidingPanel;
    SharedPreferences sharedPreferences;
    private RelativeLayout slidepanelchildtwo_topviewone;
    /**
     * Set only when a call arrives during playback, so the idle state resumes just the songs a
     * call interrupted.
     */
    boolean flagPhoneState = false;
    private PhoneStateListener phoneStateListener;
    private Toolbar toolbar;
    private View mToolbarView;
    /**
     * Replaced in onCreate by the theme's colorPrimary before it is used.
     */
    private int color = 0xFFFFFF;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album__list_);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel = findViewById(R.id.include_sliding_panel_childtwo);
        slidepanelchildtwo_topviewone = (RelativeLayout)
                findViewById(R.id.slidepanelchildtwo_topviewone);
        slidepanelchildtwo_topviewone.setEnabled(false);
        mLayout.setEnabled(false);
        /*****Admob*****/
        NativeExpressAdView nativeAdView2 = (NativeExpressAdView) findViewById(R.id.nativeAdView2);
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        nativeAdView2.loadAd(adRequest1);

        final NativeExpressAdView nativeAdView8 = (NativeExpressAdView) findViewById(R.id.nativeAdView8);
        AdRequest adRequest8 = new AdRequest.Builder()
                .build();
        nativeAdView8.loadAd(adRequest8);

        interstitialAd = new InterstitialAd(Album_List_Activity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id_1));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitialAd.loadAd(adRequest);
        // The launching Intent must carry these extras: b and the "songlink" array are used
        // without null checks.
        Bundle b = getIntent().getExtras();
        album_link = b.getStringArray("songlink");
        temp_album_link = b.getStringArray("songlink");
        dummy_album_link=b.getStringArray("songlink");
        img_id = b.getInt("songimg");
        img_icon_id = b.getInt("iconsongimg");
        album_name = b.getString("albumname");
        id = b.getInt("id");
        // trimSongName rewrites the array it is given, and the Bundle hands back one array for
        // all three reads, so it gets a copy and the links stay untrimmed.
        song_name = trimSongName(album_link.clone());
        // The forward button stops playback from going past this count.
        song_count = album_link.length;
        txt_playesongname = (TextView) findViewById(R.id.txt_playesongname);
        sharedPreferences = getSharedPreferences("preference", MODE_PRIVATE);
        fontAsap = Typeface.createFromAsset(getAssets(), "fonts/asap_regular.otf");
        sharedPreferences.edit();
        // "empty" is the default when nothing was saved. Any other value is a file name written by
        // onBackPressed, and initiSlidingUpPanel turns it into the panel label. txt_playesongname
        // must already be looked up at this point, because that call writes to it.
        currentsongLink = sharedPreferences.getString("currentSongLink", "empty");
        if (!currentsongLink.equals("empty")) {
            slidingPanel.setVisibility(View.VISIBLE);
            initiSlidingUpPanel();
        }
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        mToolbarView = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        color=typedValue.data;
        // The toolbar starts fully transparent, and onScrollChanged raises its alpha as the list
        // scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, color));
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        album_img = (ImageView) findViewById(R.id.banner);
        album_name_tv = (TextView) findViewById(R.id.tv_albumname);
        song_per_album_count_tv = (TextView) findViewById(R.id.tv_title_sec);
        album_name_tv.setText(album_name);
        album_img.setImageResource(img_id);
        song_per_album_count_tv.setText(song_count + " Songs");


        // A player left from an earlier instance is kept as it is, so returning to this screen
        // does not stop a song that is playing.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        enableMediaplayerListener(mediaPlayer);
        TelephonyManager mgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Pauses on ringing or off-hook and sets the flag if the player was playing. On idle it
        // resumes only if the flag was set, so an idle state without a call, or a song the user
        // paused, never starts playback.
        phoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mediaPlayer.isPlaying()) flagPhoneState = true;
                    mediaPlayer.pause();
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (flagPhoneState == true) {
                        mediaPlayer.start();
                        flagPhoneState = false;
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (mediaPlayer.isPlaying()) flagPhoneState = true;
                    mediaPlayer.pause();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        recycler_songslist = (ExpandableHeightListView) findViewById(R.id.recycler_allSongs);
        song_adapter = new Song_Adapter(song_name, this, dummy_album_link);
        recycler_songslist.setAdapter(song_adapter);
        total_song_per_album_count = recycler_songslist.getCount();

        recycler_songslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes song_name and temp_album_link alike, because both keep
                // the order of the same extra.
                playSong(position);
                // Every tap also asks for a new native ad in the second slot.
                nativeAdView8.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void playSong(int position) {
        // Runs first so the panel views (buttons, seek bar, time labels) are looked up before use.
        // When no song was saved they are still null until this point. It also attaches all the
        // panel listeners again on each call.
        initiSlidingUpPanel();
        slidingPanel.setVisibility(View.VISIBLE);
        mLayout.setEnabled(true);
        slidepanelchildtwo_topviewone.setEnabled(true);
        try {
            // Switches both icons to paused before the old player is stopped, so the UI does not
            // show playing during preparation.
            if (mediaPlayer.isPlaying()) {
                btn_playpausePanel.Pause();
                btn_playpause.Pause();
                playpause = false;
            }
            // The old instance is released and replaced rather than reset. The new one therefore
            // needs the prepared listener attached again.
            mediaPlayer.stop();
            mediaPlayer.release();
            // Removing and re-adding the listener leaves mSeekBarChangeListener attached, whether
            // or not it was attached before.
            disableSeekbar();
            enableSeekbar();
            mediaPlayer = new MediaPlayer();
            enableMediaplayerListener(mediaPlayer);
            // Uses the untrimmed link at this position after a fixed prefix, not the display name.
            mediaPlayer.setDataSource("http://media.example/" + temp_album_link[position]);
            // When a track ends, the player is reset to idle and both icons show paused. Nothing
            // moves on to the next song.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    btn_playpausePanel.Pause();
                    btn_playpause.Pause();
                    playpause = false;
                }
            });
            // Stored before prepare, so previous/next count from this song even if preparation
            // throws.
            current_song_position = position;
            // prepare() is synchronous and blocks this thread until the source is ready. Any
            // failure lands in the catch below, which only prints it.
            mediaPlayer.prepare();
            mediaPlayer.start();
            playpause = true;
            btn_playpausePanel.Play();
            btn_playpause.Play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
        // Example: 245000 ms gives seconds 245 % 60 = 5 and minutes 4, shown as "4:05". Minutes
        // wrap at 60, so 3900000 ms (65 minutes) shows as "5:00".
        int seconds = (mediaFileLengthInMilliseconds / 1000) % 60;
        int minutes = (mediaFileLengthInMilliseconds / 60000) % 60;
        txt_timetotal.setText(String.format("%d:%02d",
                minutes,
                seconds));
        // song_name is already trimmed, so this mainly repeats the underscore and dot handling on
        // a clean name.
        newNameSong = songNameDisplay(song_name[position]);
        txt_playesongname.setText(newNameSong);
        txt_playesongname.setTypeface(fontAsap);
    }

    /**
     * Example: "Dandiya_Beat.mp3" becomes "Dandiya Beat". Text from the first dot onward is cut,
     * and a name without a dot keeps its full length.
     */
    private String songNameDisplay(String temp) {
        String nme = temp.replaceAll("_", " ");
        int c = nme.indexOf(".");
        if (c != -1) {
            nme = nme.substring(0, c);
        }
        return nme;
    }

    public void onCompletion(MediaPlayer mp) {

    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        // Ignores percent and overwrites the song label. The name comes back only when playSong or
        // initiSlidingUpPanel sets it again.
        txt_playesongname.setText("Buffering.....");
    }

    /**
     * The seek bar's maximum is the duration in milliseconds, so progress values are milliseconds.
     */
    SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar,
                                      int progress, boolean fromUser) {
            // Example: progress 125000 gives 125 s, shown as "2:05". This also runs when the
            // polling thread sets progress, so the elapsed label follows playback.
            long duration = progress / 1000;
            String hms = String.format("%d:%02d", duration / 60, duration % 60);
            txt_timeprogress.setText(hms);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // The player seeks only when the drag is released, not on every step of the drag.
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    };

    private void disableSeekbar() {
        audio_progress.setOnSeekBarChangeListener(null);
    }

    private void enableSeekbar() {
        audio_progress.setOnSeekBarChangeListener(mSeekBarChangeListener);
    }

    /**
     * The parameter hides the static field, so the listener is tied to the instance passed in,
     * which is the new player in playSong.
     */
    void enableMediaplayerListener(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(final MediaPlayer mp) {
                // Sets the scale in milliseconds to match the positions written by the thread
                // below.
                audio_progress.setMax(mp.getDuration());
                // Keep the seek bar in step with playback
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Polls every 100 ms until the position reaches the duration, and
                            // keeps polling while the song is paused. An exception from a call on
                            // the player ends the loop through the outer catch.
                            while (mp != null && mp.getCurrentPosition() < mp.getDuration()) {
                                audio_progress.setProgress(mp.getCurrentPosition());
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
    }

    /**
     * The reverse of songNameDisplay for names saved from the panel. Example: "Dandiya Beat"
     * becomes "Dandiya_Beat.mp3".
     */
    public String originalSongLink(String link) {
        return link.replaceAll(" ", "_") + ".mp3";
    }

    @Override
    protected void onDestroy() {
        // A closed screen no longer follows calls.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            // LISTEN_NONE removes this listener from the telephony service, so it stops pausing or
            // resuming the shared player.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the panel is open, back only collapses it. A second press leaves the screen.
        if (isExpand==true) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // The file name is rebuilt from the text shown in the panel and saved, if the panel
            // shows a song. On the next entry it brings the panel back.
            bottoomNamkeLink = originalSongLink(txt_playesongname.getText().toString());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (slidingPanel.getVisibility() == View.VISIBLE)
                editor.putString("currentSongLink", bottoomNamkeLink);
            // commit() writes synchronously, so the saved link is stored before the next screen
            // starts.
            editor.commit();
            Intent intent = new Intent(this, Garba_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The interstitial is shown only if it has finished loading. Otherwise navigation goes
            // ahead without it.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Changes the given array in place and returns that same array. Example: "Navratri_Song.mp3"
     * becomes "Navratri Song". The split limit of 2 keeps only the text before the first dot.
     */
    public String[] trimSongName(String[] link) {
        for (int i = 0; i < link.length; i++) {
            link[i] = link[i].replaceAll("_", " ");
            String[] temp = link[i].split("\\.", 2);
            link[i] = temp[0];
        }
        return link;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Fade in the toolbar and translate the image
        // Example: with a 300 px header, scrollY 150 gives alpha 0.5. Any scroll of 300 px or more
        // gives full opacity.
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, color));
        // The image moves half as far as the content, with integer division. Example: scrollY 201
        // moves it by 100 px, giving the parallax effect.
        ViewHelper.setTranslationY(album_img, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Tracks whether the panel is expanded. The header click, the slide listener and the
     * expanded/collapsed callbacks set it, and onBackPressed reads it.
     */
    private boolean isExpand=false;
    private boolean isDragingStart=false;
    /**
     * Called from onCreate when a saved song exists and at the start of every playSong. Each call
     * looks up the views again and replaces their listeners.
     */
    private void initiSlidingUpPanel() {
        songAlbumbg = (ImageView) findViewById(R.id.image_songAlbumbg_mid);
        img_bottom_slideone = (ImageView) findViewById(R.id.img_bottom_slideone);
        txt_timeprogress = (TextView) findViewById(R.id.slidepanel_time_progress);
        txt_timetotal = (TextView) findViewById(R.id.slidepanel_time_total);
        imgbtn_backward = (ImageView) findViewById(R.id.btn_backward);
        imgbtn_forward = (ImageView) findViewById(R.id.btn_forward);
        btn_playpause = (PlayPauseView) findViewById(R.id.btn_play);
        audio_progress = (SeekBar) findViewById(R.id.audio_progress_control);
        btn_playpausePanel = (PlayPauseView) findViewById(R.id.bottombar_play);
        // Brings both icons in line with the static flag, which may have been set by an earlier
        // instance.
        if (playpause == true) {
            btn_playpausePanel.Play();
            btn_playpause.Play();
        } else if (playpause == false) {
            btn_playpausePanel.Pause();
            btn_playpause.Pause();
        }

        // Shows the name from the link read in onCreate. After a tap, playSong overwrites it with
        // the chosen song's name.
        newNameSong = songNameDisplay(currentsongLink);
        txt_playesongname.setText(newNameSong);

        // Opens or closes the panel by tapping its header, and keeps isExpand in step with the
        // requested state.
        slidepanelchildtwo_topviewone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpand == false) {
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    isExpand = true;
                } else if (isExpand == true) {
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    isExpand = false;
                }
            }
        });
        // The bottom-bar and panel buttons run the same toggle, so both icons, the player and the
        // flag always change together.
        btn_playpausePanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playpause == true) {
                    btn_playpausePanel.Pause();
                    btn_playpause.Pause();
                    mediaPlayer.pause();
                    playpause = false;

                } else if (playpause == false) {
                    btn_playpausePanel.Play();
                    btn_playpause.Play();
                    mediaPlayer.start();
                    playpause = true;
                }
            }
        });
        btn_playpause.setOnClickListener(new View.OnClickListener() {//trackingpanel ki play pause button
            public void onClick(View v) {
                if (playpause == true) {
                    btn_playpausePanel.Pause();
                    btn_playpause.Pause();
                    mediaPlayer.pause();
                    playpause = false;

                } else if (playpause == false) {
                    btn_playpausePanel.Play();
                    btn_playpause.Play();
                    mediaPlayer.start();
                    playpause = true;
                }
            }
        });

        imgbtn_backward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At the first song nothing plays and a toast is shown instead.
                if (current_song_position > 0) {
                    current_song_position = current_song_position - 1;
                    playSong(current_song_position);
                } else {
                    Toast.makeText(Album_List_Activity.this, "No Song Found", Toast.LENGTH_LONG).show();
                }
            }
        });
        imgbtn_forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Example: with 5 songs at position 4, 4 + 1 < 5 is false, so the toast is shown
                // and playback stays on the last song.
                if (current_song_position + 1 < song_count) {
                    current_song_position = current_song_position + 1;
                    playSong(current_song_position);

                } else {
                    Toast.makeText(Album_List_Activity.this, "No Song Found", Toast.LENGTH_LONG).show();
                }
            }
        });
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // An offset of 0 means fully collapsed and 1 means fully expanded. Offsets in
                // between leave isExpand unchanged, so a drag does not flip it midway.
                if (slideOffset==0){
                    isExpand=false;
                    slidepanelchildtwo_topviewone.setVisibility(View.VISIBLE);
                }
                else if((slideOffset>0)&&(slideOffset<1)){}
                else {
                    isExpand=true;
                    slidepanelchildtwo_topviewone.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                isExpand = true;
            }

            @Override
            public void onPanelCollapsed(View panel) {
                isExpand = false;
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });
    }
}

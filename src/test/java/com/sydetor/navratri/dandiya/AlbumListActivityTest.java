/*
 * Robolectric tests for the album screen and the shared static player it drives. They cover the
 * song list, streaming a tapped song in the sliding panel, the play, seek, forward and backward
 * controls, and the panel's expand and collapse. They also cover the song saved on back for the
 * grid's bottom bar, pausing during phone calls, and the toolbar fading in as the page scrolls.
 * Screens are opened the way a user reaches them, through a tap on the album grid, so the intent
 * extras are the grid's own. Album_List_Activity.mediaPlayer and playpause are static, so they are
 * reset before each test.
 */
package com.sydetor.navratri.dandiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest {

    @Before
    public void resetPlayer() {
        Album_List_Activity.mediaPlayer = null;
        Album_List_Activity.playpause = false;
        // A length of 245000 ms gives every source a total time of 4:05.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(245000, 0));
    }

    /** Opens the album at this grid position as a user does, from the album grid. */
    static Album_List_Activity openAlbum(int position) {
        Intent intent = GarbaActivityTest.tapAlbum(GarbaActivityTest.launch(), position);
        return Robolectric.buildActivity(Album_List_Activity.class, intent).setup().visible().get();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void tapSong(Album_List_Activity album, int row) {
        ListView songs = (ListView) album.findViewById(R.id.recycler_allSongs);
        // Passes the row's view, its position and an id equal to the position to the list's item
        // click handler. Idling the main looper then runs anything the tap queued on the main
        // thread.
        songs.performItemClick(songs.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertStreams(String url) {
        // Compares the shadow player's data source with the given URL wrapped as a DataSource.
        assertEquals(DataSource.toDataSource(url), shadowOf(Album_List_Activity.mediaPlayer).getDataSource());
    }

    static boolean showsPlaying(View playPause) {
        // Play buttons are judged by their image drawable, since PlayPauseView sets it with
        // setImageResource.
        return shadowOf(((ImageView) playPause).getDrawable()).getCreatedFromResId() == R.drawable.ic_pause;
    }

    @Test
    public void albumScreenListsTheSongs() {
        Album_List_Activity album = openAlbum(0);
        assertEquals("DJ Dandiya", text(album.getWindow().getDecorView(), R.id.tv_albumname));
        assertEquals(R.drawable.dj_dandiya,
                shadowOf(((ImageView) album.findViewById(R.id.banner)).getDrawable()).getCreatedFromResId());
        // Album 0 is DJ Dandiya, and its four links give the count text.
        assertEquals("4 Songs", text(album.getWindow().getDecorView(), R.id.tv_title_sec));
        ListView songs = (ListView) album.findViewById(R.id.recycler_allSongs);
        assertEquals(4, songs.getChildCount());
        for (int i = 0; i < 4; i++) {
            // Each row is itself a TextView holding the song's display name.
            assertEquals("dJ dandiya 0" + (i + 1), ((TextView) songs.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void tappingASongStreamsItInThePanel() {
        Album_List_Activity album = openAlbum(0);
        tapSong(album, 1);
        // Row 1 is the second song, so the stream is file _02 under the media host.
        assertStreams("http://media.example/dJ_dandiya_02.mp3");
        assertTrue(Album_List_Activity.mediaPlayer.isPlaying());
        assertTrue(Album_List_Activity.playpause);
        assertEquals(View.VISIBLE, album.findViewById(R.id.include_sliding_panel_childtwo).getVisibility());
        assertEquals("dJ dandiya 02", text(album.getWindow().getDecorView(), R.id.txt_playesongname));
        // 245000 ms is 245 s, shown as 4:05.
        assertEquals("4:05", text(album.getWindow().getDecorView(), R.id.slidepanel_time_total));
        assertTrue(showsPlaying(album.findViewById(R.id.btn_play)));
        // The panel's button and the bottom bar's button must both switch to the pause art.
        assertTrue(showsPlaying(album.findViewById(R.id.bottombar_play)));
    }

    @Test
    public void playbackControlsKeepBothButtonsInStep() {
        Album_List_Activity album = openAlbum(0);
        tapSong(album, 1);
        View panelButton = album.findViewById(R.id.bottombar_play), barButton = album.findViewById(R.id.btn_play);
        // A pause from one button and a resume from the other must each update both buttons.
        panelButton.performClick();
        assertFalse(Album_List_Activity.mediaPlayer.isPlaying());
        assertFalse(showsPlaying(panelButton) || showsPlaying(barButton));
        barButton.performClick();
        assertTrue(Album_List_Activity.mediaPlayer.isPlaying());
        assertTrue(showsPlaying(panelButton) && showsPlaying(barButton));

        SeekBar seekBar = (SeekBar) album.findViewById(R.id.audio_progress_control);
        seekBar.setProgress(83500);
        // 83500 ms is 83 whole seconds, shown as 1:23, with the half second dropped.
        assertEquals("1:23", text(album.getWindow().getDecorView(), R.id.slidepanel_time_progress));
        // the drag ends on a bar of its own, as the player's polling thread keeps moving the screen's
        // bar, and paused, so the position holds still
        panelButton.performClick();
        SeekBar dragged = new SeekBar(album);
        dragged.setMax(245000);
        dragged.setProgress(83500);
        // The screen's listener is fed the separate bar set to 83500, and the looper is idled so
        // the seek runs.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(dragged);
        shadowOf(Looper.getMainLooper()).idle();
        // The paused player must report exactly the dragged position.
        assertEquals(83500, Album_List_Activity.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void forwardAndBackwardStopAtTheEndsOfTheAlbum() {
        Album_List_Activity album = openAlbum(0);
        tapSong(album, 3);
        // Row 3 is the last song, so forward has nothing to play and only shows the toast.
        album.findViewById(R.id.btn_forward).performClick();
        assertEquals("No Song Found", ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.btn_backward).performClick();
        // Backward from the last song moves to row 2, which is file _03.
        assertStreams("http://media.example/dJ_dandiya_03.mp3");
        assertEquals("dJ dandiya 03", text(album.getWindow().getDecorView(), R.id.txt_playesongname));

        tapSong(album, 0);
        // The earlier toast is cleared so that the next check sees only the new one.
        ShadowToast.reset();
        album.findViewById(R.id.btn_backward).performClick();
        assertEquals("No Song Found", ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.btn_forward).performClick();
        // From row 0, backward fails and forward moves to row 1, which is file _02.
        assertStreams("http://media.example/dJ_dandiya_02.mp3");
    }

    static void settle(SlidingUpPanelLayout panel, PanelState state) {
        // Steps up to 200 frames of 16 ms each, about 3.2 s in all. Each frame idles the looper
        // and calls computeScroll by hand to advance the slide, until the panel reaches the wanted
        // state.
        for (int i = 0; i < 200 && panel.getPanelState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
        assertEquals(state, panel.getPanelState());
    }

    @Test
    public void topViewExpandsThePanelAndBackOnlyCollapsesIt() {
        Album_List_Activity album = openAlbum(0);
        tapSong(album, 1);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) album.findViewById(R.id.sliding_layout);
        View topView = album.findViewById(R.id.slidepanelchildtwo_topviewone);
        // The top view toggles the panel: the first click expands it and the second collapses it.
        topView.performClick();
        settle(panel, PanelState.EXPANDED);
        topView.performClick();
        settle(panel, PanelState.COLLAPSED);

        topView.performClick();
        settle(panel, PanelState.EXPANDED);
        // With the panel expanded, back only collapses it; the screen stays open and starts
        // nothing.
        album.onBackPressed();
        settle(panel, PanelState.COLLAPSED);
        assertFalse(album.isFinishing());
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void backSavesTheSongForTheGridsBottomBar() {
        // with no song in the panel, back saves none
        Album_List_Activity unplayed = openAlbum(0);
        // If no song was tapped, back stores no currentSongLink in the "preference" file.
        unplayed.onBackPressed();
        assertNull(unplayed.getSharedPreferences("preference", Context.MODE_PRIVATE).getString("currentSongLink", null));

        Album_List_Activity album = openAlbum(0);
        tapSong(album, 1);
        album.onBackPressed();
        // The saved value is the bare file name, not the streamed URL.
        assertEquals("dJ_dandiya_02.mp3", album.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getString("currentSongLink", null));
        Intent back = shadowOf(album).getNextStartedActivity();
        assertEquals(Garba_Activity.class.getName(), back.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP and CLEAR_TASK, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());

        // a player exists: the bar shows the song and its button toggles the player
        Garba_Activity garba = Robolectric.buildActivity(Garba_Activity.class, back).setup().visible().get();
        assertEquals(View.VISIBLE, garba.findViewById(R.id.bottom_bar_album).getVisibility());
        assertEquals("dJ dandiya 02", text(garba.getWindow().getDecorView(), R.id.txt_list_view_songname));
        View button = garba.findViewById(R.id.bottom_play);
        assertTrue(showsPlaying(button));
        button.performClick();
        // Each tap must flip the player, the playpause flag and the button art together.
        assertFalse(Album_List_Activity.mediaPlayer.isPlaying() || Album_List_Activity.playpause || showsPlaying(button));
        button.performClick();
        assertTrue(Album_List_Activity.mediaPlayer.isPlaying() && Album_List_Activity.playpause && showsPlaying(button));

        // entering an album again shows the panel with that song
        Album_List_Activity again = openAlbum(0);
        // A new album screen reads the saved song and shows the panel at once, before any tap.
        assertEquals(View.VISIBLE, again.findViewById(R.id.include_sliding_panel_childtwo).getVisibility());
        assertEquals("dJ dandiya 02", text(again.getWindow().getDecorView(), R.id.txt_playesongname));
    }

    @Test
    public void gridBottomBarWithoutAPlayer() {
        // With no saved song, the grid's bottom bar is hidden.
        assertEquals(View.GONE, GarbaActivityTest.launch().findViewById(R.id.bottom_bar_album).getVisibility());

        GarbaActivityTest.launch().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putString("currentSongLink", "dJ_dandiya_02.mp3").commit();
        Garba_Activity garba = GarbaActivityTest.launch();
        assertEquals(View.VISIBLE, garba.findViewById(R.id.bottom_bar_album).getVisibility());
        View button = garba.findViewById(R.id.bottom_play);
        assertFalse(showsPlaying(button));
        button.performClick();
        // With no player yet, the bar builds a new stream from its own server address plus the
        // saved file name.
        assertStreams("http://www.songs-server.example/dJ_dandiya_02.mp3");
        assertTrue(Album_List_Activity.mediaPlayer.isPlaying() && Album_List_Activity.playpause && showsPlaying(button));

        // a stream that fails leaves the button paused
        Album_List_Activity.mediaPlayer = null;
        Album_List_Activity.playpause = false;
        // addException makes the shadow player throw this IOException when it is given that
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://www.songs-server.example/dJ_dandiya_02.mp3"),
                new IOException("offline"));
        button = GarbaActivityTest.launch().findViewById(R.id.bottom_play);
        button.performClick();
        // After the failure, the flag stays false and the button keeps its play art.
        assertFalse(Album_List_Activity.playpause || showsPlaying(button));
    }

    static void call(android.app.Activity screen, int state) {
        // Setting the call state on the shadow TelephonyManager notifies the listeners registered
        // with that screen's service.
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    @Test
    public void callsPauseAndIdleResumesOnBothScreens() {
        ActivityController<Garba_Activity> gridScreen = Robolectric.buildActivity(Garba_Activity.class).setup().visible();
        ActivityController<Album_List_Activity> albumScreen = Robolectric.buildActivity(Album_List_Activity.class,
                GarbaActivityTest.tapAlbum(gridScreen.get(), 0)).setup().visible();
        Album_List_Activity album = albumScreen.get();
        tapSong(album, 1);
        android.app.Activity[] screens = {album, gridScreen.get()};
        for (android.app.Activity screen : screens) {
            // Ringing and off-hook must each pause the song, and idle must restart it, whichever
            // screen's telephony service is set.
            for (int state : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
                call(screen, state);
                assertFalse(Album_List_Activity.mediaPlayer.isPlaying());
                call(screen, TelephonyManager.CALL_STATE_IDLE);
                assertTrue(Album_List_Activity.mediaPlayer.isPlaying());
            }
        }
        album.findViewById(R.id.bottombar_play).performClick();
        // After the user's own pause, an idle call state must not start the song.
        call(album, TelephonyManager.CALL_STATE_IDLE);
        assertFalse(Album_List_Activity.mediaPlayer.isPlaying());

        // a song the user paused stays paused after a call
        for (android.app.Activity screen : screens) {
            call(screen, TelephonyManager.CALL_STATE_RINGING);
            call(screen, TelephonyManager.CALL_STATE_IDLE);
            assertFalse(Album_List_Activity.mediaPlayer.isPlaying() || Album_List_Activity.playpause);
        }

        // closed screens no longer follow calls
        album.findViewById(R.id.bottombar_play).performClick();
        albumScreen.pause().stop().destroy();
        gridScreen.pause().stop().destroy();
        for (android.app.Activity screen : screens) {
            // Once both screens are destroyed, ringing must leave the song playing, which shows
            // their call listeners are gone.
            call(screen, TelephonyManager.CALL_STATE_RINGING);
            assertTrue(Album_List_Activity.mediaPlayer.isPlaying());
        }
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void scrollingFadesTheToolbarIn() {
        Album_List_Activity album = openAlbum(0);
        ObservableScrollView scroll = (ObservableScrollView) album.findViewById(R.id.scroll);
        int height = album.getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        int primary = album.getResources().getColor(R.color.colorPrimary);
        View toolbar = album.findViewById(R.id.toolbar);

        scroll.scrollTo(0, height / 2);
        // At half the banner height, the toolbar's alpha is 0x7F (half of 255, rounded down) over
        // colorPrimary's RGB.
        assertEquals(0x7F000000 | (primary & 0xFFFFFF), ((ColorDrawable) toolbar.getBackground()).getColor());
        // The banner moves down by half the scroll, so a scroll of height/2 shifts it by height/4;
        // the 0.5 px tolerance covers rounding.
        assertEquals(height / 4, album.findViewById(R.id.banner).getTranslationY(), 0.5f);
        scroll.scrollTo(0, height + 10);
        // Past the banner height, the alpha is clamped at 0xFF, giving the full primary colour.
        assertEquals(0xFF000000 | primary, ((ColorDrawable) toolbar.getBackground()).getColor());
    }
}

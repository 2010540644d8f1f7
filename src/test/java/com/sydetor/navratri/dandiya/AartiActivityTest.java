/*
 * Robolectric tests for Aarti_Activity. They cover the menu that switches the lyric images between
 * languages, the play button that drives the screen's own MediaPlayer, and how that button treats
 * Album_List_Activity's static player. The helpers launch the screen from a launcher intent and
 * read which drawable a view was built from. The album player and its playpause flag are static
 * and outlive any screen, so each test starts from a reset.
 */
package com.sydetor.navratri.dandiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AartiActivityTest {

    @Before
    public void resetPlayers() {
        Album_List_Activity.mediaPlayer = null;
        Album_List_Activity.playpause = false;
        // Every fake media source reports a length of 60000 ms and no preparation delay, so
        // players can be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static Aarti_Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(Aarti_Activity.class, launcher).setup().visible().get();
    }

    static int art(View view) {
        // The play button's art is checked through its background, not an image source.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void assertImages(Aarti_Activity aarti, int... drawables) {
        int[] images = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
        for (int i = 0; i < drawables.length; i++) {
            assertEquals(drawables[i], art(aarti.findViewById(images[i])));
        }
        // Only the listed images are compared. With three drawables, image4 must be GONE, and with
        // four it must be VISIBLE.
        assertEquals(drawables.length == 4 ? View.VISIBLE : View.GONE, aarti.findViewById(R.id.image4).getVisibility());
    }

    @Test
    public void menuSwitchesTheLanguage() {
        Aarti_Activity aarti = launch();
        // Gujarati is the language shown at launch, with three images.
        assertEquals("Aarti", ((TextView) aarti.findViewById(R.id.title)).getText().toString());
        int[] gujarati = {R.drawable.arti_gujarati1, R.drawable.arti_gujarati2, R.drawable.arti_gujarati3};
        assertImages(aarti, gujarati);
        shadowOf(aarti).clickMenuItem(R.id.english);
        assertImages(aarti, R.drawable.arti_english1, R.drawable.arti_english2, R.drawable.arti_english3,
                R.drawable.arti_english4);
        shadowOf(aarti).clickMenuItem(R.id.gujarati);
        assertImages(aarti, gujarati);
        shadowOf(aarti).clickMenuItem(R.id.hindi);
        assertImages(aarti, R.drawable.arti_hindi1, R.drawable.arti_hindi2, R.drawable.arti_hindi3,
                R.drawable.arti_hindi4);
    }

    @Test
    public void playButtonTogglesTheTrackAndBackStopsIt() {
        Aarti_Activity aarti = launch();
        // The screen's private player field "mp" is read by reflection.
        MediaPlayer track = ReflectionHelpers.getField(aarti, "mp");
        View play = aarti.findViewById(R.id.play_btn);
        play.performClick();
        assertTrue(track.isPlaying());
        assertEquals(R.drawable.ic_pause, art(play));
        play.performClick();
        assertFalse(track.isPlaying());
        assertEquals(R.drawable.ic_play, art(play));

        play.performClick();
        // With the track playing again, back must both stop it and finish the screen.
        aarti.onBackPressed();
        assertFalse(track.isPlaying());
        assertTrue(aarti.isFinishing());

        // closed any other way, the screen releases its track
        ActivityController<Aarti_Activity> other = Robolectric.buildActivity(Aarti_Activity.class).setup();
        other.get().findViewById(R.id.play_btn).performClick();
        MediaPlayer playing = ReflectionHelpers.getField(other.get(), "mp");
        // END is the state a released MediaPlayer enters, so running the lifecycle down to destroy
        // must release the track.
        other.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void playPausesTheAlbumPlayerOnlyWhenItPlays() throws Exception {
        Album_List_Activity.mediaPlayer = new MediaPlayer();
        Album_List_Activity.mediaPlayer.setDataSource("http://media.example/dJ_dandiya_01.mp3");
        Album_List_Activity.mediaPlayer.prepare();
        Album_List_Activity.mediaPlayer.start();
        Album_List_Activity.playpause = true;
        // On a fresh Aarti screen, the first play must pause the playing album player and clear
        // its flag.
        launch().findViewById(R.id.play_btn).performClick();
        assertFalse(Album_List_Activity.mediaPlayer.isPlaying());
        assertFalse(Album_List_Activity.playpause);

        // a paused album player is left as it is
        Album_List_Activity.playpause = true;
        // Here the flag is true but the album player is already paused, and the click must leave
        // the flag untouched.
        launch().findViewById(R.id.play_btn).performClick();
        assertTrue(Album_List_Activity.playpause);
    }
}

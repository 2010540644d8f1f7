/*
 * Robolectric tests for the album grid, Garba_Activity: the six album tiles laid out in two
 * columns, and the intent a tile tap starts. AlbumListActivityTest also uses tapAlbum and launch
 * to open albums the way a user does.
 */
package com.sydetor.navratri.dandiya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarbaActivityTest {

    static Garba_Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(Garba_Activity.class, launcher).setup().visible().get();
    }

    /** Taps the grid tile at the adapter position and returns the intent the grid started. */
    static Intent tapAlbum(Garba_Activity garba, int position) {
        RecyclerView grid = (RecyclerView) garba.findViewById(R.id.song_list);
        // findViewByPosition finds only tiles that have been laid out, so the position must be on
        // screen.
        View tile = grid.getLayoutManager().findViewByPosition(position);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the tile's centre make a single tap for the grid's touch
        // listener. The method returns the intent started, or null if there was none.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(garba).getNextStartedActivity();
    }

    @Test
    public void gridShowsTheSixAlbumsAndATapOpensTheAlbum() {
        Garba_Activity garba = launch();
        assertEquals("Albums", ((TextView) garba.findViewById(R.id.title_garba)).getText().toString());
        RecyclerView grid = (RecyclerView) garba.findViewById(R.id.song_list);
        String[] names = {"DJ Dandiya", "Bollywood Dandiya", "Khelo Dandiya", "Electric Dandiya",
                "Extreme Dandiya Raas", "Hip Hop Dandiya"};
        assertEquals(names.length, grid.getAdapter().getItemCount());
        // Only positions 0 to 3 are read from the layout manager, while the count of six comes
        // from the adapter.
        for (int i = 0; i < 4; i++) {
            View tile = grid.getLayoutManager().findViewByPosition(i);
            assertEquals(names[i], ((TextView) tile.findViewById(R.id.albumName)).getText().toString());
            // two columns: even positions on the left, odd ones on the right
            assertEquals(i % 2 == 0, tile.getLeft() < grid.getWidth() / 2);
        }

        Intent album = tapAlbum(garba, 2);
        assertEquals(Album_List_Activity.class.getName(), album.getComponent().getClassName());
        assertEquals("Khelo Dandiya", album.getStringExtra("albumname"));
        // songlink holds bare file names, and both image extras carry the album's one drawable.
        assertArrayEquals(new String[]{"khelo_dandiya_01.mp3", "khelo_dandiya_02.mp3",
                "khelo_dandiya_03.mp3", "khelo_dandiya_04.mp3"}, album.getStringArrayExtra("songlink"));
        assertEquals(R.drawable.khelo_dandiya, album.getIntExtra("songimg", 0));
        assertEquals(R.drawable.khelo_dandiya, album.getIntExtra("iconsongimg", 0));
    }
}

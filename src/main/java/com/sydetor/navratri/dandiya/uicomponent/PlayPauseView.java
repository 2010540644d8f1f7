/*
 * An ImageView that marks play state only by swapping its image resource. It keeps no state of its
 * own, so callers must call Play or Pause whenever playback changes.
 */
package com.sydetor.navratri.dandiya.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sydetor.navratri.dandiya.R;

/**
 * A clickable play/pause button. Play() shows the playing state (the pause art), Pause() the
 * paused state (the play art), as Aarti_Activity's button does.
 */
public class PlayPauseView extends ImageView {

    public PlayPauseView(Context context, AttributeSet attrs) {

        super(context, attrs);
        setClickable(true);
        // Every new button starts with the paused look until a caller calls Play.
        Pause();
    }

    public void Play() {
        setImageResource(R.drawable.ic_pause);
    }

    public void Pause() {
        setImageResource(R.drawable.ic_play);
    }
}

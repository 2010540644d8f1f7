/*
 * An adapter for a song list that shows names but hands out links: getItem returns songLink[i], so
 * a click handler can fetch the file for the tapped row. The row count comes from songName alone,
 * so songLink must be at least as long as songName.
 */
package com.sydetor.navratri.dandiya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Binds two parallel arrays, where row i shows songName[i] and stands for the file songLink[i].
 */
public class Song_Adapter extends BaseAdapter {

    private String songName[];
    private String songLink[];
    Context context;

    public Song_Adapter(String[] songName, Context context, String[] songLink) {

        this.songName = songName;
        this.songLink = songLink;
        this.context = context;
    }

    @Override
    public int getCount() {
        return songName.length;
    }

    @Override
    public Object getItem(int i) {
        return songLink[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View v = convertView;
        // A recycled row is kept as it is, and only its name text is replaced.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.each_view_song, viewGroup, false);
        }
        TextView tv_song_name = (TextView) v.findViewById(R.id.songName);
        tv_song_name.setText(songName[i]);
        return v;
    }
}

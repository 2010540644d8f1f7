/*
 * Fills a RecyclerView from two parallel arrays, giving each row an album name and an image
 * resource id taken from the same index. Rows are inflated from each_view_album, and the row count
 * is the length of albumName.
 */
package com.sydetor.navratri.dandiya;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class Album_Adapter extends RecyclerView.Adapter<Album_Adapter.ViewHolder> {

    private String albumName[];
    private int songImg[];
    Context context;

    public Album_Adapter(String[] albumName, Context context, int[] songImg) {

        this.albumName = albumName;
        this.songImg = songImg;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because the RecyclerView adds the row view to its parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.each_view_album, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        viewHolder.tv_album_text.setText(albumName[i]);
        // songImg must be at least as long as albumName, or this index throws
        // ArrayIndexOutOfBoundsException.
        viewHolder.iv_song_img.setImageResource(songImg[i]);

    }

    @Override
    public int getItemCount() {
        return albumName.length;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_album_text;
        private ImageView iv_song_img;

        /**
         * The two child views are looked up once per holder, so each rebind reuses them instead of
         * searching the row again.
         */
        public ViewHolder(View v) {

            super(v);

            tv_album_text = (TextView) v.findViewById(R.id.albumName);
            iv_song_img = (ImageView) v.findViewById(R.id.album_img);
        }
    }
}

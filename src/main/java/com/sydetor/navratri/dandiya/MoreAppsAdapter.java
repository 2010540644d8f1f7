/*
 * Turns the list of app maps that MoreApps loads into rows, reading each field through MoreApps'
 * key constants. Each getView call inflates a row, fills in the name and subtitle, and queues an
 * icon ImageRequest on MoreApps' shared Volley queue. It also sets a click handler that opens the
 * entry's link. The constructor casts its context to MoreApps to take the queue, so it must be
 * given a MoreApps. It closes MoreApps' static progress dialog only when the list it gets has
 * entries.
 */
package com.sydetor.navratri.dandiya;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one row per app entry of MoreApps (name, subtitle and the icon fetched from its URL). A
 * tapped row opens the app's link.
 */
public class MoreAppsAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> data;
    private RequestQueue requestQueue;
    Context context;

    public MoreAppsAdapter(Context context, ArrayList<HashMap<String, String>> data) {

        this.context = context;
        this.data = data;
        // MoreApps makes the queue before any adapter, so the icons share its threads and cache.
        requestQueue = ((MoreApps) context).requestQueue;
        // The list is ready to show, so the loading dialog goes.
        if (!data.isEmpty()) {
            MoreApps.mProgressDialog.dismiss();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // convertView is never reused, so every call builds a fresh row and starts a new icon
        // request, even for a row scrolled back into view.
        View v = LayoutInflater.from(context).inflate(R.layout.each_view_moreapps, viewGroup, false);
        final HashMap<String, String> app = data.get(i);

        ((TextView) v.findViewById(R.id.app_name)).setText(app.get(MoreApps.Name));
        ((TextView) v.findViewById(R.id.app_subtitle)).setText(app.get(MoreApps.Subtitle));
        final ImageView icon = (ImageView) v.findViewById(R.id.app_icon);
        // A max width and height of 0 ask Volley for the bitmap unscaled. The response arrives on
        // the main thread and fills this row's own ImageView, which the closure captured.
        requestQueue.add(new ImageRequest(app.get(MoreApps.Icon), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                icon.setImageBitmap(bitmap);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, null));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Link value is parsed as a URI and handed to whichever app handles
                // ACTION_VIEW for it, started straight from the adapter's context.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.get(MoreApps.Link)));
                context.startActivity(intent);
            }
        });
        return v;
    }
}

package com.sydetor.navratri.dandiya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists other apps fetched as JSON from the server, leaving out the entry whose package equals
 * this app's package.
 */
public class MoreApps extends Activity {

    static ArrayList<HashMap<String, String>> arraylist;
    static AsyncTask asyncTask;
    ArrayList<HashMap<String, String>> Temp;
    JSONArray jsonarray;
    JSONObject apps;
    ListView listview;
    MoreAppsAdapter adapter;
    static ProgressDialog mProgressDialog;

    /**
     * Map keys under which each app entry's fields are stored.
     */
    static String Name="name",Link="link",Icon="icon",Subtitle="subtitle";

    ProgressBar pb;
    Typeface fontAsap;
    String PACKAGE = "";
    String URL = "http://www.songs-server.example/moreapps/navaratri_single_app.php" ;
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fontAsap= Typeface.createFromAsset(getAssets(),"fonts/asap_regular.otf");
        setContentView(R.layout.moreapps_listview);

        // Set the ArrayList
        arraylist = new ArrayList<HashMap<String, String>>();

        PACKAGE = getApplicationContext().getPackageName();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Get More Apps");
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        asyncTask = new DownloadJSON().execute();

    }

    @Override
    protected void onDestroy() {
        // The queue's threads and the dialog's window end with this screen.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    // DownloadJSON AsyncTask
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {
        ArrayList< HashMap<String, String> > Temp;
        // Requests sent again after responses that leave no entries.
        int retries = 0;

        public DownloadJSON() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onCreate has already shown the dialog, so it is set up again only if it is no longer
            // showing.
            if(!mProgressDialog.isShowing()) {
                mProgressDialog.setTitle("Get More Apps");
                mProgressDialog.setMessage("Loading...");
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // This only queues the request, on one queue that every retry shares. Volley delivers
            // onResponse on the main thread, so onPostExecute usually runs before the list is
            // filled.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, new Response.Listener<JSONObject>(){

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray application = response.getJSONArray("Application");

                        // Each entry must have package, name, link, icon and subtitle. A missing
                        // key throws JSONException, which keeps the entries added so far, skips
                        // setting the adapter and dismisses the dialog.
                        for (int i = 0; i < application.length(); i++) {
                            JSONObject ch = application.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            // skip this app itself
                            if(!PACKAGE.equalsIgnoreCase(ch.getString("package"))) {
                                map.put(Name, ch.getString("name"));
                                map.put(Link, ch.getString("link"));
                                map.put(Icon, ch.getString("icon"));
                                map.put(Subtitle, ch.getString("subtitle"));
                                arraylist.add(map);
                            }
                        }
                        Temp = arraylist;

                        listview = (ListView) findViewById(R.id.listview);

                        // When no entries remain after filtering, the request is queued again, up
                        // to three times. Then the dialog goes and the list stays empty.
                        if (!arraylist.isEmpty()) {
                            adapter = new MoreAppsAdapter(MoreApps.this, arraylist);
                            listview.setAdapter(adapter);
                        } else if (retries++ < 3)
                            doInBackground(params);
                        else
                            mProgressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mProgressDialog.dismiss();
                    }

                }

            }, new Response.ErrorListener() {

                // On a network error the dialog goes, and the list stays as it is.
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgressDialog.dismiss();
                }
            });

            requestQueue.add(jsonObjectRequest);

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            // When this runs before the response, the list is empty and an empty adapter is set.
            // The filled list is attached later by onResponse.
            if (arraylist.isEmpty() || Temp.isEmpty()) {
                // Pass the results into the adapter
                listview = (ListView) findViewById(R.id.listview);
                adapter = new MoreAppsAdapter(MoreApps.this, arraylist);
                listview.setAdapter(adapter);
            }
        }
    }
}

/*
 * Lets the user browse Vimeo in a WebView and download the video being viewed. As pages load,
 * onLoadResource watches the page URL. When it becomes a numeric video page, the ID is cut from it
 * and getVideoDownload_link sends a Volley request for that video's player config. makeJson parses
 * the reply into arrayList_res and videoTitle, then shows the download button; tapping it opens a
 * dialog listing the entries, and choosing one passes its URL and the title to downloadHelper. The
 * fields oldUrl and count carry state between loads so each video page triggers one fetch, and
 * Back resets them.
 */
package com.dallavex.downloader.videodownloader.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dallavex.downloader.videodownloader.R;
import com.dallavex.downloader.videodownloader.adapters.adapter_dilog_res;
import com.dallavex.downloader.videodownloader.constants.constant_videoInfo_currently_downloading;
import com.dallavex.downloader.videodownloader.helpers.AdsManager;
import com.dallavex.downloader.videodownloader.helpers.downloadHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vimeoBrowserActivity extends AppCompatActivity {
    WebView webView;
    /**
     * Start page loaded in onCreate, and also the prefix of the search URLs built in
     * onOptionsItemSelected.
     */
    String vimeoUrl = "https://vimeo.com/";
    /**
     * URL of the last matched video page; oldUrl is compared with currentURL so that repeated
     * resource loads on the same page don't fetch the config again.
     */
    String currentURL, oldUrl;
    /**
     * videoID is the numeric tail of the page URL and goes into the config request; videoTitle is
     * set by makeJson, shown in the dialog and passed to the download.
     */
    String videoID, videoTitle;
    /**
     * Filled by makeJson and read by the dialog's adapter, which holds this same list, so a tapped
     * row's position is the index startDownload reads.
     */
    ArrayList<constant_videoInfo_currently_downloading> arrayList_res;
    Dialog dialog_res;
    Button floating_downloadButton;
    Toolbar toolbar;
    RequestQueue requestQueue;
    /**
     * Guards the first capture in onLoadResource. It is 1 until the first video page is seen, then
     * stays 2 until Back sets it to 1 again.
     */
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vimeo_browser);
        // The queue must exist before searchVimeo runs, since page loads can reach
        // getVideoDownload_link.
        requestQueue = Volley.newRequestQueue(this);
        initializeViews();
        searchVimeo(vimeoUrl);
    }


    void initializeViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("vimeo");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        floating_downloadButton = (Button) findViewById(R.id.start_download);
        floating_downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDilogResolution();
            }
        });
        // Hidden until makeJson has parsed a config reply for the current video.
        floating_downloadButton.setVisibility(View.INVISIBLE);

        //web browser setup for vimeo
        webView = (WebView) findViewById(R.id.vimeo_webview);
        arrayList_res = new ArrayList<>();

        //overriding webview method
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(webView, request);

            }

            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onLoadResource(WebView view, String url) {
                // Runs for every subresource a page loads, so it fires many times per page; it
                // tests the page URL, not the resource url. matches needs the whole string, so a
                // URL ending in /12345 right after the host passes, while one with a query or an
                // extra path segment does not.
                if (view.getUrl()!=null && view.getUrl().matches("https://vimeo.com/([0-9]+)")) {
                    currentURL = view.getUrl();
                    // First video page: remember it and move count to 2, so every later page takes
                    // the else branch until Back.
                    if( oldUrl==null && count==1){
                        oldUrl = currentURL;
                        // For a page ending in /12345 the last slash sits just before the digits,
                        // so the substring gives videoID 12345; the regex always puts a slash
                        // there.
                        int slash = oldUrl.lastIndexOf("/");
                        if (slash != -1) {
                            // The button stays hidden until the new video's reply arrives, so the
                            // dialog can't open on a list that is being rebuilt.
                            floating_downloadButton.setVisibility(View.INVISIBLE);
                            videoID = oldUrl.substring(slash + 1);
                            getVideoDownload_link();
                            count++;
                        }
                    }else if(!oldUrl.equals(currentURL) && count==2){
                        oldUrl = currentURL;
                        int slash = oldUrl.lastIndexOf("/");
                        if (slash != -1) {
                            floating_downloadButton.setVisibility(View.INVISIBLE);
                            videoID = oldUrl.substring(slash + 1);
                            getVideoDownload_link();
                        }
                    }
                }

                super.onLoadResource(view, url);
            }


        });


        // JavaScript is on for the site's pages and file access is off; wide viewport with
        // overview mode fits pages to the screen, and zoom is off.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(false);
        webSettings.setDefaultTextEncodingName("utf-8");

    }



    void searchVimeo(String query) {
        webView.loadUrl(query);
    }




    /**
     * The response arrives asynchronously, and makeJson appends to arrayList_res, so the list must
     * be emptied, and an earlier page's request still pending cancelled, before the request goes out.
     */
    void getVideoDownload_link() {
        //clear arraylist to show new resolution value
        arrayList_res.clear();
        requestQueue.cancelAll(this);
        request_Data(videoID);
    }




    /**
     * Called from makeJson after parsing; the list can still be empty if the config had no
     * progressive entries, and then the dialog shows no rows.
     */
    void linkCaptured() {
        floating_downloadButton.setVisibility(View.VISIBLE);

    }



    private void showDilogResolution(){
        // A new dialog is built on every tap, bound to the current arrayList_res and videoTitle.
        dialog_res = new Dialog(this);
        dialog_res.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_res.setContentView(R.layout.dilog_res);
        dialog_res.setCancelable(true);

        //set video title
        TextView videoTitle_txt = (TextView) dialog_res.findViewById(R.id.title_video);
        videoTitle_txt.setText(""+videoTitle);

        Button cancel_dilog = (Button) dialog_res.findViewById(R.id.dilog_res_cancel);
        cancel_dilog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_res.dismiss();
            }
        });

        adapter_dilog_res adapter_dilog_res = new adapter_dilog_res(arrayList_res);
        ListView listView_res = (ListView) dialog_res.findViewById(R.id.list_dilog_res);
        listView_res.setAdapter(adapter_dilog_res);
        listView_res.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startDownload(position);

            }
        });

        dialog_res.show();
    }



    /**
     * index is the tapped row position, which matches the list index because the adapter shows
     * arrayList_res in order.
     */
    void startDownload(int index) {
        //show notification
        Snackbar.make(this, webView, "Download Started", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();

        //start download
         new downloadHelper(this, arrayList_res.get(index).video_url, videoTitle);
        dialog_res.dismiss();
    }


    /*
       Defining request method to fetch data from vimeo api
    */
    private void request_Data(String videoId){
        // For videoId 12345 this requests the player config JSON of video 12345.
        String url = "https://player.vimeo.com/video/"+videoId+"/config";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //send data to convert string to json method
                makeJson(response);
            }
        }, new Response.ErrorListener() {
            // On a network or HTTP error nothing happens: the list stays cleared and the button
            // stays hidden.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // The tag lets getVideoDownload_link drop this request with cancelAll(this) when another
        // video page is reached.
        request.setTag(this);
        requestQueue.add(request);
    }



    /*
       Defining Json data extracter
    */
    void makeJson(String json_string) {
        try {
            // Expected shape: video.title, and request.files.progressive as an array of objects
            // with url, height, width and quality.
            JSONObject jsonObject = new JSONObject(json_string);

            //get video title
            videoTitle = jsonObject.getJSONObject("video").getString("title");

            JSONObject jobj = jsonObject.getJSONObject("request").getJSONObject("files");
            JSONArray jarr = jobj.getJSONArray("progressive");

            // Each entry appends one row; the list was emptied in getVideoDownload_link before the
            // request went out.
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject obj_res = jarr.getJSONObject(i);

                constant_videoInfo_currently_downloading _add_currently_download = new constant_videoInfo_currently_downloading();
                _add_currently_download.video_url  = obj_res.getString("url");
                _add_currently_download.video_height = obj_res.getString("height");
                _add_currently_download.video_width = obj_res.getString("width");
                _add_currently_download.video_quality = obj_res.getString("quality");
                arrayList_res.add(_add_currently_download);

            }
            //call enable downloadbtn
            linkCaptured();

        } catch (JSONException e) {
            // Malformed JSON or a missing key ends up here and skips linkCaptured, so the button
            // stays hidden; videoTitle and any entries parsed before the failing one stay set.
            e.printStackTrace();
            Log.v("dkjf", "db error: " + e);
        }

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The text listener is attached only once the search item is selected, so submits
            // reach searchVimeo only after that.
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // On submit the query is percent-encoded, e.g. cat videos becomes cat%20videos,
                // and then the action view is collapsed and its text cleared.
                @Override
                public boolean onQueryTextSubmit(String query) {
                    //call search method
                    searchVimeo(vimeoUrl + "search?q=" + Uri.encode(query));
                    if (item != null) {
                        item.collapseActionView();
                    }
                    searchView.setQuery("", false);

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the default handling; only a submit loads a
                    // page.
                    return false;
                }
            });
        } else if (id == R.id.video_list_button) {
            // Opens the video list screen, then shows an interstitial through the shared
            // AdsManager, which is first given this activity as context.
            Intent intent = new Intent(this, videoListActivity.class);
            startActivity(intent);
            AdsManager.instance().setContext(this);
            AdsManager.instance().showAdmobInterstitalAds();


        } else if (id == R.id.home_button) {
            finish();
        }

        // Every branch falls through to the superclass, so its handling still runs after the
        // action above.
        return super.onOptionsItemSelected(item);
    }



    //overriding back press key
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            // The button is hidden on back navigation. The last video page is forgotten, so the
            // next video page reached, even the same one, makes onLoadResource fetch its config.
            floating_downloadButton.setVisibility(View.INVISIBLE);
            oldUrl = null;
            count = 1;
            webView.goBack();
        }else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so queued config requests are not processed after the
        // activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }






}

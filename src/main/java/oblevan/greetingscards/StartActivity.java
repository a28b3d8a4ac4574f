/*
 * Lets the user type a keyword, runs a Bing image search off the main thread and lists the
 * returned image URLs. Tapping a URL starts ImageEditActivity with it as "current_url". A search
 * also starts on its own when the launching intent carries a "KEYWORD" extra. SearchTask does the
 * network and JSON work in doInBackground and fills the status text and list in onPostExecute, so
 * useBing, BING_URL and BING_API_KEY in DataConfig must be set beforehand. A drawer offers a
 * Premium entry, plus a footer item only when the PREMIUM preference is false.
 */
package oblevan.greetingscards;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

// The main screen: searches web images for a keyword and opens the chosen one in the editor.
public class StartActivity extends BaseActivity {

    private EditText keywordText;
    private TextView statusText;
    private ListView imageList;
    Drawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        keywordText = findViewById(R.id.et_keyword);
        statusText = findViewById(R.id.tv_status);
        imageList = findViewById(R.id.lv_images);
        findViewById(R.id.btn_search).setOnClickListener(v -> search(keywordText.getText().toString()));
        // The list's items are the URL strings themselves, so the clicked item is passed on
        // unchanged.
        imageList.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, ImageEditActivity.class).putExtra("current_url", (String) parent.getItemAtPosition(position))));

        DrawerBuilder drawerBuilder = new DrawerBuilder().withActivity(this).withRootView(R.id.drawer_container)
                .addDrawerItems(new PrimaryDrawerItem().withName("Premium")
                        .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                            startActivity(new Intent(this, PremiumActivity.class));
                            // Returning false leaves the click unconsumed, so the drawer goes on
                            // with its usual handling.
                            return false;
                        }));
        // The footer is decided once, at creation; buying premium removes it only when the
        // activity is created again.
        if (!getSharedPreferences(App.MyPref, MODE_PRIVATE).getBoolean("PREMIUM", false)) {
            drawerBuilder.addStickyDrawerItems(new DrawerFooterItem(this, this));
        }
        drawer = drawerBuilder.build();

        // A keyword handed on from the start is searched at once.
        String keyword = getIntent().getStringExtra("KEYWORD");
        // Without the extra nothing is searched, and the list stays empty until the search button
        // is pressed.
        if (keyword != null) {
            keywordText.setText(keyword);
            search(keyword);
        }
    }

    private void search(String keyword) {
        statusText.setText("Searching ...");
        // Clearing the adapter first keeps the last keyword's results from showing while the new
        // search runs.
        imageList.setAdapter(null);
        // Each search gets a new task, since an AsyncTask instance can be executed only once.
        new SearchTask(keyword).execute();
    }

    private class SearchTask extends AsyncTask<Void, Void, BingSearchResults> {
        private final String keyword;

        SearchTask(String keyword) {
            this.keyword = keyword;
        }

        // An HTTP error, or image search switched off, gives null.
        @Override
        protected BingSearchResults doInBackground(Void... params) {
            // With useBing false no request is made, and onPostExecute reports that no images were
            // found.
            if (!DataConfig.useBing) {
                return null;
            }
            try {
                // The keyword is URL-encoded as UTF-8; for example, "new year" is sent as
                // q=new+year.
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        DataConfig.BING_URL + "?q=" + URLEncoder.encode(keyword, "UTF-8")).openConnection();
                // The API key travels in this request header, not in the URL.
                connection.setRequestProperty("Ocp-Apim-Subscription-Key", DataConfig.BING_API_KEY);
                // try-with-resources closes the reader and its stream after Gson has parsed the
                // body.
                try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    return new Gson().fromJson(reader, BingSearchResults.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(BingSearchResults results) {
            // Null (a failure, or search switched off) and zero results both end here, leaving the
            // list that search() cleared empty.
            if (results == null || results.size() == 0) {
                statusText.setText("No images found for \"" + keyword + "\"");
                return;
            }
            List<String> urls = new ArrayList<>();
            // Only each result's contentUrl is kept, in the order the service returned them.
            for (BingSearchResults.Result result : results.getResults()) {
                urls.add(result.contentUrl);
            }
            // For example, three results for cat show 3 images found for "cat".
            statusText.setText(urls.size() + " images found for \"" + keyword + "\"");
            imageList.setAdapter(new ArrayAdapter<>(StartActivity.this, android.R.layout.simple_list_item_1, urls));
        }
    }
}

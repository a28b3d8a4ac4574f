/*
 * Lets the user place text on a greeting-card picture downloaded from the URL in the "current_url"
 * extra, then save the card as a PNG and share it. onCreate wires the views, loads every font in
 * the "fonts" asset folder and starts ImageLoadTaskEdit; its onPostExecute stores the picture,
 * calls startEdit, and then shows either the first-run tutorial or a counted interstitial ad.
 * After that, every change of text, colour, font, size or touch point calls paintEdit, which
 * redraws the original picture into imageEdited with the text on top. The options menu also
 * toggles holiday alarms, which prepareNotifications keeps in step with a stored flag.
 */
package oblevan.greetingscards;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Acts as its own touch listener for the picture and as the colour picker's listener, so both
 * paths end in paintEdit with the shared text state.
 */
public class ImageEditActivity extends AppCompatActivity implements
        View.OnTouchListener, ColorPicker.OnColorChangedListener {

    /**
     * image keeps the downloaded picture unchanged; imageEdited is the mutable copy that is drawn
     * on and later saved, so each repaint starts from a clean image.
     */
    Bitmap image, imageEdited;
    Bitmap.Config config;
    Paint paint;
    Canvas canvas;
    /**
     * Text anchor point in bitmap pixels, not view pixels; startEdit sets it to the picture centre
     * and onTouch moves it.
     */
    float x, y;
    int width, height;
    ColorPicker picker;
    int selectedColor;
    /**
     * Running card number kept under "counter" in the "greetings" preferences, and used to build
     * unique file names such as greetings7.png.
     */
    int num;
    SharedPreferences imageCounter;
    SharedPreferences.Editor imageCounterEditor;

    private ActionBar actionBar;

    private ImageLoadTaskEdit imageLoadTask;
    private ImageView imageView;

    private ImageButton fontNext, fontPrev;
    private Button createButton, shareButton;
    private EditText userName;
    private ImageButton sizeUp, sizeDown;
    /**
     * fontPage indexes typefaces, which holds one entry per asset font, so it must stay within 0
     * to numOfFonts - 1.
     */
    int numOfFonts;
    Typeface[] typefaces;
    int fontPage, fontSize;
    ProgressDialog progressDialog;
    private SharedPreferences saved_values;
    private static final String APP_TUTORIAL = "tutorial3";
    private static final String APP_SAVED_VALUES = "saved_values";
    private static final String APP_COUNTER_INTERSTITIAL = "counter_interstitial";
    /**
     * Counts picture loads after the tutorial has been shown; it is persisted so the count
     * survives restarts.
     */
    private Integer counterInterstitial = 1;

    private static String FACEBOOK_URL = "https://www.facebook.com/samplecardspage";
    private static String FACEBOOK_PAGE_ID = "samplecardspage";
    private TourGuide mTourGuideHandler;

    InterstitialAd mInterstitialAd;

    Boolean useNotifications;

    /**
     * Downloads the picture off the main thread and then starts editing on the main thread; each
     * activity creates and runs one instance.
     */
    public class ImageLoadTaskEdit extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;
        private InputStream in;
        private Bitmap myBitmap;


        public ImageLoadTaskEdit(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        /**
         * Any failure (bad URL, network error, read error) is caught and turned into a null
         * result, which onPostExecute treats as a failed download.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                URL imageUrl = new URL(url);
                connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                // decodeStream also returns null when the bytes are not an image, which is handled
                // like a network error.
                myBitmap = BitmapFactory.decodeStream(in);
                in.close();
                return myBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally block disconnects on success and on failure alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Runs on the main thread, so it may touch views, and it must dismiss the progress dialog
         * that onCreate showed in both outcomes.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
            progressDialog.dismiss();
            // Without a picture there is nothing to edit, so the activity shows a message and
            // closes.
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "Error while downloading image from the web. Please try again.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Default text size is a tenth of the picture width, e.g. an 800 px wide picture
                // starts with 80 px text.
                fontSize = (bitmap.getWidth()) / 10;
                in = null;
                myBitmap = null;
                image = bitmap;
                startEdit();
                url = null;
                imageView = null;
                // setText also fires the TextWatcher, which repaints; the explicit paintEdit below
                // draws the same text again, and setSelection moves the cursor to the end of it.
                userName.setText("Your text");
                paintEdit(
                        userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y
                );
                userName.setSelection(userName.getText().length());

                Boolean tutorial_shown;
                // The first successful load shows the tutorial and records that fact; only later
                // loads count toward ads.
                if (saved_values.contains(APP_TUTORIAL)) {
                    tutorial_shown = saved_values.getBoolean(APP_TUTORIAL, false);
                } else {
                    tutorial_shown = false;
                }

                if (tutorial_shown) {
                    if (saved_values.contains(APP_COUNTER_INTERSTITIAL)) {
                        counterInterstitial = saved_values.getInt(APP_COUNTER_INTERSTITIAL, 1);
                    } else {
                        counterInterstitial = 1;
                    }

                    // Traced from an empty store, loads store 2, 3 and 4, and the load that reads
                    // 4 stores 1 and requests an ad, so one ad follows every fourth counted load.
                    if (counterInterstitial >= 4) {
                        counterInterstitial = 1;

                        mInterstitialAd = new InterstitialAd(ImageEditActivity.this);
                        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
                        requestNewInterstitial();

                        // The ad is shown as soon as it finishes loading, so it may appear while
                        // the user is already editing.
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                mInterstitialAd.show();
                                super.onAdLoaded();
                            }
                        });
                    } else {
                        counterInterstitial++;
                    }

                    // The counter is written back on every counted load, whether or not an ad was
                    // requested.
                    SharedPreferences.Editor editor = saved_values.edit();
                    editor.putInt(APP_COUNTER_INTERSTITIAL, counterInterstitial);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = saved_values.edit();
                    editor.putBoolean(APP_TUTORIAL, true);
                    editor.apply();

                    displayShowcase();
                }
            }
        }
    }


    /**
     * Chooses the link used to open the social page: an app-specific scheme when the app package
     * named below is installed, picked by its version code, or the plain web address when it is
     * not.
     */
    private String getFacebookPageURL(Context context) {
        String url;
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                url = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                url = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws this when the package is not installed, so the web address is
            // the fallback.
            url = FACEBOOK_URL; //normal web url
        }
        return url;
    }

    /**
     * The order of steps matters: saved_values must be set before prepareNotifications reads it,
     * and the download is started last, after all views, fonts and listeners that onPostExecute
     * uses are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first run the notification setting defaults to on and is written at once, so later
        // reads and the menu toggle find a stored value.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (!settings.contains("use_notifications")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("use_notifications", true);
            editor.apply();

            useNotifications = true;
        } else {
            useNotifications = settings.getBoolean("use_notifications", false);
        }

        saved_values = getSharedPreferences(APP_SAVED_VALUES, Context.MODE_PRIVATE);
        // Schedules or cancels holiday alarms only if the stored state differs from the current
        // setting.
        prepareNotifications();
        setContentView(R.layout.activity_image_edit);

        actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.ic_launcher);
        actionBar.setTitle("Warmly Greetings Cards");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a22043")));

        num = 0;
        // The counter is read once here and then kept in num; both save buttons increment and
        // store it.
        imageCounter = getSharedPreferences("greetings", Context.MODE_PRIVATE);
        imageCounterEditor = imageCounter.edit();
        num = imageCounter.getInt("counter", 0);

        // Indeterminate dialog that stays up until ImageLoadTaskEdit.onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(this,
                "",
                "loading your image ...",
                true);

        picker = findViewById(R.id.picker);
        picker.setOnColorChangedListener(this);
        // Used until the picker reports a colour.
        selectedColor = Color.BLUE;

        createButton = findViewById(R.id.shareButton);
        shareButton  = findViewById(R.id.sharebtn);
        userName = findViewById(R.id.editText);
        fontNext = findViewById(R.id.fordFontBtn);
        fontPrev = findViewById(R.id.backFontBtn);
        imageView = findViewById(R.id.wantedImageView);
        sizeDown = findViewById(R.id.imageButton);
        sizeUp = findViewById(R.id.imageButton2);
        // Each of the editing controls and the picture's touch handler ends the tutorial on first
        // use and re-enables the two buttons that displayShowcase locked.
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTourGuideHandler != null) {
                    shareButton.setClickable(true);
                    createButton.setClickable(true);
                    mTourGuideHandler.cleanUp();
                }
            }
        });

        // Saves the current card and then offers it to other apps through the system share
        // chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The counter is stored before the file is written, so a failed save still
                    // uses up that number.
                    num++;
                    imageCounterEditor.putInt("counter", num);
                    imageCounterEditor.commit();

                    String file_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/greetings";
                    File dir = new File(file_path);

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, "greetings" + String.valueOf(num) + ".png");

                    // For PNG the quality argument has no effect, since PNG is lossless; a false
                    // return from compress is turned into an exception so the outer handler
                    // reports it.
                    try (FileOutputStream fOut = new FileOutputStream(file)) {
                        if (!imageEdited.compress(Bitmap.CompressFormat.PNG, 85, fOut)) {
                            throw new IOException("PNG not written");
                        }
                        fOut.flush();

                        // An empty .nomedia file in the folder keeps media scanners from listing
                        // the saved cards in galleries.
                        File noMedia = new File(dir, ".nomedia");
                        noMedia.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                } catch (Exception e) {
                    // Any save error, including one rethrown by the inner handler, shows a message
                    // and stops before anything is shared.
                    Toast.makeText(getApplicationContext(), "The card could not be saved.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Rebuilds the same path as the save step, which depends on num not changing
                // between the two.
                String file_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/greetings";
                File dir = new File(file_path);
                File imageToSend = new File(dir, "greetings" + String.valueOf(num) + ".png");
                // The file's URI goes into EXTRA_STREAM so the receiving app gets the picture
                // along with the text.
                Uri phoneImage = Uri.fromFile(imageToSend);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Name greetings links.example/card");
                shareIntent.putExtra(Intent.EXTRA_STREAM, phoneImage);
                startActivity(Intent.createChooser(shareIntent, "Share Cover Image"));
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.parseColor("#a22043"));
        }

        // Only onTextChanged does work: every keystroke redraws the card with the current text.
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // If painting fails, StartActivity is opened; this activity stays on the back
                    // stack.
                    paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
                } catch (Exception e) {
                    Intent startAgain = new Intent(ImageEditActivity.this, StartActivity.class);
                    startActivity(startAgain);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Saves the card the same way as the share button, then opens shareActivity with only the
        // file name, which that activity must resolve against the same folder.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    num++;
                    imageCounterEditor.putInt("counter", num);
                    imageCounterEditor.commit();

                    String file_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/greetings";
                    File dir = new File(file_path);

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, "greetings" + String.valueOf(num) + ".png");

                    try (FileOutputStream fOut = new FileOutputStream(file)) {
                        if (!imageEdited.compress(Bitmap.CompressFormat.PNG, 85, fOut)) {
                            throw new IOException("PNG not written");
                        }
                        fOut.flush();
                        File noMedia = new File(dir, ".nomedia");
                        noMedia.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "The card could not be saved.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent shareStartActivity = new Intent(getApplicationContext(), shareActivity.class);
                shareStartActivity.putExtra("filename", "greetings" + String.valueOf(num) + ".png");

                // AdSkipper.increaseCounter is called for each card passed on to shareActivity.
                AdSkipper adSkipper = new AdSkipper();
                adSkipper.increaseCounter(ImageEditActivity.this);

                startActivity(shareStartActivity);
            }
        });

        // Touches on the picture move the text anchor (see onTouch).
        imageView.setOnTouchListener(this);

        String[] fonts = null;
        try {
            fonts = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // fonts stays null if listing the assets fails, so the next line depends on the listing
        // succeeding.
        numOfFonts = fonts.length;
        fontPage = 1;
        typefaces = new Typeface[fonts.length];

        for (int i = 0; i < fonts.length; i++) {
            typefaces[i] = Typeface.createFromAsset(getAssets(), "fonts/" + fonts[i]);
        }
        // fontPage starts at 1, yet the back button starts disabled and is enabled only after a
        // step forward.
        fontPrev.setEnabled(false);
        fontPrev.setClickable(false);

        // Each click adds 4 px and re-enables the shrink button, which may have been disabled at
        // the lower limit.
        sizeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTourGuideHandler != null) {
                    shareButton.setClickable(true);
                    createButton.setClickable(true);
                    mTourGuideHandler.cleanUp();
                }

                fontSize = fontSize + 4;
                sizeDown.setEnabled(true);
                sizeDown.setClickable(true);
                paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
            }
        });

        sizeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTourGuideHandler != null) {
                    shareButton.setClickable(true);
                    createButton.setClickable(true);
                    mTourGuideHandler.cleanUp();
                }

                // Shrinks by 4 px only while the size is above 4, so it cannot reach zero or
                // below; e.g. 8 becomes 4, and the next click disables the button without changing
                // the size.
                if (fontSize > 4) {
                    fontSize = fontSize - 4;
                    paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
                } else {
                    sizeDown.setEnabled(false);
                    sizeDown.setClickable(false);
                }
            }
        });

        fontNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTourGuideHandler != null) {
                    shareButton.setClickable(true);
                    createButton.setClickable(true);
                    mTourGuideHandler.cleanUp();
                }

                // Steps forward while a later font exists; at the last index the position is
                // pinned to the end and the button is disabled.
                if (fontPage < numOfFonts - 1) {
                    fontPrev.setEnabled(true);
                    fontPrev.setClickable(true);
                    fontPage++;
                    paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
                } else {
                    fontPage = numOfFonts - 1;
                    fontNext.setEnabled(false);
                    fontNext.setClickable(true);
                }
            }
        });

        fontPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTourGuideHandler != null) {
                    shareButton.setClickable(true);
                    createButton.setClickable(true);
                    mTourGuideHandler.cleanUp();
                }
                // At index 0 the click only disables the button; otherwise it steps back one font
                // and re-enables the forward button.
                if (fontPage == 0) {
                    fontPrev.setEnabled(false);
                    fontPrev.setClickable(false);
                } else {
                    fontNext.setEnabled(true);
                    fontNext.setClickable(true);
                    fontPage--;
                    paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
                }
            }
        });

        // The picture URL comes from the starting intent; the download runs in the background
        // while the dialog is up.
        String currentUrl = getIntent().getExtras().getString("current_url");
        imageLoadTask = new ImageLoadTaskEdit(currentUrl, imageView);
        imageLoadTask.execute();


    }

    /**
     * Repaints straight away so the text shows the newly picked colour.
     */
    @Override
    public void onColorChanged(int color) {
        selectedColor = color;
        paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);

    }
    /**
     * Prepares the canvas for a freshly loaded picture; it must run after image and fontSize are
     * set and before any paintEdit call.
     */
    public void startEdit() {
        config = image.getConfig();
        // getConfig can return null for some bitmap formats, so ARGB_8888 is used to make the
        // editable copy.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        height = image.getHeight();
        width = image.getWidth();

        // createBitmap makes a mutable bitmap of the same size, which a Canvas can draw into; the
        // original is then copied onto it.
        imageEdited = Bitmap.createBitmap(width, height, config);
        canvas = new Canvas(imageEdited);
        canvas.drawBitmap(image, 0, 0, null);
        paint = new Paint();
        paint.setColor(Color.CYAN);
        paint.setTypeface(typefaces[1]);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(fontSize);
        // The text starts at the picture centre, e.g. (400, 300) for an 800x600 picture.
        x = width*0.5F;
        y = height*0.5F;
        canvas.drawText(" ", width*0.5F, height*0.5F, paint);

        imageView.setImageBitmap(imageEdited);
    }

    /**
     * Builds a fresh Paint and Canvas on each call from the arguments; callers pass the activity's
     * current text, font, size, colour and anchor.
     */
    public void paintEdit(String name, Typeface tf, int size, int color, float x, float y) {
        try {
            paint = null;
            paint = new Paint();
            paint.setColor(color);
            paint.setTypeface(tf);
            paint.setTextSize(size);
            canvas = null;
            canvas = new Canvas(imageEdited);
            // Redrawing the original first wipes the text drawn earlier, so only the latest text
            // appears at the latest position.
            canvas.drawBitmap(image, 0, 0, null);
            // With empty text the card is left as the plain picture.
            if (!name.isEmpty()) {
                canvas.drawText(name, x, y, paint);
            }

            imageView.setImageBitmap(imageEdited);
        } catch (Exception e) {
            // On failure StartActivity is started. This activity is not finished.
            Intent startAgain = new Intent(this, StartActivity.class);
            startActivity(startAgain);
        }
    }

    /**
     * Converts the touch point into bitmap pixels and repaints the text there.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mTourGuideHandler != null) {
            shareButton.setClickable(true);
            createButton.setClickable(true);
            mTourGuideHandler.cleanUp();
        }

        // Scale touch coordinates from view space to bitmap space
        x = ((event.getX()) * ((float)(imageEdited.getWidth())/(imageView.getWidth())));
        // Both axes use the width ratio: with a 1200 px wide bitmap in a 400 px wide view, the
        // factor is 3, so a touch at (100, 50) places the text at (300, 150).
        y = ((event.getY()) * ((float)(imageEdited.getWidth())/(imageView.getWidth())));
        paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
        // Returning false leaves the touch event unconsumed.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (useNotifications) {
            // The menu resource depends on the notification setting; invalidateOptionsMenu after a
            // toggle makes this run again with the new value.
            getMenuInflater().inflate(R.menu.main, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_v2, menu);
        }
        return true;
    }
    /**
     * The ids are checked one after another and each matching block starts its action; the item is
     * then passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        if(id == R.id.action_home) {
            Intent myIntent = new Intent(ImageEditActivity.this, StartActivity.class);
            myIntent.putExtra("showRate", false);
            ImageEditActivity.this.startActivity(myIntent);
        }
        if (id == R.id.action_rate) {
            // Opens the store listing through the market scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=oblevan.greetingscardsfree")));
        }

        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "WarmlyGreetings");
            String shareString = getResources().getString(R.string.share_text);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
            startActivity(Intent.createChooser(shareIntent, "How do you want to share?"));
        }

        // Flips the setting, stores it, and calls prepareNotifications, which schedules or cancels
        // alarms because the stored flag now differs.
        if (id == R.id.action_switch_notifications) {
            useNotifications = !useNotifications;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("use_notifications", useNotifications);
            editor.apply();
            prepareNotifications();

            // Rebuilds the menu so onCreateOptionsMenu can choose the other layout.
            invalidateOptionsMenu();
        }

        // Opens whatever link getFacebookPageURL chose, in the app or in a browser.
        if (id == R.id.action_facebook) {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            String facebookUrl = getFacebookPageURL(this);
            facebookIntent.setData(Uri.parse(facebookUrl));
            startActivity(facebookIntent);
        }

        if (id == R.id.action_other_apps) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:samplepublisher")));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the alarms in step with useNotifications by comparing it with the stored
     * "notifications_set" flag, acting only when they differ, so repeated calls do not schedule
     * the same alarms again.
     */
    private void prepareNotifications() {
        // Check for existing notifications setting
        Boolean notificationSet;
        if (saved_values.contains("notifications_set")) {
            notificationSet = saved_values.getBoolean("notifications_set", false);
        } else {
            notificationSet = false;
        }

        // Evaluate based on useNotifications
        if (useNotifications) {
            // The flag is written only after the alarms are set or cancelled, so it reflects what
            // was actually done.
            if (!notificationSet) {
                setNotifications(true);

                SharedPreferences.Editor editor = saved_values.edit();
                editor.putBoolean("notifications_set", true);
                editor.apply();
            }
        } else {
            if (notificationSet) {
                setNotifications(false);

                SharedPreferences.Editor editor = saved_values.edit();
                editor.putBoolean("notifications_set", false);
                editor.apply();
            }
        }
    }

    /**
     * Sets or cancels one alarm for each holiday returned by Holidays.getHolidays.
     */
    private void setNotifications(Boolean enable) {
        Holidays holidays = new Holidays();
        Holidays.Holiday[] holidays_list = holidays.getHolidays();

        for (Integer i = 0; i < holidays_list.length; i++) {
            Holidays.Holiday holiday = holidays_list[i];
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Integer id = holiday.getId();

            Intent myIntent = new Intent("oblevan.greetingscards");
            myIntent.putExtra("notifytext", holiday.getDescription());
            myIntent.putExtra("notifytitle", holiday.toString());
            myIntent.putExtra("id", id);

            // The holiday id is the request code, so each holiday gets its own PendingIntent;
            // cancel matches the one built with the same action and id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (enable) {
                // The alarm time comes from holidays.getDate for the same id; RTC_WAKEUP wakes the
                // device at that wall-clock time.
                alarmManager.set(AlarmManager.RTC_WAKEUP, holidays.getDate(id), pendingIntent);
            } else {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * First-run tutorial: a tooltip over the picture; the save and share buttons stay unclickable
     * until the overlay is tapped or an editing control is used.
     */
    private void displayShowcase() {
        shareButton.setClickable(false);
        createButton.setClickable(false);

        ToolTip toolTip2 = new ToolTip().setTitle(getString(R.string.tutorial2))
                .setDescription(getString(R.string.tutorial_continue))
                .setGravity(Gravity.BOTTOM)
                .setBackgroundColor(Color.parseColor("#FF4081"))
                .setShadow(true);

        // Tapping the overlay re-enables the two buttons and removes the tutorial.
        Overlay overlay2 = new Overlay().setStyle(Overlay.Style.RECTANGLE)
                .setBackgroundColor(Color.parseColor("#dc212121"))
                .disableClick(true)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareButton.setClickable(true);
                        createButton.setClickable(true);

                        mTourGuideHandler.cleanUp();
                    }
                });

        // The handler is kept in a field so that the editing controls can call cleanUp on it
        // later.
        mTourGuideHandler = TourGuide.init(this).with(TourGuide.Technique.CLICK);
        mTourGuideHandler.setPointer(null);
        mTourGuideHandler.setOverlay(overlay2);
        mTourGuideHandler.setToolTip(toolTip2);
        mTourGuideHandler.playOn(imageView);
    }

    /**
     * Starts loading an ad into mInterstitialAd; the listener set in onPostExecute shows it once
     * it has loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }
}

/*
 * Hosts a WebView whose HTML and scripts come from a native library, and bridges that page to
 * Android features and ads. onCreate runs in a fixed order: set up the browser, call native start
 * with the app's files directory, then check connectivity. Page JavaScript reaches Java through
 * the "App" interface, whose Json method handles "search" (show an interstitial) and "setValue"
 * (show the rate prompt) and then forwards the same text to native AppJsonCpp. render, evalJs and
 * callSystem take Base64 text, decode it and strip newlines before use. The interstitial field is
 * shared state: the load callback fills it, and Json uses it and clears it.
 */
package com.Selvolor.haraka;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private LinearLayout layout;
    /**
     * Path of the app's internal files directory. It is passed to native start and is also the
     * base URL in render, so relative links in rendered HTML resolve inside that directory.
     */
    public String workingDirectory;
    WebView browser;

    private AdView adView;// new banner ad
    /**
     * Gates both the banner load in setupbrowser and every interstitial load; the code here sets
     * it only to true.
     */
    private boolean showBannerAndInterstitial = true;
    /**
     * Null until a load callback succeeds. It is reset to null after a show or a failed load, so
     * Json shows each loaded ad at most once.
     */
    public InterstitialAd mInterstitialAd;// new interstitial ad
    /**
     * Built in setupbrowser before the JavaScript interface is created, because that interface's
     * constructor passes it straight to InterstitialAd.load.
     */
    public AdRequest adRequest;
    private Activity mactivityThis;

    static {
        // Runs when the class loads, before onCreate, so start and AppJsonCpp are bound before any
        // call to them.
        System.loadLibrary("cross");
    }

    public native String start(String path);

    public native String AppJsonCpp(String json);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so it applies to the views
        // inflated from the layout.
        this.setTheme(R.style.mytheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        this.browser = this.findViewById(R.id.webView);
        this.mactivityThis=this;
        this.workingDirectory = this.getFilesDir().getPath();
        Log.i("assets__________", this.getApplicationContext().getResources().getAssets().toString());
        // onCreate already runs on the UI thread, so runOnUiThread executes this block at once
        // rather than queuing it; the three calls run in order before onCreate returns.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.setupbrowser();
                // Called after setupbrowser, so the WebView, its client and the App bridge all
                // exist before native code starts.
                MainActivity.this.start(MainActivity.this.workingDirectory);
                MainActivity.this.checkInternetAndExitIfNotConnected();


            }
        });
    }

    private void setupView(){
        this.layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,   // width
                LinearLayout.LayoutParams.MATCH_PARENT);   // height

        this.layout.setOrientation(LinearLayout.VERTICAL); //  vertical or horizontal
        this.layout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        this.layout.setLayoutParams(layoutParams);

        // Creating LinearLayout.LayoutParams for a child view:
        LinearLayout.LayoutParams layoutParamsForMyView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,   // width
                LinearLayout.LayoutParams.MATCH_PARENT);   // height
        layoutParamsForMyView.weight = 0; // the amount of layout space this view should occupy. 0 means no space.
        layoutParamsForMyView. height = 200;                  // view height
        layoutParamsForMyView.gravity = android.view.Gravity.CENTER;  // how the view should be placed inside the layout

    }

    /**
     * Copies an asset into the files directory in 1024-byte chunks. The loop stops when read
     * returns -1 at end of stream, and an IOException is rethrown unchecked so it reaches the
     * caller.
     */
    private void copyFromAssetsToFiles(String assetName, String newFileName){
        File f = this.getApplicationContext().getFileStreamPath(newFileName);

        if(f.exists()){
            Log.i("copying from assets", "copyFromAssetsToFiles: file already copied");
        }

        AssetManager assetManager = this.getApplicationContext().getAssets();
        try {
            InputStream inputStream = assetManager.open(assetName);
            OutputStream out = new FileOutputStream(f);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            out.flush();
            out.close();
            inputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Posts to the UI thread because the dialog it may open must be built there.
     */
    public void checkInternetAndExitIfNotConnected() {
        this.runOnUiThread(() -> {
            if (!isInternetAvailable(MainActivity.this)) {
                showNoInternetAndExit();
            }
        });
    }

    /**
     * Not cancelable, so back or an outside tap cannot dismiss it; the only way out is the button,
     * and finishAffinity closes every activity in this task.
     */
    private void showNoInternetAndExit() {
        new AlertDialog.Builder(MainActivity.this, com.google.android.material.R.style.Theme_MaterialComponents_Dialog_Alert)
                .setTitle("لا يوجد انترنت")
                .setMessage("يحتاج هذا التطبيق الى الانترنت للاشتغال، المرجو التأكد من جودة الربط بالانترنت و اعادة المحاولة")
                .setCancelable(false)
                .setPositiveButton("خروج", (dialog, which) -> {
                    finishAffinity(); // closes all activities
                })
                .show().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * Uses the active network only. A missing ConnectivityManager, no active network, or one that
     * is not yet connected all give false.
     */
    private boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }




    public void setupbrowser() {
        LinearLayout.LayoutParams browserLayoutParams;


        browserLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,   // width
                LinearLayout.LayoutParams.WRAP_CONTENT);   // height
        browserLayoutParams.weight = 1; // the amount of layout space this view should occupy. 0 means no space.
        browserLayoutParams. height = 500;                  // view height

        // Kept hidden until onPageFinished, so nothing shows before the first page has loaded.
        this.browser.setVisibility(View.GONE);

        // JavaScript must be on for the App bridge and for evaluateJavascript in evalJs and
        // evalJsInsideHtml to work.
        this.browser.getSettings().setJavaScriptEnabled(true);
        this.browser.getSettings().setAllowContentAccess(true);

        // Initialize the Mobile Ads SDK and load the banner.
        if(this.showBannerAndInterstitial) {


            // SDK initialization runs on a background thread with an empty callback, and the
            // banner load below does not wait for it to finish.
            new Thread(() -> {
                MobileAds.initialize(this, initializationStatus -> {
                });
            }).start();


            adView = findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }

        // Exposed to page scripts as window.App. Its constructor loads an interstitial at once,
        // which is why adRequest is built above first.
        this.browser.addJavascriptInterface(new WebViewJavaScriptInterface(this), "App");


        this.browser.setWebViewClient(new WebViewClient() {@Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, but its only effect is to make the browser visible.
                MainActivity.this.browser.setVisibility(View.VISIBLE);


            }
        });

    }

    public String render(final String str) {


        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String newstr = decodeBase64(str).replace("\n", "");

                MainActivity.this.browser.loadDataWithBaseURL("file://" + MainActivity.this.workingDirectory+ "/",
                        newstr,
                        "text/html",
                        "UTF-8",
                        null);

            }
        });
        return "";
    }

    /**
     * Builds an object-like string that uses single quotes and inserts Build values without
     * escaping. A value containing a quote would change its shape.
     */
    String getInfos() {

        String ret = "{";
        ret += "'MODEL':'" + Build.MODEL + "',";
        ret += "'DEVICE':'" + Build.DEVICE + "',";
        ret += "'MANUFACTURER':'" + Build.MANUFACTURER + "',";
        ret += "'PRODUCT':'" + Build.PRODUCT + "',";
        ret += "'BRAND':'" + Build.BRAND + "',";
        ret += "'ID':'" + Build.ID + "',";
        ret += "'USER':'" + Build.USER + "',";
        ret += "'TYPE':'" + Build.TYPE + "',";
        ret += "'DISPLAY':'" + Build.DISPLAY + "',";
        ret += "'BOARD':'" + Build.BOARD + "',";
        ret += "'HARDWARE':'" + Build.HARDWARE + "',";
        ret += "'HOST':'" + Build.HOST + "',";
        ret += "'VERSION':'" + Build.VERSION.SDK + "'}";

        return ret;
    }

    /**
     * Decodes a Base64 command word and answers by switch; an unmatched word returns "XXXX". For
     * example, "bW9kZWw=" decodes to "model" and returns Build.MODEL.
     */
    public String callSystem(String str) {
        String msg = decodeBase64(str).replace("\n", "");

        switch (msg) {
            case "model":
                return Build.MODEL;

            case "device":
                return Build.DEVICE;

            case "product":
                return Build.PRODUCT;

            case "sdk":
                return Build.VERSION.SDK;

            case "version":

                return System.getProperty("os.version");


            case "more":
                return getInfos();
            case "id":
                return Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

            // Shows the error dialog asynchronously and still returns the model string to the
            // caller.
            case "espcaeInsuff":
                ShowMessageBox("خطأ", "لا توجد مساحة كافية لاشتغال التطبيق");

                return Build.MODEL;

        }
        return "XXXX";

    }

    /**
     * Only the encoding exception is caught, which gives ""; input that is not valid Base64 makes
     * Base64.decode throw IllegalArgumentException to the caller.
     */
    public String decodeBase64(String coded) {
        try {
            byte[] valueDecoded = Base64.decode(coded.getBytes("UTF-8"), Base64.DEFAULT);
            return new String(valueDecoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public String encodeBase64(String str) {
        try {
            // Base64.DEFAULT wraps the output every 76 characters and ends it with a newline,
            // which is why the decode paths strip "\n" after decoding.
            byte[] data = Base64.encode(str.getBytes("UTF-8"), Base64.DEFAULT);
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Posts to the UI thread, so bridge methods and callSystem can call it from any thread. The OK
     * button only dismisses the dialog.
     */
    public void ShowMessageBox(final String title,final  String msg) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setIcon(getResources().getDrawable(R.drawable.logo));
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Can dismiss dialog or to some action
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Below API 33 it checks both storage permissions; if either is missing it requests both with
     * request code 3 and returns false before the user answers. From API 33 on it returns true
     * without checking.
     */
    public boolean GetStoragePermissionGranted() {
        boolean ret = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    this.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                ret = true;

            } else {
                String[] permissions = new String[2];
                permissions[0] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permissions[1] = android.Manifest.permission.READ_EXTERNAL_STORAGE;

                this.requestPermissions(permissions, 3);

                ret = false;

            }
        }

        return ret;
    }

    /**
     * Ignores its argument and returns the absolute path of "oo" in the files directory; the file
     * is not created.
     */
    public String getInfos(String string) {
        String newFileName = "oo";

        File f = this.getApplicationContext().getFileStreamPath(newFileName);

        return f.getAbsolutePath();
    }

    /**
     * Decodes on the UI thread, then posts evaluateJavascript to the browser's queue. The result
     * callback is null, so any script result is dropped, and the method returns "" before the
     * script runs.
     */
    public String evalJs(final String str) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String newstr = decodeBase64(str).replace("\n", "");
                MainActivity.this.browser.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.browser.evaluateJavascript(newstr, null);
                    }
                });


            }
        });
        return "";
    }

    public class WebViewJavaScriptInterface {

        private Activity mactivity;
        public WebViewJavaScriptInterface(Activity activity) {
            this.mactivity=activity;
            loadInterstitialAD();
        }



        /**
         * Takes raw script text from the page, unlike evalJs, which expects Base64.
         */
        @JavascriptInterface
        public void evalJsInsideHtml(final String txt) {
            MainActivity.this.runOnUiThread(new Runnable() {// lets the html page run javascript inside itself through the app
                @Override
                public void run() {
                    MainActivity.this.browser.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.browser.evaluateJavascript(txt, null);
                        }
                    });
                }
            });

        }






        /**
         * The native result is returned for every input. Invalid JSON or a missing "fct" throws a
         * JSONException, which is logged, and the text is still forwarded. For example,
         * {"fct":"search"} shows a ready ad and then forwards the text.
         */
        @JavascriptInterface
        public String Json(final String json) {
            Log.i("Json fro javaOOOOOOOOOOOOOOOOOOOOOOO",json);
            try {
                JSONObject jsonobject = new JSONObject(json);
                Log.i("Json fro javaOOOOOOOOOOOOOOOOOOOOOOO",jsonobject.getString("fct"));
                if(jsonobject.getString("fct").equals("search")) {
                    if (MainActivity.this.mInterstitialAd != null) {
                        Log.i("Json fro javaOOOOOOOOOOOOOOOOOOOOOOO", "tryinh to show ad");
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The ad object is single-use, so it is cleared right after show.
                                // A new load starts only when a network is connected; otherwise
                                // the next search finds null and shows nothing.
                                MainActivity.this.mInterstitialAd.show(mactivity);
                                // A shown ad is used up; the next load starts only when connected.
                                MainActivity.this.mInterstitialAd = null;
                                if (isInternetAvailable(mactivity))
                                    loadInterstitialAD();// preload the next ad after showing one
                            }
                        });
                    } else {
                        Log.i("Json fro javaOOOOOOOOOOOOOOOOOOOOOOO", "cant show");
                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                    }
                }else if(jsonobject.getString("fct").equals("setValue")) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each setValue call asks AppRater, which itself limits the dialog to
                            // one showing per seven days, counted from the first call.
                            AppRater.showToRate(mactivity);
                        }
                    });
                }
            } catch (JSONException e) {
                Log.i("Json fro javaOOOOOOOOOOOOOOOOOOOOOOO","JSONException ");
            }
            return MainActivity.this.AppJsonCpp(json);

        }


        @JavascriptInterface
        public void openlink(final String url,final String other) {
// Launch the URL
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url) );
            // The second argument is unused. The URL is opened with any app that handles
            // ACTION_VIEW for it.
            MainActivity.this.startActivity(intent);
        }


        /**
         * Opens a mailto URI with a subject and a body that ends in the client id. If no app
         * handles mailto, the catch shows an error dialog instead.
         */
        @JavascriptInterface
        public void openGmail(final String clientid) {
            try {
                String receiverMail = "contact@mail.example";
                String body = "\n\n\n\nرمز المستخدم:\n" + clientid;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mailto:" + receiverMail));
                intent.putExtra(Intent.EXTRA_SUBJECT,  "تطبيق المعين في الحركة الانتقالية: ");
                intent.putExtra(Intent.EXTRA_TEXT, body);
                MainActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
            ShowMessageBox("خطأ", "لا يوجد أي تطبيق للبريد الالكتروني");            }
        }







        /**
         * The load is asynchronous; this returns at once, and mInterstitialAd changes only later
         * in one of the two callbacks.
         */
        void loadInterstitialAD(){

            if(!MainActivity.this.showBannerAndInterstitial)
                return;

            InterstitialAd.load(mactivity,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            Log.d("javaOOOOOOOOOOOOOOOOOOOOOOO", loadAdError.toString());
                            MainActivity.this.mInterstitialAd = null;
                        }
                    });
        }


        @JavascriptInterface
        public void openWhatsapp(final String clientid) {

            String phoneNumber = "+15550100000"; // Replace with recipient's phone number
            String message = "\n\n\n\nرمز المستخدم:\n" + clientid;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.encode escapes the message so its newlines and non-ASCII text survive as one
            // query parameter.
            intent.setData(Uri.parse("https://wa.me/" + phoneNumber + "?text=" + Uri.encode(message)));
            try {
                // If no app can open the link, the exception is caught and nothing else happens.
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                // Handle the case where WhatsApp is not installed
            }
        }



        @JavascriptInterface
        public void rate() {
            try {
                // Uses only the market: scheme; if no store app handles it, an error dialog is
                // shown, with no fallback to a web page as AppRater has.
                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Selvolor.haraka")));
            } catch (ActivityNotFoundException exception) {
                MainActivity.this.ShowMessageBox("خطأ", "لا يوجد أي تطبيق للبلاي ستور");
            }
        }



        @JavascriptInterface
        public void openTel() {
            // ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
            // permission.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:+15550100000")); // Replace with your desired phone number
            MainActivity.this.startActivity(intent);
        }


        @JavascriptInterface
        public void openFacebook(final String str) {

            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed.
                // The broad catch turns that, or a failed app-link start, into opening the web
                // page.
                MainActivity.this.getPackageManager().getPackageInfo("com.facebook.katana", 0);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/000000000000000"));
                MainActivity.this.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://facebook.com/000000000000000"));
                MainActivity.this.startActivity(intent);
            }
        }

        /**
         * Built on the UI thread because it is called from the bridge thread.
         */
        @JavascriptInterface
        public void showContrat() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {



                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, com.google.android.material.R.style.Theme_MaterialComponents_Dialog_Alert);
                    builder.setTitle("CONTRAT D'UTILISATION");
                    builder.setMessage(getResources().getString(R.string.app_contrat));

                    builder.setPositiveButton("Oui",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String settContract= "{\"fct\":\"setValue\",\"key\":\"contract\",\"value\":\"yes\"}";

                                    // Sends the setValue JSON straight to native code rather than
                                    // through Json, so accepting does not trigger the rate prompt.
                                    MainActivity.this.AppJsonCpp(settContract);
                                }
                            });
                    builder.setNegativeButton("Non",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishAffinity();
                                    // After finishAffinity closes the task's activities,
                                    // System.exit ends the process too, so the native library is
                                    // reloaded on the next launch.
                                    System.exit(0);
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();



                }
            });

        }


    }
}

/*
 * Shows a bank payment page inside a WebView by POSTing the form string from the "postdata" extra,
 * and asks for confirmation before leaving. onCreate builds the cancel dialog before anything can
 * show it, then starts the POST, then installs a WebViewClient. That client keeps navigation
 * inside the view, hides the progress card when a page finishes, and reposts the form once after a
 * load error. Back and the Up button both lead to the dialog, and only its Yes button closes the
 * screen.
 */
package com.daltador.batas.ebanking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.daltador.batas.R;

import org.apache.http.util.EncodingUtils;

public class EBankingWebView extends AppCompatActivity {

    String urlNPAY = "https://gateway.npay.com.np/pay.aspx";
    String urlEpin = "https://gateway.npay.com.np/pay.aspx";
    String urlHBL="https://billing.example/mobileApp/hblpayment.aspx";



    private Toolbar toolbar;  //declaring the toolbar
    WebView webView;
    Intent intent;
    CardView progressBar;
    private static final String TAG = "EBankingWebView";
    /**
     * Kept in a field so the error handler can post the same form again.
     */
    private String postData = "";
    private boolean isHblPayment = false;
    private boolean isEbank = false;
    /**
     * Guards the single repost in onReceivedError; it is never reset, so later errors in this
     * activity only show the toast.
     */
    private boolean isReposted = false;

    AlertDialog.Builder cancelTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebanking_web_view);
        toolbar = findViewById(R.id.toolbar);    //set the toolbar finding its id
        setSupportActionBar(toolbar);   //set it to support action bar
        getSupportActionBar().setTitle(R.string.ebanking);  //set the title of activity
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(8);
        intent = getIntent();
        webView = findViewById(R.id.ebanking_webview);
        progressBar = findViewById(R.id.webProgressBar);
        // Must run before back or Up can be handled, since both call show() on the builder it
        // creates.
        showAlertDialog();
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A missing "postdata" extra leaves this null and the getBytes call below throws; those
        // bytes use the platform default charset.
        postData = intent.getStringExtra("postdata");
        String url = intent.getStringExtra("url");
        webView.postUrl(urlNPAY, postData.getBytes());
        Log.d("EBankingWebView", "onCreate: the post data  from intent is" + postData);

         /*
         * Causes to load URL 'within' the Webview rather than an application chooser dialog.
         *
         * Note: this method controls webpage 'loading'/'redirections', but not the initial request-
         * from your app to the web to load the webpage.
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Toast.makeText(EBankingWebView.this, "Some internal error has occurred\n"+description, Toast.LENGTH_LONG).show();
                // Posted again once only: a failure that lasts, such as no network, would loop.
                if (!isReposted) {
                    isReposted = true;
                    view.postUrl(isHblPayment ? urlHBL : urlNPAY, EncodingUtils.getBytes(postData, "BASE64"));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false instructs Android to load the URL in your WebView.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, redirects included; nothing shows the card again,
                // so it stays hidden after the first load.
                progressBar.setVisibility(View.GONE);
            }
        });

        Log.d(TAG, "onCreate: URL loading");
        Log.d(TAG, "onCreate: the url is" + url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            cancelTransaction.show();
            return true;
        }
        // Other menu items are reported as unhandled without calling super.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; only the dialog's Yes
        // button does.
        cancelTransaction.show();
    }

    /**
     * Builds the dialog without showing it; each back or Up press calls show() on this same
     * builder, which creates a new dialog every time.
     */
    public void showAlertDialog(){
        cancelTransaction = new AlertDialog.Builder(this);
        cancelTransaction.setMessage("Do you want to cancel Transaction?");
        cancelTransaction.setTitle("Alert!!");
        cancelTransaction.setPositiveButton("yes", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // finish() ends the activity, and super.onBackPressed() reaches the framework handler,
            // bypassing the override above that would only show this dialog again.
            finish();
            super.onBackPressed();
        });
        cancelTransaction.setNegativeButton("No",(dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
    }
}

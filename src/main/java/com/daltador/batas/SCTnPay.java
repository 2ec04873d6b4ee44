/*
 * Activity that POSTs form data from the launching intent to a fixed payment gateway page inside a
 * JavaScript-enabled web view. It hides the progress card once a page finishes or fails, and it
 * asks for confirmation before leaving through either the back key or the toolbar home arrow. The
 * confirmation dialog is built in onCreate, before either exit path can show it.
 */
package com.daltador.batas;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

public class SCTnPay extends AppCompatActivity {

    WebView webView; //Initialize WebView
    String description; //Initialize description
    Intent intent; //Intialize Intent
    Toolbar toolbar; //Initialize Toolbar class
    AlertDialog.Builder cancelTransaction; //To show confirm dialog before cancellation of activity
    CardView progressBar; //initialize ProgressBar from xml

    private static final String TAG = "SCTnPay";


    private String postData = ""; //Initialize post Data to empty String


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sctn_pay);
        toolbar = findViewById(R.id.toolbarr);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.sctnpay);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(8);
        intent = getIntent();
        webView = findViewById(R.id.sctNpay);
        progressBar = findViewById(R.id.progressBar);

        // This must run before the view setup ends, because onBackPressed and
        // onOptionsItemSelected call show() on the builder and would hit null otherwise.
        showAlertDialog();

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The "postdata" extra must be present; a null makes getBytes throw below. getBytes uses
        // the platform default charset.
        postData = intent.getStringExtra("postdata");
        // This extra is only logged; the page posted to is always the fixed address below.
        String url = intent.getStringExtra("url");
        webView.postUrl("https://gateway.npay.com.np/pay.aspx", postData.getBytes());
        webView.setWebViewClient(new WebViewClient() {
            // Returning the superclass result keeps link navigation inside this web view rather
            // than handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
            }
        });

        Log.d(TAG, "onCreate: URL loading");
        Log.d(TAG, "onCreate: the url is" + url);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow shows the same confirmation as the back key instead of leaving
            // at once.
            case android.R.id.home: //Action for backpressed
                cancelTransaction.show();
                return true;
        }
        // Unhandled items return false so default menu handling continues.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the dialog's yes button does.
        cancelTransaction.show();
    }

    public void showAlertDialog() {
        cancelTransaction = new AlertDialog.Builder(this);
        cancelTransaction.setMessage("Do you want to cancel Transaction?");
        cancelTransaction.setTitle("Alert!!");
        // Each show() on the builder creates a fresh dialog from these settings, so one builder
        // serves every back press.
        cancelTransaction.setPositiveButton(
                "yes", (dialog, which) -> {
                    dialog.dismiss();
                    // Calling the superclass skips this class's override, which would reopen the
                    // dialog, and finishes the activity normally.
                    super.onBackPressed();
                });

        cancelTransaction.setNegativeButton("No", (dialog, which) -> {
            dialog.dismiss();
        });

    }

}

package com.daltador.batas;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps the last address and body that a WebView posted, which is what the app hands on, and counts the posts. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
    public static String url;
    public static String body;
    public static int posts;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        PostRecordingWebView.url = url;
        PostRecordingWebView.body = new String(postData);
        posts++;
    }
}

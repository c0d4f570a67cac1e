// Stand-in for the Facebook SDK's ShareDialog (sharing service not rebuilt). Posting a link makes
// Facebook's crawler fetch it once; show() does that fetch (an HTTP GET) on its own thread and
// waits up to 5 s for it, so the link's server has seen it when show() returns. Failures are
// ignored, as a crawler's would be.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ShareDialog {
    private static final String TAG = "ShareDialog";
    private static final int TIMEOUT_MILLIS = 5000;

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        final Uri url = content.getContentUrl();
        if (url == null) {
            return;
        }
        Thread crawler = new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url.toString());
            }
        });
        crawler.start();
        try {
            crawler.join(TIMEOUT_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void fetch(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("User-Agent", "facebookexternalhit/1.1");
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                while (in.read(buffer) != -1) {
                    // the crawler reads the page through
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Could not fetch shared link " + url, e);
        }
    }
}

/*
 * Shows one page in a full-screen WebView and keeps every later navigation in it, each as a form
 * post. onCreate enables JavaScript and DOM storage, installs the client that turns link loads
 * into posts, then posts pageUrl(). Subclasses override pageUrl() to change only the start page.
 */
package cn.calnorel.tkbd;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import http.HttpUtils;

import org.apache.http.util.EncodingUtils;

import publicdata.Data;

/**
 * The detail screen: shows the page in Data A, posted with the tabs' Name, version and appstr
 * body; links followed inside it are posted the same way and stay here.
 */
public class Sparezi extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView's own GET, so every link is sent the same body.
                view.postUrl(url, body());
                return true;
            }
        });
        setContentView(webView);
        webView.postUrl(pageUrl(), body());
    }

    /** The page this screen opens with; zzz and zzx name their own. */
    String pageUrl() {
        return Data.getA();
    }

    private byte[] body() {
        return EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + HttpUtils.getVersionName(this) + "&appstr=" + getString(R.string.app_str), "BASE64");
    }
}

/*
 * Base for the app's Robolectric tests, run with PostShadow so every WebView records its posts
 * instead of loading them. Each test first resets Data's times and flags, then calls start. A
 * subclass must set page and posted before it uses click. tap, click and start all idle the main
 * looper afterwards, so posted work and fragment transactions have run before any assertion.
 */
package cn.calnorel.tkbd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import publicdata.Data;

/** Starts MainActivity as the app does and reaches into what its tabs show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostShadow.class)
public abstract class AppTest {
    /**
     * Must equal R.string.indexurl, because SpareziTest expects zzz to post INDEX plus login.asp.
     */
    static final String INDEX = "https://m.quizapp.example/";
    /**
     * Sparezi's form body, built from Data's empty Name, versionName 1.0 and app_str tkbd.
     */
    static final String BODY = "Name=&version=1.0&appstr=tkbd";

    MainActivity activity;
    SpareFragment spare;
    SouFragment sou;
    /** The tab's WebView under test, and what it posted. */
    WebView page;
    PostShadow posted;

    @Before
    public void resetData() {
        // Data is the app's static store: it outlives one test, as it outlives one screen.
        Data.setrefresh("0");
        Data.setrefreshx("0");
        Data.setwebtime("0");
        Data.setcarttime("0");
    }

    void start(boolean agreed) {
        if (agreed) {
            // commit writes synchronously, so FIRST is 1 in configx before MainActivity exists and
            // the agreement dialog is skipped.
            RuntimeEnvironment.getApplication().getSharedPreferences("configx", Context.MODE_PRIVATE).edit().putString("FIRST", "1").commit();
        }
        // setup takes the activity through create, start and resume, as a launch would.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The indexes follow the order in which MainActivity added the fragments.
        spare = (SpareFragment) activity.getSupportFragmentManager().getFragments().get(0);
        sou = (SouFragment) activity.getSupportFragmentManager().getFragments().get(1);
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A tap on a link in the page: the WebView asks its client first. */
    boolean click(String url) {
        // Calls the client's String overload directly, so page must be set first.
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        idle();
        return handled;
    }

    /** The next screen the app asked Android to open, or null. */
    Intent started() {
        // Each call removes the intent it returns, so repeated calls see successive starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        // Runs every task now due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView that a fragment builds in code and adds to its refresh layout. */
    static WebView webView(View root, int refreshLayout) {
        ViewGroup layout = root.findViewById(refreshLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView) {
                return (WebView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }

    static int backgroundRes(View view) {
        // The drawable resource the background was built from, comparable with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** A page's request for url, as the WebView hands it to shouldInterceptRequest. */
    static WebResourceRequest request(final String url) {
        // A fixed subresource GET with no gesture, redirect or headers; only the URL varies.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}

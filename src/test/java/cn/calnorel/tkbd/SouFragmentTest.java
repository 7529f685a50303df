/*
 * Drives the question-bank tab. startBank launches with the agreement given, taps over to the tab
 * and captures its WebView. The tests cover what the tab posts and when it reloads, where
 * onRefresh goes, how links are routed, the error page and which requests are answered from
 * assets.
 */
package cn.calnorel.tkbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;

import publicdata.Data;

public class SouFragmentTest extends AppTest {
    static final String SOU = INDEX + "wap/tiku.asp";

    void startBank() {
        start(true);
        // This first show posts again, so the tab already holds two posts when the test begins.
        tap(R.id.tab_sou);
        page = webView(sou.Souview, R.id.sou_refresh_layout);
        posted = PostShadow.of(page);
    }

    @Test
    public void bankPostsItsPageAndReloads() {
        startBank();
        TextView title = sou.Souview.findViewById(R.id.sou_title);
        assertEquals("我的题库", title.getText().toString());
        assertEquals(SOU, posted.posts.get(0));
        assertEquals(BODY, posted.body);
        // Baseline count after the launch post and the first-show post.
        int posts = posted.posts.size();

        // Shown again: no reload within 600 s of carttime, one when refreshx is "1".
        tap(R.id.tab_home);
        tap(R.id.tab_sou);
        assertEquals(posts, posted.posts.size());
        Data.setrefreshx("1");
        tap(R.id.tab_home);
        tap(R.id.tab_sou);
        assertEquals(posts + 1, posted.posts.size());
        // The fragment sets refreshx back to "0" after the reload it caused.
        assertEquals("0", Data.getrefreshx());

        // The menu title blanks the page by JavaScript, posts SOU again at the next index and
        // retitles the tab.
        sou.Souview.findViewById(R.id.sou_memu_title).performClick();
        assertEquals("javascript:document.body.innerHTML=\"\"", shadowOf(page).getLastLoadedUrl());
        assertEquals(SOU, posted.posts.get(posts + 1));
        assertEquals("发现", title.getText().toString());
    }

    @Test
    public void refreshPostsTheLastLinkRelativeUnlessOck123() {
        startBank();
        // Called directly, without a swipe; while no link has been followed, it posts SOU.
        sou.onRefresh();
        assertEquals(SOU, posted.posts.get(posted.posts.size() - 1));
        click("https://m.ock123.example/wap/list.asp");
        // After the tab has followed a link, refresh posts that link instead of SOU.
        sou.onRefresh();
        assertEquals("https://m.ock123.example/wap/list.asp", posted.posts.get(posted.posts.size() - 1));
    }

    @Test
    public void linksOpenTheirTargets() {
        startBank();
        // An http link to the app's own host is stored in Data A as https and opens Sparezi; true
        // means the tab does not load it itself.
        assertTrue(click("http://m.quizapp.example/wap/zx.asp?id=5"));
        assertEquals("https://m.quizapp.example/wap/zx.asp?id=5", Data.getA());
        assertEquals(Sparezi.class.getName(), started().getComponent().getClassName());
        click(INDEX + "wap/ks.asp?id=6");
        assertEquals(INDEX + "wap/ks.asp?id=6", Data.getA());
        assertEquals(Sparezi.class.getName(), started().getComponent().getClassName());
        // login.asp and wapz.asp open their own screens, which choose their own pages.
        click(INDEX + "wap/login.asp");
        assertEquals(zzz.class.getName(), started().getComponent().getClassName());
        click(INDEX + "wap/wapz.asp");
        assertEquals(zzx.class.getName(), started().getComponent().getClassName());

        // A list link stays in the tab: no screen starts, the link is posted and it is kept in
        // SouFragment.reurl.
        click(INDEX + "wap/list.asp");
        assertNull(started());
        assertEquals(INDEX + "wap/list.asp", posted.posts.get(posted.posts.size() - 1));
        assertEquals(INDEX + "wap/list.asp", SouFragment.reurl);
    }

    @Test
    public void errorPageLinksBackToTheBank() {
        startBank();
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the page drawn links back to SOU and
        // the background switches to bgpicx.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", SOU);
        String error = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(error.contains("<a href='" + SOU + "'>") && error.contains("wifi_result_unsalfe.png"));
        assertEquals(R.drawable.bgpicx, backgroundRes(page));

        page.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "网页无法打开");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<a href='" + SOU + "'>"));
        // The failed page's finish draws it once; the error page's own finish then reads its source.
        shadowOf(page).getWebViewClient().onPageFinished(page, SOU);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.local_objcs.showSource"));
    }

    @Test
    public void localCopiesComeFromAssets() throws Exception {
        startBank();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // index.html is answered from the app's assets; readAllBytes needs Java 9 or later.
        assertTrue(new String(client.shouldInterceptRequest(page, request(INDEX + "wap/index.html")).getData().readAllBytes(), "UTF-8").contains("show22"));
        // Other paths give null, which leaves the WebView to fetch them itself.
        assertNull(client.shouldInterceptRequest(page, request(INDEX + "wap/css/site.css")));
    }
}

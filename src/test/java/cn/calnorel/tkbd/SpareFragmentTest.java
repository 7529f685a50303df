/*
 * Drives the home tab; startHome chooses whether the agreement was already given, launches and
 * captures the tab's WebView. The tests cover the first-run agreement dialog with its links, back,
 * accept and decline. They also cover the home page's posting and reload rules, link routing, the
 * share chooser, scanning through another app, the error page and answers from assets.
 */
package cn.calnorel.tkbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import publicdata.Data;

public class SpareFragmentTest extends AppTest {
    static final String HOME = INDEX + "wap/index.asp";

    void startHome(boolean agreed) {
        start(agreed);
        page = webView(spare.Spareview, R.id.refresh_layout);
        posted = PostShadow.of(page);
    }

    @Test
    public void agreementLinksBackAndAccept() {
        startHome(false);
        // Without FIRST in configx, the home fragment shows the agreement dialog at launch.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.tv_title);
        View back = dialog.findViewById(R.id.positiveButtonb);
        View decline = dialog.findViewById(R.id.positiveButtonx);
        WebView overview = dialog.findViewById(R.id.WebViewyx);
        assertEquals("用户服务协议及隐私保护", title.getText().toString());
        // The dialog's WebView starts on the bundled index.html asset.
        assertEquals("file:///android_asset/index.html", shadowOf(overview).getLastLoadedUrl());
        // Nothing is posted until the user accepts.
        assertTrue(posted.posts.isEmpty());

        WebViewClient links = shadowOf(overview).getWebViewClient();
        // The dialog handles a show11 link itself and loads the service agreement text in place.
        assertTrue(links.shouldOverrideUrlLoading(overview, "https://m.quizapp.example/show11"));
        String text = shadowOf(overview).getLastLoadDataWithBaseURL().data;
        // The contact number appears decoded from dianhua, and the word dianhua itself is gone
        // from the text.
        assertTrue(text.contains("用户服务协议") && text.contains("400 000 0000") && !text.contains("dianhua"));
        // While a document is open, back is shown in place of decline.
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, decline.getVisibility());
        links.shouldOverrideUrlLoading(overview, "https://m.quizapp.example/show22");
        assertEquals("隐私保护", title.getText().toString());
        assertTrue(shadowOf(overview).getLastLoadDataWithBaseURL().data.contains("400 000 0000"));

        // back returns to the overview title and swaps the buttons again.
        back.performClick();
        assertEquals("用户服务协议及隐私保护", title.getText().toString());
        assertEquals(View.VISIBLE, decline.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        // negativeButtonx accepts: the dialog closes, FIRST becomes 1 in configx and the home page
        // is posted as the first post.
        dialog.findViewById(R.id.negativeButtonx).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", activity.getSharedPreferences("configx", Context.MODE_PRIVATE).getString("FIRST", ""));
        assertEquals(HOME, posted.posts.get(0));
    }

    @Test
    public void declineToastsAndExits() {
        startHome(false);
        // Turns System.exit into a SecurityException that carries the status, so the test JVM
        // keeps running. The empty checkPermission allows every other check, including removing
        // the manager again. Java 18 and later refuse setSecurityManager unless
        // java.security.manager=allow is set.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButtonx).performClick();
            // Reached only when declining did not call System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so no later code runs under this manager.
            System.setSecurityManager(null);
        }
        assertEquals("必须同意后才能继续使用，否则请关闭app哟！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreedHomePostsAtOnceAndReloads() {
        startHome(true);
        // With FIRST already 1, no dialog is shown and the page posts at launch.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HOME, posted.posts.get(0));
        assertEquals(BODY, posted.body);
        // The post stored its time in webtime as epoch seconds.
        assertTrue(Long.parseLong(Data.getwebtime()) > 0);

        // onRefresh posts again right away, inside the 600 s window.
        spare.onRefresh();
        assertEquals(2, posted.posts.size());

        TextView menu = spare.Spareview.findViewById(R.id.space_memu_title);
        // The menu title is only shown after the tab follows a link, so it is made visible by
        // hand; clicking it blanks the page, posts again and hides the title.
        menu.setVisibility(View.VISIBLE);
        menu.performClick();
        assertEquals("javascript:document.body.innerHTML=\"\"", shadowOf(page).getLastLoadedUrl());
        assertEquals(3, posted.posts.size());
        assertEquals(View.INVISIBLE, menu.getVisibility());

        // Shown again: no reload within 600 s, one when another screen set refresh, one after 600 s.
        tap(R.id.tab_sou);
        tap(R.id.tab_home);
        assertEquals(3, posted.posts.size());
        Data.setrefresh("1");
        tap(R.id.tab_sou);
        tap(R.id.tab_home);
        assertEquals(4, posted.posts.size());
        assertEquals("0", Data.getrefresh());
        // Moves webtime 601 s back: now minus webtime is 601, over the 600 s limit, so the next
        // show reloads HOME.
        Data.setwebtime(String.valueOf(System.currentTimeMillis() / 1000 - 601));
        tap(R.id.tab_sou);
        tap(R.id.tab_home);
        assertEquals(5, posted.posts.size());
        assertEquals(HOME, posted.posts.get(4));

        // Page dialogs are confirmed, SSL errors cancelled.
        JsPromptResult answer = new JsPromptResult(result -> { });
        // Returning true means the client handled the dialog, and the result is confirmed.
        assertTrue(shadowOf(page).getWebChromeClient().onJsConfirm(page, HOME, "?", answer));
        assertTrue(answer.getResult());
        // newInstanceOf builds the handler without calling a constructor.
        SslErrorHandler ssl = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(page).getWebViewClient().onReceivedSslError(page, ssl, null);
        assertTrue(shadowOf(ssl).wasCancelCalled());
    }

    @Test
    public void linksOpenTheirTargets() {
        startHome(true);
        // http links to the app's host become https in Data A and open Sparezi.
        assertTrue(click("http://m.quizapp.example/wap/show.asp?id=7"));
        assertEquals("https://m.quizapp.example/wap/show.asp?id=7", Data.getA());
        assertEquals(Sparezi.class.getName(), started().getComponent().getClassName());

        click(INDEX + "wap/login.asp");
        assertEquals(zzz.class.getName(), started().getComponent().getClassName());

        TextView menu = spare.Spareview.findViewById(R.id.space_memu_title);
        // news.asp stays in the tab: the menu title shows, the page is blanked and the link is
        // posted.
        click(INDEX + "wap/news.asp?id=3");
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("javascript:document.body.innerHTML=\"\"", shadowOf(page).getLastLoadedUrl());
        assertEquals(INDEX + "wap/news.asp?id=3", posted.posts.get(1));

        // list.asp is posted in the tab with the same body; started() gives null because the login
        // intent was already taken.
        click(INDEX + "wap/list.asp");
        assertEquals(INDEX + "wap/list.asp", posted.posts.get(2));
        assertEquals(BODY, posted.body);
        assertNull(started());
    }

    @Test
    public void shareLinksOpenTheChooser() {
        startHome(true);
        // app:sharequan reaches MainActivity.share with the timeline prompt and the app's fixed
        // subject and text, which links to HOME.
        click(INDEX + "wap/app:sharequan");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString().contains("朋友圈"));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("看个题APP_在线练题模拟考试平台", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("考试刷题") && text.contains(HOME));

        click(INDEX + "wap/app:share");
        assertTrue(started().getCharSequenceExtra(Intent.EXTRA_TITLE).toString().contains("好友"));
    }

    @Test
    public void scanOpensTheScannedTextOrToasts() {
        startHome(true);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which the fragment turns into a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(R.id.Spareview_scan);
        assertEquals("请先安装扫码应用", ShadowToast.getTextOfLatestToast());

        // Off again, so the scan intent is recorded instead.
        shadowOf(activity.getApplication()).checkActivities(false);
        tap(R.id.Spareview_scan);
        Intent scan = started();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Delivers the scanner's result for that intent; a scanned http link to the app's host is
        // handled like a tapped link.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://m.quizapp.example/wap/show.asp?id=9"));
        idle();
        assertEquals("https://m.quizapp.example/wap/show.asp?id=9", Data.getA());
        assertEquals(Sparezi.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void errorPageLinksHomeAndRefreshRestoresBackground() {
        startHome(true);
        // A server-error title draws the error page, which links to HOME, and switches the
        // background to bgpicx.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "500 - 内部服务器错误");
        String error = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(error.contains("<a href='" + HOME + "'>") && error.contains("wifi_result_unsalfe.png"));
        assertEquals(R.drawable.bgpicx, backgroundRes(page));

        // onRefresh puts bgpic back.
        spare.onRefresh();
        assertEquals(R.drawable.bgpic, backgroundRes(page));
        // A load error draws the same page again.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", HOME);
        assertEquals(R.drawable.bgpicx, backgroundRes(page));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<a href='" + HOME + "'>"));

        // A refresh that loads keeps its page.
        spare.onRefresh();
        // An ordinary title leaves the page alone, and the finish then runs the showSource script.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "看个题");
        shadowOf(page).getWebViewClient().onPageFinished(page, HOME);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.local_objcs.showSource"));
    }

    @Test
    public void localCopiesComeFromAssets() throws Exception {
        startHome(true);
        WebViewClient client = shadowOf(page).getWebViewClient();
        WebResourceResponse copy = client.shouldInterceptRequest(page, request(INDEX + "wap/index.html"));
        assertEquals("text/html", copy.getMimeType());
        assertTrue(new String(copy.getData().readAllBytes(), "UTF-8").contains("show11"));
        // Only the exact path is answered: another file, or the same path with a query, gives
        // null.
        assertNull(client.shouldInterceptRequest(page, request(INDEX + "wap/img/logo.png")));
        assertNull(client.shouldInterceptRequest(page, request(INDEX + "wap/index.html?v=2")));
    }
}

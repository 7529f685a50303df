/*
 * Opens detail screens the way the app does: it follows a home-tab link and builds the activity
 * from the intent that link started. The tests then check the page each screen posts and what
 * closing the login screen leaves in Data.
 */
package cn.calnorel.tkbd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import publicdata.Data;

public class SpareziTest extends AppTest {
    /** Follows a home-tab link and opens the screen it starts, as Android would. */
    ActivityController<? extends Sparezi> open(String link) {
        start(true);
        page = webView(spare.Spareview, R.id.refresh_layout);
        click(link);
        Intent intent = started();
        // Only zzz and Sparezi are expected from the links used here.
        if (intent.getComponent().getClassName().equals(zzz.class.getName())) {
            return Robolectric.buildActivity(zzz.class, intent).setup();
        }
        return Robolectric.buildActivity(Sparezi.class, intent).setup();
    }

    @Test
    public void detailShowsDataAAndKeepsLinksInside() {
        Sparezi detail = open("http://m.quizapp.example/wap/show.asp?id=7").get();
        PostShadow posted = PostShadow.of(detail.webView);
        // The detail screen posts Data A, which the link set, with the shared body.
        assertEquals("https://m.quizapp.example/wap/show.asp?id=7", posted.posts.get(0));
        assertEquals(BODY, posted.body);
        // A link inside the page is posted in the same WebView rather than opening another screen.
        shadowOf(detail.webView).getWebViewClient().shouldOverrideUrlLoading(detail.webView, INDEX + "wap/show.asp?id=8");
        assertEquals(INDEX + "wap/show.asp?id=8", posted.posts.get(1));
    }

    @Test
    public void loginShowsItsPageAndFlagsBothTabsOnClose() {
        ActivityController<? extends Sparezi> login = open(INDEX + "wap/login.asp");
        // zzz ignores the clicked path and posts INDEX plus login.asp.
        assertEquals(INDEX + "login.asp", PostShadow.of(login.get().webView).posts.get(0));
        login.destroy();
        assertEquals("1", Data.getrefresh());
        assertEquals("1", Data.getrefreshx());

        // Built without an intent, since zzx's page does not depend on Data A.
        zzx wapz = Robolectric.buildActivity(zzx.class).setup().get();
        assertEquals(INDEX + "wapz.asp", PostShadow.of(wapz.webView).posts.get(0));
    }
}

/*
 * Checks the launch state of both tabs and their labels, and checks that each tap swaps selection
 * and visibility in one step.
 */
package cn.calnorel.tkbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void startsOnHomeAndTabsSwitchWithShowHide() {
        start(true);
        // start(true) skips the agreement dialog.
        assertFalse(spare.isHidden());
        assertTrue(sou.isHidden());
        assertEquals("首页", ((TextView) activity.findViewById(R.id.tab_home)).getText().toString());
        assertEquals("题库", ((TextView) activity.findViewById(R.id.tab_sou)).getText().toString());
        PostShadow souPosts = PostShadow.of(webView(sou.Souview, R.id.sou_refresh_layout));
        // The hidden question bank posts its page once at launch.
        assertEquals(1, souPosts.posts.size());

        tap(R.id.tab_sou);
        assertTrue(spare.isHidden());
        assertFalse(sou.isHidden());
        assertTrue(activity.findViewById(R.id.tab_sou).isSelected());
        // Shown by a transaction, so onHiddenChanged ran: carttime was "0", the page is posted again.
        assertEquals(2, souPosts.posts.size());

        // Tapping home restores the launch visibility.
        tap(R.id.tab_home);
        assertFalse(spare.isHidden());
        assertTrue(sou.isHidden());
    }
}

/*
 * A runnable entry point: main runs this class's one test through JUnit, which picks up AppTest's
 * Robolectric runner. It prints each failure's trace and exits with 0 on success or 1 otherwise.
 */
package cn.calnorel.tkbd;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app: MainActivity under Robolectric, the app's host here, then a tap on each tab,
 * telling after each step what the screen shows.
 */
public class Start extends AppTest {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // start(false) leaves the agreement unaccepted, so the dialog shows and the home page is
        // not yet posted.
        start(false);
        show("started");
        tap(R.id.tab_sou);
        show("tab " + ((TextView) activity.findViewById(R.id.tab_sou)).getText());
        tap(R.id.tab_home);
        show("tab " + ((TextView) activity.findViewById(R.id.tab_home)).getText());
    }

    private void show(String step) {
        System.out.println("== " + step);
        // Each line shows the tab's visibility, its title and every URL its WebView has posted so
        // far.
        System.out.println("home tab (SpareFragment): " + (spare.isHidden() ? "hidden" : "shown")
                + ", title " + ((TextView) spare.Spareview.findViewById(R.id.space_title)).getText()
                + ", posted " + PostShadow.of(webView(spare.Spareview, R.id.refresh_layout)).posts);
        System.out.println("question-bank tab (SouFragment): " + (sou.isHidden() ? "hidden" : "shown")
                + ", title " + ((TextView) sou.Souview.findViewById(R.id.sou_title)).getText()
                + ", posted " + PostShadow.of(webView(sou.Souview, R.id.sou_refresh_layout)).posts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is printed only while it is still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.tv_title)).getText());
        }
    }
}

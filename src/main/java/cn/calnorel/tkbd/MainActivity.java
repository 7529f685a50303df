/*
 * Hosts the two tab fragments in one container and keeps a static handle on itself for share. Both
 * fragments are added once and then only shown or hidden, so each keeps its view and loaded page
 * across tab switches. share works only after onCreate has stored the handle.
 */
package cn.calnorel.tkbd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds the two tabs, home (SpareFragment) and question bank (SouFragment), and switches them
 * with show/hide, so that each fragment's onHiddenChanged runs.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /** The contact number, URL-encoded; SpareFragment decodes it into the agreement texts. */
    public static String dianhua = "";
    /** The running MainActivity, which share starts its chooser from. */
    static MainActivity mainActivity;

    private SpareFragment spareFragment;
    private SouFragment souFragment;
    private TextView tab_home;
    private TextView tab_sou;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, since share starts its chooser from this static.
        mainActivity = this;
        try {
            // Every Java platform must support UTF-8; if the catch did run, dianhua would keep its
            // "" start value.
            dianhua = URLEncoder.encode(getString(R.string.dianhua), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        tab_home = findViewById(R.id.tab_home);
        tab_sou = findViewById(R.id.tab_sou);
        tab_home.setOnClickListener(this);
        tab_sou.setOnClickListener(this);
        tab_home.setSelected(true);

        spareFragment = new SpareFragment();
        souFragment = new SouFragment();
        // Added in this order, so the fragment list holds the home fragment first; the hidden
        // question bank still builds its view at once.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, spareFragment)
                .add(R.id.container, souFragment)
                .hide(souFragment)
                .commit();
    }

    @Override
    public void onClick(View view) {
        // Any view other than tab_home counts as the question-bank tab.
        boolean home = view == tab_home;
        tab_home.setSelected(home);
        tab_sou.setSelected(!home);
        getSupportFragmentManager().beginTransaction()
                .show(home ? spareFragment : souFragment)
                .hide(home ? souFragment : spareFragment)
                .commit();
    }

    /** Opens Android's share chooser, for WeChat moments (timeline) or a friend. */
    public static void share(boolean timeline, String url, String title, String desc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, desc + " " + url);
        // The text is desc and url joined by one space; timeline only picks the chooser's prompt.
        mainActivity.startActivity(Intent.createChooser(intent, timeline ? "分享到朋友圈" : "分享给好友"));
    }
}

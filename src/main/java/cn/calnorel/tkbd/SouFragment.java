/*
 * Shows server pages in a WebView placed inside a pull-to-refresh layout, and loads each page by
 * POSTing the same form body (Name, version, appstr) again for every link the page follows.
 * onCreateView builds the view, sets up the WebView through initWebView and makes the first
 * request. onHiddenChanged reloads when the fragment is shown again, and onRefresh reloads the
 * last followed URL. The WebViewClient serves matching static files from the app's assets, sends
 * some URLs to other activities and swaps failed loads for a local error page. The chrome client
 * answers page script dialogs itself and watches page titles for errors, and both clients share
 * souurl, reurl and loadError.
 */
package cn.calnorel.tkbd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.spring.swiperefreshlayout.view.ScrollSwipeRefreshLayout;

import http.HttpUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

import publicdata.Data;

public class SouFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built by initWebView and used by every load; it stays null if anything in initWebView's try
     * block throws before the assignment.
     */
    private WebView webViewsou;
    /**
     * Full URL that gets POSTed and that the error page links back to; it is rebuilt in
     * onCreateView and in onRefresh.
     */
    String souurl = "";
    View Souview;
    /**
     * Static, so it is shared by every instance of this fragment: it holds the string resource
     * path after onCreateView, then the last URL followed in shouldOverrideUrlLoading, and
     * onRefresh reloads from it.
     */
    static String reurl = "";
    /**
     * Static app version name, sent as the version field of every POST body; it stays empty if
     * HttpUtils.getVersionName throws.
     */
    static String version = "";
    private CustomDialog dialog;
    private ScrollSwipeRefreshLayout refreshLayout=null;
    /**
     * Set when onReceivedTitle finds an error title, so that the next onPageFinished draws the
     * error page instead of running the page-source script.
     */
    Boolean loadError = false;
    private TextView sou_memu_title;
    private TextView sou_title;
    /**
     * Gate for the reloads in onHiddenChanged and onRefresh, which happen only while it is 0; in
     * this file it is only ever set to 0, by the menu title click.
     */
    Integer fbid = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reload interval in seconds; onHiddenChanged compares it with elapsed seconds taken from
     * System.currentTimeMillis() / 1000.
     */
    long jgtime=600;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {

        } else {


            // When the fragment is shown again it reloads only if the shared refresh flag is "1"
            // or more than jgtime seconds have passed since the last stamp. Example: stamp 1000,
            // now 1700, elapsed 700 > 600, so it reloads; at exactly 600 it does not.
            if (fbid == 0) {

                long curTime =System.currentTimeMillis() / 1000;
                // Data.getcarttime() must hold a decimal number of seconds, or Long.valueOf throws
                // NumberFormatException.
                long lastLoadTime = Long.valueOf(Data.getcarttime());
                long elapsed = curTime - lastLoadTime;

                if ((Data.getrefreshx().equals("1")) || (elapsed > jgtime)) {
                    //刷新数据
                    Data.setrefreshx("0");
                    // The flag is cleared and the stamp updated before the POST, so showing the
                    // fragment again soon afterwards does not send a second request.
                    Data.setcarttime(String.valueOf(curTime));
                    // The body is the form-style string Name=…&version=…&appstr=…, and the same
                    // string is built for every load in this class.
                    byte[] param = EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr=" + getString(R.string.app_str), "BASE64");
                    webViewsou.postUrl(souurl, param);
                    sou_memu_title.setVisibility(View.INVISIBLE);
                }
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: refreshLayout must be found before initWebView, which adds the
        // WebView to it, and souurl must be set before the first postUrl.
        Souview = inflater.inflate(R.layout.main_sou, container, false);

        sou_memu_title = Souview.findViewById(R.id.sou_memu_title);
        sou_title = Souview.findViewById(R.id.sou_title);
        sou_title.setText("我的题库");

        refreshLayout = Souview.findViewById(R.id.sou_refresh_layout);

        try {
            version = HttpUtils.getVersionName(Souview.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // reurl starts as the bare resource path; onRefresh adds the indexurl prefix to it unless
        // it contains "ock123" at index 1 or later.
        reurl = getString(R.string.souurl);
        initWebView(Souview.getContext().getApplicationContext());
        souurl = getString(R.string.indexurl) + getString(R.string.souurl);
        byte[] param = EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr=" + getString(R.string.app_str), "BASE64");
        webViewsou.postUrl(souurl, param);
        // The stamp written here is webtime, while onHiddenChanged reads carttime, so this first
        // load does not reset the 600-second interval.
        Data.setwebtime(String.valueOf(System.currentTimeMillis() / 1000));
        // The menu title clears the current page body through script, then POSTs souurl again and
        // hides itself. It also sets fbid back to 0 so that later refreshes and re-shows reload
        // again.
        sou_memu_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webViewsou.loadUrl("javascript:document.body.innerHTML=\"\"");
                byte[] param = EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr=" + getString(R.string.app_str), "BASE64");
                webViewsou.postUrl(souurl, param);
                Data.setwebtime(String.valueOf(System.currentTimeMillis() / 1000));
                sou_memu_title.setVisibility(View.INVISIBLE);
                fbid = 0;
                sou_title.setText("发现");
            }
        });
        return Souview;
    }

    /**
     * 创建并配置WebView，放入下拉刷新布局中
     */
    private void initWebView(final Context mContext) {
        try {
            // Built with the application context that onCreateView passes in, not the activity
            // context.
            webViewsou = new WebView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webViewsou.setLayoutParams(lp);
            webViewsou.getSettings().setJavaScriptEnabled(true);
            // The name local_objcs must match the window.local_objcs.showSource call that
            // onPageFinished runs.
            webViewsou.addJavascriptInterface(new InJavaScriptLocalObjcs(), "local_objcs");

            webViewsou.getSettings().setDomStorageEnabled(true);
            webViewsou.getSettings().setSaveFormData(true);
            webViewsou.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webViewsou.getSettings().setAllowFileAccess(true);
            // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, before going to the
            // network.
            webViewsou.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webViewsou.getSettings().setDomStorageEnabled(true);
            //允许媒体自动播放
            webViewsou.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webViewsou.getSettings().setMediaPlaybackRequiresUserGesture(false);
            //设置背景透明
            webViewsou.setBackgroundColor(android.R.color.transparent);
            webViewsou.setBackgroundResource(R.drawable.bgpic);
            //取消滚动条
            webViewsou.setHorizontalScrollBarEnabled(false);
            webViewsou.setVerticalScrollBarEnabled(false);
            // Text zoom is fixed at 100 so that the system font size setting does not scale the
            // page text.
            webViewsou.getSettings().setTextZoom(100);
            webViewsou.setWebViewClient(new webViewClient());
            webViewsou.setWebChromeClient(new WebChromeClient() {
                                               @Override
                                               public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                                                   super.onShowCustomView(view, customViewCallback);
                                               }

                                               @Override
                                               public void onCloseWindow(WebView window) {
                                                   super.onCloseWindow(window);
                                               }

                                               @Override
                                               public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                                                   return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                                               }

                                               // Alerts, confirms, prompts and before-unload
                                               // dialogs are all confirmed at once and reported as
                                               // handled, so no dialog appears and the page script
                                               // carries on as if OK had been pressed.
                                               @Override
                                               public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                                                   result.confirm();
                                                   return true;
                                               }

                                               @Override
                                               public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
                                                   result.confirm();
                                                   return true;
                                               }

                                               @Override
                                               public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
                                                   result.confirm();
                                                   return true;
                                               }

                                               @Override
                                               public void onProgressChanged(WebView webView, int newProgress) {
                                                   // Progress 100 is the only signal that ends the
                                                   // pull-to-refresh spinner, whether the load came
                                                   // from a pull or from code.
                                                   if (newProgress==100){
                                                       //加载完成结束刷新
                                                       refreshLayout.setRefreshing(false);
                                                   }
                                               }

                                               @Override
                                               public void onReceivedTitle(WebView view, String title) {
                                                   super.onReceivedTitle(view, title);
                                                   // The title is lower-cased and checked against a
                                                   // fixed set of error keywords, including "error" and
                                                   // "500 - ". On a match the page is replaced by the
                                                   // local error page, whose link points at the current
                                                   // souurl.
                                                   if (title.toLowerCase().contains("error") || title.toLowerCase().contains("500 - ") || title.toLowerCase().contains("网页无法打开") || title.toLowerCase().contains("内部服务器错误")) {
                                                       view.stopLoading();
                                                       view.loadUrl("about:blank");
                                                       String errorUrl = "<a href='" + souurl + "'>";
                                                       view.setBackgroundColor(android.R.color.transparent);
                                                       view.setBackgroundResource(R.drawable.bgpicx);
                                                       view.loadDataWithBaseURL(null, "<html><head><title>数据加载错误</title></head><body>" + errorUrl + "<div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'><img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80><p style='font-weight: bold;color: #686767;text-align: center;'>数据加载错误,请点此刷新</p><p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p></div></a></body></html>", "text/html", "utf-8", null);
                                                       // Makes onPageFinished draw the error page again
                                                       // instead of reading the page source. It clears
                                                       // loadError once it has drawn it.
                                                       loadError = true;
                                                   }
                                                   if (title.indexOf("找不到") > -1) {

                                                   }
                                                   int indexChar = title.indexOf("-");
                                                   if (indexChar > -1) {

                                                   }
                                               }

                                               @Override
                                               public boolean onJsBeforeUnload(WebView webView,
                                                                               String url,
                                                                               String message,
                                                                               JsResult result) {
                                                   result.confirm();
                                                   return true;
                                               }
                                           }
            );
            // The WebView becomes the refresh layout's child, and this fragment receives its pull
            // events through onRefresh.
            refreshLayout.addView(webViewsou);
            refreshLayout.setViewGroup(webViewsou);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorScheme(R.color.red, R.color.gray, R.color.blue, R.color.white);


        } catch (Exception ex) {
        }
    }


    @Override
    public void onRefresh() {
        // Loads only while fbid is 0, but the webtime stamp is written either way.
        // indexOf("ock123") < 1 holds both when the text is absent (-1) and when it sits at index
        // 0, and in both cases indexurl is put in front. Example: "s.asp" becomes indexurl +
        // "s.asp".
        if (fbid == 0) {
            if (reurl.indexOf("ock123") < 1) {
                souurl = getString(R.string.indexurl) + reurl;
            } else {
                souurl = reurl;
            }
            byte[] param = EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr=" + getString(R.string.app_str), "BASE64");
            webViewsou.postUrl(souurl, param);
        }
        Data.setwebtime(String.valueOf(System.currentTimeMillis() / 1000));


    }

    /**
     * js通信接口
     */
    final class InJavaScriptLocalObjcs {
        /**
         * The annotation is what lets page script call this method; onPageFinished passes it the
         * page markup wrapped in head tags.
         */
        @JavascriptInterface
        public void showSource(final String html) {
        }
    }

    class webViewClient extends WebViewClient {
        /**
         * Handles the older string form of the callback and uses the same extension table as the
         * WebResourceRequest form below. The match is a case-sensitive suffix test, so "a.png?v=1"
         * or "A.PNG" is not matched and goes to the network.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Each branch passes a MIME type chosen by the suffix; a null result lets the WebView
            // fetch the URL itself.
            if (url.endsWith(".png")) {
                return getWebResourceResponse(url, "image/png", ".png");
            } else if (url.endsWith(".gif")) {
                return getWebResourceResponse(url, "image/gif", ".gif");
            } else if (url.endsWith(".jpg")) {
                return getWebResourceResponse(url, "image/jpeg", ".jpg");
            } else if (url.endsWith(".jepg")) {
                return getWebResourceResponse(url, "image/jpeg", ".jepg");
            } else if (url.endsWith(".js")) {
                return getWebResourceResponse(url, "text/javascript", ".js");
            } else if (url.endsWith(".css")) {
                return getWebResourceResponse(url, "text/css", ".css");
            } else if (url.endsWith(".html")) {
                return getWebResourceResponse(url, "text/html", ".html");
            }
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            if (request.getUrl().toString().endsWith(".png")) {
                return getWebResourceResponse(request.getUrl().toString(), "image/png", ".png");
            } else if (request.getUrl().toString().endsWith(".gif")) {
                return getWebResourceResponse(request.getUrl().toString(), "image/gif", ".gif");
            } else if (request.getUrl().toString().endsWith(".jpg")) {
                return getWebResourceResponse(request.getUrl().toString(), "image/jpeg", ".jpg");
            } else if (request.getUrl().toString().endsWith(".jepg")) {
                return getWebResourceResponse(request.getUrl().toString(), "image/jpeg", ".jepg");
            } else if (request.getUrl().toString().endsWith(".js")) {
                return getWebResourceResponse(request.getUrl().toString(), "text/javascript", ".js");
            } else if (request.getUrl().toString().endsWith(".css")) {
                return getWebResourceResponse(request.getUrl().toString(), "text/css", ".css");
            } else if (request.getUrl().toString().endsWith(".html")) {
                return getWebResourceResponse(request.getUrl().toString(), "text/html", ".html");
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A test of indexOf > 0 needs the text to appear after position 0. The checks run in
            // order, so a URL containing zx.asp or ks.asp stores its https form in Data.setA and
            // opens Sparezi before the login.asp and wapz.asp checks are tried.
            if (url.indexOf("zx.asp")>0 || url.indexOf("ks.asp") >0 ){
                Data.setA(url.replace("http://","https://"));
                Intent myintent = new Intent();
                myintent.setClass(SouFragment.this.getActivity(), Sparezi.class);
                // The activity, not the fragment, starts these screens with request code 1, so any
                // result goes to the activity's onActivityResult.
                SouFragment.this.getActivity().startActivityForResult(myintent, 1);
            }
            else if (url.indexOf("login.asp") >0){
                Intent myintent = new Intent();
                myintent.setClass(SouFragment.this.getActivity(), zzz.class);
                SouFragment.this.getActivity().startActivityForResult(myintent, 1);
            }
            else if (url.indexOf("wapz.asp") >0){
                Intent myintent = new Intent();
                myintent.setClass(SouFragment.this.getActivity(), zzx.class);
                SouFragment.this.getActivity().startActivityForResult(myintent, 1);
            }
            else {
                // Any other link is remembered in reurl for onRefresh and POSTed with the same
                // form body; returning true below stops the WebView from also making its own GET.
                reurl=url;
                byte[] param = EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr=" + getString(R.string.app_str), "BASE64");
                view.postUrl(url, param);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView drop any load whose certificate fails, rather than go
            // on with it.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            view.stopLoading();
            view.loadUrl("about:blank");
            String errorUrl = "<a href='" + souurl + "'>";
            view.setBackgroundColor(android.R.color.transparent);
            view.setBackgroundResource(R.drawable.bgpicx);
            view.loadDataWithBaseURL(null, "<html><head><title>数据加载错误</title></head><body>" + errorUrl + "<div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'><img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80><p style='font-weight: bold;color: #686767;text-align: center;'>数据加载错误,请点此刷新</p><p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p></div></a></body></html>", "text/html", "utf-8", null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // With no pending error, this script hands the whole document markup to showSource.
            // Loading about:blank and the error page also finish here, so once loadError is
            // cleared those loads run the script too.
            if (loadError == false) {
                view.loadUrl("javascript:window.local_objcs.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

            } else {
                view.stopLoading();
                view.loadUrl("about:blank");
                String errorUrl = "<a href='" + souurl + "'>";
                view.setBackgroundColor(android.R.color.transparent);
                view.setBackgroundResource(R.drawable.bgpicx);
                view.loadDataWithBaseURL(null, "<html><head><title>数据加载错误</title></head><body>" + errorUrl + "<div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'><img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80><p style='font-weight: bold;color: #686767;text-align: center;'>数据加载错误,请点此刷新</p><p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p></div></a></body></html>", "text/html", "utf-8", null);
                loadError = false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * The text encoding is fixed at UTF-8.
     * Returns null when no asset matches, so the request goes to the network.
     */
    private WebResourceResponse getWebResourceResponse(String url, String mimeType, String extension) {
        // Stays null when the asset cannot be opened, since AssetManager.open throws IOException
        // for a missing file.
        WebResourceResponse response = null;
        // Both replace calls remove every occurrence of the scheme, so the strings below carry no
        // "//".
        url = url.replace("http://", "").replace("https://", "");
        // The "[x]" marker is added to the string and passed as a bound, so the end or start of
        // the string can serve as a delimiter for getstr.
        String fname = HttpUtils.getstr(url + "[x]", "/", "[x]");
        String path = "";
        // The query part is split off only when "?" comes after position 0 of fname.
        if (fname.indexOf("?") > 0) {
            path = HttpUtils.getstr("[x]" + fname, "[x]", "?");
        } else {
            path = fname;
        }
        String filename = HttpUtils.getstr(path + "[x]", "/", "[x]");

        try {
            // Only the string left in filename is used as the asset path; this method adds no
            // folder from the URL.
            InputStream inputStream = Souview.getContext().getAssets().open(filename);
            if (inputStream != null) {
                response = new WebResourceResponse(mimeType, "UTF-8", inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


}

/*
 * Hosts a WebView inside a pull-to-refresh layout that loads a start page by POSTing the user's
 * name, the app version and an app string. Links inside it stay in the fragment or go to other
 * activities, and share links call MainActivity.share. On first launch a consent dialog built from
 * an asset page must be accepted before webshow loads anything, and the choice is stored as FIRST
 * in the "configx" preferences. Requests ending in listed static-file suffixes are answered from
 * the app's assets when a matching file exists. Failed loads or error-like page titles replace the
 * page with a local error page, and loadError and loadErrorx keep that from repeating. Data's web
 * time holds the last load in epoch seconds, and onHiddenChanged, onRefresh and the menu title
 * reload from it.
 */
package cn.calnorel.tkbd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.spring.swiperefreshlayout.view.ScrollSwipeRefreshLayout;

import http.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.util.EncodingUtils;

import publicdata.Data;

/**
 * Implements OnRefreshListener so that pulling down the layout calls onRefresh; initWebView
 * registers the fragment as that listener.
 */
public class SpareFragment  extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stays empty until webshow or onRefresh builds it from two string resources, so a reload
     * before either has run posts to an empty URL.
     */
    String indexurl="";

    private WebView webView1;
    View Spareview;
    private TextView space_title;
    private ScrollSwipeRefreshLayout refreshLayout = null;
    /**
     * Set when the current load has failed. onPageFinished then skips the source bridge call and
     * may draw the error page.
     */
    Boolean loadError=false;
    /**
     * Set once the local error page has been drawn, so the error page's own loads and its "error"
     * title do not replace it again.
     */
    Boolean loadErrorx=false;
    /**
     * Seconds, compared with differences of epoch seconds in onHiddenChanged; 600 is ten minutes.
     */
    long jgtime=600;

    private TextView space_memu_title;

    /**
     * Passed to MainActivity.share with the title and description below; webshow overwrites it
     * with indexurl.
     */
    private String shareurlx="https://m.quizapp.example";
    private String sharetitlex="看个题APP_在线练题模拟考试平台";
    private String sharedesc="考试刷题，就上看个题APP,各个行业的考试习题库在线刷题学习及模拟考试平台！";
    ImageView Spareview_scan;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when Data's refresh flag is "1" or the last load is stale. For example, last
        // load 1000 and now 1601 gives 601 > 600, so it reloads; at 1600 the gap is exactly 600
        // and nothing happens.
        if (!hidden) {
            long currentTime = System.currentTimeMillis()/1000;
            long lastLoadTime=Long.valueOf(Data.getwebtime());
            if (Data.getrefresh().equals("1") || (currentTime - lastLoadTime)>jgtime) {
                // Clears the flag and stamps the time before posting, so the next show measures
                // its age from this load.
                Data.setrefresh("0");
                Data.setwebtime(String.valueOf(currentTime));
                // Only loadError is cleared here; onPageFinished then treats the new page as good.
                loadError=false;
                webView1.postUrl(indexurl,EncodingUtils.getBytes("Name=" + Data.getName()+"&version="+version+"&appstr="+getString(R.string.app_str), "BASE64"));
                // Hides the menu title, which a news.asp link makes visible.
                space_memu_title.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Filled from HttpUtils.getVersionName in onCreateView; if that throws, the post bodies carry
     * an empty version.
     */
    static String version="";

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Spareview = inflater.inflate(R.layout.main_space, container, false);

        space_memu_title= Spareview.findViewById(R.id.space_memu_title);
        space_title = Spareview.findViewById(R.id.space_title);
        refreshLayout = Spareview.findViewById(R.id.refresh_layout);

        Spareview_scan=Spareview.findViewById(R.id.Spareview_scan);
        Spareview_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initScan();
            }
        });

        try{
            version=HttpUtils.getVersionName(Spareview.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after refresh_layout is looked up, because initWebView adds the WebView to
        // refreshLayout. The WebView gets the application context, not the activity.
        initWebView(Spareview.getContext().getApplicationContext());
        space_memu_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blanks the current body before posting, so the old page is not visible while the
                // start page loads.
                webView1.loadUrl("javascript:document.body.innerHTML=\"\"");
                loadError=false;
                webView1.postUrl(indexurl,EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr=" + getString(R.string.app_str), "BASE64"));
                Data.setwebtime(String.valueOf(System.currentTimeMillis() / 1000));
                space_memu_title.setVisibility(View.INVISIBLE);
            }
        });

        space_title.setText(getString(R.string.app_name));
        // Any stored FIRST other than "1", including a missing key read as "", shows the consent
        // dialog instead of loading.
        SharedPreferences sp = Spareview.getContext().getSharedPreferences("configx", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        if(!sp.getString("FIRST","").equals("1")){
            //创建自定义对话框，并设置阴影和边距
            Spareview.post(new Runnable() {
                @Override
                public void run() {
                    final View view1 = LayoutInflater.from(Spareview.getContext()).inflate(R.layout.dialog_xieyi_yinsi_style, null);
                    TextView tv_title=view1.findViewById(R.id.tv_title);
                    tv_title.setText("用户服务协议及隐私保护");
                    final Button positiveButtonb=view1.findViewById(R.id.positiveButtonb);
                    Button negativeButtonx=view1.findViewById(R.id.negativeButtonx);
                    Button positiveButtonx=view1.findViewById(R.id.positiveButtonx);

                    WebView webViewyx=view1.findViewById(R.id.WebViewyx);

                    AlertDialog.Builder builder=new AlertDialog.Builder(Spareview.getContext(),R.style.Theme_Transparent);
                    // Not cancellable by back or outside touch, so only the buttons below close
                    // it.
                    final Dialog dialog=builder.setView(view1).setCancelable(false).show();
                    dialog.setCanceledOnTouchOutside(false);

                    WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
                    // Pixel insets: a 1080×1920 view gives a 960×1400 dialog.
                    params.width =Spareview.getWidth()-120;
                    params.height =Spareview.getHeight()-520;
                    params.dimAmount=0.4f;
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setAttributes(params);

                    webViewyx.getSettings().setJavaScriptEnabled(true);
                    webViewyx.loadUrl("file:///android_asset/index.html");
                    // Links in the consent page are caught here. A URL containing "show11" loads
                    // the agreement text, and one with "show22" loads the privacy text. Both swap
                    // the buttons to a single back button. Returning true keeps every other link
                    // from loading.
                    webViewyx.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if(url.indexOf("show11")>0){
                                // The asset text's "dianhua" placeholder is replaced with
                                // MainActivity.dianhua after URL-decoding, and loaded with a null
                                // base URL.
                                view.loadDataWithBaseURL(null,""+ HttpUtils.initAssets("yhxy.txt", Spareview.getContext()).replace("dianhua",toURLDecoder(MainActivity.dianhua)), "text/html", "utf-8",null);
                                tv_title.setText("用户服务协议");
                                positiveButtonb.setVisibility(View.VISIBLE);
                                positiveButtonx.setVisibility(View.GONE);
                                negativeButtonx.setVisibility(View.GONE);
                            }
                            if(url.indexOf("show22")>0){
                                view.loadDataWithBaseURL(null,""+ HttpUtils.initAssets("yszc.txt", Spareview.getContext()).replace("dianhua",toURLDecoder(MainActivity.dianhua)), "text/html", "utf-8",null);
                                tv_title.setText("隐私保护");
                                positiveButtonb.setVisibility(View.VISIBLE);
                                positiveButtonx.setVisibility(View.GONE);
                                negativeButtonx.setVisibility(View.GONE);
                            }
                            return true;
                        }
                    });
                    // Back button: reloads the consent index page and restores the two choice
                    // buttons.
                    positiveButtonb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webViewyx.loadUrl("file:///android_asset/index.html");
                            tv_title.setText("用户服务协议及隐私保护");
                            positiveButtonb.setVisibility(View.GONE);
                            positiveButtonx.setVisibility(View.VISIBLE);
                            negativeButtonx.setVisibility(View.VISIBLE);
                        }
                    });
                    // This button accepts. It commits FIRST="1" synchronously before dismissing,
                    // so the dialog does not reappear on the next launch, then loads the start
                    // page.
                    negativeButtonx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.putString("FIRST", "1");
                            editor.commit();
                            dialog.dismiss();
                            webshow();
                        }
                    });
                    // This button declines: it shows a toast and ends the process with
                    // System.exit(0).
                    positiveButtonx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getContext(), "必须同意后才能继续使用，否则请关闭app哟！", Toast.LENGTH_LONG).show();
                            System.exit(0);
                        }
                    });
                }
            });
        }else{
            webshow();
        }
        return Spareview;
    }
    /**
     * Builds indexurl, uses it as the share URL, posts the same form body as the other loads and
     * stamps the load time.
     */
    private void webshow(){
        indexurl=getString(R.string.indexurl)+getString(R.string.firsturl);
        shareurlx=indexurl;
        webView1.postUrl(indexurl,EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr=" + getString(R.string.app_str), "BASE64"));
        Data.setwebtime(String.valueOf(System.currentTimeMillis() / 1000));
    }
    /**
     * Null or empty input returns "". Otherwise the string is re-read as UTF-8 and URL-decoded, so
     * "%2B86%20" becomes "+86 " and a literal "+" becomes a space.
     */
    public static String toURLDecoder(String str){
        String tmpResult = "";
        try {
            if (str != null && !str.equals("")) {
                tmpResult = URLDecoder.decode(new String(str.getBytes(), "UTF-8"), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tmpResult;
    }
    private void initScan(){
        // The scanner is another app; it hands the scanned text back in SCAN_RESULT.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        try {
            // Request code 2 is the one onActivityResult checks.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "请先安装扫码应用", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scanned text opens in Sparezi as detail links do.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // Rewrites http to https and passes the URL through Data.setA before starting Sparezi.
            // The activity starts it with code 1, so the result goes to the activity rather than
            // this fragment.
            Data.setA(data.getStringExtra("SCAN_RESULT").replace("http://","https://"));
            Intent intent = new Intent();
            intent.setClass(getActivity(), Sparezi.class);
            getActivity().startActivityForResult(intent, 1);
        }
    }
    @SuppressLint("JavascriptInterface")
    private void initWebView(Context context) {
        try{
            webView1=new WebView(context);
            webView1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//WebView全屏
            webView1.getSettings().setJavaScriptEnabled(true);
            // The bridge name local_objcs is the one onPageFinished's script calls; showSource
            // receives the page HTML and does nothing with it.
            webView1.addJavascriptInterface(new InJavaScriptLocalObjcs(), "local_objcs");
            webView1.getSettings().setDomStorageEnabled(true);// 开启 DOM storage 功能
            webView1.getSettings().setSaveFormData(true);// 保存表单数据
            webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置自动开窗
            webView1.getSettings().setAllowFileAccess(true);// 设置允许访问文件数据
            // Cached copies are used whenever present, even if expired, and the network is used
            // only on a cache miss.
            webView1.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  //优先使用缓存
            webView1.getSettings().setDomStorageEnabled(true);
            webView1.getSettings().setMediaPlaybackRequiresUserGesture(false);

            webView1.getSettings().setMediaPlaybackRequiresUserGesture(false); //允许自动播放多媒体


            webView1.setBackgroundColor(android.R.color.transparent);
            webView1.setBackgroundResource(R.drawable.bgpic);
            webView1.setHorizontalScrollBarEnabled(false);//水平不显示
            webView1.setVerticalScrollBarEnabled(false); //垂直不显示

            webView1.getSettings().setTextZoom(100);
            webView1.setWebViewClient(new webViewClient());
            // The JS dialog callbacks confirm at once without showing anything, so page scripts
            // continue as if the user pressed OK.
            webView1.setWebChromeClient(new WebChromeClient() {
                public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                    super.onShowCustomView(view, customViewCallback);
                }
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                }
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }
                public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                    result.confirm();
                    return true;
                }
                public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
                    result.confirm();
                    return true;
                }
                public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
                    result.confirm();
                    return true;
                }
                public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult result) {
                    result.confirm();
                    return true;
                }
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Stops the refresh spinner only once progress reaches 100.
                    if (newProgress == 100) {
                        refreshLayout.setRefreshing(false);
                    }
                }
                //接收网页标题
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Treats a page as failed by its lowercased title, e.g. "500 - Internal Server
                    // Error". The error page's own title is "error", so the loadErrorx guard stops
                    // it from replacing itself. Any non-matching title clears loadErrorx.
                    if(title.toLowerCase().contains("error")||title.toLowerCase().contains("500 - ")||title.toLowerCase().contains("内部服务器错误")||title.toLowerCase().contains("网页无法打开")){
                        if(loadErrorx==false){
                            String print_errs="<head><title>error</title></head><body>[x][x]<div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'><img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80><p style='font-weight: bold;color: #686767;text-align: center;'>数据加载错误,请点此刷新</p><p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p></div></a></body>";
                            view.stopLoading();
                            view.loadUrl("about:blank");
                            // The [x][x] placeholder becomes an opening anchor to indexurl, so
                            // tapping the error page navigates there through
                            // shouldOverrideUrlLoading.
                            print_errs=print_errs.replace("[x][x]","<a href='"+indexurl+"'>");
                            view.setBackgroundColor(android.R.color.transparent);
                            view.setBackgroundResource(R.drawable.bgpicx);
                            view.loadDataWithBaseURL(null,"<html>"+print_errs+"</html>", "text/html", "utf-8",null);
                            loadError=true;
                            loadErrorx=true;
                        }
                    }else{
                        loadErrorx=false;
                    }

                    int idx=title.indexOf("找不到");
                    if(idx<=-1){
                        idx=title.indexOf("-");
                    }



                }
            });
            // The WebView is attached to the refresh layout here. Any exception during setup is
            // caught and ignored.
            refreshLayout.addView(webView1);
            refreshLayout.setViewGroup(webView1);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorScheme(R.color.red, R.color.gray, R.color.blue, R.color.white);
        } catch (Exception e) {

        }

    }


    final class InJavaScriptLocalObjcs {
        @JavascriptInterface
        public void showSource(String html) {
        }
    }
    /**
     * Both shouldInterceptRequest overloads apply the same suffix-to-MIME table and return null
     * for other URLs, which lets the WebView fetch them normally. A URL with a query, such as
     * "a.js?v=2", does not end in ".js" and is not intercepted.
     */
    class webViewClient extends WebViewClient {
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String string) {
            if(string.endsWith(".png")){
                return getWebResourceResponse(string,"image/png",".png");
            }
            else if(string.endsWith(".gif")){
                return getWebResourceResponse(string,"image/gif",".gif");
            }
            else if(string.endsWith(".jpg")){
                return getWebResourceResponse(string,"image/jpeg",".jpg");
            }
            else if(string.endsWith(".jepg")){
                return getWebResourceResponse(string,"image/jpeg",".jepg");
            }
            else if(string.endsWith(".js")){
                return getWebResourceResponse(string,"text/javascript",".js");
            }
            else if(string.endsWith(".css")){
                return getWebResourceResponse(string,"text/css",".css");
            }
            else if(string.endsWith(".html")){

                return getWebResourceResponse(string,"text/html",".html");
            }
            return null;
        }
        /**
         * The WebResourceRequest overload repeats the string overload's table on request.getUrl().
         */
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if(request.getUrl().toString().endsWith(".png")){
                return getWebResourceResponse(request.getUrl().toString(),"image/png",".png");
            }
            else if(request.getUrl().toString().endsWith(".gif")){
                return getWebResourceResponse(request.getUrl().toString(),"image/gif",".gif");
            }
            else if(request.getUrl().toString().endsWith(".jpg")){
                return getWebResourceResponse(request.getUrl().toString(),"image/jpeg",".jpg");
            }
            else if(request.getUrl().toString().endsWith(".jepg")){
                return getWebResourceResponse(request.getUrl().toString(),"image/jpeg",".jepg");
            }
            else if(request.getUrl().toString().endsWith(".js")){
                return getWebResourceResponse(request.getUrl().toString(),"text/javascript",".js");
            }
            else if(request.getUrl().toString().endsWith(".css")){

                return getWebResourceResponse(request.getUrl().toString(),"text/css",".css");
            }
            else if(request.getUrl().toString().endsWith(".html")){
                return getWebResourceResponse(request.getUrl().toString(),"text/html",".html");
            }

            return null;
        }

        // 点击网页里面的链接在当前的webview里跳转，不跳到浏览器那边
        @SuppressLint("NewApi")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation clears both flags, so the next page is judged afresh by title,
            // error and finish callbacks.
            loadError=false;
            loadErrorx=false;



            // Each indexOf(...) > 0 match must come after position 0. Any URL containing ".html"
            // also goes here and opens in Sparezi after the https rewrite instead of in this
            // WebView.
            if(url.indexOf("show.asp")>0||url.indexOf("Article")>0||url.indexOf("zx.asp")>0||url.indexOf("home.asp")>0||url.indexOf("jigou.asp")>0||url.indexOf("join.asp")>0||url.indexOf("homex.asp")>0||url.indexOf(".html")>0||url.indexOf("seek.asp")>0){//打开外部链接的
                Data.setA(url.replace("http://","https://"));
                Intent intent = new Intent();
                intent.setClass(getActivity(), Sparezi.class);
                getActivity().startActivityForResult(intent, 1);
            }else if(url.indexOf(":share")>0){
                if(url.indexOf(":sharequan")>0){
                    MainActivity.share(true,shareurlx,sharetitlex,sharedesc);
                }else{
                    MainActivity.share(false,shareurlx,sharetitlex,sharedesc);
                }
            }else if(url.indexOf("login.asp")>0){
                Intent intent = new Intent();
                intent.setClass(getActivity(), zzz.class);
                getActivity().startActivityForResult(intent, 1);
            }else{
                // A news.asp link shows the menu title, which posts back to indexurl when tapped,
                // and blanks the body first. Every remaining link is re-posted with the same form
                // body.
                if(url.indexOf("news.asp")>0){
                    space_memu_title.setVisibility(View.VISIBLE);
                    view.loadUrl("javascript:document.body.innerHTML=\"\"");
                }
                view.postUrl(url, EncodingUtils.getBytes("Name=" + Data.getName()+"&version="+version+"&appstr="+getString(R.string.app_str), "BASE64"));
            }
            // Returns true on every path, so the WebView never loads the original URL itself.
            return true;
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load.
            handler.cancel();
        }
        /**
         * This is the error callback with an int error code. It draws the same error page as
         * onReceivedTitle, and only while loadErrorx is false.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {// 网络错误的时候回调这个函数
            if(loadErrorx==false){
                String print_errs="<head><title>error</title></head><body>[x][x]<div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'><img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80><p style='font-weight: bold;color: #686767;text-align: center;'>数据加载错误,请点此刷新</p><p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p></div></a></body>";
                view.stopLoading();
                view.loadUrl("about:blank");
                print_errs=print_errs.replace("[x][x]","<a href='"+indexurl+"'>");
                view.setBackgroundColor(android.R.color.transparent);
                view.setBackgroundResource(R.drawable.bgpicx);
                view.loadDataWithBaseURL(null,"<html>"+print_errs+"</html>", "text/html", "utf-8",null);
                loadError=true;
                loadErrorx=true;
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(loadError==false){
                view.loadUrl("javascript:window.local_objcs.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
            else{
                if(loadErrorx==false){
                    String print_errs="[x][x]<div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'><img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80><p style='font-weight: bold;color: #686767;text-align: center;'>数据加载错误,请点此刷新</p><p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p></div></a></body>";
                    view.loadUrl("about:blank");
                    print_errs=print_errs.replace("[x][x]","<a href='"+indexurl+"'>");
                    view.setBackgroundColor(android.R.color.transparent);
                    view.setBackgroundResource(R.drawable.bgpicx);
                    view.loadDataWithBaseURL(null,"<html><head><title>error</title></head><body>"+print_errs+"</html>", "text/html", "utf-8",null);
                    loadErrorx=true;
                }
            }


        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageFinished(view, url);
        }
    }
    //刷新时，调用的方法
    @Override
    public void onRefresh() {
        // Clears both error flags, so the new page is kept and a new failure can be reported, and
        // restores the normal background that the error page replaced with bgpicx.
        loadError=false;
        loadErrorx=false;
        webView1.setBackgroundResource(R.drawable.bgpic);
        // Rebuilt here so a pull-to-refresh works even if webshow has not run yet, for example
        // while the consent dialog is open.
        indexurl=getString(R.string.indexurl)+getString(R.string.firsturl);
        // Logs the user name at error level on each refresh.
        Log.e("Name===========%@", Data.getName());
        webView1.postUrl(indexurl,EncodingUtils.getBytes("Name=" + Data.getName()+"&version="+version+"&appstr="+getString(R.string.app_str), "BASE64"));
        Data.setwebtime(String.valueOf(System.currentTimeMillis()/1000));

    }







    /**
     * Maps a request URL to an asset path. The scheme is stripped, and the path is cut with
     * HttpUtils.getstr using "[x]" as a boundary marker: around "/wap" if it occurs after position
     * 0, then before "?" if present, then after "/". The result is opened from the assets. A
     * missing asset throws IOException, which is caught, and the method returns null so the
     * WebView fetches the URL from the network.
     */
    private WebResourceResponse getWebResourceResponse(String url, String mimeType, String extension) {
        WebResourceResponse response = null;
        String autoPath = url.replace("http://", "").replace("https://", "");
        if(autoPath.indexOf("/wap")>0){
            autoPath=HttpUtils.getstr( autoPath + "[x]","/wap", "[x]");
        }
        if (autoPath.indexOf("?") > 0) {
            autoPath = "[x]"+ autoPath;
            autoPath = HttpUtils.getstr( autoPath, "[x]", "?");
        }
        autoPath= HttpUtils.getstr( autoPath + "[x]", "/", "[x]");

        try {
            InputStream localCopy = Spareview.getContext().getAssets().open(autoPath);
            if (null != localCopy) {
                response = new WebResourceResponse(mimeType, "UTF-8", localCopy);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onDestroy() {
        // Detaches the WebView from its parent before tearing it down. destroy comes last because
        // the WebView cannot be used after it, and super.onDestroy follows.
        if (webView1 != null) {
            ViewParent parent = webView1.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView1);
            }
            webView1.stopLoading();
            webView1.getSettings().setJavaScriptEnabled(false);
            webView1.clearHistory();
            webView1.clearView();
            webView1.removeAllViews();
            webView1.destroy();

        }
        super.onDestroy();
    }
}

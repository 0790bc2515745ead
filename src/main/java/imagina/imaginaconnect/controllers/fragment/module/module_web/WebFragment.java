/*
 * Shows a module's link in a WebView or hands it to an external browser, reading the link and an
 * open_in_browser flag from the module's JSON in setupData. customPage must run before any load:
 * its client reloads PDFs whose load never started, stretches the view to the callback's available
 * space, syncs the back/forward buttons and sends app-scheme links to other activities. PDF links
 * outside two excluded hosts are wrapped in the drive.google.com viewer, and downloads go to a
 * viewer activity. Between onResume and onPause a layout listener hides the sliding tabs while the
 * soft keyboard looks open, and the window's soft-input mode is swapped and then restored.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.utils.AbsFragment;
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFragment extends AbsModuleFragment implements MainActivity.FragmentScrollListener {

    /**
     * Both request codes are handled alike in onActivityResult: whichever activity was launched,
     * returning from it closes this screen.
     */
    private static final int REQUEST_PDF_CODE = 0;
    private static final int REQUEST_EXTERNAL_BROWSER_CODE = 1;

    private WebCallback webCallback;
    private WebView mWebView;
    private RelativeLayout navigateBackContainer;
    private RelativeLayout navigateForwardContainer;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * Soft-input mode saved in onResume and put back in onPause, so the resize mode set here does
     * not leak to other screens.
     */
    private int previousSoftInput;

    private static final String TAG = "WebFragment";
    /**
     * Counts reloads of a PDF whose load never started. It lives on the fragment rather than the
     * client because each reload installs a new client, and it is reset to 0 on any other page
     * finish.
     */
    private int numberOfRetry = 0;
    /**
     * Host of the configured link, set in setupData; only auth challenges from this host are
     * answered, compared ignoring case.
     */
    private String authHost;

    /**
     * URL prefixes treated as links to other apps: shouldOverrideUrlLoading consumes them instead
     * of loading them in the WebView.
     */
    private static final String TEAMS_URL = "msteams://";
    private static final String ZOOM_URL = "zoomus://";
    private static final String INTENT_URL = "intent://";

    /************************************
     *************Constructeur***********
     *************************************/

    public WebFragment() {
        // With this constructor webCallback stays null, so the header collapse and the height
        // stretch after a page load are both skipped.
        super(R.layout.fragment_web); // Mandatory Constructor for Fragment
    }// end of Constructeur

    public WebFragment(Module module, WebCallback webCallback) {
        super(R.layout.fragment_web, module, webCallback);
        // Kept under the narrower WebCallback type so collapseHeader and getAvailableSpace can be
        // reached.
        this.webCallback = webCallback;
    }// end of Constructeur

    // Web Callback Interface
    public interface WebCallback extends AbsFragment.AbsFragmentCallback {
        void collapseHeader();
        /**
         * Its value is used as a height in pixels that the WebView is grown to after a page
         * finishes.
         */
        int getAvailableSpace();
    }// end of web callback interface

    /**
     * ***********************************************************************
     * *********************** Create View + Populate View *******************
     * ***********************************************************************
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (this.webCallback != null) this.webCallback.collapseHeader();

        // Inflates through the activity's base context rather than the inflater passed in, so
        // getActivity() must be non-null at this point.
        LayoutInflater lInflater = LayoutInflater.from(this.getActivity().getBaseContext());
        return lInflater.inflate(R.layout.fragment_web, container, false);
    }// end of onCreateView

    @Override
    protected void initializeViews(View view) {
        mWebView = view.findViewById(R.id.webview);
        navigateBackContainer = view.findViewById(R.id.fragment_web_navigate_back_container);
        navigateForwardContainer = view.findViewById(R.id.fragment_web_navigate_forward_container);

        float radius = getResources().getDimension(R.dimen.web_view_button_radius);

        Tools.roundBackgroundCorner(navigateBackContainer, Color.WHITE, radius);
        Tools.roundBackgroundCorner(navigateForwardContainer, Color.WHITE, radius);

        // Built once here so that onResume can add the same instance and onPause can remove it;
        // initializeViews must therefore run before onResume.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Last keyboard state acted on. Tab visibility is changed only when the state flips,
            // not on every layout pass.
            private boolean lastState = false;

            @Override
            public void onGlobalLayout() {
                boolean isKeyboardOpen = isKeyboardOpen();

                if (isKeyboardOpen != this.lastState) {

                    this.lastState = isKeyboardOpen;

                    if (getActivity() != null) {
                        if (this.lastState)
                            getActivity().findViewById(R.id.sliding_tabs).setVisibility(View.GONE);
                        else
                            getActivity().findViewById(R.id.sliding_tabs).setVisibility(View.VISIBLE);
                    }

                }
            }
        };
    }

    @Override
    protected void initializeListeners() {
        // Clicks do nothing when history has no entry that way; the buttons' visibility is also
        // synced in onPageFinished.
        navigateBackContainer.setOnClickListener(view -> {
            if (mWebView.canGoBack())
                mWebView.goBack();
        });

        navigateForwardContainer.setOnClickListener(view -> {
            if (mWebView.canGoForward())
                mWebView.goForward();
        });
    }

    /**
     * Returns null when the fragment is detached, and every caller checks for that.
     */
    private View getRootView() {
        if (getActivity() != null)
            return getActivity().findViewById(R.id.mainActivityContainer);
        return null;
    }

    private float convertDpToPx(float dp) {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            getResources().getDisplayMetrics()
        );
    }

    private boolean isKeyboardOpen() {
        View v = getRootView();

        if (v == null) {
            return false;
        }

        Rect r = new Rect();

        //r will be populated with the coordinates of the area of the view that is still visible.
        v.getWindowVisibleDisplayFrame(r);

        int heightDiff = v.getHeight() - r.height();

        // Counts the keyboard as open when more than 50dp of the root is hidden. For example, at
        // density 2.0 the limit is 100 px, so a 1800 px root with a 1000 px visible frame gives
        // 800 > 100, which means open.
        return heightDiff > Math.round(convertDpToPx(50));
    }

    private boolean isKeyboardClose() {
        return !isKeyboardOpen();
    }

    public void customPage() {
        mWebView.requestDisallowInterceptTouchEvent(true);
        // Each call installs a fresh client, so onPageStartedCalled begins false again for every
        // load made through loadUrl.
        mWebView.setWebViewClient(new WebViewClient() {
                private boolean onPageStartedCalled = false;

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    if (handler != null) {
                        // Any other host, or a null host, falls back to the default WebViewClient
                        // handling.
                        if (host != null && authHost != null && host.equalsIgnoreCase(authHost)) {
                            handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
                        } else {
                            super.onReceivedHttpAuthRequest(view, handler, host, realm);
                        }
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    this.onPageStartedCalled = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Recharge le pdf si le chargement n'a pas démarré (10 essais max)
                    if (!onPageStartedCalled && url.endsWith(".pdf") && numberOfRetry < 10) {
                        // The reload goes through loadUrl, which installs a new client, so the
                        // started flag is checked again on each attempt. With numberOfRetry at 9
                        // one more reload happens; at 10 the else branch runs and the count
                        // resets.
                        numberOfRetry++;
                        loadUrl(url);
                    } else {
                        numberOfRetry = 0;
                        if (isAdded() && WebFragment.this.webCallback != null) {

                            mWebView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                            int availableSpace = WebFragment.this.webCallback.getAvailableSpace();

                            // The view is only ever grown, never shrunk. For example, a view 900
                            // px tall with 1200 available becomes 1200; a taller view is left as
                            // it is. The cast requires the WebView's parent to be a
                            // RelativeLayout.
                            if (mWebView.getHeight() < availableSpace) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                                params.height = availableSpace;
                                mWebView.setLayoutParams(params);
                            }
                        }

                        // A button is hidden (GONE) when history allows no step in its direction.
                        enableButton(navigateBackContainer, mWebView.canGoBack());
                        enableButton(navigateForwardContainer, mWebView.canGoForward());
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    boolean isExternalAppIntent = url.startsWith(ZOOM_URL) || url.startsWith(TEAMS_URL) || url.startsWith(INTENT_URL);

                    // For forms.gle intent links, the browser_fallback_url extra is loaded in this
                    // WebView. The URL is still flagged external, so the override returns true.
                    if (url.startsWith(INTENT_URL) && url.contains("forms.gle")) {

                        Intent i;
                        try {
                            i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if (i != null) {
                                view.loadUrl(i.getStringExtra("browser_fallback_url"));
                                isExternalAppIntent = true;
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    if (isExternalAppIntent && getContext() != null) {
                        Intent externalAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Google Forms links were loaded above through their fallback.
                        if (url.startsWith(INTENT_URL) && !url.contains("forms.gle")) {
                            try {
                                externalAppIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                externalAppIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                externalAppIntent.setComponent(null);
                                externalAppIntent.setSelector(null);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                        // If no activity resolves, nothing is launched, but the URL is still
                        // consumed because the method returns true.
                        if (externalAppIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivity(externalAppIntent);
                        }
                    }
                    // Support pour intent d'application tierce
                    return isExternalAppIntent;
                }
            }
        );

        mWebView.requestDisallowInterceptTouchEvent(true);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript, DOM storage and third-party cookies are turned on below so that web apps
        // needing scripts, local storage and cross-site sessions work inside the view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
    }// end of customPage

    @Override
    protected void setupData() {

        try {

            Log.w(TAG, "setupData !");


            customPage();

            // The module JSON can nest its data under "result" or hold it at the top level; both
            // shapes are accepted.
            JSONObject result = module.object.isNull("result") ? module.object : module.object.getJSONObject("result");
            JSONObject contents = result.getJSONObject("contents");
            Log.w(TAG, "Json object: " + contents);

            // A missing "contents" or "link" throws JSONException, and the catch below still
            // dismisses the loader.
            String url = contents.getString("link");

            // optInt yields 0 when the key is absent, so by default the link opens in the WebView.
            boolean openInBrowder = (contents.optInt("open_in_browser") == 1);

            // L'option open_in_browser permet de choisir si
            // le lien sera ouvert dans le web view ou le navigateur externe

            if(openInBrowder) {
                if (!url.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        // Started for a result so that returning from the browser pops this screen
                        // through onActivityResult.
                        startActivityForResult(intent, REQUEST_EXTERNAL_BROWSER_CODE);
                    }
                }
            } else {

                if(!url.equals("")) {
                    authHost = Uri.parse(url).getHost();
                    String finalUrl = url;
                    String ext = url.substring(url.length() - 3);

                    if(ext.equals("pdf") && !url.contains("vendor.example") && !url.contains("vendor-dev.example")) {
                        // The original URL is encoded into the viewer's url parameter, so its own
                        // query characters do not break the outer URL.
                        finalUrl = "http://drive.google.com/viewerng/viewer?embedded=true&url="+Uri.encode(url);
                    }

                    // An effectively final copy so the download lambda can read the page URL.
                    String pageUrl = finalUrl;

                    mWebView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> {
                        Log.w("WebFrag", "onDownloadListener !!");

                        Intent openFileIntent;
                        // From API 24 (N) on, ACTION_QUICK_VIEW is used; older releases fall back
                        // to ACTION_VIEW.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            openFileIntent = new Intent(Intent.ACTION_QUICK_VIEW);
                        else
                            openFileIntent = new Intent(Intent.ACTION_VIEW);

                        // Only PDFs go through the Drive rewrite; other MIME types open their
                        // download URL as is.
                        String uri = mimeType.equals("application/pdf") ? getDownloadUriForPdfDriveViewer(pageUrl, downloadUrl, contentDisposition) : downloadUrl;
                        openFileIntent.setData(Uri.parse(uri));
                        if (getContext() != null) {
                            if (openFileIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                startActivityForResult(openFileIntent, REQUEST_PDF_CODE);
                            }else {
                                Toast.makeText(getContext(), R.string.unsupported_action, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    Log.w("WebFrag", "FinalUrl -> "+finalUrl);
                    mWebView.loadUrl(finalUrl);
                }
            }
            // Reached on both the browser and the WebView path, and also when the link is empty.
            dismissLoader();

        } catch (JSONException e) {
            e.printStackTrace();
            dismissLoader();
        }
    }

    /**
     * invalidate and customPage run first, so each reload starts with a new client and fresh
     * settings before loading.
     */
    private void loadUrl(String url) {
        mWebView.invalidate();
        customPage();
        mWebView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both OK and CANCELED close the screen, which covers the usual results from a browser or
        // viewer.
        if ((requestCode == REQUEST_PDF_CODE || requestCode == REQUEST_EXTERNAL_BROWSER_CODE) && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
            if (getActivity() != null)
                getActivity().onBackPressed();
        }
    }

    private void downloadFile(String url, String contentDisposition, String mimeType) {
        Context c = getContext();
        if (c != null) {
            DownloadManager dm = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);

            if (dm != null) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.allowScanningByMediaScanner();
                // The file name is guessed from the URL, content disposition and MIME type, and
                // the file is saved in the public Downloads directory; the notification stays
                // visible while downloading.
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, contentDisposition, mimeType)
                );
                dm.enqueue(request);
            }
        }
    }

    // Dans le cas d'un lien Drive (google) il faut pas utiliser l'uri du visualisateur mais le lien de téléchargement direct
    private String getDownloadUriForPdfDriveViewer(String pageUrl, String contentUrl, String contentDisposition) {

        if (pageUrl.contains("drive.google.com")) {
            String id = null;
            // Only this exact form yields an id; other drive.google.com URLs keep contentUrl
            // unchanged.
            if( pageUrl.startsWith("https://drive.google.com/file/d/") && pageUrl.endsWith("/view") ) {
                id = pageUrl.substring(32, pageUrl.length() - 5);
            }

            if (id != null) {
                contentUrl = "https://drive.google.com/u/0/uc?id=" + id + "&export=download";
            }
        }
        Log.w("WebFrag", "Uri -> " + contentUrl);
        return contentUrl;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null){
            previousSoftInput = getActivity().getWindow().getAttributes().softInputMode;
            // ADJUST_RESIZE shrinks the window's visible frame when the keyboard appears, which is
            // what the height-difference test in isKeyboardOpen measures.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        if (getRootView() != null) {
            // Paired with the removal in onPause, so the listener is attached only while resumed.
            getRootView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        // Resumes the WebView's own work, which onPause stops.
        mWebView.onResume();
    }

    // show or hide a navigation button
    private void enableButton(RelativeLayout button, boolean canNavigate) {
        if (canNavigate)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(previousSoftInput);
            // Tabs are forced visible because the listener is removed next and could otherwise
            // leave them hidden.
            getActivity().findViewById(R.id.sliding_tabs).setVisibility(View.VISIBLE);
        }

        if (getRootView() != null) {
            getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        mWebView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed only after the fragment itself, so it must not be used after
        // this call.
        mWebView.destroy();
    }

    @Override
    public boolean scrollIsOnTop() {
        // Always reports top, and scrollToTop below does nothing, so the page's own scroll
        // position is never taken into account.
        return true;
    }

    @Override
    public void scrollToTop() {
    }
}// end of WebFragment

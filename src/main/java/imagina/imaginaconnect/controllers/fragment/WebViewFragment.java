/*
 * Hosts a WebView that loads a URL from the fragment arguments, with a loader overlay, a toolbar
 * title and an optional back button. Factory methods pack the URL, title, height mode,
 * customization and back-button flag into a Bundle, and onCreate reads them back; a URL from saved
 * state takes precedence. onCreateView wires the views and installs a WebViewClient that hides the
 * loader and hands certain URL schemes to external apps. It also rewrites foreign PDF links
 * through a Drive viewer and starts loading. Downloads open in another app through an intent, and
 * when that app returns, the fragment removes itself.
 */
package imagina.imaginaconnect.controllers.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ui.common.view_extension.FragmentKt;

import java.net.URISyntaxException;

public class WebViewFragment extends Fragment implements MainActivity.CustomToolbarListener, MainActivity.PersonalizeDesignListener {

    /**
     * Keys for arguments and saved state; URL_KEY serves both, so a restored URL overwrites the
     * one from the arguments.
     */
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";
    public static final String SHOULD_MATCH_PARENT_HEIGHT_KEY = "should_match_parent";
    public static final String CUSTOMIZATION_KEY = "customization";
    public static final String DISPLAY_BACK_BUTTON_KEY = "display_back_button";
    /**
     * Scheme prefixes that shouldOverrideUrlLoading sends to an external app instead of the
     * WebView.
     */
    private static final String TEAMS_URL = "msteams://";
    private static final String ZOOM_URL = "zoomus://";
    private static final String[] WEBEX_FRAGMENT_URL = new String[] {"appvendor.webex.example"};
    /**
     * Matched in onActivityResult to recognise the return from the download viewer.
     */
    private static final int REQUEST_PDF_CODE = 0;
    private WebView mWebView;
    private String url;

    private TextView tvTitle, tvType, toolbarTitle;
    private CircleSmartImageView ivImage;
    private ImageView btBack;

    /**
     * When true, the WebView is laid out MATCH_PARENT and the page callbacks leave its height
     * alone.
     */
    private boolean shouldMatchParent = false;
    /**
     * Defaults to true, so fragments built by overloads that don't pass the flag keep the back
     * button.
     */
    private boolean displayBackButton = true;
    private String title;
    private Customization customization;
    private RelativeLayout rlLoader;

    public WebViewFragment() {}

    /**
     * Sets url without arguments, so after recreation only saved instance state can restore it.
     */
    public WebViewFragment(String url) {
        super();
        this.url = url;
    }

    /**
     * The shorter overloads chain down, filling in a null title, a null customization and false
     * for the height mode.
     */
    public static WebViewFragment create(String url) {
        return create(url, null);
    }

    public static WebViewFragment create(String url, String title) {
        return create(url, title, null);
    }

    public static WebViewFragment create(String url, String title, Customization customization) {
        return create(url, title, customization, false);
    }

    /**
     * Does not store DISPLAY_BACK_BUTTON_KEY, so onCreate keeps displayBackButton at its default
     * of true.
     */
    public static WebViewFragment create(String url, String title, Customization customization, boolean shouldMatchParentHeight) {
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        bundle.putString(TITLE_KEY, title);
        bundle.putBoolean(SHOULD_MATCH_PARENT_HEIGHT_KEY, shouldMatchParentHeight);
        bundle.putParcelable(CUSTOMIZATION_KEY, customization);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the same bundle as the four-argument overload plus the back-button flag.
     */
    public static WebViewFragment create(String url, String title, Customization customization, boolean shouldMatchParentHeight, boolean displayBackButton) {
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        bundle.putString(TITLE_KEY, title);
        bundle.putBoolean(SHOULD_MATCH_PARENT_HEIGHT_KEY, shouldMatchParentHeight);
        bundle.putParcelable(CUSTOMIZATION_KEY, customization);
        bundle.putBoolean(DISPLAY_BACK_BUTTON_KEY, displayBackButton);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the current URL so that onCreate can restore it after recreation.
        outState.putString(URL_KEY, this.url);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();

        // Each field is read only when its key is present, so absent keys keep the field defaults.
        if (bundle != null) {
            if (bundle.containsKey(URL_KEY)) {
                this.url = bundle.getString(URL_KEY);
            }
            if (bundle.containsKey(SHOULD_MATCH_PARENT_HEIGHT_KEY)) {
                this.shouldMatchParent = bundle.getBoolean(SHOULD_MATCH_PARENT_HEIGHT_KEY);
            }

            if(bundle.containsKey(TITLE_KEY)) {
                this.title = bundle.getString(TITLE_KEY);
            }

            if (bundle.containsKey(CUSTOMIZATION_KEY)) {
                this.customization = bundle.getParcelable(CUSTOMIZATION_KEY);
            }

            if (bundle.containsKey(DISPLAY_BACK_BUTTON_KEY)) {
                this.displayBackButton = bundle.getBoolean(DISPLAY_BACK_BUTTON_KEY);
            }
        }

        // Runs after the arguments are read, so on recreation the saved URL replaces the argument
        // URL; a missing saved value sets url to null.
        if (savedInstanceState != null) {
            this.url = savedInstanceState.getString(URL_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        // Must run before any WebViewClient callback fires, because those callbacks use rlLoader.
        customPage(view);

        final RelativeLayout rlTitle = view.findViewById(R.id.rlViewTitleWebView);
        mWebView = view.findViewById(R.id.webview);
        tvTitle = view.findViewById(R.id.tvTitleWeb);
        tvType = view.findViewById(R.id.tvTypeWeb);
        ivImage = view.findViewById(R.id.ivImageWeb);
        toolbarTitle = view.findViewById(R.id.fragment_webview_tv_title);
        btBack = view.findViewById(R.id.fragment_webview_iv_back);
        // The back button pops this fragment; when hidden it is GONE, so it takes no layout space.
        if (displayBackButton)
            btBack.setOnClickListener(clickView -> FragmentKt.removeFragment(this));
        else
            btBack.setVisibility(View.GONE);

        mWebView.setWebViewClient(new WebViewClient() {

            // Hides the loader once the page is first drawn; a WebView shorter than the container
            // is stretched to the container height, so a 400px view in a 1200px container becomes
            // 1200px.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                rlLoader.setVisibility(View.GONE);
                if (mWebView.getHeight() < container.getHeight() && !shouldMatchParent) {
                    mWebView.getLayoutParams().height = container.getHeight();
                }
            }

            // Repeats the loader hiding and height stretch at load end, so both callbacks leave
            // the same state.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                rlLoader.setVisibility(View.GONE);

                if (mWebView.getHeight() < container.getHeight() && !shouldMatchParent) {
                    mWebView.getLayoutParams().height = container.getHeight();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView loading the URL itself; the two app schemes
                // return true even when no app resolves, so such a link is then not loaded
                // anywhere.
                boolean overrideUrl = url.startsWith(ZOOM_URL) || url.startsWith(TEAMS_URL);

                if (overrideUrl && getContext() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Checks that an activity handles the intent before starting it, so no
                    // ActivityNotFoundException is thrown.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null)
                        startActivity(intent);
                }

                // Intent URIs pointing at forms.gle are parsed and the WebView loads their
                // browser_fallback_url extra instead; a parse failure is only logged, leaving
                // overrideUrl as computed above.
                if (url.startsWith("intent://") && url.contains("forms.gle")) {
                    try {
                        Intent browserIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (browserIntent != null) {
                            view.loadUrl(browserIntent.getStringExtra("browser_fallback_url"));
                            overrideUrl = true;
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }

                return overrideUrl;
            }

            private boolean isWebexUrl(String url) {
                boolean isWebexUrl = true;
                for (String webexUrl : WEBEX_FRAGMENT_URL) {
                    isWebexUrl &= url.contains(webexUrl);
                }
                return isWebexUrl;
            }


        });
        // Asks the parent views not to intercept touch events, so an enclosing scroller does not
        // take the WebView's gestures.
        mWebView.requestDisallowInterceptTouchEvent(true);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript, DOM storage and third-party cookies are enabled for web apps; wide viewport
        // with overview mode fits the page width to the screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

        // Fills the parent; the page callbacks then skip their height stretch because
        // shouldMatchParent is true.
        if (shouldMatchParent) {
            mWebView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // The title block is hidden once there is a URL; the download listener receives the
        // rewritten URL, which getDownloadUriForPdfDriveViewer later inspects.
        if (url != null && !url.isEmpty()) {
            rlTitle.setVisibility(View.GONE);
            String parsedURL = parseUrl(url);
            setDownloadListener(parsedURL);
            mWebView.loadUrl(parsedURL);
        }

        // A null title leaves the toolbar text empty.
        toolbarTitle.setText(title);

        return view;
    }


    /**
     * Brings the loader overlay above the WebView so it covers the page until a page callback
     * hides it.
     */
    public void customPage(View v){
        rlLoader = v.findViewById(R.id.rlLoader);
        rlLoader.bringToFront();
    }

    /**
     * Opens each download in another app, with quick view from API 24 and plain view before. PDFs
     * go through getDownloadUriForPdfDriveViewer with the page URL; other types use the download
     * URL as is.
     */
    private void setDownloadListener(final String url) {
        mWebView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent intent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                intent = new Intent(Intent.ACTION_QUICK_VIEW);
            else
                intent = new Intent(Intent.ACTION_VIEW);

            boolean isPdf = mimeType.equals("application/pdf");
            intent.setData(Uri.parse(isPdf ? getDownloadUriForPdfDriveViewer(url, downloadUrl) : downloadUrl));

            // Does nothing when detached; if no app handles the intent, a toast is shown and the
            // fragment stays.
            if (getContext() != null) {
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    rlLoader.setVisibility(View.GONE);
                    // The returning result reaches onActivityResult, which removes this fragment.
                    startActivityForResult(intent, REQUEST_PDF_CODE);

                } else {
                    Toast.makeText(getContext(), R.string.unsupported_action, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // PDFs hosted outside the app's own domains are shown through the Google Drive viewer
    private String parseUrl(final String url) {
        // A URL ending in "doc.pdf" outside both domains becomes the viewer URL with the original
        // percent-encoded into its url parameter; one ending in ".pdf?x=1" does not end with "pdf"
        // and loads unchanged.
        boolean shouldUseDriveViewer = url.endsWith("pdf") &&
                !url.contains("appvendor.example") &&
                !url.contains("appvendor-dev.example");

        return shouldUseDriveViewer ? "http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url) : url;
    }

    /**
     * Rewrites only Drive file-view URLs: for a base of the form file/d/abc123/view, pdfId is
     * "abc123" and the result is a direct-export URL. Any other base returns downloadUrl
     * unchanged.
     */
    private String getDownloadUriForPdfDriveViewer(String baseUrl, String downloadUrl) {
        String result = downloadUrl;
        if (baseUrl.contains("drive.google.com")) {
            String pdfId = null;
            if (baseUrl.startsWith("https://drive.google.com/file/d/") && baseUrl.endsWith("/view")) {
                pdfId = baseUrl.substring("https://drive.google.com/file/d/".length(), baseUrl.length() - "/view".length());
            }
            if (pdfId != null) {
                result = "https://drive.google.com/u/0/uc?id=" + pdfId + "&export=download";
            }
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both OK and cancelled results close the fragment, so leaving the viewer either way pops
        // it.
        if (requestCode == REQUEST_PDF_CODE &&
                (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
            FragmentKt.removeFragment(this);
        }
    }

    /**
     * Hides the activity's action bar; this layout carries its own title and back views.
     */
    @Override
    public void enableCustomToolbar(MainActivity mainActivity) {
        if (mainActivity != null) {
            ActionBar actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();
        }
    }

    @Override
    public void personalizeDesign() {
        // Applies only when a customization was passed and the host is MainActivity; tab icon
        // colors need both values set, while the background color is applied independently.
        if (customization != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (customization.colorItemTabbar != null && customization.colorItemTabbarSelected != null) {
                mainActivity.modifyTabIconColor(Customization.parseColor(customization.colorItemTabbar), Customization.parseColor(customization.colorItemTabbarSelected));
            }
            if (customization.colorTabbar != null)
                mainActivity.modifyTabBackground(Customization.parseColor(customization.colorTabbar));
        }
    }
}

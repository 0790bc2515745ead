/*
 * Displays a wiki module. Once the views are bound, setupData rebuilds a Wiki from the module's
 * object and fills an optional list of linked modules. It then builds an information section of
 * tappable rows and one WebView card per article, and recolours them from the customization. Every
 * title and container created during inflation goes into two lists, and personalizeDesign colours
 * those lists afterwards, so colouring has to run after inflation. A tap on an information row is
 * routed by its type to a mail chooser, an in-app web page, the dialer or a map. A tap on an
 * article image reaches Java through a JavaScript bridge and opens a full-screen image viewer.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_wiki;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.frescoimageviewer.ImageViewer;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.adapter.content_type.RecyclerContentAdapter;
import imagina.imaginaconnect.controllers.database.AppDatabase;
import imagina.imaginaconnect.controllers.fragment.WebViewFragment;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.models.entities.content_type.Wiki;
import imagina.imaginaconnect.models.entities.content_type.WikiArticle;
import imagina.imaginaconnect.models.entities.content_type.WikiInformation;
import imagina.imaginaconnect.ressources.ClickFunctions;
import imagina.imaginaconnect.ressources.ExtensionsKt;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.URLImageView;
import imagina.imaginaconnect.ressources.utils.AbsFragment;
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Also answers MainActivity's scroll queries, so the host can tell whether this page is at the top
 * and scroll it back there.
 */
public class WikiFragment extends AbsModuleFragment implements MainActivity.FragmentScrollListener {

    /**
     * Starts as an empty Wiki so its lists are usable before setupData replaces it with the parsed
     * module content.
     */
    private Wiki                wiki        = new Wiki();
    private LinearLayout        wikiContainer;
    private NestedScrollView    mNestedScrollView;
    private RecyclerView        listModules;

    /**
     * Filled while rows and cards are inflated and read only by personalizeDesign; nothing in this
     * class clears either list.
     */
    private final List<TextView>     titlesToCustom  = new ArrayList<>();
    private final List<ViewGroup>    viewsToCustom   = new ArrayList<>();

    /**
     * Public no-argument constructor, as Android requires when it recreates a fragment from saved
     * state.
     */
    public WikiFragment() {
        super(R.layout.fragment_wiki_paragraph);
    }

    public WikiFragment(Module module, AbsFragment.AbsFragmentCallback callback) {
        super(R.layout.fragment_wiki_paragraph, module, callback);
    }

    @Override
    protected void initializeViews(View view) {
        wikiContainer       = view.findViewById(R.id.wikiContainer);
        mNestedScrollView   = view.findViewById(R.id.fragment_wiki_paragraph_scroll_view);
        listModules         = view.findViewById(R.id.fragment_wiki_modules_list);
    }

    @Override
    protected void initializeListeners() {
        // Not required initialize
    }

    @Override
    public void setupData() {
        // Parses the wiki from the raw module object, replacing the empty placeholder.
        wiki = new Wiki(module.object);

        if (!wiki.getLinkedModules().isEmpty()) {
            // The linked module inherits the current module's locationId before the shared click
            // handling opens it.
            listModules.setAdapter(new RecyclerContentAdapter(wiki.getLinkedModules(), m -> {
                m.locationId = module.locationId;
                ClickFunctions.clickContent(m, getActivity(), this);
            }));
            // The cast relies on listModules sitting in a LinearLayout; the bottom margin is added
            // only when there are linked modules to show.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listModules.getLayoutParams();
            params.bottomMargin = (int) getResources().getDimension(R.dimen.default_margin);
        }

        inflateWikiContainer();

        // The loader is dismissed only after every section has been built synchronously.
        dismissLoader();
    }

    private void inflateWikiContainer() {
        // INFORMATION WIKI
        if (wiki.listInformations.size() > 0) {
            // Inflated with wikiContainer as parent only to get correct layout params; it is
            // attached later, once all rows are added.
            View informationPart = LayoutInflater.from(getContext()).inflate(R.layout.item_listview_single_forms, wikiContainer, false);
            LinearLayout informationPartContainer = informationPart.findViewById(R.id.llPartForm);
            TextView informationPartTitle = informationPart.findViewById(R.id.tvPartSingleForms);

            informationPartTitle.setText(R.string.information);

            titlesToCustom.add(informationPartTitle);
            viewsToCustom.add(informationPart.findViewById(R.id.titleContainer));
            viewsToCustom.add(informationPartContainer);

            // Clears any placeholder children from the layout so only generated rows remain.
            informationPartContainer.removeAllViews();
            for (int i = 0; i < wiki.listInformations.size(); i++) {
                WikiInformation information = wiki.listInformations.get(i);
                ConstraintLayout informationLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_wiki_information, wikiContainer, false);

                URLImageView informationImage = informationLayout.findViewById(R.id.ivImageWikiInformation);
                TextView informationTitle = informationLayout.findViewById(R.id.tvTitleWikiInformation);
                TextView informationContent = informationLayout.findViewById(R.id.tvContentWikiInformation);

                informationImage.setImageUrl(information.image);
                informationTitle.setText(information.title);
                // A non-empty surcharge replaces the shown text, but clicking and colouring still
                // use content.
                if (information.surcharge != null && !information.surcharge.isEmpty()) {
                    informationContent.setText(information.surcharge);
                } else {
                    informationContent.setText(information.content);
                }

                informationPartContainer.addView(informationLayout);

                // Colours the text to match whether clickWikiInformation would actually act on
                // this row.
                checkClickable(informationContent, information);

                informationLayout.setOnClickListener((v) -> {
                    clickWikiInformation(information);
                });
            }

            wikiContainer.addView(informationPart);
        }

        // WIKI ARTICLE
        for (WikiArticle article : wiki.listParts) {
            // Each article gets its own card with a separate WebView.
            View partLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_listview_single_wiki, wikiContainer, false);
            TextView partTitle = partLayout.findViewById(R.id.tvTitleSingleWiki);

            titlesToCustom.add(partTitle);
            viewsToCustom.add(partLayout.findViewById(R.id.titleContainer));
            viewsToCustom.add(partLayout.findViewById(R.id.contentContainer));

            partTitle.setText(article.title);

            WebView wikiWebView = partLayout.findViewById(R.id.webView);
            // JavaScript must be on, or the click script built by prepareWebViewContent never
            // runs.
            wikiWebView.getSettings().setJavaScriptEnabled(true);
            wikiWebView.loadDataWithBaseURL(null, prepareWebViewContent(article), "text/html", "UTF-8", null);
            // The bridge name "imageListener" must match the name the page script calls; each
            // WebView gets its own instance, bound to that article's image and label.
            wikiWebView.addJavascriptInterface(new ImageListenerJavascriptInterface(article.image, article.imageLabel), "imageListener");
            wikiContainer.addView(partLayout);
        }

        // Runs only after every title and container has been collected into the customization
        // lists.
        personalizeDesign();
    }

    private void clickWikiInformation(WikiInformation information) {
        // Stops here when the fragment is detached, since every branch needs a Context.
        if (getContext() == null) return;
        switch (information.type) {
            case "mail":
                // An invalid address is ignored silently, consistent with checkClickable showing
                // it uncoloured.
                if (Tools.isValidEmail(information.content)) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { information.content });

                    getContext().startActivity(Intent.createChooser(intent, "Envoyer un e-mail"));
                }
                break;
            case "web":
            case "facebook":
            case "twitter":
            case "instagram":
            case "linkedin": {
                // Casts the host to MainActivity and pushes the page onto the container of the
                // currently selected tab.
                MainActivity activity = (MainActivity) getContext();
                WebViewFragment webViewFragment = new WebViewFragment(information.content);
                activity.pushFragment(Tools.getCurrentContainer(activity.getTabLayout().getSelectedTabPosition()),
                         webViewFragment);
                break;
            }
            case "phone": {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Removes every non-digit except a leading plus, e.g. " +33 (1) 23-45 " trims to
                // "+33 (1) 23-45" and becomes "+3312345".
                intent.setData(Uri.parse("tel:" + information.content.trim().replaceAll("(?!^\\+)\\D", "")));
                getContext().startActivity(intent);
                break;
            }
            case "address":
            {
                String content = information.content;
                // From a Google Maps link, keeps the first two comma fields of the path segment
                // after "@", e.g. ".../@48.85,2.35,15z/..." becomes "48.85,2.35".
                if (content.startsWith("http") && content.contains("google") && content.contains("maps")) {
                    for (String string : content.split("/")) {
                        if (string.startsWith("@")) {
                            String[] part = string.substring(1).split(",");
                            content = part[0] + "," + part[1];
                            break;
                        }
                    }
                }

                try {
                    // geo:0,0 with a q parameter asks the map app to search for the encoded text
                    // rather than open fixed coordinates.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("geo:0,0?q=%s", URLEncoder.encode(content, "UTF-8"))));

                    // Checks that an app can handle the geo URI before starting it; if none can, a
                    // toast is shown instead.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), R.string.unsupported_action, Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Address and social types are always link-coloured, mail and web only when valid, and phone
     * only when its digits form a global number; every other type stays black.
     */
    private void checkClickable(TextView informationContent, WikiInformation information) {
        boolean isClickable = false;
        if (information.type.equals("address")) {
            isClickable = true;
        } else if (information.type.equals("mail")) {
            if (Tools.isValidEmail(information.content)) {
                isClickable = true;
            }
        } else if (information.type.equals("web")) {
            if (URLUtil.isValidUrl(information.content)) {
                isClickable = true;
            }
        } else if (information.type.equals("phone")) {
            // Strips all non-digits, including a leading plus, unlike the dialer branch, which
            // keeps it.
            isClickable = PhoneNumberUtils.isGlobalPhoneNumber(information.content.replaceAll("[\\D]", ""));
        } else if (!information.type.equals("date")
                && (information.type.equals("facebook")
                || information.type.equals("twitter")
                || information.type.equals("linkedin")
                || information.type.equals("instagram"))) {
            isClickable = true;
        }

        if (isClickable) {
            informationContent.setTextColor(Color.parseColor("#0645AD"));
        } else {
            informationContent.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * JavaScript bridge that opens the article's full image when its thumbnail is tapped in the
     * page.
     */
    private class ImageListenerJavascriptInterface
    {
        private final String imageId;
        private final String imageLabel;

        public ImageListenerJavascriptInterface(String imageId, String imageLabel) {
            this.imageId = imageId;
            this.imageLabel = imageLabel;
        }

        /**
         * Without this annotation the method is not visible to page JavaScript on current Android
         * versions.
         */
        @JavascriptInterface
        public void onImageClicked() {
            // WebView calls bridge methods on a background thread, not the UI thread, so the UI
            // work below is posted back to the main thread.
            if(getActivity() != null){
                ArrayList<String> images = new ArrayList<>();
                // Checks the media table off the main thread: a stored media item is shown from
                // its storage URL, otherwise imageId is used directly as the image address.
                AppDatabase.execute(() -> {
                    if (AppDatabase.getInstance(getActivity()).mediaDao().getMediaByLink(imageId) != null) {
                        images.add(Tools.getStorageURL(getActivity(), imageId));
                    } else {
                        images.add(imageId);
                    }
                    // The viewer and its overlay must be created on the UI thread.
                    getActivity().runOnUiThread(() -> {
                        ImageViewer.Builder builder = new ImageViewer.Builder(getContext(), images)
                                .setStartPosition(0);

                        // Shows imageLabel as white text pinned to the bottom of the viewer, with
                        // 15-pixel margins.
                        TextView label = new TextView(getContext());
                        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                                  RelativeLayout.LayoutParams.WRAP_CONTENT);
                        labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        labelParams.setMargins(15,15,15,15);
                        label.setLayoutParams(labelParams);
                        builder.setOverlayView(label);

                        label.setText(imageLabel);
                        label.setTextColor(Color.WHITE);
                        builder.show();
                    });
                });
            }
        }
    }

    /**
     * Gives all collected section titles one colour.
     */
    private void modifyTitlePartColor(int parseColor) {
        for (TextView textView : titlesToCustom) {
            textView.setTextColor(parseColor);
        }
    }

    /**
     * Gives all collected title bars and content containers one background colour.
     */
    private void modifyBackgroundPartColor(int parseColor) {
        for (ViewGroup viewGroup : viewsToCustom) {
            viewGroup.setBackgroundColor(parseColor);
        }
    }

    private void personalizeDesign() {
        // Without a customization, the layouts keep their default colours.
        if (customization != null) {
            modifyTitlePartColor(Customization.parseColor(customization.colorPartTitle));
            modifyBackgroundPartColor(Customization.parseColor(customization.colorPart));
        }
    }

    @Override
    public boolean scrollIsOnTop() {
        // Reports false until initializeViews has bound the scroll view.
        return mNestedScrollView != null && mNestedScrollView.getScrollY() == 0;
    }

    @Override
    public void scrollToTop() {
        if (mNestedScrollView != null) {
            mNestedScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Builds the article's HTML page: any imagePosition other than "right" floats the image left,
     * and the padding goes on the side facing the text.
     */
    private String prepareWebViewContent(WikiArticle article) {
        String imagePosition = "left";
        if (article.imagePosition.equals("right")) {
            imagePosition = "right";
        }

        // The article body is passed through parseContent before being inlined after the image
        // block.
        String content = ExtensionsKt.parseContent(article.content);
        int paddingRight = 0;
        int paddingLeft = 0;
        int paddingBottom = 0;
        String isImageDisplayed = "none";

        if (imagePosition.equals("right")) {
            paddingLeft = 5;
        } else {
            paddingLeft = 0;
        }

        if (imagePosition.equals("left")) {
            paddingRight = 5;
        } else {
            paddingRight = 0;
        }

        // Without a thumbnail, the image block is hidden and its side padding removed. For
        // example, "right" with a thumbnail gives float right, padding-left 5, padding-right 0,
        // padding-bottom 10 and display block.
        if (article.thumbnail != null && !article.thumbnail.isEmpty()) {
            isImageDisplayed = "block";
            paddingBottom = 10;
        } else {
            isImageDisplayed = "none";
            paddingRight = 0;
            paddingLeft = 0;
        }

        // The image div is always in the markup, even when hidden, so getElementById('image') in
        // the script always finds an element to attach the click handler to.
        return "<html>\n"
            + "   <meta charset=\"UTF-8\">\n"
            + "                <body style=\"margin: 0; padding: 10px; background-color: white;\">\n"
            + "                   <div id=\"container\" style=\"font-size: 13px;\">"
            + "                       <div id=\"image\" style=\"float: " + imagePosition + "; padding-bottom: " + paddingBottom+"px; padding-left: " + paddingLeft + "px; padding-right: " + paddingRight + "px; width: 100px; height: 100px; display: " + isImageDisplayed + "\">"
            + "                           <img src=\"" + article.thumbnail + "\" style=\"width: 100%; height: 100%;\">"
            + "                       </div>" + content +
            "                   </div>"+
            "                    <script type=\"text/javascript\">\n"
            + "                       document.getElementById('image').addEventListener('click', function(event) {"
            + "                           imageListener.onImageClicked();"
            + "                       });"
            + "                    </script>\n"
            + "                </body>\n"
            + "            </html>";
    }
}

/*
 * Shows a wiki module as one scrolling list: a contact information section and titled articles
 * from the wiki adapter, followed by the linked modules from the module adapter. When the module
 * loads, its JSON content is parsed into a Wiki, flattened into headers and items, and split
 * between the two adapters. Taps come back through action callbacks. Information entries open
 * mail, an in-app web view, the dialer or a maps app depending on their type, article images open
 * a full-screen viewer, and linked modules are opened or toggled as favorites.
 */
package imagina.imaginaconnect.ui.module.wiki

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

import com.stfalcon.frescoimageviewer.ImageViewer

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.database.AppDatabase
import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.wiki.Wiki
import imagina.imaginaconnect.models.entities.module.wiki.WikiArticle
import imagina.imaginaconnect.models.entities.module.wiki.WikiInformation
import imagina.imaginaconnect.models.entities.module.wiki.WikiInformationType
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.favorite.ERROR
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.localization.LocalizationActivity
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.location.ModuleAction
import imagina.imaginaconnect.ui.location.ModuleAdapter
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.wiki.adapter.WikiAction
import imagina.imaginaconnect.ui.module.wiki.adapter.WikiAdapter
import imagina.imaginaconnect.ui.module.wiki.adapter.WikiPart

import java.net.URLEncoder

class WikiFragmentV2 : ChildModuleFragment(R.layout.fragment_wiki) {

    /**
     * Lateinit, so onModuleLoaded throws if it runs before initializeChildView has assigned the
     * recycler.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Created once per fragment, so every reload and every favorite redraw in manageFavorite use
     * the same instance that sits in the ConcatAdapter.
     */
    private val moduleAdapter by lazy { ModuleAdapter(::onModuleActionPerformed) }

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_wiki_recycler)
        recyclerView.disableAnimation()
    }

    // Opens the selected linked module, keeping the current module's location and customization
    private fun selectModule(module: Module) =
        (activity as? MainActivity)?.pushFragment(ModuleFragment.newInstance(module.id.toLong(), module.title, module.image, this.module.locationId.toLong(), this.module.customization))

    /**
     * The favorite flag is flipped and the row redrawn before the request is sent. If the callback
     * reports ERROR, the flag is flipped back and the row redrawn again. Without a context nothing
     * changes.
     */
    private fun manageFavorite(module: Module, position: Int) {
        val context = context ?: return
        val favorite = module.getFavorite()
        favorite.isFavorite = !favorite.isFavorite
        moduleAdapter.notifyItemChanged(position)
        sendFavorite(context, FavoriteType.MODULE, module, favorite.isFavorite) { code ->
            if (code == ERROR) {
                favorite.isFavorite = !favorite.isFavorite
                moduleAdapter.notifyItemChanged(position)
            }
        }
    }

    private fun onModuleActionPerformed(action: ModuleAction) {
        when (action) {
            is ModuleAction.OnModuleSelected -> selectModule(action.module)
            is ModuleAction.OnFavoriteSelected -> manageFavorite(action.module, action.position)
        }
    }

    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)
        val wiki = Wiki.create(module.getContentJSONObject())
        val adapter = WikiAdapter(::onActionPerformed).also {
            it.radius = getDimension(R.dimen.card_corner_radius)
            it.elevation = getDimension(R.dimen.card_elevation)
        }
        // Wiki rows come before linked modules. A new WikiAdapter is built on every load, while
        // moduleAdapter is reused.
        recyclerView.adapter = ConcatAdapter(adapter, moduleAdapter)
        val wikiParts = arrayListOf<Any>()
        // The boolean returned by add is ignored; also only orders the header before its items.
        // Two informations and one article titled "History" give [WikiPart(information), info1,
        // info2, WikiPart("History"), article]. Informations get a header only when the list is
        // non-empty, and each article always gets its own header.
        if (wiki.informations.isNotEmpty()) wikiParts.add(WikiPart(getString(R.string.information))).also { wikiParts.addAll(wiki.informations) }
        wiki.articles.forEach { article -> wikiParts.add(WikiPart(article.title)).also { wikiParts.add(article) } }
        adapter.submitList(wikiParts)
        moduleAdapter.submitList(wiki.linkedModules)
        // The loader is dismissed only after both lists have been submitted.
        dismissLoader()
    }

    private fun onActionPerformed(action: WikiAction) {
        when (action) {
            is WikiAction.WikiInformationClickAction -> onInformationClick(action.information)
            is WikiAction.WikiArticleImageClickAction -> onImageClick(action.article)
        }
    }

    /**
     * Any other information type is ignored.
     */
    private fun onInformationClick(information: WikiInformation) =
        when (information.type) {
            WikiInformationType.MAIL -> launchMail(information.content)
            WikiInformationType.WEB, WikiInformationType.FACEBOOK, WikiInformationType.TWITTER, WikiInformationType.LINKEDIN, WikiInformationType.INSTAGRAM -> launchWebPage(information.content)
            WikiInformationType.ADDRESS -> launchMaps(information.content)
            WikiInformationType.PHONE -> launchPhone(information.content)
            else -> {}
        }

    // --------------------------------- > Link Actions < --------------------------------- //

    private fun launchMail(mail: String) {
        // Content that fails the email check is silently ignored.
        if (Tools.isValidEmail(mail)) {
            val intent = Intent(Intent.ACTION_SEND).also {
                it.type = "plain/text"
                it.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
            }
            // The chooser is shown with an empty title.
            startActivity(Intent.createChooser(intent, ""))
        }
    }

    /**
     * Web and social network links open inside the app rather than in an external browser. If the
     * activity is not a MainActivity, nothing happens.
     */
    private fun launchWebPage(url: String) = (activity as? MainActivity)?.pushFragment(WebViewFragment.create(url))

    private fun launchPhone(number: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        // Every non-digit except a leading "+" is removed, so "+33 6 12-34" dials "+3361234".
        val numberEncoded = number.trim().replace("(?!^\\+)\\D".toRegex(), "")
        intent.data = Uri.parse("tel:$numberEncoded")
        startActivity(intent)
    }

    private fun launchMaps(address: String) {
        var addressFormatted = address
        // Google Maps links carry the coordinates in a "@lat,lng,..." path section
        if (address.startsWith("http") && address.contains("google") && address.contains("maps")) {
            // When several sections start with "@", the last one wins.
            for (urlSection in address.split("/")) {
                if (urlSection.startsWith("@")) {
                    val value = urlSection.substring(1)
                    val split = value.split(",")
                    addressFormatted = split[0] + "," + split[1]
                }
            }
        }
        // Waze is tried first. The geo intent runs only through onFailure, when no app handles the
        // Waze URI or building it throws.
        tryLaunchWaze(addressFormatted) {
            try {
                // The geo URI ignores its 0,0 point and searches for the encoded query. If no app
                // resolves it, or anything throws, a short unsupported-action toast is shown.
                val uri = Uri.parse(String.format("geo:0,0?q=%s", URLEncoder.encode(addressFormatted, "UTF-8")))
                Intent(Intent.ACTION_VIEW, uri).also {
                    if (it.resolveActivity(requireContext().packageManager) != null) startActivity(it)
                    else Toast.makeText(context, R.string.unsupported_action, Toast.LENGTH_SHORT).show()
                }
            } catch (ex: Exception) {
                Toast.makeText(context, R.string.unsupported_action, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun tryLaunchWaze(address: String, onFailure: () -> Unit) {
        try {
            // Plain coordinates such as "48.85,-2.35" are sent as "ll=48.85,-2.35". Anything else
            // is sent as a form-encoded search, so "10 Main St" becomes "q=10+Main+St".
            val query = if (address.matches("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?".toRegex())) "ll=$address" else "q=" + URLEncoder.encode(address, "UTF-8")
            val uri = Uri.parse(String.format("waze://?%s&navigate=yes", query))
            Intent(Intent.ACTION_VIEW, uri).also {
                if (it.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(it)
                } else onFailure()
            }
        } catch (ex: Exception) {
            onFailure()
        }
    }

    private fun onImageClick(article: WikiArticle) {
        fun showImage(activity: FragmentActivity, imageURL: String) {
            // Wrapped in runOnUiThread so the inflation and viewer setup happen on the main
            // thread, whichever thread fetchUrl's callback arrives on.
            activity.runOnUiThread {
                val view = LayoutInflater.from(context).inflate(R.layout.gallery_picture_item, null, false)
                view?.findViewById<TextView>(R.id.gallery_picture_item_text)?.text = article.imageLabel
                (this@WikiFragmentV2.activity as? LocalizationActivity)?.useLocalizationResources = false
                val imageViewer = ImageViewer.Builder(context, arrayOf(imageURL))
                        .setStartPosition(0)
                        .setOverlayView(view)
                        .allowZooming(true)
                        .allowSwipeToDismiss(true)
                        .setBackgroundColor(Color.BLACK)
                        .setOnDismissListener { (this@WikiFragmentV2.activity as? LocalizationActivity)?.useLocalizationResources = true }
                        .show()
                // The overlay's close button dismisses the viewer. The listener is attached after
                // show() so that it captures the built viewer.
                view?.findViewById<ImageButton>(R.id.gallery_picture_item_close)?.setOnClickListener { imageViewer.onDismiss() }
            }
        }

        // Uses the locally stored copy of the image when it has been downloaded
        fun fetchUrl(callback: (String) -> Unit) {
            AppDatabase.execute {
                // If the fragment is no longer attached to an activity, the callback is never
                // called and no image is shown.
                val context = activity ?: return@execute
                // The stored copy is used only when the media table holds a row for the image
                // link; otherwise the remote link is passed on unchanged.
                callback(if (AppDatabase.getInstance(context).mediaDao().getMediaByLink(article.image) != null) Tools.getStorageURL(context, article.image) else article.image)
            }
        }

        // The activity is read again when the URL arrives, so nothing is shown if the fragment was
        // detached meanwhile.
        fetchUrl { url -> activity?.let { showImage(it, url) } }
    }

    /**
     * Both scroll helpers act on the whole concatenated list, wiki rows and linked modules
     * together.
     */
    override fun scrollToTop() = recyclerView.scrollToTop()
    override fun scrollIsOnTop() = recyclerView.isScrollOnTop()
}

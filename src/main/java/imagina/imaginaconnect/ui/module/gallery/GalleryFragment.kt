/*
 * Shows a module's gallery as a list of parts and opens whichever item the user picks.
 * onModuleLoaded parses the module's JSON into a Gallery and feeds its parts to GalleryAdapter. If
 * the gallery holds exactly one picture, PDF, audio or video item, it opens that item at once.
 * Item taps come back through onGalleryItemSelected, which dispatches by item type to a
 * full-screen picture viewer, a PDF or media player activity, or a YouTube or Vimeo activity.
 * Picture downloads share pendingImageUrl with the permission launcher, so a URL chosen before
 * storage permission is granted is downloaded once the grant arrives.
 */
package imagina.imaginaconnect.ui.module.gallery

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.stfalcon.frescoimageviewer.ImageViewer
import com.thefinestartist.ytpa.utils.YouTubeUrlParser

import imagina.imaginaconnect.isStoragePermissionEnabled
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.PdfViewerActivity
import imagina.imaginaconnect.controllers.PlayerActivity
import imagina.imaginaconnect.controllers.VimeoPlayerActivity
import imagina.imaginaconnect.controllers.YoutubeActivity
import imagina.imaginaconnect.controllers.YoutubeUrlParser
import imagina.imaginaconnect.controllers.database.AppDatabase
import imagina.imaginaconnect.models.entities.module.gallery.AudioItem
import imagina.imaginaconnect.models.entities.module.gallery.Gallery
import imagina.imaginaconnect.models.entities.module.gallery.Part
import imagina.imaginaconnect.models.entities.module.gallery.PdfItem
import imagina.imaginaconnect.models.entities.module.gallery.PictureItem
import imagina.imaginaconnect.models.entities.module.gallery.VideoItem
import imagina.imaginaconnect.models.entities.module.gallery.VimeoItem
import imagina.imaginaconnect.models.entities.module.gallery.YoutubeItem
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ressources.utils.ImageDownloader
import imagina.imaginaconnect.ui.module.ChildModuleFragment

import kotlin.text.contains

class GalleryFragment : ChildModuleFragment(R.layout.fragment_gallery_v2) {

    companion object {
        const val MAX_SPAN_COUNT = 6
    }

    /**
     * Set in initializeChildView. onModuleLoaded, scrollToTop and scrollIsOnTop all read it, so
     * they fail if called before that.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Holds the URL that is waiting on the storage permission result. downloadImage sets it when
     * permission is missing and clears it once a download starts. A denied request leaves it set
     * until the next downloadImage call overwrites it.
     */
    private var pendingImageUrl: String? = null
    /**
     * A property initializer is used because the AndroidX result API requires registration before
     * the fragment starts. On a grant it retries the pending download; on a denial nothing
     * happens.
     */
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            pendingImageUrl?.let {
                downloadImage(it)
            }
        }
    }

    /**
     * Created only on the first download.
     */
    private val imageDownloader: ImageDownloader by lazy { ImageDownloader() }

    /**
     * Assigned in onModuleLoaded. The adapter is created there too, so item taps, and therefore
     * findParentPart, only happen after it is set.
     */
    private lateinit var gallery: Gallery

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_gallery_recycler_view)
        recyclerView.setHasFixedSize(true)
    }

    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)
        gallery = Gallery.create(module.getContentJSONObject())
        // The method reference routes taps from every row's PartViewHolder back into
        // onGalleryItemSelected.
        recyclerView.adapter = GalleryAdapter(this::onGalleryItemSelected).apply {
            submitList(gallery.parts)
        }

        if (gallery.shouldLaunchSingleItem()) {
            // Indexing [0] twice cannot fail here, because shouldLaunchSingleItem already checked
            // for exactly one part holding exactly one item.
            onGalleryItemSelected(gallery.parts[0].items[0])
        }

        dismissLoader()
    }

    /**
     * One part with one item gives true. One part with two items, or two parts with one item each,
     * gives false.
     */
    private val Gallery.isSingleItem: Boolean
        get() = parts.count() == 1 && parts[0].items.count() == 1

    /**
     * YouTube and Vimeo items are left out, so a gallery whose only item is one of those still
     * shows the list.
     */
    private val GalleryAdapterV2.GalleryItem.isAutoLaunchValidSingleItemType: Boolean
        get() = run {
            // add more type if required
            this is PictureItem || this is PdfItem || this is AudioItem || this is VideoItem
        }

    private fun Gallery.shouldLaunchSingleItem(): Boolean =
        isSingleItem && parts.first().items.first().isAutoLaunchValidSingleItemType

    /**
     * The when has no else branch, so item types outside these six cases are ignored.
     */
    private fun onGalleryItemSelected(item: GalleryAdapterV2.GalleryItem) {
        when (item) {
            is PictureItem -> onPictureSelected(item)
            is AudioItem -> onAudioSelected(item)
            is PdfItem -> onPdfSelected(item)
            is VideoItem -> onVideoSelected(item)
            is YoutubeItem -> onYoutubeSelected(item)
            is VimeoItem -> onVimeoSelected(item)
        }
    }

    private fun onPictureSelected(picture: PictureItem) {
        val parentPart: Part? = findParentPart(picture)

        // Inflated without a parent because it becomes the viewer's overlay, not part of the
        // fragment's hierarchy.
        val imageView = LayoutInflater.from(context).inflate(R.layout.gallery_picture_item, null, false)

        val textView = imageView.findViewById<TextView>(R.id.gallery_picture_item_text)
        val closeButton = imageView.findViewById<ImageButton>(R.id.gallery_picture_item_close)
        val downloadButton = imageView.findViewById<ImageButton>(R.id.gallery_picture_item_download)
        val counterTv = imageView.findViewById<TextView>(R.id.gallery_picture_item_count)

        textView.text = picture.title

        // If the fragment has no context, the viewer is never shown.
        context?.let { context ->
            // Use the stored copy of each picture when it has been downloaded
            AppDatabase.execute {
                // imagesUrls and the pictures list below come from the same part items in the same
                // order. That way a viewer position points to the same PictureItem in both.
                val imagesUrls = mutableListOf<String>()

                parentPart?.items?.forEach {
                    (it as? PictureItem)?.run {
                        // A picture with a stored media record is shown from its local storage
                        // URL; any other picture is shown from its remote link.
                        val resultMedia = AppDatabase.getInstance(context).mediaDao().getMediaByLink(image)

                        if (resultMedia != null) {
                            imagesUrls.add(Tools.getStorageURL(context, image))
                        } else {
                            imagesUrls.add(image)
                        }
                    }
                }

                // The viewer is built on the UI thread. If the fragment has lost its activity by
                // then, the safe call skips it and nothing is shown.
                activity?.runOnUiThread {
                    val pictures = parentPart?.items?.filterIsInstance<PictureItem>()
                    val hierarchy = GenericDraweeHierarchyBuilder.newInstance(resources)
                            .setPlaceholderImage(R.drawable.l_circles)

                    // Starts at the tapped picture's index within its part. If no parent part was
                    // found, pictures is null and imagesUrls is empty, so the viewer starts at 0.
                    val viewer = ImageViewer.Builder(this.context, imagesUrls)
                        .setBackgroundColor(Color.BLACK)
                        .setStartPosition(pictures?.indexOf(picture) ?: 0)
                        .setCustomDraweeHierarchyBuilder(hierarchy)
                        .setOverlayView(imageView)
                        .setImageChangeListener { pos ->
                            val item = pictures?.get(pos)

                            textView.text = (item as? PictureItem)?.title
                            // Shows a 1-based position over the part's picture count, e.g. pos 2 in a
                            // 5-picture part gives 3 and 5.
                            counterTv.text = concat(" / ", (pos + 1).toString(), (pictures?.size ?: 0).toString())
                        }
                        .show()

                    downloadButton.setOnClickListener {
                        // Downloads the URL the viewer reports for its current image, going
                        // through the same permission check as any other download.
                        downloadImage(viewer.url)
                    }

                    closeButton.setOnClickListener {
                        // The overlay's close button dismisses the viewer itself.
                        viewer.onDismiss()
                    }
                }
            }
        }
    }

    private fun findParentPart(item: GalleryAdapterV2.GalleryItem): Part? {
        // Returns the first part whose id matches the picture's partId, or null when none matches.
        return gallery.parts.firstOrNull {
            it.id == (item as? PictureItem)?.partId
        }
    }

    // region Download

    private fun downloadImage(url: String) {
        // Without a context the call does nothing and leaves pendingImageUrl unchanged.
        context?.let { context ->
            if (isStoragePermissionEnabled(context)) {
                imageDownloader.download(context, url)
                pendingImageUrl = null
            } else {
                pendingImageUrl = url
                // Once permission is granted, the launcher callback calls this method again with
                // the saved URL, which then takes the branch above.
                requestPermissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

        }
    }
    // endregion

    private fun onAudioSelected(audio: AudioItem) {
        // Audio and video both open PlayerActivity, and the type extra tells them apart. Only
        // audio passes an artwork image.
        startActivity(Intent(context, PlayerActivity::class.java).apply {
            putExtra("url", audio.url)
            putExtra("image", audio.imageLarge)
            putExtra("type", "audios")
        })
    }

    private fun onPdfSelected(pdf: PdfItem) {
        context?.let { context ->
            // try to find media in database
            val result = AppDatabase.getInstance(context).mediaDao().getMediaByLink(pdf.url)

            // A stored media record for this link opens the in-app viewer on the local copy.
            if (result != null) {
                startActivity(Intent(context, PdfViewerActivity::class.java).apply {
                    putExtra("url", Tools.getStorageURL(context, pdf.url))
                })

            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pdf.url))
                // If no installed app handles the view intent, the tap does nothing.
                if (intent.resolveActivity(context.packageManager) != null) {
                    startActivity(intent)
                }
            }
        }

    }

    private fun onVideoSelected(video: VideoItem) {
        startActivity(Intent(context, PlayerActivity::class.java).apply {
            putExtra("url", video.url)
            putExtra("type", "videos")
        })
    }

    private fun onYoutubeSelected(youtube: YoutubeItem) {
        // The check uses YouTubeUrlParser, while the extra is filled from YoutubeUrlParser's
        // extractVideoId. A link with no parseable id shows a toast instead of starting the
        // activity.
        if (YouTubeUrlParser.getVideoId(youtube.url) == null) {
            context?.let {
                Toast.makeText(it, R.string.cant_load_youtube_video, Toast.LENGTH_SHORT).show()
            }
        } else {
            startActivity(Intent(context, YoutubeActivity::class.java).apply {
                putExtra(
                    "imagina.imaginaconnect.controllers.YoutubeActivity.VIDEO_URL",
                    YoutubeUrlParser.getInstance().extractVideoId(youtube.url)
                )
                // Assigning flags replaces any flags set earlier on this intent instead of adding
                // to them.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    private fun onVimeoSelected(vimeo: VimeoItem) {
        // Links on either of the two listed hosts get a token parameter appended after '&'. All
        // other links pass through unchanged.
        val url = if (vimeo.url.contains("appvendor.example") || vimeo.url.contains("appvendor-dev.example")) {
            "${vimeo.url}&token_mobile=MOBILE_TOKEN_PLACEHOLDER"
        } else {
            vimeo.url
        }

        startActivity(Intent(context, VimeoPlayerActivity::class.java).apply {
            putExtra("video_url", url)
            putExtra("is_vimeo", false)
        })
    }

    /**
     * Both scroll hooks delegate to RecyclerView extensions and need recyclerView to be
     * initialized.
     */
    override fun scrollToTop() = recyclerView.scrollToTop()

    override fun scrollIsOnTop(): Boolean = recyclerView.isScrollOnTop()
}

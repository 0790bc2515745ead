/*
 * Shows a module's gallery as a grid in which each part is followed by its own items, and opens a
 * matching viewer when an item is tapped. setupData parses the module content into a Gallery and
 * flattens it into one list that both the adapter and the span lookup read. It also keeps the
 * Gallery so that a picture's part can be found later. Picture taps open a full-screen pager over
 * the pictures of the same part, and the other item kinds each start their own activity. A picture
 * download that lacks storage permission is parked in pendingImageUrl and retried from the
 * permission result.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_gallery

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.youtube.player.YouTubePlayer
import com.stfalcon.frescoimageviewer.ImageViewer
import com.thefinestartist.ytpa.YouTubePlayerActivity
import com.thefinestartist.ytpa.enums.Orientation
import com.thefinestartist.ytpa.utils.YouTubeUrlParser

import imagina.imaginaconnect.isStoragePermissionEnabled
import imagina.imaginaconnect.requestStoragePermission
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.PdfViewerActivity
import imagina.imaginaconnect.controllers.PlayerActivity
import imagina.imaginaconnect.controllers.VimeoPlayerActivity
import imagina.imaginaconnect.controllers.adapter.content_type.GalleryAdapterV2
import imagina.imaginaconnect.controllers.adapter.content_type.GalleryAdapterV2.GalleryItem
import imagina.imaginaconnect.controllers.database.AppDatabase
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.content_type.module_gallery.AudioItem
import imagina.imaginaconnect.models.entities.content_type.module_gallery.Gallery
import imagina.imaginaconnect.models.entities.content_type.module_gallery.Part
import imagina.imaginaconnect.models.entities.content_type.module_gallery.PdfItem
import imagina.imaginaconnect.models.entities.content_type.module_gallery.PictureItem
import imagina.imaginaconnect.models.entities.content_type.module_gallery.VideoItem
import imagina.imaginaconnect.models.entities.content_type.module_gallery.VimeoItem
import imagina.imaginaconnect.models.entities.content_type.module_gallery.YoutubeItem
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment
import imagina.imaginaconnect.ressources.utils.ImageDownloader

class GalleryFragment : AbsModuleFragment, GalleryAdapterV2.OnGalleryItemSelectedListener, MainActivity.FragmentScrollListener {

    /**
     * Created lazily, on the first download only.
     */
    private val imageDownloader by lazy { ImageDownloader() }

    private lateinit var recyclerView: RecyclerView

    /**
     * Set by setupData and read by findParentPart; stays null when the module content does not
     * parse into a Gallery.
     */
    private var gallery: Gallery? = null

    constructor() : super(R.layout.fragment_gallery_v2)

    constructor(module: Module, callback: AbsFragment.AbsFragmentCallback) : super(
        R.layout.fragment_gallery_v2,
        module,
        callback
    )

    override fun initializeViews(v: View) {
        // Must run before setupData, scrollToTop and the picture viewer, which all use
        // recyclerView.
        recyclerView = v.findViewById(R.id.fragment_gallery_recycler_view)
    }

    override fun setupData() {
        // Flat adapter list in which each part appears as an entry directly before its items, e.g.
        // parts A with 2 items and B with 1 item give A, a1, a2, B, b1.
        val items = ArrayList<GalleryItem>()

        // If create returns null the list stays empty, but the adapter is still set and the loader
        // is still dismissed.
        val gallery = Gallery.create(module.getContentJSONObject())
        this.gallery = gallery

        gallery?.let { g ->
            g.parts.forEach { p ->
                items.add(p)
                items.addAll(p.items)
            }
        }

        (recyclerView.layoutManager as? GridLayoutManager)?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Positions index the same items list the adapter receives, so sizes stay aligned only
            // while that list is not changed afterwards.
            override fun getSpanSize(position: Int): Int {
                val item = items[position]
                // With MAX_SPAN_COUNT 6, a picture takes 2 spans (three per row), a PDF takes 3
                // (two per row), and part entries and all other items take 6, provided the grid
                // has 6 spans; the lookup is only set when the layout manager is a
                // GridLayoutManager.
                return when (item) {
                    is PictureItem -> MAX_SPAN_COUNT / 3
                    is PdfItem -> MAX_SPAN_COUNT / 2
                    else -> MAX_SPAN_COUNT
                }
            }
        }

        recyclerView.adapter = GalleryAdapterV2().apply {
            onGalleryItemSelectedListener = this@GalleryFragment
            submitList(items)
        }

        dismissLoader()
    }

    /**
     * Each view type number is tied to one item class and the item is cast to it; any other type
     * is ignored.
     */
    override fun onGalleryItemSelected(item: GalleryItem, type: Int, position: Int) {
        // type is the adapter's view type of the selected item
        when (type) {
            1 -> onPictureSelected(item as PictureItem)
            2 -> onAudioSelected(item as AudioItem)
            3 -> onPdfSelected(item as PdfItem)
            4 -> onVideoSelected(item as VideoItem)
            5 -> onYoutubeSelected(item as YoutubeItem)
            6 -> onVimeoSelected(item as VimeoItem)
        }
    }

    private fun onPictureSelected(picture: PictureItem) {
        // Found through the picture's partId; a null part leaves the viewer with no URLs and a
        // start position of 0.
        val part = findParentPart(picture)

        // The overlay is inflated once per tap, and the image change listener below keeps its
        // title and count current.
        val overlayView = LayoutInflater.from(context).inflate(R.layout.gallery_picture_item, null, false)
        val title = overlayView.findViewById<TextView>(R.id.gallery_picture_item_text)
        val closeBtn = overlayView.findViewById<ImageButton>(R.id.gallery_picture_item_close)
        val downloadBtn = overlayView.findViewById<ImageButton>(R.id.gallery_picture_item_download)
        val count = overlayView.findViewById<TextView>(R.id.gallery_picture_item_count)

        title.text = picture.title

        context?.let { c ->
            AppDatabase.execute {
                // Built in the same order as the part's PictureItems, so index i in urls is the
                // same picture as index i in pictures below.
                val urls = ArrayList<String>()

                part?.let { p ->
                    p.items.forEach { i ->

                        when (i) {
                            is PictureItem -> {
                                // When a media row exists for the link, the storage URL from Tools
                                // is used; otherwise the remote link is used.
                                val media = AppDatabase.getInstance(c).mediaDao().getMediaByLink(i.image)
                                if (media != null)
                                    urls.add(Tools.getStorageURL(c, i.image))
                                else
                                    urls.add(i.image)
                            }
                        }

                    }
                }

                // The lookups above run inside AppDatabase.execute, and the viewer and overlay are
                // then built back on the UI thread.
                activity?.runOnUiThread {
                    // Gives the start position, e.g. tapping the third picture of a part starts at
                    // index 2.
                    val pictures = part?.items?.filterIsInstance<PictureItem>()
                    val builder = ImageViewer.Builder<String>(context, urls)
                        .setBackgroundColor(Color.BLACK)
                        .setStartPosition(pictures?.indexOf(picture) ?: 0)
                        .setOverlayView(overlayView)
                        .setImageChangeListener { pos ->
                            val pic = pictures?.getOrNull(pos)
                            title.text = pic?.title
                            // Pairs the 1-based position with the picture count, e.g. index 2 in a
                            // part of 5 pictures gives 3 and 5.
                            count.text = concat(" / ", (pos + 1).toString(), (pictures?.size ?: 0).toString())
                        }.show()

                    downloadBtn.setOnClickListener { downloadImage(builder.url) }
                    closeBtn.setOnClickListener { builder.onDismiss() }
                }
            }
        }
    }

    /**
     * URL of a download that waits for storage permission; it is cleared once a download is
     * started.
     */
    private var pendingImageUrl: String? = null
    /**
     * Without permission the URL is remembered and permission is requested;
     * onRequestPermissionsResult calls back here once it is granted.
     */
    private fun downloadImage(url: String) {
        context?.let {
            if(isStoragePermissionEnabled(it)) {
                imageDownloader.download(it, url)
                pendingImageUrl = null
            }
            else {
                pendingImageUrl = url
                requestStoragePermission(this)
            }
        }
    }

    private fun onAudioSelected(audio: AudioItem) {
        // Passes the stream URL, the large image and the type "audios" to PlayerActivity.
        val intent = Intent(context, PlayerActivity::class.java)
        intent.putExtra("url", audio.url)
        intent.putExtra("image", audio.imageLarge)
        intent.putExtra("type", "audios")
        context?.startActivity(intent)
    }

    private fun onPdfSelected(pdf: PdfItem) {
        context?.let {
            // If the media table knows the link, the file is shown in-app from storage; otherwise
            // the URL is handed to any app that handles ACTION_VIEW.
            val media = AppDatabase.getInstance(it).mediaDao().getMediaByLink(pdf.url)
            if (media != null) {
                val pdfIntent = Intent(it, PdfViewerActivity::class.java)
                pdfIntent.putExtra("url", Tools.getStorageURL(it, pdf.url))
                it.startActivity(pdfIntent)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pdf.url))
                // If no installed app can handle the URL, the tap does nothing.
                if (intent.resolveActivity(it.packageManager) != null)
                    it.startActivity(intent)
            }
        }
    }

    private fun onVideoSelected(video: VideoItem) {
        // Uses the same player as audio, but with type "videos" and no image.
        val intent = Intent(context, PlayerActivity::class.java)
        intent.putExtra("url", video.url)
        intent.putExtra("type", "videos")
        context?.startActivity(intent)
    }

    private fun onYoutubeSelected(youtube: YoutubeItem) {
        // A URL with no parsable video id shows a short toast instead of opening the player.
        if (YouTubeUrlParser.getVideoId(youtube.url) == null) {
            context?.let {
                Toast.makeText(it, R.string.cant_load_youtube_video, Toast.LENGTH_SHORT).show()
            }
        }
        else {
            val intent = Intent(context, YouTubePlayerActivity::class.java).apply {
                putExtra("video_id", YouTubeUrlParser.getVideoId(youtube.url))
                putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT)
                putExtra("orientation", Orientation.AUTO)
                putExtra("show_audio_ui", true)
                putExtra("handle_error", true)
                // This assignment replaces any earlier flags with FLAG_ACTIVITY_NEW_TASK.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context?.startActivity(intent)
        }
    }

    private fun onVimeoSelected(vimeo: VimeoItem) {

        val url = vimeo.url
        // For the two listed hosts, a token parameter is appended with "&", which expects the URL
        // to already carry a query string; other URLs pass through unchanged.
        val validUrl = if (url.contains("media-host.example") || url.contains("media-host-dev.example")) "$url&token_mobile=YOUR_MOBILE_TOKEN" else url

        val intent = Intent(context, VimeoPlayerActivity::class.java)
        intent.putExtra("video_url", validUrl)
        intent.putExtra("is_vimeo", false)
        context?.startActivity(intent)
    }

    /**
     * Only a PictureItem supplies a partId here, so any other item yields null; the first part
     * with a matching id is returned.
     */
    private fun findParentPart(item: GalleryItem) : Part? {
        gallery?.let {
            it.parts.forEach { p ->
                if (p.id == (item as? PictureItem)?.partId)
                    return p
            }
        }
        return null
    }

    override fun initializeListeners() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 2 with its first result granted replays the parked download; a denial
        // leaves pendingImageUrl set.
        when(requestCode) {
            // storage permission request
            2 -> if(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) pendingImageUrl?.let { downloadImage(it) }
        }
    }

    override fun scrollIsOnTop(): Boolean {
        // canScrollVertically(-1) is false when nothing lies above the first row; before
        // initializeViews this reports false.
        return if(this::recyclerView.isInitialized) !recyclerView.canScrollVertically(-1) else false
    }

    override fun scrollToTop() {
        // Requires initializeViews to have run, since recyclerView is lateinit.
        recyclerView.scrollToPosition(0)
    }

    companion object {
        /**
         * Span total that the picture, PDF and full-width sizes in setupData are divided from.
         */
        const val MAX_SPAN_COUNT = 6
    }

}

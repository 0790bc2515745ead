/*
 * Turns timeline item actions raised by a list into work done through the host fragment.
 * handleTimelineAction filters each action against actionsToHandle and sends it to a private
 * handler. Those handlers do one of three things: call the timeline web service (like, dislike,
 * delete, report), push the comment page, or start an image viewer or video activity. Every
 * handler reaches the fragment through exec, so onAttach must run before any action and onDetach
 * turns all of them into no-ops. pendingUrl and the permission launcher link a download that is
 * waiting on storage permission to the result of that request.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.stfalcon.frescoimageviewer.ImageViewer
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.VimeoPlayerActivity
import imagina.imaginaconnect.controllers.YoutubeActivity
import imagina.imaginaconnect.isStoragePermissionEnabled
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.ToastMessage
import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.localization.LocalizationActivity
import imagina.imaginaconnect.ressources.toast.ToastMessageManager
import imagina.imaginaconnect.ressources.utils.ImageDownloader
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import kotlin.reflect.KClass

class TimelineItemActionHandler {

    /**
     * Set by onAttach and cleared by onDetach; exec runs nothing while this is null, so actions
     * sent without an attached fragment are ignored.
     */
    private var fragment: Fragment? = null

    /**
     * Each result carries the adapter position of the item so the caller can refresh or remove
     * that row. OnChangeFavoriteSuccess is sent before the server answers, and
     * OnChangeFavoriteFailure is sent after the local change has been rolled back.
     */
    sealed class TimelineItemActionResult {
        data class OnChangeFavoriteSuccess(val position: Int) : TimelineItemActionResult()
        data class OnDeleteSuccess(val position: Int) : TimelineItemActionResult()
        data class OnChangeFavoriteFailure(val position: Int) : TimelineItemActionResult()
    }

    private val imageDownloader by lazy { ImageDownloader() }
    /**
     * Url of a download held back for the storage permission; downloadImage sets it or clears it,
     * and the permission callback reads it.
     */
    private var pendingUrl: String? = null

    private var requestPermissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * Dispatch compares exact classes, so only actions whose own class is listed here are handled.
     * A caller can assign a shorter list to turn some kinds off.
     */
    var actionsToHandle: List<KClass<out TimelineItemAction>> = listOf(
        TimelineItemAction.OnLikeSelectedTimelineItemAction::class,
        TimelineItemAction.OnCommentSelectedTimelineItemAction::class,
        TimelineItemAction.OnDeleteSelectedTimelineItemAction::class,
        TimelineItemAction.OnReportSelectedTimelineItemAction::class,
        TimelineItemAction.OnImageSelectedTimelineItemAction::class,
        TimelineItemAction.OnYoutubeThumbnailSelectedTimelineItemAction::class,
        TimelineItemAction.OnVimeoSelectedTimelineItemAction::class,
        TimelineItemAction.OnMediaSelectedTimelineItemAction::class
    )

    var customization: Customization? = null

    /**
     * Sent to the comment page as a Long.
     */
    var locationId: Int = 0

    fun onAttach(hostFragment: Fragment) {
        fragment = hostFragment

        // AndroidX accepts this registration only before the fragment is created, and a later call
        // throws. onAttach therefore has to be called early in the host fragment's life.
        requestPermissionLauncher = hostFragment.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->

            if (isGranted) {
                // A grant retries the saved url. A denial leaves pendingUrl set until the next
                // downloadImage call replaces or clears it.
                pendingUrl?.let { url ->
                    downloadImage(url)
                }
            }
        }
    }

    fun onDetach() {
        fragment = null
        requestPermissionLauncher = null
    }

    fun handleTimelineAction(
        action: TimelineItemAction,
        callback: ((TimelineItemActionResult) -> Unit)
    ) {
        // An action that is not listed is dropped silently and no callback is sent.
        if (action::class in actionsToHandle) {
            when (action) {
                is TimelineItemAction.OnLikeSelectedTimelineItemAction -> {
                    manageLikeAction(action.item, action.position, callback)
                }
                is TimelineItemAction.OnCommentSelectedTimelineItemAction -> {
                    launchCommentPage(action.item)
                }
                is TimelineItemAction.OnDeleteSelectedTimelineItemAction -> {
                    deleteTimelineItem(action.item, action.position, callback)
                }
                is TimelineItemAction.OnReportSelectedTimelineItemAction -> {
                    reportTimelineItem(action.item)
                }
                is TimelineItemAction.OnImageSelectedTimelineItemAction -> {
                    showFullscreenImage(action.item)
                }
                is TimelineItemAction.OnYoutubeThumbnailSelectedTimelineItemAction -> {
                    launchYoutubePage(action.item)
                }
                is TimelineItemAction.OnVimeoSelectedTimelineItemAction -> {
                    launchVimeoPage(action.item)
                }
                is TimelineItemAction.OnMediaSelectedTimelineItemAction -> {
                    launchMediaPage(action.item)
                }
            }
        }
    }

    /**
     * Toggles the like before the server answers. For example, liked 0 with count 5 becomes liked
     * 1 with count 6, and "like" is sent. Any nonzero liked value counts as liked, so it becomes 0
     * and the count drops by one.
     */
    private fun manageLikeAction(
        item: TimelineItem,
        position: Int,
        callback: ((TimelineItemActionResult) -> Unit)
    ) {
        val actionString: String
        if (item.liked == 0) {
            item.liked = 1
            item.countLike++
            actionString = SEND_LIKE_TIMELINE_ACTION
        } else {
            item.liked = 0
            item.countLike--
            actionString = SEND_DISLIKE_TIMELINE_ACTION
        }
        // Report success right away; the change is reverted if the web service call fails
        callback.invoke(TimelineItemActionResult.OnChangeFavoriteSuccess(position))
        // The position goes along so that a failure can tell the caller which row to refresh after
        // the rollback.
        sendTimelineAction(item, actionString, callback, position)
    }

    private fun deleteTimelineItem(
        item: TimelineItem, position: Int,
        callback: ((TimelineItemActionResult) -> Unit)
    ) {
        // The item is not removed here; the caller only hears OnDeleteSuccess once the server
        // accepts the delete.
        sendTimelineAction(item, SEND_DELETE_TIMELINE_ACTION, callback, position)
    }

    private fun reportTimelineItem(item: TimelineItem) {
        // The empty callback and the default position of -1 mean nothing is reported back either
        // way; a failure still shows the error toast.
        sendTimelineAction(item, SEND_REPORT_TIMELINE_ACTION, {})
    }

    private fun sendTimelineAction(
        item: TimelineItem,
        action: String,
        callback: (TimelineItemActionResult) -> Unit,
        position: Int = -1
    ) {
        // With no attached fragment the request is never sent, and a like change already made by
        // manageLikeAction stays in place without a rollback.
        exec { hostFragment ->
            SynchronizationWebServices.sendTimelineActivityAction(
                hostFragment.context,
                item.activityId,
                action, hashMapOf(),
                createCallback(
                    onSuccess = { response ->
                        if (action == SEND_DELETE_TIMELINE_ACTION) {
                            callback.invoke(TimelineItemActionResult.OnDeleteSuccess(position))
                        }
                    },
                    onFailure = { message ->
                        if (action == SEND_LIKE_TIMELINE_ACTION) {
                            // Undoes the optimistic like, so the count goes from 6 back to 5 for
                            // the example above.
                            item.liked = 0
                            item.countLike--
                            callback.invoke(TimelineItemActionResult.OnChangeFavoriteFailure(position))
                            // A failed delete or report shows the error toast in the last
                            // branch and sends no callback.
                            showErrorToast()
                        } else if (action == SEND_DISLIKE_TIMELINE_ACTION) {
                            item.liked = 1
                            item.countLike++
                            callback.invoke(TimelineItemActionResult.OnChangeFavoriteFailure(position))
                            showErrorToast()
                        } else {
                            showErrorToast()
                        }
                    }
                )
            )
        }
    }

    /**
     * The toast appears only when the host activity implements ToastMessageManager; otherwise
     * nothing is shown.
     */
    internal fun showErrorToast() {
        exec { hostFragment ->
            (hostFragment.activity as? ToastMessageManager)?.show(
                ToastMessage(
                    hostFragment.getString(R.string.error),
                    -1,
                    hostFragment.getCompatColor(R.color.red_color)
                )
            )
        }
    }

    /**
     * The timeline item's activityId is used as the module content id, so comments load for that
     * activity.
     */
    private fun launchCommentPage(item: TimelineItem) {
        exec { hostFragment ->
            (hostFragment.activity as? MainActivity)?.pushFragment(
                ModuleContentFragment.create(
                    moduleContentId = item.activityId.toLong(),
                    customization = customization,
                    locationId = locationId.toLong(),
                    itemType = "timeline_activity_comment",
                )
            )
        }
    }

    private fun showFullscreenImage(item: TimelineItem) {
        exec { hostFragment ->
            (hostFragment.activity as? LocalizationActivity)?.useLocalizationResources = false

            // The overlay is inflated without a parent. Its caption is hidden, and its download
            // button runs downloadImage on item.photo.
            val overlayView =
                LayoutInflater.from(hostFragment.context).inflate(R.layout.gallery_picture_item, null, false).apply {

                    findViewById<TextView>(R.id.gallery_picture_item_text).apply {
                        visibility = View.GONE
                    }

                    findViewById<ImageButton>(R.id.gallery_picture_item_download).apply {
                        setOnClickListener {
                            val url = item.photo
                            downloadImage(url)
                        }
                    }
                }

            val imageViewer = ImageViewer.Builder(hostFragment.context, listOf(item.photo))
                .setStartPosition(0)
                .setOverlayView(overlayView)
                .setOnDismissListener {
                    (hostFragment.activity as? LocalizationActivity)?.useLocalizationResources = true
                }
                .show()

            // The close button is wired after show() because it needs the viewer instance that
            // show() returns.
            overlayView.findViewById<ImageButton>(R.id.gallery_picture_item_close)
                .apply {
                    setOnClickListener {
                        imageViewer.onDismiss()
                    }
                }

        }
    }

    /**
     * When the permission is granted, pendingUrl is cleared and the download starts. Otherwise the
     * url is saved and the permission is requested. If the fragment has no context, nothing
     * happens and pendingUrl keeps its old value.
     */
    internal fun downloadImage(url: String) {
        exec { hostFragment ->
            val context = hostFragment.context ?: return@exec

            if (isStoragePermissionEnabled(context)) {
                this.pendingUrl = null
                imageDownloader.download(context, url)
            } else {
                // Keep the url so the download can resume once the permission is granted
                this.pendingUrl = url
                // After onDetach the launcher is null, so no request is made, but the url stays
                // pending.
                requestPermissionLauncher?.launch("android.permission.WRITE_EXTERNAL_STORAGE")
            }
        }
    }

    private fun launchYoutubePage(item: TimelineItem) {
        // A null or empty YouTube url opens nothing.
        if (!item.youtubeUrl.isNullOrEmpty()) {
            exec() { hostFragment ->
                val intent = Intent(hostFragment.context, YoutubeActivity::class.java)
                intent.putExtra(
                    "imagina.imaginaconnect.controllers.YoutubeActivity.VIDEO_URL",
                    item.youtubeUrl
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                hostFragment.startActivity(intent)
            }
        }
    }

    private fun launchVimeoPage(item: TimelineItem) {
        startVimeoActivity(item.vimeoUrl, hasVimeoPlayer = true)
    }

    private fun launchMediaPage(item: TimelineItem) {
        startVimeoActivity(item.vimeoUrl, hasVimeoPlayer = false)
    }

    /**
     * Vimeo and media actions open the same player with the item's vimeoUrl. The only difference
     * is the "is_vimeo" extra, true for Vimeo and false for media. Autoplay is always on, and a
     * null or empty url opens nothing.
     */
    private fun startVimeoActivity(url: String?, hasVimeoPlayer: Boolean) {
        if (!url.isNullOrEmpty()) {
            exec { hostFragment ->
                val intent = Intent(hostFragment.context, VimeoPlayerActivity::class.java).apply {
                    putExtra("video_url", url)
                    putExtra("is_vimeo", hasVimeoPlayer)
                    putExtra("autoplay", true)
                }
                hostFragment.startActivity(intent)
            }
        }
    }

    /**
     * Gives the block the attached fragment, or skips it when none is attached.
     */
    private fun exec(block: (Fragment) -> Unit) {
        fragment?.let(block)
    }

    /**
     * Action names sent to the timeline web service; sendTimelineAction also compares against them
     * to choose the success and failure handling.
     */
    companion object {
        private const val SEND_LIKE_TIMELINE_ACTION = "like"
        private const val SEND_DISLIKE_TIMELINE_ACTION = "dislike"
        private const val SEND_DELETE_TIMELINE_ACTION = "delete"
        private const val SEND_REPORT_TIMELINE_ACTION = "reporting"
    }

}

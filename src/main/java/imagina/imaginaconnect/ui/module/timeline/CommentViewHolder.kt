/*
 * Binds one comment row: the author's photo cropped to a circle, the author name, the comment text
 * and its date. The card background does not depend on the data, so it is applied once in init
 * rather than on each bind. updateMargin is separate from bind, so spacing can be changed without
 * rebinding the content.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.timeline.Comment
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle

class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val ivUserImage: ImageView = view.findViewById(R.id.item_comment_user_image)
    private val llContentContainer: LinearLayout = view.findViewById(R.id.item_comment_content_container)
    private val tvUserTitle: TextView = view.findViewById(R.id.item_comment_user_title)
    private val tvComment: TextView = view.findViewById(R.id.item_comment_content)
    private val tvDate: TextView = view.findViewById(R.id.item_comment_date)

    init {
        llContentContainer.applyCardBackground()
    }

    fun bind(comment: Comment.CommentItem) {
        ivUserImage.loadImageAsCircle(comment.userPhoto)
        tvUserTitle.text = comment.userName
        tvComment.text = comment.content
        tvDate.text = comment.date
    }

    /**
     * The same top margin goes on the photo and the content container so their tops stay aligned.
     * The bottom margin goes on the whole row.
     */
    fun updateMargin(top: Int, bottom: Int) {
        ivUserImage.setMargin(top = top)
        llContentContainer.setMargin(top = top)
        itemView.setMargin(bottom = bottom)
    }
}

/*
 * Data binding adapters that let layout XML set image URLs, list dividers, rounded backgrounds,
 * visibility, label chips and favorite buttons through custom attributes. Each function forwards
 * attribute values to view helpers or extension functions, so the look comes from those helpers.
 * The two imageUrl adapters are chosen by the view's type.
 */
package imagina.imaginaconnect.ressources.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.LabelLocation
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.classes.URLImageView
import imagina.imaginaconnect.ressources.favorite.Favorite
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState
import imagina.imaginaconnect.ressources.roundBackground
import imagina.imaginaconnect.ressources.setVisibility

@BindingAdapter(value = ["imageUrl"])
fun setImageUrl(urlImageView: URLImageView, url:String?) { urlImageView.setImageUrl(url) }

@BindingAdapter(value = ["imageUrl"])
fun setImageUrl(circleSmartImageView: CircleSmartImageView, url:String?) { circleSmartImageView.setImageUrl(url) }

@BindingAdapter(value = ["dividerDecoration"])
fun setDividerDecoration(recyclerView: RecyclerView, drawable: Drawable) {
    (recyclerView.layoutManager as? LinearLayoutManager)?.let {
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, it.orientation).apply {
            setDrawable(drawable)
        })
    }
}

@BindingAdapter(value = ["backgroundCornerRadius", "backgroundCornerColor", "backgroundStrokeSize", "backgroundStrokeColor"], requireAll = false)
fun setBackgroundCorner(view: View, radius:Float, color: Int = Color.WHITE, strokeSize:Float = 0.0F, strokeColor:Int = Color.WHITE) {
    // Arguments are reordered for Tools.roundBackgroundCorner, which takes color before radius and
    // stroke color before stroke size; the stroke size is truncated, so 1.5 becomes 1.
    Tools.roundBackgroundCorner(view, color, radius, strokeColor, strokeSize.toInt())
}

@BindingAdapter(value = ["visibility"])
fun setVisibility(view: View, visible:Boolean) { view.setVisibility(visible) }

@BindingAdapter(value = ["label"])
fun setLabel(textView: TextView, label: LabelLocation?) {
    // A null label hides the view; otherwise it is styled with corners and border sized from the
    // default margin and border dimensions, and is then hidden only if its text is blank.
    if (label != null) {
        textView.text = label.value
        textView.setTextColor(Color.parseColor(label.textColor))
        textView.roundBackground(
            radius = textView.resources.getDimension(R.dimen.default_margin),
            backgroundColor = Color.parseColor(label.backgroundColor),
            strokeSize = textView.resources.getDimension(R.dimen.default_border_size).toInt(),
            strokeColor = Color.parseColor(label.borderColor)
        )

        textView.setVisibility(label.value.isNotBlank())
    } else {
        textView.setVisibility(false)
    }
}

@BindingAdapter(value = ["favorite"])
fun setFavorite(imageButton: ImageButton, favorite: Favorite?) {
    // A null favorite leaves the button's current image and visibility untouched.
    if (favorite != null) {
        imageButton.setVisibility(favorite.displayFavorite)
        imageButton.setImageResource(getFavoriteDrawableFromState(favorite.isFavorite))
    }
}

package imagina.imaginaconnect.ui.location

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Every subclass carries isDisplay. Because the class is sealed, a when over it can be exhaustive.
 */
sealed class UILocationAction(val isDisplay: Boolean) {
    /**
     * Contains the data to display the Follow modules for fab
     * @property text this follow label
     * @property icon this follow icon
     * @property backgroundColor this follow button background color
     * @property borderColor this follow button border color
     * @property iconTint this follow button icon tint
     */
    class UILocationFollowAction(
        @StringRes val text: Int,
        @DrawableRes val icon: Int,
        @ColorInt val backgroundColor: Int,
        @ColorInt val borderColor: Int,
        @ColorInt val iconTint: Int,
        isDisplay: Boolean
    ) : UILocationAction(isDisplay)

    /**
     * Contains the data to display the itinerary action
     * @property icon : the icon
     * @property backgroundColor this button background color
     * @property iconTint this button icon tint
     */
    class UILocationItineraryAction(
        val icon: String,
        @ColorInt val backgroundColor: Int,
        @ColorInt val iconTint: Int,
        isDisplay: Boolean
    ) : UILocationAction(isDisplay)

    /**
     * Neither percent nor title is checked here, so callers must supply a percent in the range the
     * progress view expects. The title may be null.
     */
    class UILocationCustomizationForm(
        val title: String?,
        val percent: Int,
        @ColorInt val progressColor: Int,
        isDisplay: Boolean
    ) : UILocationAction(isDisplay)
}

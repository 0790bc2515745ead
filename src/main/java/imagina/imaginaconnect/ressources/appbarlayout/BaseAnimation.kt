package imagina.imaginaconnect.ressources.appbarlayout

import com.google.android.material.appbar.AppBarLayout

/**
 * Lightweight, `AppBarLayout` animation system.
 * `BaseAnimation` is the basic structure for extending more animations
 * @see CenterViewAnimation
 * @see CoverImageAnimation
 * @see ModuleAnimation
 * @see BaseAppBarLayoutAnimation
 */
abstract class BaseAnimation {
    /**
     * Each should have a unique id, so that they can be
     * compared easily using the `equals` method
     */
    abstract val id: String

    /**
     * The vital method to implement `AppBarLayout` animations.
     * @see CenterViewAnimation.onOffsetChanged
     * @see CoverImageAnimation.onOffsetChanged
     * @see ModuleAnimation.onOffsetChanged
     */
    abstract fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseAnimation) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}

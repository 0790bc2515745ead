package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

class DragViewGroup : FrameLayout {

    /**
     * Created on first touch, so it exists only once the view is attached and receiving events.
     */
    private val dragHelper: ViewDragHelper by lazy {
        ViewDragHelper.create(this, 1f, Callback())
    }

    private lateinit var dragView: View

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The first inflated child is the only view that can be dragged; a view built in code
        // without inflation leaves this unset.
        dragView = getChildAt(0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        isDragEnabled && dragHelper.shouldInterceptTouchEvent(ev)
    //if :
    //              l'elements est censé être draggable
    // alors
    //              la méthode shouldInterceptTouchEvent (qui est dans le helper) va déterminer quand il faut intercepter l'événement

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Fires on every release, whether or not a drag took place.
        if (event.action == MotionEvent.ACTION_UP) {
            onDragReleaseListener?.onDragRelease()
        }
        return super.onTouchEvent(event)
    }

    override fun computeScroll() {
        super.computeScroll()
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }
//  pour animer le drag et éviter que la vue saute d'un point à un autre

    var isDragEnabled: Boolean = true

    var horizontalDragEnabled: Boolean = true

    var onDragReleaseListener: OnDragReleaseListener? = null

    private inner class Callback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child.id == dragView.id
        }
//  pour dire que c'est l'id de la vue qui est passée en paramètre qui va être déplacée : une certaine vue qui a un certain id

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return when {
                isDragEnabled && horizontalDragEnabled -> when {
                    // Keeps the child inside the parent: with a width of 1000 and a child of 200,
                    // left may range over 0..800, so 850 becomes 800 and -30 becomes 0.
                    left in 0..measuredWidth - child.measuredWidth -> left
                    left <= 0 || left < measuredWidth - child.measuredWidth -> 0
                    else -> measuredWidth - child.measuredWidth
                }
                else -> child.left
            }
        }
//        gère les mouvements horizontaux

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return when {
                isDragEnabled -> when {
                    // Same clamp as horizontal, using heights.
                    top in 0..measuredHeight - child.measuredHeight -> top
                    top <= 0 || top < measuredHeight - child.measuredHeight -> 0
                    else -> measuredHeight - child.measuredHeight
                }
                else -> super.clampViewPositionVertical(child, top, dy)
            }
        }

        override fun getViewVerticalDragRange(child: View): Int =
            measuredHeight - child.measuredHeight
//   dit au drag helper qu'on a besoin d'un range de drag vertical

    }


    interface OnDragReleaseListener {
        fun onDragRelease()
    }


}

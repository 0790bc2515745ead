// Stand-in for the daimajia swipe library class SwipeLayout: a FrameLayout whose top child (the surface) is dragged
// sideways to uncover the view given to addDrag; released past half its width it stays open, otherwise it closes.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Top, Right, Bottom }

    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge;
    private View bottomView;
    private float downX, startOffset;
    private boolean dragging;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set is not read here; the library takes the drag edge and show mode from XML
     * attributes.
     */
    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addDrag(DragEdge edge, View child) {
        // Only one edge and view are kept, the last given; the library keeps a view for each edge
        // added.
        dragEdge = edge;
        bottomView = child;
        place(surfaceOffset());
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private float surfaceOffset() {
        View surface = surface();
        return surface == null ? 0f : surface.getTranslationX();
    }

    /** Negative offsets open towards the left (right edge), positive towards the right (left edge). */
    private void place(float offset) {
        View surface = surface();
        if (surface == null || bottomView == null || surface == bottomView) return;
        float width = bottomView.getWidth();
        // Every edge but Left is handled as Right, so Top and Bottom open sideways here, whereas
        // the library drags them vertically.
        float clamped = dragEdge == DragEdge.Left ? Math.max(0f, Math.min(width, offset)) : Math.max(-width, Math.min(0f, offset));
        surface.setTranslationX(clamped);
        if (showMode == ShowMode.PullOut) bottomView.setTranslationX(dragEdge == DragEdge.Left ? clamped - width : clamped + width);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (bottomView == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            startOffset = surfaceOffset();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bottomView == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startOffset = surfaceOffset();
                return true;
            case MotionEvent.ACTION_MOVE:
                place(startOffset + event.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean open = Math.abs(surfaceOffset()) > bottomView.getWidth() / 2f;
                place(open ? (dragEdge == DragEdge.Left ? bottomView.getWidth() : -bottomView.getWidth()) : 0f);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place(surfaceOffset());
    }
}

/*
 * A banner view that shows a message in the given colors and registers itself with a
 * ToastMessageManager. It slides down into view, waits three seconds, slides back up and then asks
 * the manager to remove it. Everything starts from the constructor: customToast inflates and
 * measures the layout, show works out the status and action bar heights, and the two slide methods
 * chain through animation end listeners.
 */
package imagina.imaginaconnect.ressources.toast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.ToastMessage;

public class ToastMessageView extends RelativeLayout {
    private String message;
    private int toastBackgroundColor;
    private int textColor;
    private int height;
    private ToastMessageManager toastMessageManager;

    public ToastMessageView(Context context, ToastMessage toastMessage) {
        // The context must also implement ToastMessageManager; otherwise this cast throws a
        // ClassCastException.
        this(context, (ToastMessageManager) context, toastMessage);
    }

    public ToastMessageView(Context context, ToastMessageManager toastMessageManager, ToastMessage toastMessage) {
        super(context);
        message = toastMessage.getMessage();
        toastBackgroundColor = toastMessage.getBackgroundColor();
        textColor = toastMessage.getTextColor();
        this.toastMessageManager = toastMessageManager;
        customToast();
    }

    private void customToast() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_toast, this, true);
        TextView tvMessage = view.findViewById(R.id.tvToastMessage);
        tvMessage.setText(message);
        tvMessage.setTextColor(textColor);
        setBackgroundColor(toastBackgroundColor);
        toastMessageManager.addToast(this);
        // Measuring with unspecified specs gives the layout's natural height before it is laid
        // out, and both slide offsets depend on that height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        height = view.getMeasuredHeight();
        show();
    }

    public void show() {
        int statusBarHeight = 0;
        // Both heights fall back to 0 when the system dimension or the theme's action bar size
        // cannot be resolved.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        slideDown(actionBarHeight, statusBarHeight);
    }

    private void slideDown(int actionBarHeight, int statusBarHeight) {
        // The view moves down to its own height less 5 dp. For a 150 px view at density 3, that is
        // 150 - 15 = 135 px.
        animate().translationY(height - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                slideUp(actionBarHeight, statusBarHeight);
            }
        });
    }

    private void slideUp(int actionBarHeight, int statusBarHeight) {
        // With an action bar of 168 px, a status bar of 72 px and a 150 px view, this gives -(168
        // - 72) - 150 = -246 px, which moves the view above its starting position.
        int slideUpHeight = (actionBarHeight - statusBarHeight) * -1 - height;
        animate().translationY(slideUpHeight).setDuration(400).setStartDelay(3000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                toastMessageManager.removeToast(ToastMessageView.this);
            }
        });
    }
}

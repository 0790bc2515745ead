/*
 * A circular image view that loads a picture from a URL with Glide and falls back to a locally
 * stored copy when the network load fails. It reports progress through two optional listeners. The
 * load listener fires from the Glide callbacks once a load has succeeded or the fallback has
 * worked. The post-load listener fires after any of the three image setters has placed an image in
 * the view. Both listeners are plain fields, so setting one replaces the previous one, and null
 * disables it.
 */
package imagina.imaginaconnect.ressources.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.Tools;

import java.io.FileNotFoundException;

public class CircleSmartImageView extends CircleImageView {

    public interface OnImageLoadListener {
        void onImageLoaded();
    }

    public interface OnPostImageLoadedListener {
        void onPostImageLoaded();
    }

    private OnImageLoadListener onImageLoadListener;
    private OnPostImageLoadedListener onPostImageLoadedListener;

    public CircleSmartImageView(Context context) {
        super(context);
    }

    public CircleSmartImageView(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleSmartImageView(Context context,
                                AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPostImageLoadedListener(OnPostImageLoadedListener onPostImageLoadedListener) {
        this.onPostImageLoadedListener = onPostImageLoadedListener;
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        onImageLoadListener = listener;
    }

    private void invokeListener() {
        if (onImageLoadListener != null) onImageLoadListener.onImageLoaded();
    }

    /**
     * A null or empty URL skips Glide and clears the background. In both branches the white fill
     * and the 1 px border are applied afterwards, so the circle outline shows even without an
     * image.
     */
    public void setImageUrl(final String url) {
        if(url != null && !url.isEmpty())
            Glide
                    .with(getContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Fall back to the locally cached copy of the image
                            if (getContext() != null) {
                                try {
                                    Tools.loadImageOffline(getContext(), url, CircleSmartImageView.this);
                                    invokeListener();
                                    // Returning true tells Glide the failure has been handled, so
                                    // it does not apply its own error result on top of the offline
                                    // image.
                                    return true;
                                } catch (FileNotFoundException exception) {
                                    exception.printStackTrace();
                                }
                            }
                            // This is reached when the context is gone or no offline copy exists.
                            // Returning false lets Glide finish the failure normally, and the load
                            // listener is not called.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource,
                                                       Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            invokeListener();
                            // Returning false lets Glide set the drawable itself after this
                            // callback. As a result, onImageLoaded runs before the image is shown
                            // and onPostImageLoaded runs after it.
                            return false;
                        }
                    })
                    .into(this);
        else
            setBackground(null);

        setBorderWidth(1);
        setBorderColor(getResources().getColor(R.color.colorBorder));
        setFillColor(getResources().getColor(android.R.color.white));

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (onPostImageLoadedListener != null) onPostImageLoadedListener.onPostImageLoaded();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (onPostImageLoadedListener != null) onPostImageLoadedListener.onPostImageLoaded();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (onPostImageLoadedListener != null) onPostImageLoadedListener.onPostImageLoaded();
    }
}

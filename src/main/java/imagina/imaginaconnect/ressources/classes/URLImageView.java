/*
 * Loads a picture from a URL into the view with Glide and reports how the load ended to an
 * optional OnLoadFinishedListener. When Glide fails, the request listener tries
 * Tools.loadImageOffline with the same URL. It then reports success after that load, or failure
 * when the offline load throws FileNotFoundException.
 */
package imagina.imaginaconnect.ressources.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import imagina.imaginaconnect.ressources.Tools;

import java.io.FileNotFoundException;

/**
 * An image view that loads its picture from a URL, falling back to the offline copy, and tells
 * an optional listener how the load ended.
 */
public class URLImageView extends AppCompatImageView {

    public interface OnLoadFinishedListener {
        void onLoadFinished(Drawable drawable);

        void onLoadFailed(String error);
    }

    private OnLoadFinishedListener listener;

    public URLImageView(Context context) {
        super(context);
    }

    public URLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public URLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(OnLoadFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty URL clears the image.
     */
    public void setImageUrl(final String url) {
        // A null or empty URL is reported to the listener as a failure with the message "empty
        // url", and Glide is never started.
        if (url == null || url.isEmpty()) {
            setImageDrawable(null);
            if (listener != null) listener.onLoadFailed("empty url");
            return;
        }
        Glide.with(getContext())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    // Returning true marks the failure as handled, so Glide does not apply its own
                    // error handling to the view. Returning false, when no offline copy is found,
                    // leaves the failure to Glide.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            Tools.loadImageOffline(getContext(), url, URLImageView.this);
                            // loadImageOffline sets the image in a posted task, so the listener is told after it.
                            if (listener != null) new Handler().post(() -> listener.onLoadFinished(getDrawable()));
                            return true;
                        } catch (FileNotFoundException exception) {
                            // Glide may pass a null exception, and in that case the URL is sent as
                            // the error text.
                            if (listener != null) listener.onLoadFailed(e != null ? e.getMessage() : url);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the resource into the view itself. The
                        // listener is handed the resource directly because this callback runs
                        // before Glide sets it.
                        if (listener != null) listener.onLoadFinished(resource);
                        return false;
                    }
                })
                .into(this);
    }
}

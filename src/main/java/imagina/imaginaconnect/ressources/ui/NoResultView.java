/*
 * Placeholder view that inflates its own layout holding a message text and an image, and lets the
 * message, the image and the visibility of each be set from XML attributes or from code. The image
 * can come from a URL, a resource id or a drawable.
 */
package imagina.imaginaconnect.ressources.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.URLImageView;

/**
 * Affiché lorsqu'aucun résultat n'est affiché
 */

public class NoResultView extends LinearLayout {

    private TextView mMessage;
    private URLImageView mImage;

    public NoResultView(Context context) {
        this(context, null);
    }

    public NoResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here with defStyle 0, so init runs once whichever
     * constructor is used.
     */
    public NoResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Inflate la vue
     */
    private void init(AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children to this LinearLayout, which
        // is why the findViewById lookups must come after it.
        inflate(getContext(), R.layout.item_no_result, this);

        mMessage = findViewById(R.id.item_no_result_message);
        mImage = findViewById(R.id.item_no_result_image);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NoResultView, 0, 0);

            // The image and message are replaced only when their attribute is present, so the
            // layout's own defaults stay otherwise.
            Drawable image = a.getDrawable(R.styleable.NoResultView_image);
            if (image != null) mImage.setImageDrawable(image);

            String message = a.getString(R.styleable.NoResultView_message);
            if (message != null) setMessage(message);

            // A missing visibility attribute falls back to VISIBLE's value 0.
            setTextVisibility(Visibility.fromId(a.getInt(R.styleable.NoResultView_text_visibility, Visibility.VISIBLE.getValue())));
            setImageVisibility(Visibility.fromId(a.getInt(R.styleable.NoResultView_image_visibility, Visibility.VISIBLE.getValue())));
            a.recycle();
        }

        // Being clickable and focusable, this view consumes taps on it instead of letting them
        // reach views underneath.
        setClickable(true);
        setFocusable(true);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setMessage(int id) {
        mMessage.setText(id);
    }

    public void setImage(String url) {
        // Passes the URL to the image view's setImageUrl.
        mImage.setImageUrl(url);
    }

    public void setImage(int id) {
        mImage.setImageResource(id);
    }

    public void setImage(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    public void setTextVisibility(Visibility visibility) {
        setViewVisibility(mMessage, visibility);
    }

    public void setImageVisibility(Visibility visibility) {
        setViewVisibility(mImage, visibility);
    }

    private void setViewVisibility(View view, Visibility visibility) {
        switch (visibility) {
            case INVISIBLE:
                view.setVisibility(INVISIBLE);
                break;
            case GONE:
                view.setVisibility(GONE);
                break;
            case VISIBLE:
            default:
                view.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * These int values are what the text_visibility and image_visibility attribute values are
     * matched against in fromId.
     */
    public enum Visibility {
        VISIBLE(0),
        INVISIBLE(1),
        GONE(2);

        private int mVisibility;

        Visibility(int visibility) {
            mVisibility = visibility;
        }

        int getValue() {
            return mVisibility;
        }

        /**
         * Linear search over the three constants; an unmatched number resolves to VISIBLE, e.g. 2
         * gives GONE but 7 gives VISIBLE.
         */
        private static Visibility fromId(int visibility) {
            for (Visibility v : values()) {
                if (v.mVisibility == visibility) {
                    return v;
                }
            }

            return VISIBLE;
        }
    }
}

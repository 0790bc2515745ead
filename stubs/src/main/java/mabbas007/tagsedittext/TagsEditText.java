// Stand-in for the TagsEditText library class TagsEditText: an EditText whose comma-separated entries are the tags;
// every change of the tag list and the end of editing are reported to the TagsEditListener. The close icon, when
// set, removes the last tag.
package mabbas007.tagsedittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TagsEditText extends EditText {

    public interface TagsEditListener {
        void onTagsChanged(Collection<String> tags);

        void onEditingFinished();
    }

    private static final String SEPARATOR = ", ";

    private TagsEditListener listener;
    private List<String> tags = new ArrayList<>();

    public TagsEditText(Context context) {
        this(context, null);
    }

    public TagsEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TagsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<String> parsed = parse(s.toString());
                if (!parsed.equals(tags)) {
                    tags = parsed;
                    if (listener != null) listener.onTagsChanged(new ArrayList<>(tags));
                }
            }
        });
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && listener != null) listener.onEditingFinished();
            return false;
        });
        setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && listener != null) listener.onEditingFinished();
        });
    }

    private static List<String> parse(String text) {
        List<String> result = new ArrayList<>();
        for (String part : text.split("[,\\n]")) {
            if (!part.trim().isEmpty()) result.add(part.trim());
        }
        return result;
    }

    public void setTags(String[] tags) {
        setText(tags == null ? "" : TextUtils.join(SEPARATOR, Arrays.asList(tags)));
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    public void setTagsListener(TagsEditListener listener) {
        this.listener = listener;
    }

    /**
     * The icon sits once at the field's end and removes the last tag, unlike the library, which
     * draws it on each tag and removes the tag it sits on.
     */
    public void setCloseDrawableRight(int drawableRes) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    public void setCloseDrawablePadding(int dimenRes) {
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(dimenRes));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable close = getCompoundDrawablesRelative()[2];
        if (close != null && isEnabled() && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - close.getIntrinsicWidth() && !tags.isEmpty()) {
            setTags(tags.subList(0, tags.size() - 1).toArray(new String[0]));
            return true;
        }
        return super.onTouchEvent(event);
    }
}

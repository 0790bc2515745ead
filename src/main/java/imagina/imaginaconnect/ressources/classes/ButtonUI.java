/*
 * Static helpers restyle a LinearLayout button by giving it a new rounded GradientDrawable
 * background, one method per button state. The follow and followed variants also swap the icon,
 * label and tint of the child views passed in, so calling one after the other switches the button
 * between its two looks.
 */
package imagina.imaginaconnect.ressources.classes;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import imagina.imaginaconnect.R;

public class ButtonUI {

    public static void setupTextSettings(LinearLayout button) {
        GradientDrawable background = new GradientDrawable();
        // A 100 px corner radius gives pill-shaped ends, because GradientDrawable caps the radius
        // at half the smaller side; a 60 px tall button gets 30 px round ends.
        background.setCornerRadius(100.0f);
        background.setColor(Color.parseColor("#9A9A9A"));
        button.setBackground(background);

    }

    public static void setupTextMessage(LinearLayout button) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(100.0f);
        background.setColor(Color.parseColor("#FFD121"));
        button.setBackground(background);

    }

    /**
     * Outlined state: a white fill with a 4 px blue stroke, and the icon and text tinted the same
     * blue so they show on the white fill.
     */
    public static void setupTextFollow(LinearLayout button, ImageView ivAction, TextView tvAction) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(100.0f);
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setStroke(4, Color.parseColor("#326FB1"));

        ivAction.setImageDrawable(ContextCompat.getDrawable(ivAction.getContext(), R.drawable.icon_add_user));
        tvAction.setText(R.string.follow);
        ivAction.setColorFilter(Color.parseColor("#326FB1"));
        tvAction.setTextColor(Color.parseColor("#326FB1"));

        button.setBackground(background);

    }


    /**
     * Filled state: solid blue with a white icon and text and no stroke. A new drawable is built
     * here rather than the outlined one being edited, so no stroke carries over.
     */
    public static void setupTextFollowed(LinearLayout button, ImageView ivAction, TextView tvAction) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(100.0f);
        background.setColor(Color.parseColor("#326FB1"));

        ivAction.setImageDrawable(ContextCompat.getDrawable(ivAction.getContext(), R.drawable.icon_added_user));
        tvAction.setText(R.string.follower);
        ivAction.setColorFilter(Color.parseColor("#FFFFFF"));
        tvAction.setTextColor(Color.parseColor("#FFFFFF"));

        button.setBackground(background);

    }


    public static void setupTextEdit(LinearLayout button) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(100.0f);
        background.setColor(Color.parseColor("#023C6C"));
        button.setBackground(background);

    }

}

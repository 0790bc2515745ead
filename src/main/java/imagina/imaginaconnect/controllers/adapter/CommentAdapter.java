/*
 * Binds each comment item to one list row showing the author's photo, name, comment text and date,
 * reusing a recycled row when the list passes one in.
 */
package imagina.imaginaconnect.controllers.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.Comment;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;

import java.util.ArrayList;

/**
 * Adapter pour la gestion des commentaires.
 */
public class CommentAdapter extends ArrayAdapter<Comment.CommentItem> {
    public CommentAdapter(Context context, ArrayList<Comment.CommentItem> listCommentItems) {
        // Resource id 0 is not used for rows, because getView inflates item_listview_comment
        // itself; the given list becomes the adapter's backing list.
        super(context, 0, listCommentItems);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call rewrites all four widgets below, so a recycled row keeps nothing from the
        // comment it showed before.
        Comment.CommentItem commentItem = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_listview_comment, parent, false);

        // Lookup view for data population
        CircleSmartImageView ivUser = (CircleSmartImageView) convertView.findViewById(R.id.ivUserComment);
        TextView tvUser = (TextView) convertView.findViewById(R.id.tvUserComment);
        TextView tvContent = (TextView) convertView.findViewById(R.id.tvContentComment);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDateComment);

        ivUser.setImageUrl(commentItem.userPhoto);
        tvUser.setText(commentItem.userName);
        tvContent.setText(commentItem.content);
        // The date is taken from the item's getDate method rather than from a raw field.
        tvDate.setText(commentItem.getDate());

        // Return the completed view to render on screen
        return convertView;
    }
}

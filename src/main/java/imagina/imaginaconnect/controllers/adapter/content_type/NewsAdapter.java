/*
 * Fills list rows with a news article's title, optional photo, editor and body, then recolors the
 * row from a Customization. getView reuses or inflates the row, stores some of its views in
 * instance fields, and customizeDesign recolors through those fields. That only works because
 * customizeDesign is called from getView right after the fields are assigned for the same row.
 */
package imagina.imaginaconnect.controllers.adapter.content_type;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.content_type.NewsArticle;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<NewsArticle> {

    private Context context;
    private ArrayList<NewsArticle> listNews;
    /**
     * These four fields hold the views of the row most recently returned by getView, not of any
     * fixed row.
     */
    private TextView title;
    private View background;
    private View backgroundPart;
    private View backgroundContentPart;
    private Customization customization;

    public NewsAdapter(Context context , ArrayList<NewsArticle> listNews, Customization customization) {
        // Resource 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default binding.
        super(context, 0 , listNews);
        this.context = context;
        this.listNews = listNews;
        this.customization = customization;

    }
    /**
     * One view type per item, so a recycled view is only reused for the same position. At least
     * one type is reported, so an empty list is accepted; the modulo below only runs for items.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, listNews.size());
    }

    @Override
    public int getItemViewType(int position) {
        // For a valid position the modulo returns the position itself. For example, with three
        // articles the rows get types 0, 1 and 2.
        return position % listNews.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        NewsArticle newsArticle = getItem(position);

        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_listview_single_news, parent, false);
        }
        title = convertView.findViewById(R.id.tvTitleSingleNews);
        background = convertView.findViewById(R.id.mainContainer);
        backgroundPart = convertView.findViewById(R.id.contentContainer);
        backgroundContentPart = convertView.findViewById(R.id.contentPartContaier);
        CircleSmartImageView photo = convertView.findViewById(R.id.ivImageSingleNews);
        TextView editor = convertView.findViewById(R.id.tvEditorSingleNews);
        TextView content = convertView.findViewById(R.id.tvContentSingleNews);

        title.setText(newsArticle.title);
        // The photo string must not be null, since isEmpty is called on it directly.
        if (!newsArticle.photo.isEmpty()) {
            photo.setImageUrl(newsArticle.photo);
        }
        else{
            photo.setVisibility(View.GONE);
        }

        editor.setText(newsArticle.editor);
        content.setText(newsArticle.content);

        // Must come after the field assignments above, or it would recolor a different row.
        customizeDesign();

        return convertView;
    }

    private void modifyBackgroundColor(int color){
        background.setBackgroundColor(color);
    }

    private void modifyBackgroundPartColor(int color){
        // colorPart paints both content containers so they match.
        backgroundPart.setBackgroundColor(color);
        backgroundContentPart.setBackgroundColor(color);
    }

    private void modifyTitleColor(int color){
        title.setTextColor(color);
    }

    /**
     * The customization must not be null, since its fields are read without a check.
     */
    private void customizeDesign(){
        if(customization.colorPart != null){
            modifyBackgroundPartColor(Customization.parseColor(customization.colorPart));
        }
        if(customization.colorPartTitle != null){
            modifyTitleColor(Customization.parseColor(customization.colorPartTitle));
        }
        if(customization.colorBackground !=null){
            modifyBackgroundColor(Customization.parseColor(customization.colorBackground));
        }
    }
}

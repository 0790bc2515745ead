package imagina.imaginaconnect.controllers.adapter.content_type;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.LabelLocation;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteType;
import imagina.imaginaconnect.ressources.favorite.FavoritesToolsKt;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Classe de gestion des items pour les différents types de vue.
 */
public class ContentAdapter extends ArrayAdapter<Module> {

    /**
     * Same list as the superclass.
     */
    private ArrayList<Module> listModules;

    /**
     * Constructeur de la classe.
     */
    public ContentAdapter(Context context, ArrayList<Module> listModules) {
        super(context, 0, listModules);
        this.listModules = listModules;
    }

    /**
     * Défini la taille de la liste view.
     * Récupère l'adapter de la listview.
     * Initialise la variable totalHeight à zéro.
     * Stocker le total dans une variable.
     * Itère sur les éléments du adapter.
     * Récupère des views pour chaque élément du adapter.
     * Prendre 0 pour width et height pour que les vues prennent la taille nécessaire.
     * Ajouter cette dimension à la variable totalHeight.
     * Initialise les paramètres.
     * Définir la hauteur
     * Ajouter séparateur dans la hauteur.
     * Mettre à jour les paramètres.
     * @param myListView la liste view a appliquer la taille
     */
    public static void getListViewSize(ListView myListView) {
        // Sets the ListView height to the sum of all rows plus one divider between each pair, so
        // every row shows at once. For example, 3 rows of 100 px with a 2 px divider give 300 + 2
        // × 2 = 304.
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null)
            // do nothing
            return;
        // set listAdapter in loop for getting final size
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            // A null convertView makes each row be created from scratch for measuring. measure(0,
            // 0) uses UNSPECIFIED specs, so the row reports its natural height.
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // set the listview height
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }

    @Override
    public int getViewTypeCount() {
        // A single view type whatever the list size, and getItemViewType makes every row ignored
        // by the recycler. A row's view is therefore never handed to another row, keeping its
        // custom colours and hidden border correct.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * Appelle de la vue par rapport aux informations du module pour l'item Generic Content.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Module module = getItem(position);

        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_listview_detail_connect, parent, false);

        // Only colours that are set are applied, so unset ones keep the layout defaults.
        customizeView(module.customization, convertView);

        // The top border is hidden only for the first row and never made visible again. This
        // relies on views never moving between positions.
        if (position == 0) convertView.findViewById(R.id.borderTopDetailConnect).setVisibility(View.GONE);

        // Lookup view for data population
        TextView title_module = (TextView) convertView.findViewById(R.id.tvTitleDetailConnect);
        CircleSmartImageView image_module = (CircleSmartImageView) convertView.findViewById(R.id.ivImageDetailConnect);
        TextView desc_module = (TextView) convertView.findViewById(R.id.tvDescriptionDetailConnect);
        TextView type_module = (TextView) convertView.findViewById(R.id.tvTypeDetailConnect);
        TextView price_module = (TextView) convertView.findViewById(R.id.tvPriceDetailConnect);

        ImageButton bt_favorite = convertView.findViewById(R.id.item_listview_detail_connect_bt_favorite);
        // The toggle is optimistic. State and icon flip at once and are flipped back when the
        // callback reports 1.
        bt_favorite.setOnClickListener(v -> {
            Favorite favorite = module.getFavorite();
            favorite.setFavorite(!favorite.isFavorite());
            bt_favorite.setImageResource(FavoritesToolsKt.getFavoriteDrawableFromState(favorite.isFavorite()));
            FavoritesToolsKt.sendFavorite(getContext(), FavoriteType.MODULE, module, favorite.isFavorite(), element -> {
                // 1 means the request failed: restore the previous state
                if (element.intValue() == 1) {
                    favorite.setFavorite(!favorite.isFavorite());
                    bt_favorite.setImageResource(FavoritesToolsKt.getFavoriteDrawableFromState(favorite.isFavorite()));
                }
                return Unit.INSTANCE;
            });
        });

        title_module.setText(module.title);
        desc_module.setText(module.description);
        type_module.setText(Tools.getLabelTypeDetailConnect(getContext(), module.type));
        image_module.setImageUrl(module.image);

        // The label is shown only when present and non-empty; otherwise it stays INVISIBLE and
        // keeps its space. Colours go through Color.parseColor, which throws
        // IllegalArgumentException on text it cannot parse. The background must be a
        // GradientDrawable. The stroke is 1 dp, e.g. 3 px at density 3.0, while the corner radius
        // is 8 raw pixels.
        if(module.getLabel() != null && !module.getLabel().isEmpty()){
            LabelLocation label = module.getLabel();

            price_module.setVisibility(View.VISIBLE);
            // Mutated so the colours below stay on this row instead of the shared drawable state.
            price_module.getBackground().mutate();
            price_module.setText(label.value);
            if( label.textColor != null) price_module.setTextColor(Color.parseColor(label.textColor));

            if( label.backgroundColor != null) {
                GradientDrawable gd = (GradientDrawable) price_module.getBackground();
                gd.setColor(Color.parseColor(label.backgroundColor));
            }
            if( label.borderColor != null){
                GradientDrawable gd = (GradientDrawable) price_module.getBackground();
                gd.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics()), Color.parseColor(label.borderColor));
            }
            GradientDrawable gd = (GradientDrawable) price_module.getBackground();
            gd.setCornerRadius(8F);
        }
        else price_module.setVisibility(View.INVISIBLE);

        // The button is shown only when the module allows favourites. Its icon reflects the
        // current state.
        if(module.getFavorite().getDisplayFavorite()) {
            bt_favorite.setVisibility(View.VISIBLE);
            bt_favorite.setImageResource(FavoritesToolsKt.getFavoriteDrawableFromState(module.getFavorite().isFavorite()));
        }else bt_favorite.setVisibility(View.GONE);

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Does nothing when either argument is null. Each colour is applied only when it is set.
     */
    private void customizeView(Customization customization, View v){
        if (customization == null || v == null) return;

        if( customization.colorPart != null) modifyItemBackgroundColor(v, Customization.parseColor(customization.colorPart));
        if( customization.colorPartTitle != null) modifyTitleColor(v.findViewById(R.id.tvTitleDetailConnect), Customization.parseColor(customization.colorPartTitle));
        if( customization.colorType != null) modifyTitleColor(v.findViewById(R.id.tvTypeDetailConnect), Customization.parseColor(customization.colorType));
    }

    private void modifyItemBackgroundColor(View v, int color){
        v.setBackgroundColor(color);
    }

    private void modifyTitleColor(TextView v, int color){
        v.setTextColor(color);
    }
}

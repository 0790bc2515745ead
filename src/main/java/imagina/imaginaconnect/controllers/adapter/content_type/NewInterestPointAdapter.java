/*
 * Binds interest points into list rows and keeps each row's favorite state in step with a remote
 * call. onBindViewHolder reads the item at the position and sets the favorite button, the distance
 * pill style, and which of the distance text and the beacon indicator shows, chosen by the sort
 * mode. It then formats the distance through convertDistanceToString and anchors the pill or
 * indicator beside the level badge through chooseLayoutParams. Customization colors are applied
 * last. setSortType must be called before any row is bound, because a switch on a null enum throws
 * NullPointerException.
 */
package imagina.imaginaconnect.controllers.adapter.content_type;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.MapPointFragment;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.content_type.InterestPoint;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteType;
import imagina.imaginaconnect.ressources.favorite.FavoritesToolsKt;
import imagina.imaginaconnect.ressources.utils.adapter.BaseAdapter;
import imagina.imaginaconnect.ressources.utils.adapter.BaseViewHolder;
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener;
import imagina.imaginaconnect.ressources.utils.beacon_detection.SortType;

import java.text.DecimalFormat;
import java.util.List;

import kotlin.Unit;

public class NewInterestPointAdapter extends BaseAdapter<InterestPoint, NewInterestPointAdapter.InterestPointViewHolder> {
    // Tag
    private final static String TAG = "NewInterestPointAdapt";

    // Variables
    private List<InterestPoint> dataSet;
    private Context context;
    /**
     * Read once in the constructor, so later changes to the stored preference are not seen by this
     * adapter.
     */
    private int radius;
    /**
     * Null until setSortType is called; it selects the visibility branch in onBindViewHolder.
     */
    private SortType sortType;
    private Customization customization;
    private OnFavoriteItemClickedListener onFavoriteItemClickedListener;

    public NewInterestPointAdapter(Context context, Customization customization, List<InterestPoint> data, OnItemSelectedListener<InterestPoint> listener, OnFavoriteItemClickedListener onFavoriteItemClickedListener) {
        super(data, listener);

        this.dataSet = data;
        this.context = context;

        // Missing key gives radius 0.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        this.radius = prefs.getInt("radius", 0);
        this.customization = customization;
        this.onFavoriteItemClickedListener = onFavoriteItemClickedListener;
    }

    public List<InterestPoint> getDataSet() {
        return dataSet;
    }

    @Override
    public InterestPointViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new InterestPointViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_interest_points, parent, false));
    }

    @Override
    public void onBindViewHolder(InterestPointViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        InterestPoint current = get(position);

        TextView title = holder.itemView.findViewById(R.id.adapter_new_interest_point_title);
        CircleSmartImageView image = holder.itemView.findViewById(R.id.adapter_new_interest_points_image);
        TextView distance = holder.itemView.findViewById(R.id.adapter_new_interest_point_distance);

        // Label
        TextView label = holder.itemView.findViewById(R.id.adapter_new_interest_point_label);

        // Level
        TextView levelView = holder.itemView.findViewById(R.id.adapter_new_interest_point_level);

        // Beacon detection indicator
        CircleSmartImageView beaconDetectionIndicator = holder.itemView.findViewById(R.id.adapter_new_interest_point_beacon_indicator);

        LinearLayout distanceLayout = holder.itemView.findViewById(R.id.adapter_new_interest_point_container_distance);

        ImageView directionsIcon = holder.itemView.findViewById(R.id.adapter_new_interest_point_itinerary);

        ImageButton favoritesBtn = holder.itemView.findViewById(R.id.adapter_new_interest_point_bt_favorite);

        // The tag records which item this recycled row shows now, so the asynchronous callback can
        // tell whether the row still belongs to the item it toggled.
        favoritesBtn.setTag(current);
        // The update is optimistic: the flag and icon flip first and the listener is told, then
        // the new state is sent. On callback state 1 the flag is flipped back and the listener is
        // told a second time.
        favoritesBtn.setOnClickListener(view -> {
            Favorite itemFavorite = current.getFavorite();

            itemFavorite.setFavorite(!itemFavorite.isFavorite());
            favoritesBtn.setImageResource(FavoritesToolsKt.getFavoriteDrawableFromState(itemFavorite.isFavorite()));

            onFavoriteItemClickedListener.onFavoriteItemClicked(current);

            // The callback is a Kotlin function type, so the lambda must return Unit.INSTANCE.
            FavoritesToolsKt.sendFavorite(context, FavoriteType.MODULE, current, itemFavorite.isFavorite(), aState -> {
                // State 1: revert the local change
                if (aState == 1) {
                    itemFavorite.setFavorite(!itemFavorite.isFavorite());
                    // The icon only while this row still shows the item.
                    if (favoritesBtn.getTag() == current)
                        favoritesBtn.setImageResource(FavoritesToolsKt.getFavoriteDrawableFromState(itemFavorite.isFavorite()));
                    onFavoriteItemClickedListener.onFavoriteItemClicked(current);
                }
                return Unit.INSTANCE;
            });
        });

        // Visibility is set in both branches because rows are recycled and could keep the previous
        // item's state.
        if (current.getFavorite().getDisplayFavorite()) {
            favoritesBtn.setVisibility(View.VISIBLE);
            favoritesBtn.setImageResource(FavoritesToolsKt.getFavoriteDrawableFromState(current.getFavorite().isFavorite()));
        }
        else {
            favoritesBtn.setVisibility(View.GONE);
        }

        title.setText(current.getTitle());

        // With an itinerary the pill is filled blue with white text. Without one it is white with
        // a 1-width blue border and blue text. Both use corner value 40.
        if (current.isItineraryVisible()) {
            directionsIcon.setVisibility(View.VISIBLE);
            Tools.roundBackgroundCorner(distanceLayout, context.getResources().getColor(R.color.colorBlueMedium), 40);
            distance.setTextColor(Color.WHITE);
        } else {
            directionsIcon.setVisibility(View.GONE);
            Tools.roundBackgroundCorner(distanceLayout, Color.WHITE, 40, context.getResources().getColor(R.color.colorBlueMedium), 1);
            distance.setTextColor(context.getResources().getColor(R.color.colorBlueMedium));
        }

        if (current.getDistance() == -2) {
            beaconDetectionIndicator.setVisibility(View.GONE);
        }

        // Default layout
        distanceLayout.setVisibility(View.VISIBLE);

        // Choose what is the right visibility for the distance and beacon indicator
        switch (sortType) {
            // Distances above and below the radius get the same result here: text shown, indicator
            // hidden.
            case GEOLOCATION:
                // if the distance > radius
                if (current.getDistance() > radius) {
                    distance.setVisibility(View.VISIBLE);
                    beaconDetectionIndicator.setVisibility(View.GONE);
                }
                // if the distance <= radius
                else {
                    distance.setVisibility(View.VISIBLE);
                    beaconDetectionIndicator.setVisibility(View.GONE);
                }
                break;
            // Hiding the whole pill rather than only the text also removes its background and
            // padding.
            case BEACON:
                // if code == -1, the beacon indicator is visible
                // otherwise the distance is visible
                if (current.getDistance() == -1) {
                    distanceLayout.setVisibility(View.GONE);
                    beaconDetectionIndicator.setVisibility(View.VISIBLE);

                }
                else {
                    distanceLayout.setVisibility(View.VISIBLE);
                    beaconDetectionIndicator.setVisibility(View.GONE);
                }
                break;
            case POSITION:
                // A null zone label is treated like an empty one, as in the level check below.
                if (current.getZoneLabel() == null || current.getZoneLabel().equals("")) {
                    distance.setVisibility(View.GONE);
                } else{
                    distance.setVisibility(View.VISIBLE);
                }
                beaconDetectionIndicator.setVisibility(View.GONE);
                break;
            // Covers enum values not listed above; a null sortType never reaches here because the
            // switch throws first.
            default:
                distance.setVisibility(View.GONE);
                beaconDetectionIndicator.setVisibility(View.GONE);
                break;
        }



        // This runs after the switch. A null result hides the text even if the switch showed it,
        // but a non-null result does not show text the switch hid.
        String result = convertDistanceToString(current.getDistance());
        Log.w("NewInterestPointAdapt", "Distance: " + result);

        if (result == null) {
            distance.setVisibility(View.GONE);
            distanceLayout.setPadding(0, 0, 0, 0);
        }
        else {
            distance.setText(result);
            // Horizontal padding only exists when there is text, so an empty pill collapses.
            distanceLayout.setPadding((int) context.getResources().getDimension(R.dimen.small_padding), 0, (int) context.getResources().getDimension(R.dimen.small_padding), 0);
        }

        Log.w("NewInterestPointAdapt", "sortType: " + sortType + ", Distance: " + result + ", interest point: " + current.getDistance());


        // Label
        if (current.getLabel() != null && !current.getLabel().isEmpty()) {
            label.setVisibility(View.VISIBLE);
            label.setTextColor(Color.parseColor(current.getLabel().textColor));
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor(current.getLabel().backgroundColor));
            // GradientDrawable takes the radius and stroke width in pixels, not dp.
            shape.setCornerRadius(5);
            shape.setStroke(1, Color.parseColor(current.getLabel().borderColor));
            label.setBackground(shape);
            label.setText(current.getLabel().value);
        } else {
            label.setVisibility(View.GONE);
        }

        // Level
        if (current.getZoneLabel() != null && !current.getZoneLabel().isEmpty()) {
            levelView.setVisibility(View.VISIBLE);

            // A one-character level such as "2" gets 14sp; anything longer, such as "-1", gets
            // 12sp to fit the badge.
            if (current.getZoneLabel().length() > 1) {
                levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            levelView.setText(current.getZoneLabel());

            // Only the currently visible view among the indicator and the pill is re-anchored. The
            // visibility tests depend on the switch and the null-distance check above having
            // already run.
            if (beaconDetectionIndicator.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) beaconDetectionIndicator.getLayoutParams();
                chooseLayoutParams(layoutParams, true);
            }
            else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) distanceLayout.getLayoutParams();
                chooseLayoutParams(layoutParams, true);
            }

        } else {
            levelView.setVisibility(View.GONE);

            if (beaconDetectionIndicator.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) beaconDetectionIndicator.getLayoutParams();
                chooseLayoutParams(layoutParams, false);
            }
            else{
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) distanceLayout.getLayoutParams();
                chooseLayoutParams(layoutParams, false);
            }
        }

        // Navigation only happens inside MainActivity with an itinerary. Double.parseDouble throws
        // on a null or non-numeric latitude or longitude.
        distanceLayout.setOnClickListener(v -> {
            if (context instanceof MainActivity && current.isItineraryVisible()) {
                MainActivity ctx = (MainActivity) context;
                ctx.pushFragment(
                        Tools.getCurrentContainer(ctx),
                        MapPointFragment.create(
                                new MapPointFragment.MapPoint(
                                        current.getTitle(),
                                        Double.parseDouble(current.getLatitude()),
                                        Double.parseDouble(current.getLongitude())
                                ),
                                customization
                        )
                );
            }
        });

        image.setImageUrl(current.getImage());

        // Runs last so customization colors override the defaults set while binding.
        customizeView(holder.itemView);
    }

    private void customizeView(View view) {
        // Only non-null colors are applied; otherwise the layout's own colors stay.
        if (customization != null && view != null) {
            if (customization.colorPart != null) {
                view.setBackgroundColor(Customization.parseColor(customization.colorPart));
            }

            if (customization.colorPartTitle != null) {
                TextView title = view.findViewById(R.id.adapter_new_interest_point_title);
                title.setTextColor(Customization.parseColor(customization.colorPartTitle));
            }
        }
    }

    /**
     * Each branch removes the opposite rule before adding its own, so a recycled row never carries
     * both. The params object is changed in place.
     */
    private void chooseLayoutParams(RelativeLayout.LayoutParams layoutParams, boolean showLevel) {
        // if the level is visible
        if (showLevel) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.START_OF, R.id.adapter_new_interest_point_level);
        }
        // if the level is not visible
        else {
            layoutParams.removeRule(RelativeLayout.START_OF);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
    }

    /**
     * Maps a distance in whole meters to display text. Any negative value gives null and 0 gives
     * the "near" string. Values 1 to 15 are shown exactly, for example 9 gives 9 m.
     */
    private String convertDistanceToString(int distance) {
        // If the distance is -1 or less, convert to null
        if (distance <= -1) {
            return null;
        }
        // If the distance = 0, convert to the "near" text
        else if (distance == 0) {
            return context.getString(R.string.near);
        }
        // If the distance < 16, convert to m
        else if (distance < 16) {
            return context.getString(R.string.interest_points_distance_m, distance);
        }
        // If the distance < 1000
        else if (distance < 1000) {
            // Round the distance
            distance = (int) Math.round(distance / 10.0) * 10;
            // Values 16 to 999 are rounded to tens. For example 347 becomes 34.7, which rounds to
            // 35 and gives 350 m, while 995 becomes 99.5, which rounds to 100 and gives 1000 m.
            return context.getString(R.string.interest_points_distance_m, distance);
        }
        // If the distance >= 1000
        else {
            // At most one decimal, with DecimalFormat's default half-even rounding and the default
            // locale's separator. For example 1260 gives "1.3" and 2000 gives "2".
            DecimalFormat formatter = new DecimalFormat("#.#");
            String distanceKm = formatter.format(distance / 1000.0);
            return context.getString(R.string.interest_points_distance_km, distanceKm);
        }
    }

    /**
     * Only stores the mode; rows already bound keep their layout until they are bound again.
     */
    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    /**
     * Called on each tap and again when the remote call reverts the change.
     */
    public interface OnFavoriteItemClickedListener {
        void onFavoriteItemClicked(final InterestPoint item);
    }

    /**
     * Holds no view references, so onBindViewHolder looks every view up with findViewById on each
     * bind.
     */
    static class InterestPointViewHolder extends BaseViewHolder<InterestPoint> {
        InterestPointViewHolder(View v) {
            super(v);
        }
    }
}

/*
 * Shows a mixed timeline in a RecyclerView, one row layout per media type, and sends likes,
 * follows, deletions and reports to the server from those rows. getChildItemViewType maps each
 * item's mediaType string to a type id, onCreateItemViewHolder picks the layout and holder, and
 * onBindViewHolder fills the row through the custom* helpers or the YouTube and map holders' bind
 * methods. Follow buttons and like buttons change the screen and the TimelineItem first, then call
 * the web service; follow requests flip the state back when the server refuses or cannot be
 * reached. A button's tag holds its current follow state (1 or 0) and is read by the click
 * handlers and the callbacks, so setState* must run before any click. Map rows forward the
 * RecyclerView attach and detach events to their MapView lifecycle.
 */
package imagina.imaginaconnect.controllers.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.thefinestartist.ytpa.YouTubePlayerActivity;
import com.thefinestartist.ytpa.enums.Orientation;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.VimeoPlayerActivity;
import imagina.imaginaconnect.controllers.fragment.LocationFragment;
import imagina.imaginaconnect.controllers.fragment.MapPointFragment;
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment;
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.Friend;
import imagina.imaginaconnect.models.entities.LocationItem;
import imagina.imaginaconnect.models.entities.TimelineItem;
import imagina.imaginaconnect.models.entities.ToastMessage;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.ExtensionsKt;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.URLImageView;
import imagina.imaginaconnect.ressources.toast.ToastMessageManager;
import imagina.imaginaconnect.ressources.ui.VimeoPlayerView;
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter;
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter over TimelineItem rows; the header handling comes from MultipleHeaderAdapter, and this
 * class only supplies the child row types, layouts and bindings.
 */
public class TimelineRecyclerViewAdapter extends MultipleHeaderAdapter<TimelineItem, RecyclerView.ViewHolder> {

    /**
     * View type ids for timeline rows; getChildItemViewType returns them and
     * onCreateItemViewHolder and onBindViewHolder switch on them, so each id must stay distinct.
     */
    private static final int TIMELINE_ITEM_PHOTO = 0;
    private static final int TIMELINE_ITEM_PUBLICATION = 1;
    /**
     * Public, unlike its siblings, so code outside the adapter can compare a row's view type with
     * the map row type.
     */
    public static final int TIMELINE_ITEM_POSITION = 2;
    private static final int TIMELINE_ITEM_USER_PROPOSITION = 3;
    private static final int TIMELINE_ITEM_LOCATION_PROPOSITION = 4;
    private static final int TIMELINE_ITEM_VIDEO = 5;
    private static final int TIMELINE_ITEM_YOUTUBE = 6;
    private static final int TIMELINE_ITEM_VIMEO = 7;
    private static final int TIMELINE_ITEM_MEDIA = 8;

    /**
     * The context is cast to MainActivity for fragment navigation and checked for
     * ToastMessageManager for messages, so it is expected to be the hosting activity.
     */
    private final Context mContext;
    /**
     * Passed on to ModuleContentFragment when the comment button of a row is pressed.
     */
    private final int locationId;
    /**
     * Supplies the background colour used by personalizeDesign and is forwarded to
     * MapPointFragment when a map is tapped.
     */
    private final Customization customization;
    /**
     * Receives row actions the adapter does not handle itself; here only the image download from
     * the photo viewer.
     */
    private final OnTimelineActionPerformedListener listener;
    /**
     * Top margin given to the row at position 0 so it starts below a view floating over the list;
     * 0 until setFloatingViewHeight is called.
     */
    private int floatingViewHeight = 0;

    public TimelineRecyclerViewAdapter(Context context, int locationId, Customization customization, OnTimelineActionPerformedListener listener) {
        mContext = context;
        this.locationId = locationId;
        this.customization = customization;
        this.listener = listener;
    }

    /**
     * Only stores the value; rows already bound keep their old margin until they are bound again.
     */
    public void setFloatingViewHeight(int height){
        this.floatingViewHeight = height;
    }

    /**
     * Returns all nine child type ids, built with an anonymous ArrayList subclass whose
     * initializer block adds them in id order.
     */
    @Override
    protected List<Integer> getItemViewType() {
        return new ArrayList<Integer>(){{
            add(TIMELINE_ITEM_PHOTO);
            add(TIMELINE_ITEM_PUBLICATION);
            add(TIMELINE_ITEM_POSITION);
            add(TIMELINE_ITEM_USER_PROPOSITION);
            add(TIMELINE_ITEM_LOCATION_PROPOSITION);
            add(TIMELINE_ITEM_VIDEO);
            add(TIMELINE_ITEM_YOUTUBE);
            add(TIMELINE_ITEM_VIMEO);
            add(TIMELINE_ITEM_MEDIA);
        }};
    }

    private Context getContext(){
        return mContext;
    }

    /**
     * Chooses the layout for a type id; any id without a case, such as TIMELINE_ITEM_PUBLICATION
     * or -1 if it reaches here, gets the publication layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        int layout;

        switch (viewType){
            case TIMELINE_ITEM_PHOTO:
                layout = R.layout.item_listview_timeline_photo;
                break;
            case TIMELINE_ITEM_POSITION:
                layout = R.layout.item_listview_timeline_position;
                break;
            case TIMELINE_ITEM_USER_PROPOSITION:
                layout = R.layout.item_listview_timeline_users_propositions;
                break;
            case TIMELINE_ITEM_LOCATION_PROPOSITION:
                layout = R.layout.item_listview_timeline_locations_propositions;
                break;
            case TIMELINE_ITEM_VIDEO:
                layout = R.layout.item_timeline_video;
                break;
            case TIMELINE_ITEM_YOUTUBE:
                layout = R.layout.item_timeline_youtube;
                break;
            case TIMELINE_ITEM_VIMEO:
                layout = R.layout.item_timeline_vimeo;
                break;
            case TIMELINE_ITEM_MEDIA:
                layout = R.layout.item_timeline_media;
                break;
            default:
                layout = R.layout.item_listview_timeline_publication;
                break;
        }
        // YouTube rows get a holder that keeps a thumbnail loader, map rows a holder that owns a
        // MapView lifecycle, and every other type a plain TimelineViewHolder whose views are
        // looked up again on each bind.
        return viewType == TIMELINE_ITEM_YOUTUBE ? new YoutubeTimelineViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false)) :
                viewType == TIMELINE_ITEM_POSITION ? new MapTimelineViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false)) :
                        new TimelineViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false));
    }

    /**
     * Sets the row margin, fills the row by its view type, then applies the colour customisation;
     * the base class call runs first.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder timelineViewHolder, int position) {
        super.onBindViewHolder(timelineViewHolder, position);

        // The margin is reset to 0 for every other position because holders are recycled: a holder
        // first bound at position 0 with a height of 120 would otherwise keep its 120 top margin
        // at position 7.
        if(position == 0){
            ((RecyclerView.LayoutParams) timelineViewHolder.itemView.getLayoutParams()).topMargin = floatingViewHeight;
        }else {
            ((RecyclerView.LayoutParams) timelineViewHolder.itemView.getLayoutParams()).topMargin = 0;
        }

        // Fetched once for the plain rows; the media, YouTube and map branches below call
        // getItem(position) again for the same item.
        TimelineItem timelineItem = getItem(position);

        switch (timelineViewHolder.getItemViewType()){
            case TIMELINE_ITEM_PHOTO:
                customPhoto(timelineViewHolder.itemView, timelineItem, position);
                break;
            case TIMELINE_ITEM_PUBLICATION:
                customPublication(timelineViewHolder.itemView, timelineItem, position);
                break;
            // Nothing here for map rows; MapTimelineViewHolder.bind below fills them.
            case TIMELINE_ITEM_POSITION:
                break;
            case TIMELINE_ITEM_USER_PROPOSITION:
                customUsersPropositions(timelineViewHolder.itemView, timelineItem, position);
                break;
            case TIMELINE_ITEM_LOCATION_PROPOSITION:
                customLocationsPropositions(timelineViewHolder.itemView, timelineItem, position);
                break;
            // Plain video rows and Vimeo rows share the Vimeo binding, so both load their id into
            // the Vimeo player.
            case TIMELINE_ITEM_VIDEO:
            case TIMELINE_ITEM_VIMEO:
                customVimeo(timelineViewHolder.itemView, timelineItem, position);
                break;
            // YouTube rows are filled by YoutubeTimelineViewHolder.bind below.
            case TIMELINE_ITEM_YOUTUBE:
                break;
            case TIMELINE_ITEM_MEDIA:
                customMedia(timelineViewHolder.itemView, getItem(position), position);
                break;
            default:
                break;
        }

        // The special holders bind after the switch, whose cases for their types do nothing.
        if(timelineViewHolder instanceof YoutubeTimelineViewHolder){
            ((YoutubeTimelineViewHolder) timelineViewHolder).bind(getItem(position));
        } else if(timelineViewHolder instanceof MapTimelineViewHolder){
            ((MapTimelineViewHolder) timelineViewHolder).bind(getItem(position));
        }

        // Only customize if the item is not skeletonViewHolder
        if(!(timelineViewHolder instanceof InfiniteScrollAdapter.SkeletonViewHolder))
            personalizeDesign(timelineViewHolder.itemView, getItem(position));
    }

    /**
     * Colours the header separator with the customised background colour; proposition rows have a
     * different layout whose separator has another id, so the id is chosen from the mediaType.
     */
    private void personalizeDesign(View convertView, TimelineItem timelineItem) {
        // If there is no background color, we don't customize
        if(customization.colorBackground != null) {
            if (timelineItem.mediaType.equals("users_propositions") || timelineItem.mediaType.equals("locations_propositions")) {
                // Customization.parseColor turns the stored colour string into a colour int for
                // the view.
                convertView.findViewById(R.id.separator).setBackgroundColor(Customization.parseColor(customization.colorBackground));
            } else {
                convertView.findViewById(R.id.timeline_item_header_separator).setBackgroundColor(Customization.parseColor(customization.colorBackground));
            }
        }
    }

    /**
     * Translates the server's mediaType into a view type id; a string with no case returns -1.
     */
    @Override
    protected int getChildItemViewType(int position) {
        // A switch on a String compares with equals, so a null mediaType throws
        // NullPointerException here.
        switch (getItem(position).mediaType){
            case "add_photo":
                        return TIMELINE_ITEM_PHOTO;
            case "add_publication":
                return TIMELINE_ITEM_PUBLICATION;
            case "add_position":
                return TIMELINE_ITEM_POSITION;
            case "users_propositions":
                return TIMELINE_ITEM_USER_PROPOSITION;
            case "locations_propositions":
                return TIMELINE_ITEM_LOCATION_PROPOSITION;
            case "add_video":
                return TIMELINE_ITEM_VIDEO;
            case "add_youtube":
                return TIMELINE_ITEM_YOUTUBE;
            case "add_vimeo":
                return TIMELINE_ITEM_VIMEO;
            case "add_media":
                return TIMELINE_ITEM_MEDIA;
            default:
                return -1;
        }
    }

    /**
     * Binds a generic embedded media row: header and footer, a WebView preview of the media
     * address, and the caption.
     */
    private void customMedia(final View convertView, final TimelineItem timelineItem, int position) {
        customHeader(convertView, timelineItem);
        customFooter(convertView, timelineItem, position);
        WebView mediaPreview = (WebView) convertView.findViewById(R.id.item_timeline_media_preview);
        TextView mediaContent = (TextView) convertView.findViewById(R.id.item_timeline_media_content);

        // JavaScript is turned on because the embedded page runs inside an iframe; playback waits
        // for a user gesture so rows do not start playing while scrolling.
        WebSettings webSettings = mediaPreview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        // A missing media address becomes an empty string, giving an iframe with an empty src
        // instead of a null in the HTML; the null encoding argument leaves the WebView's default
        // encoding in use.
        mediaPreview.loadData(getMediaIFrame(timelineItem.getMediaUrl() != null ? timelineItem.getMediaUrl() : ""), "text/html", null);
        setPublicationText(mediaContent, timelineItem.publication);

        // The mask view lies over the preview and takes the taps, opening the full player with
        // is_vimeo false so it treats the value as a plain media address.
        convertView.findViewById(R.id.item_timeline_media_mask_view).setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), VimeoPlayerActivity.class);
            intent.putExtra("video_url", timelineItem.getMediaUrl());
            intent.putExtra("is_vimeo", false);
            getContext().startActivity(intent);
        });
    }

    private String getMediaIFrame(String url){
        // The URL is HTML-escaped so a quote in it cannot end the src attribute early. For example
        // a"b becomes a&quot;b.
        return "<iframe src=\""+TextUtils.htmlEncode(url)+"\" style=\"width: 100%; height: 100%; position: absolute; top: 0px; left: 0px; border: none;\"></iframe>";
    }

    /**
     * Binds Vimeo and plain video rows: the item's Vimeo value is appended to the Vimeo player
     * base address for the inline preview.
     */
    private void customVimeo(final View convertView, final TimelineItem timelineItem, int position){
        customHeader(convertView, timelineItem);
        customFooter(convertView, timelineItem, position);
        VimeoPlayerView vimeoPlayer = (VimeoPlayerView) convertView.findViewById(R.id.item_timeline_vimeo_preview);
        // Localized resources are turned off for this player view before the video is loaded.
        vimeoPlayer.setUseLocalizedResources(false);
        TextView vimeoContent = (TextView) convertView.findViewById(R.id.item_timeline_vimeo_content);
        String videoUrl = "https://player.vimeo.com/video/" + timelineItem.getVimeoUrl();
        vimeoPlayer.loadVideo(videoUrl);
        setPublicationText(vimeoContent, timelineItem.publication);

        // The full-screen player gets the bare Vimeo value, not the built address, together with
        // is_vimeo true.
        convertView.findViewById(R.id.item_timeline_vimeo_mask_view).setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), VimeoPlayerActivity.class);
            intent.putExtra("video_url", timelineItem.getVimeoUrl());
            intent.putExtra("is_vimeo", true);
            getContext().startActivity(intent);
        });

        // Repeats the visibility rule of setPublicationText for the caption: a null or empty
        // publication hides it.
        vimeoContent.setVisibility(timelineItem.publication == null || timelineItem.publication.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the shared row header with the poster's image, label and action text; both the image
     * and the title open the poster's location page.
     */
    private void customHeader(View convertView, TimelineItem timelineItem){
        CircleSmartImageView imageViewHeader = (CircleSmartImageView) convertView.findViewById(R.id.timeline_item_header_image);
        TextView tvTitleHeader = (TextView) convertView.findViewById(R.id.timeline_item_header_title);
        TextView tvActionHeader = (TextView) convertView.findViewById(R.id.timeline_item_header_action);

        imageViewHeader.setImageUrl(timelineItem.imageConnect);
        tvTitleHeader.setText(timelineItem.labelConnect);
        tvActionHeader.setText(timelineItem.action);
        imageViewHeader.setOnClickListener(view -> pushLocation(timelineItem));
        tvTitleHeader.setOnClickListener(view -> pushLocation(timelineItem));
    }

    /**
     * Fills the shared row footer with the author's avatar and date, opens the author's profile
     * from the avatar, and hands the like, comment and menu buttons to customActions.
     */
    private void customFooter(View convertView, TimelineItem timelineItem, int position){
        CircleSmartImageView imageViewFooter = (CircleSmartImageView) convertView.findViewById(R.id.timeline_item_footer_image);
        TextView tvDateFooter = (TextView) convertView.findViewById(R.id.timeline_item_footer_date);

        Button buttonLikeTimeline = (Button) convertView.findViewById(R.id.buttonLikeTimeline);
        Button buttonCommentTimeline = (Button) convertView.findViewById(R.id.buttonCommentTimeline);
        Button buttonOtherTimeline = (Button) convertView.findViewById(R.id.buttonOtherTimeline);
        TextView tvLikeTimeline = (TextView) convertView.findViewById(R.id.tvLikeTimeline);
        TextView tvCommentTimeline = (TextView) convertView.findViewById(R.id.tvCommentTimeline);

        imageViewFooter.setImageUrl(timelineItem.imageUser);
        tvDateFooter.setText(timelineItem.getDate());
        // userId is parsed only when the avatar is tapped; a non-numeric id throws
        // NumberFormatException at that moment.
        imageViewFooter.setOnClickListener(view -> pushUser(Integer.parseInt(timelineItem.userId)));
        customActions(timelineItem, buttonLikeTimeline, buttonCommentTimeline, buttonOtherTimeline,tvLikeTimeline, tvCommentTimeline, position);
    }

    /**
     * Renders text as HTML through the setupHtmlText extension; a null text leaves the old content
     * in place but hidden, and an empty text is hidden as well.
     */
    private void setPublicationText(TextView textView, String text){
        if(text != null) {
            ExtensionsKt.setupHtmlText(textView, text);
        }
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds a photo row: caption, the image from its address, and a full-screen viewer opened on
     * tap.
     */
    public void customPhoto(final View convertView, final TimelineItem timelineItem, int position) {
        this.customHeader(convertView, timelineItem);
        this.customFooter(convertView, timelineItem, position);
        TextView tvContentTimeline = (TextView) convertView.findViewById(R.id.tvContentTimeline);
        URLImageView urlImageView = (URLImageView) convertView.findViewById(R.id.ivPhotoTimeline);

        setPublicationText(tvContentTimeline, timelineItem.publication);
        urlImageView.setImageUrl(timelineItem.photo);

        // The viewer gets a one-element list with the row's photo, so it opens on index 0 and
        // cannot swipe to other images.
        ArrayList<String> list = new ArrayList<>();
        list.add(timelineItem.photo);
        urlImageView.setOnClickListener(view -> {
            // The overlay layout is inflated fresh on each tap and carries the close and download
            // buttons over the viewer; its caption text is hidden.
            ImageViewer.Builder<String> builder = new ImageViewer.Builder<>(getContext(), list).setStartPosition(0);

            View galleryItem = LayoutInflater.from(getContext()).inflate(R.layout.gallery_picture_item, null, false);
            TextView textView = (TextView) galleryItem.findViewById(R.id.gallery_picture_item_text);
            ImageButton closeButton = (ImageButton) galleryItem.findViewById(R.id.gallery_picture_item_close);
            ImageButton downloadButton = (ImageButton) galleryItem.findViewById(R.id.gallery_picture_item_download);
            // Downloading is not done here; the listener receives DOWNLOAD_IMAGE with the item and
            // does the work.
            downloadButton.setOnClickListener(onClick -> listener.onTimelineActionPerformed(TimelineAction.DOWNLOAD_IMAGE, timelineItem));
            textView.setVisibility(View.GONE);
            builder.setOverlayView(galleryItem);

            ImageViewer imageViewerDialog = builder.show();

            // The close handler is attached after show() because it needs the ImageViewer instance
            // that show() returns.
            closeButton.setOnClickListener(v -> imageViewerDialog.onDismiss());
        });
    }

    public void customPublication(View convertView, final TimelineItem timelineItem, int position) {
        this.customHeader(convertView, timelineItem);
        this.customFooter(convertView, timelineItem, position);
        TextView tvContentTimeline = (TextView) convertView.findViewById(R.id.tvContentTimeline);
        setPublicationText(tvContentTimeline, timelineItem.publication);
    }

    /**
     * Binds a position row on a MapView the caller owns: header, footer, caption, and a static map
     * centred on the item's coordinates.
     */
    public void customPosition(View convertView, final TimelineItem timelineItem, int position) {
        this.customHeader(convertView, timelineItem);
        this.customFooter(convertView, timelineItem, position);
        TextView tvContentTimeline = (TextView) convertView.findViewById(R.id.tvContentTimeline);
        MapView mapView = (MapView) convertView.findViewById(R.id.mapTimeline);

        setPublicationText(tvContentTimeline, timelineItem.publication);

        mapView.getMapAsync(mapboxMap -> {
            // Gestures are disabled so the map does not pan or zoom while the list scrolls; it
            // only reacts to taps.
            mapboxMap.getUiSettings().setAllGesturesEnabled(false);
            mapboxMap.setStyle(new Style.Builder().fromUrl(getContext().getString(R.string.map_style_url)), style -> {
                // LatLng takes latitude first while Point.fromLngLat below takes longitude first;
                // for latitude "45.5" and longitude "-73.6" both describe the same spot.
                // Non-numeric strings throw NumberFormatException.
                LatLng latLng = new LatLng(Double.parseDouble(timelineItem.latitude), Double.parseDouble(timelineItem.longitude));
                style.addImage("marker-timeline", getContext().getDrawable(R.drawable.ic_marker_google_map_0));
                List<Feature> list = new ArrayList<>();
                list.add(Feature.fromGeometry(
                        Point.fromLngLat(Double.parseDouble(timelineItem.longitude), Double.parseDouble(timelineItem.latitude))));
                // check if source and layer are already added
                // if added, remove layer & source
                if(style.getSource("mSource") != null || style.getLayer("mLayer") != null){
                    style.removeLayer("mLayer");
                    style.removeSource("mSource");
                }
                style.addSource(new GeoJsonSource("mSource", FeatureCollection.fromFeatures(list)));
                style.addLayer(new SymbolLayer("mLayer", "mSource").withProperties(
                        PropertyFactory.iconImage("marker-timeline"),
                        PropertyFactory.iconIgnorePlacement(true),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.iconSize(1f)
                ));
                // Zoom 15 frames the single marker at street level.
                mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0));

                // A tap on the map opens MapPointFragment at the item's coordinates with the
                // adapter's customization; returning true marks the tap as handled.
                mapboxMap.addOnMapClickListener(point ->{
                    MainActivity activity = (MainActivity) getContext();
                    activity.pushFragment(Tools.getCurrentContainer(activity), MapPointFragment.create(new MapPointFragment.MapPoint(null, Double.parseDouble(timelineItem.latitude), Double.parseDouble(timelineItem.longitude)), customization));
                    return true;
                });
            });
        });
    }

    /**
     * Sends a follow or unfollow for a suggested user after clickButtonFollowProfile has already
     * flipped the button; params holds the user id, the target id and "add" or "delete", and only
     * the last two are sent.
     */
    public void followProfile(String [] params, final Button btFollow, final int position, final int indexItem) {

        SynchronizationWebServices.sendFriend(getContext(), params[1], params[2], new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An empty body ends here without changing the button back, so the flipped
                    // state stays.
                    if(response.body() == null) return;
                    JSONObject jObject = new JSONObject(response.body().string());
                    Log.i("JSON",""+jObject);
                    // success 1 keeps the flipped state; any other value flips it back by reading
                    // the tag. For example a follow sets the tag to 1, a reply with success 0
                    // finds tag 1 and sets state 0 again.
                    if (jObject.getInt("success") == 1) {
                    } else {
                        //If it returns an error, we need to change back the state.
                        if (((Integer) btFollow.getTag()) == 1) {
                            setStateFollowProfile(0, btFollow, position, indexItem);
                        } else {
                            setStateFollowProfile(1, btFollow, position, indexItem);
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The request did not reach the server, so the flipped state is changed back.
                if (((Integer) btFollow.getTag()) == 1) {
                    setStateFollowProfile(0, btFollow, position, indexItem);
                } else {
                    setStateFollowProfile(1, btFollow, position, indexItem);
                }
            }
        });
    }

    /**
     * Binds a suggestion row of exactly three users; listFriends must hold at least three entries,
     * since get(2) throws IndexOutOfBoundsException on a shorter list, and entries after the third
     * are not shown.
     */
    public void customUsersPropositions(View convertView, TimelineItem timelineItem, final int position) {
        CircleSmartImageView ivUserProposition1 = (CircleSmartImageView) convertView.findViewById(R.id.ivUserProposition1);
        TextView tvUserProposition1 = (TextView) convertView.findViewById(R.id.tvUserProposition1);
        Button btFollow1 = (Button) convertView.findViewById(R.id.btFollowUserProposition1);

        CircleSmartImageView ivUserProposition2 = (CircleSmartImageView) convertView.findViewById(R.id.ivUserProposition2);
        TextView tvUserProposition2 = (TextView) convertView.findViewById(R.id.tvUserProposition2);
        Button btFollow2 = (Button) convertView.findViewById(R.id.btFollowUserProposition2);

        CircleSmartImageView ivUserProposition3 = (CircleSmartImageView) convertView.findViewById(R.id.ivUserProposition3);
        TextView tvUserProposition3 = (TextView) convertView.findViewById(R.id.tvUserProposition3);
        Button btFollow3 = (Button) convertView.findViewById(R.id.btFollowUserProposition3);

        Friend friend1 = timelineItem.listFriends.get(0);
        Friend friend2 = timelineItem.listFriends.get(1);
        Friend friend3 = timelineItem.listFriends.get(2);

        ivUserProposition1.setImageUrl(friend1.photo);
        tvUserProposition1.setText(friend1.name);

        ivUserProposition2.setImageUrl(friend2.photo);
        tvUserProposition2.setText(friend2.name);

        ivUserProposition3.setImageUrl(friend3.photo);
        tvUserProposition3.setText(friend3.name);

        // followed is parsed from its string; "1" shows the followed style and any other number
        // shows the follow style. The index 0 to 2 lets setStateFollowProfile write the state back
        // to the right Friend.
        setStateFollowProfile(Integer.parseInt(friend1.followed), btFollow1, position, 0);
        setStateFollowProfile(Integer.parseInt(friend2.followed), btFollow2, position, 1);
        setStateFollowProfile(Integer.parseInt(friend3.followed), btFollow3, position, 2);

        // Friend ids are ints here and are turned into strings for the request, while the profile
        // push below uses the int directly.
        btFollow1.setOnClickListener(view -> clickButtonFollowProfile(btFollow1, String.valueOf(friend1.id), position, 0));
        btFollow2.setOnClickListener(view -> clickButtonFollowProfile(btFollow2, String.valueOf(friend2.id), position, 1));
        btFollow3.setOnClickListener(view -> clickButtonFollowProfile(btFollow3, String.valueOf(friend3.id), position, 2));
        ivUserProposition1.setOnClickListener(view -> pushUser(friend1.id));
        ivUserProposition2.setOnClickListener(view -> pushUser(friend2.id));
        ivUserProposition3.setOnClickListener(view -> pushUser(friend3.id));
        tvUserProposition1.setOnClickListener(view -> pushUser(friend1.id));
        tvUserProposition2.setOnClickListener(view -> pushUser(friend2.id));
        tvUserProposition3.setOnClickListener(view -> pushUser(friend3.id));
    }

    /**
     * Binds a suggestion row of exactly three locations in the same way as the user row;
     * listLocations must hold at least three entries.
     */
    public void customLocationsPropositions(View convertView, final TimelineItem timelineItem, final int position) {
        CircleSmartImageView ivLocationProposition1 = (CircleSmartImageView) convertView.findViewById(R.id.ivLocationProposition1);
        TextView tvLocationProposition1 = (TextView) convertView.findViewById(R.id.tvLocationProposition1);
        Button btFollow1 = (Button) convertView.findViewById(R.id.btFollowLocationProposition1);

        CircleSmartImageView ivLocationProposition2 = (CircleSmartImageView) convertView.findViewById(R.id.ivLocationProposition2);
        TextView tvLocationProposition2 = (TextView) convertView.findViewById(R.id.tvLocationProposition2);
        Button btFollow2 = (Button) convertView.findViewById(R.id.btFollowLocationProposition2);

        CircleSmartImageView ivLocationProposition3 = (CircleSmartImageView) convertView.findViewById(R.id.ivLocationProposition3);
        TextView tvLocationProposition3 = (TextView) convertView.findViewById(R.id.tvLocationProposition3);
        Button btFollow3 = (Button) convertView.findViewById(R.id.btFollowLocationProposition3);

        LocationItem location1 = timelineItem.listLocations.get(0);
        LocationItem location2 = timelineItem.listLocations.get(1);
        LocationItem location3 = timelineItem.listLocations.get(2);

        ivLocationProposition1.setImageUrl(location1.image);
        tvLocationProposition1.setText(location1.name);

        ivLocationProposition2.setImageUrl(location2.image);
        tvLocationProposition2.setText(location2.name);

        ivLocationProposition3.setImageUrl(location3.image);
        tvLocationProposition3.setText(location3.name);

        // Same parsing rule as for users: only "1" shows the location as followed.
        setStateFollowLocation(Integer.parseInt(location1.followed), btFollow1, position, 0);
        setStateFollowLocation(Integer.parseInt(location2.followed), btFollow2, position, 1);
        setStateFollowLocation(Integer.parseInt(location3.followed), btFollow3, position, 2);

        btFollow1.setOnClickListener(view -> clickButtonFollowLocation(btFollow1, String.valueOf(location1.id), position, 0));
        btFollow2.setOnClickListener(view -> clickButtonFollowLocation(btFollow2, String.valueOf(location2.id), position, 1));
        btFollow3.setOnClickListener(view -> clickButtonFollowLocation(btFollow3, String.valueOf(location3.id), position, 2));
        // Image and name open the same location; the index picks it from listLocations inside
        // pushLocationProposition.
        ivLocationProposition1.setOnClickListener(view -> pushLocationProposition(timelineItem, 0));
        tvLocationProposition1.setOnClickListener(view -> pushLocationProposition(timelineItem, 0));
        ivLocationProposition2.setOnClickListener(view -> pushLocationProposition(timelineItem, 1));
        tvLocationProposition2.setOnClickListener(view -> pushLocationProposition(timelineItem, 1));
        ivLocationProposition3.setOnClickListener(view -> pushLocationProposition(timelineItem, 2));
        tvLocationProposition3.setOnClickListener(view -> pushLocationProposition(timelineItem, 2));

    }

    /**
     * Flips a user follow button at once and then sends the change; the tag set during bind says
     * which way to go, 1 meaning currently followed.
     */
    public void clickButtonFollowProfile(Button button, String itemId, int position, int indexItem){

        // The logged-in user's id comes from the private "Preferences" store and is an empty
        // string if none was saved.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
        final String userId = sharedPreferences.getString("userId", "");
        String [] params;

        // Casting the tag assumes setStateFollowProfile has already stored an Integer on this
        // button, which the bind does before any click can happen.
        if (((Integer) button.getTag()) == 1) {
            params = new String[]{userId, itemId, "delete"};
            //unfollow
            setStateFollowProfile(0, button, position, indexItem);
        } else {
            //follow
            params = new String[]{userId, itemId, "add"};
            setStateFollowProfile(1, button, position, indexItem);
        }

        // The request runs after the screen has changed, so a failure is undone in the callback
        // rather than prevented here.
        followProfile(params, button, position, indexItem);
    }

    /**
     * Location counterpart of clickButtonFollowProfile: flips the button, then calls
     * followLocation with "add" or "delete".
     */
    public void clickButtonFollowLocation(Button button, String itemId, int position, int indexItem){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
        final String userId = sharedPreferences.getString("userId", "");
        String [] params;

        if (((Integer) button.getTag()) == 1) {
            //unfollow
            params = new String[]{userId, itemId, "delete"};
            setStateFollowLocation(0, button, position, indexItem);
        } else {
            //follow
            params = new String[]{userId, itemId, "add"};
            setStateFollowLocation(1, button, position, indexItem);
        }

        followLocation(params, button, position, indexItem);
    }

    /**
     * Applies a follow state to a user button: state 1 shows the followed drawable, white text and
     * the follower label, anything else the plain style; the tag and the model's followed string
     * are updated to match.
     */
    public void setStateFollowProfile(int state, Button button, int position, int indexItem){
        if (state == 1) {
            button.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.custom_button_follow, null));
            button.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            button.setText(R.string.follower);
            button.setTag(1);
            // Update the item list
            getItem(position).listFriends.get(indexItem).followed = "1";
        } else {
            button.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.custom_button_unfollow, null));
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkGray));
            button.setText(R.string.follow);
            button.setTag(0);
            // Update the item list
            getItem(position).listFriends.get(indexItem).followed = "0";
        }
    }

    /**
     * Same as setStateFollowProfile, but the model update goes to listLocations instead of
     * listFriends.
     */
    public void setStateFollowLocation(int state, Button button, int position, int indexItem){
        if (state == 1) {
            button.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.custom_button_follow, null));
            button.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            button.setText(R.string.follower);
            button.setTag(1);
            // Update the item list
            getItem(position).listLocations.get(indexItem).followed = "1";
        } else {
            button.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.custom_button_unfollow, null));
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkGray));
            button.setText(R.string.follow);
            button.setTag(0);
            // Update the item list
            getItem(position).listLocations.get(indexItem).followed = "0";
        }
    }

    //----------------------------------------------------------------
    //---------------------------------------------------------------- Send information to web services
    //----------------------------------------------------------------
    public void followLocation(String [] params, final Button button, final int position,final int indexItem) {

        // As in followProfile, the state is flipped back when the server answers with success
        // other than 1 or cannot be reached.
        SynchronizationWebServices.sendFollow(getContext(), params[1], params[2], new Callback<ResponseBody>() {

            // Handles the reply like followProfile: an empty body or unreadable JSON keeps the
            // flipped state.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.body() == null) return;
                    JSONObject jObject = new JSONObject(response.body().string());
                    Log.i("JSON",""+jObject);
                    // success 1 keeps the new state; any other value flips the button and model
                    // back using the tag.
                    if (jObject.getInt("success") == 1) {
                    } else {
                        //If it returns an error, we need to change back the state.
                        if (((Integer) button.getTag()) == 1) {
                            setStateFollowLocation(0, button, position, indexItem);
                        } else {
                            setStateFollowLocation(1, button, position, indexItem);
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            // On failure the current tag is inverted, undoing the change made by
            // clickButtonFollowLocation.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The request did not reach the server, so the flipped state is changed back.
                if (((Integer) button.getTag()) == 1) {
                    setStateFollowLocation(0, button, position, indexItem);
                } else {
                    setStateFollowLocation(1, button, position, indexItem);
                }
            }
        });
    }

    /**
     * Sends a like, dislike, delete or report for an activity; optionalValues is read only for
     * REMOVE_PUBLICATION, where index 0 holds the row position as a string.
     */
    public void sendAction(String activityId, PublicationAction publicationAction, String ... optionalValues){
        System.out.println("Action called");
        // The request is sent with an empty files map; none of these actions attach files.
        HashMap<String, String> files = new HashMap<>();
        SynchronizationWebServices.sendTimelineActivityAction(getContext(), activityId, publicationAction.getValue(), files, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.body() == null)
                        return;
                    JSONObject jObject = new JSONObject(response.body().string());
                    System.out.println("response publicationAction: "+jObject);
                    int success = jObject.getInt("success");
                    // Only a delete reacts to success 1 here; a like or dislike reply is not
                    // checked, so the count already changed on screen stays as it is.
                    if(success == 1){
                        switch (publicationAction){
                            case REMOVE_PUBLICATION:
                                // The position travels as a string through optionalValues; a
                                // delete sent without it would throw
                                // ArrayIndexOutOfBoundsException here.
                                onSuccessDelete(Integer.parseInt(optionalValues[0]));
                                break;
                        }
                    }

                    // Reports reach onSuccessReport whatever the success value, so the user gets a
                    // message in both cases.
                    if(publicationAction.getValue().equals(PublicationAction.REPORT.getValue())){
                        onSuccessReport(success);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request is logged and not sent again.
                Log.w("sendAction", "Request failed", t);
            }
        });
    }

    //----------------------------------------------------------------
    //---------------------------------------------------------------- PUSH to other fragment
    //----------------------------------------------------------------
    public void pushLocation(TimelineItem timelineItem){
        // The context is cast to MainActivity to push the fragment; idConnect is parsed as an int
        // and throws NumberFormatException if it is not numeric.
        MainActivity activity = (MainActivity) getContext();
        LocationFragment fragment = LocationFragment.create(Integer.parseInt(timelineItem.idConnect));
        activity.pushFragment(Tools.getCurrentContainer(activity), fragment);
    }

    /**
     * Picks one of the three suggested locations by index and opens its page; 0 and 1 pick those
     * entries and any other value, negative included, picks the third.
     */
    public void pushLocationProposition(TimelineItem timelineItem, int position){
        LocationItem locationItem;

        if (position == 0)
            locationItem = timelineItem.listLocations.get(0);
        else if (position == 1)
            locationItem = timelineItem.listLocations.get(1);
        else
            locationItem = timelineItem.listLocations.get(2);

        MainActivity activity = (MainActivity) getContext();
        LocationFragment fragment = LocationFragment.create(Integer.parseInt(locationItem.id));
        // The container is chosen from the selected tab index here, while pushLocation and
        // pushUser pass the activity itself.
        activity.pushFragment(Tools.getCurrentContainer(activity.getTabLayout().getSelectedTabPosition()), fragment);
    }

    /**
     * Opens the profile of the given user id in the current tab's container.
     */
    public void pushUser(int id){
        MainActivity activity = (MainActivity) getContext();
        activity.pushFragment(Tools.getCurrentContainer(activity), new ProfileFragment(id));
    }

    //----------------------------------------------------------------
    //---------------------------------------------------------------- Actions for timeline items
    //----------------------------------------------------------------
    public void customActions(final TimelineItem itemTimeline,
                              final Button buttonLike,
                              final Button buttonComment,
                              final Button buttonOther,
                              final TextView tvLike,
                              final TextView tvComment,
                              final int position) {

        // count Like
        if (itemTimeline.countLike == 0) {
            tvLike.setVisibility(View.GONE);
        } else {
            tvLike.setVisibility(View.VISIBLE);
            tvLike.setText(String.valueOf(itemTimeline.countLike));
        }

        // count Comment
        if (itemTimeline.countComment == 0) {
            tvComment.setVisibility(View.GONE);
        } else {
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(String.valueOf(itemTimeline.countComment));
        }

        // liked
        if (itemTimeline.liked == 0) {
            buttonLike.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_like_timeline));
            tvLike.setTextColor(ContextCompat.getColor(getContext(), R.color.colorIconTab));
        }else{
            buttonLike.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_like_timeline_selected));
            tvLike.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlueMedium));
        }
        // commented
        if (itemTimeline.commented == 0) {
            buttonComment.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_comment_timeline));
            tvComment.setTextColor(ContextCompat.getColor(getContext(), R.color.colorIconTab));
        }else{
            buttonComment.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_comment_timeline_selected));
            tvComment.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlueMedium));
        }

        // Toggles the like on screen and in the item first, then sends LIKE or DISLIKE; the choice
        // follows the item's liked flag as it is at tap time, so repeated taps alternate.
        buttonLike.setOnClickListener(view -> {
            // activity_id
            System.out.println("Activity id: "+itemTimeline.activityId);

            if(itemTimeline.liked == 0){ // if not liked
                setLiked(itemTimeline, buttonLike, tvLike);
                sendAction(itemTimeline.activityId, PublicationAction.LIKE);
            } else { // already liked
                setDisliked(itemTimeline, buttonLike, tvLike);
                sendAction(itemTimeline.activityId, PublicationAction.DISLIKE);
            }
        });

        // Opens the comment screen for this activity, passing the adapter's locationId and the
        // "timeline_activity_comment" mode.
        buttonComment.setOnClickListener(v -> {
            MainActivity activity = (MainActivity) getContext();
            ModuleContentFragment fragment = new ModuleContentFragment(Integer.parseInt(itemTimeline.activityId), locationId, "timeline_activity_comment");
            // The fragment calls back with the string "commented", compared without case, after a
            // comment is posted; the row then turns its comment button blue and adds one to the
            // count shown. Other values leave the row unchanged.
            fragment.setRefreshModuleCallback(new ModuleContentFragment.RefreshModuleCallback() {
                @Override
                public <T> void refreshModule(T param) {
                    if(param instanceof String && ((String) param).equalsIgnoreCase("commented")) {
                        buttonComment.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_comment_timeline_selected));
                        tvComment.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlueMedium));
                        tvComment.setVisibility(View.VISIBLE);
                        itemTimeline.countComment++;
                        tvComment.setText(String.valueOf(itemTimeline.countComment));
                    }
                }
            });

            activity.pushFragment(Tools.getCurrentContainer(activity.getTabLayout().getSelectedTabPosition()), fragment);
        });

        // Opens a small menu under the button; which entry is shown depends on whether the
        // logged-in user wrote the item.
        buttonOther.setOnClickListener(view -> {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
            final String userId = sharedPreferences.getString("userId", "");

            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_timeline_other, null);

            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;

            // The popup is sized to its content; the transparent background together with outside
            // touchable lets a tap outside close it.
            final PopupWindow popupWindow = new PopupWindow(popupView, width, height);

            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
            popupWindow.setOutsideTouchable(true);
            TextView tvDelete = (TextView) popupView.findViewById(R.id.tvDeletePublication);
            TextView tvReport = (TextView) popupView.findViewById(R.id.tvReportPublication);

            // The author sees only Delete and everyone else sees only Report; userId comes from
            // the preferences, so an empty stored id matches only an item with an empty userId.
            if(userId.equals(itemTimeline.userId)) {
                tvReport.setVisibility(View.GONE);
                tvDelete.setOnClickListener(view1 -> {
                    // The row position is sent along so onSuccessDelete can remove the row once
                    // the server confirms.
                    sendAction(itemTimeline.activityId, PublicationAction.REMOVE_PUBLICATION, String.valueOf(position));
                    popupWindow.dismiss();
                });
            }else{
                tvDelete.setVisibility(View.GONE);
                tvReport.setOnClickListener(view1 -> {
                    sendAction(itemTimeline.activityId, PublicationAction.REPORT);
                    popupWindow.dismiss();
                });
            }

            popupWindow.showAsDropDown(view);
        });
    }

    /**
     * Marks the item liked and adds one to its count; a count of 3 becomes 4 and its label is
     * shown even if it was hidden at 0.
     */
    public void setLiked(TimelineItem itemTimeline, Button buttonLike, TextView tvLike){
        buttonLike.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_like_timeline_selected));
        tvLike.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlueMedium));
        // Change data item
        itemTimeline.countLike += 1;
        itemTimeline.liked = 1;
        // Change text tvLike
        tvLike.setVisibility(View.VISIBLE);
        tvLike.setText(String.valueOf(itemTimeline.countLike));
    }

    /**
     * Clears the like and takes one from the count; a count of 1 becomes 0 and its label is
     * hidden, otherwise the new count is shown.
     */
    public void setDisliked(TimelineItem itemTimeline, Button buttonLike, TextView tvLike){
        buttonLike.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_like_timeline));
        tvLike.setTextColor(ContextCompat.getColor(getContext(), R.color.colorIconTab));
        // Change data item
        itemTimeline.countLike -= 1;
        itemTimeline.liked = 0;
        // Change text tvLike
        if (itemTimeline.countLike == 0) {
            tvLike.setVisibility(View.GONE);
        } else {
            tvLike.setText(String.valueOf(itemTimeline.countLike));
        }
    }

    /**
     * MapView needs its lifecycle forwarded, so a map row starts and resumes when it enters the
     * window.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(holder instanceof MapTimelineViewHolder)
            ((MapTimelineViewHolder) holder).onAttach();
    }

    /**
     * A map row leaving the window pauses and stops its MapView, in the reverse order of
     * onViewAttachedToWindow.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder instanceof MapTimelineViewHolder)
            ((MapTimelineViewHolder) holder).onDetach();
    }

    /**
     * Removes the deleted row after the server confirms, then redraws the whole list, since later
     * positions shift by one.
     */
    private void onSuccessDelete(int position) {
        removeItem(position, true);
        notifyDataSetChanged();
        if(getContext() instanceof ToastMessageManager)
            displayToast(R.string.publication_successfully_deleted);
    }

    /**
     * success 1 shows one message and any other value shows the already-reported message.
     */
    private void onSuccessReport(int success) {
        if(success == 1){
            displayToast(R.string.publication_successfully_deleted);
        }else{
            displayToast(R.string.publication_already_reported);
        }
    }

    /**
     * Messages are shown only when the context implements ToastMessageManager; otherwise the call
     * does nothing.
     */
    private void displayToast(int message){
        if(getContext() instanceof ToastMessageManager){
            ((ToastMessageManager) getContext()).show(ToastMessage.create(getContext().getString(message), ContextCompat.getColor(getContext(), R.color.colorBlueMedium)));
        }
    }

    /**
     * Actions sent by sendAction; getValue returns the string the server receives, for example
     * "delete" for REMOVE_PUBLICATION.
     */
    public enum PublicationAction {
        LIKE("like"), DISLIKE("dislike"), COMMENT("comment"), REMOVE_PUBLICATION("delete"), REPORT("reporting");

        private final String value;

        PublicationAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Actions passed out to OnTimelineActionPerformedListener.
     */
    public enum TimelineAction {
        DOWNLOAD_IMAGE
    }

    /**
     * Holder for all row types except YouTube and maps; it keeps no view references, so the
     * custom* methods look the views up on each bind.
     */
    public static class TimelineViewHolder extends RecyclerView.ViewHolder{
        public TimelineViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for YouTube rows; an inner class so it can call the adapter's header, footer and
     * context helpers. It keeps the thumbnail loader across binds so the view is initialized at
     * most once while the loader lives.
     */
    public final class YoutubeTimelineViewHolder extends RecyclerView.ViewHolder{

        private final YouTubeThumbnailView youTubeThumbnailView;
        private final TextView tvContent;
        /**
         * True when no initialization is running; it blocks a second initialize call while the
         * first is pending.
         */
        private boolean canLoadThumbnail = true;
        /**
         * Null until initialization succeeds; later binds reuse it by only changing the video.
         */
        private YouTubeThumbnailLoader thumbnailLoader;

        public YoutubeTimelineViewHolder(View item){
            super(item);
            youTubeThumbnailView = item.findViewById(R.id.item_timeline_youtube_thumbnail);
            tvContent = item.findViewById(R.id.item_timeline_youtube_content);
        }

        /**
         * Fills the header, footer and caption, then shows the thumbnail of the item's YouTube id
         * and opens the player on tap.
         */
        public void bind(TimelineItem item){
            customHeader(itemView, item);
            customFooter(itemView, item, getAdapterPosition());

            setPublicationText(tvContent, item.publication);

            // With a ready loader only the video changes; without one, a bind that arrives while
            // initialization is pending starts nothing, and the pending listener loads the video
            // of the item from the bind that started it.
            if(thumbnailLoader != null) {
                thumbnailLoader.setVideo(item.getYoutubeUrl());
            } else if(canLoadThumbnail) {
                canLoadThumbnail = false;
                youTubeThumbnailView.initialize(youTubeThumbnailView.getResources().getString(R.string.google_maps_key), new YouTubeThumbnailView.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                        thumbnailLoader = youTubeThumbnailLoader;
                        youTubeThumbnailLoader.setVideo(item.getYoutubeUrl());
                        // Set back to true so a later loss of the loader could start
                        // initialization again.
                        canLoadThumbnail = true;
                    }

                    @Override
                    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                        // On failure the flag is reset so the next bind tries again; the reason is
                        // only logged.
                        canLoadThumbnail = true;
                        Log.w("YoutubeThumbnailView", "Error -> " + youTubeInitializationResult.toString());
                    }
                });
            }

            youTubeThumbnailView.setOnClickListener(view -> {
                // A null YouTube id gives a short message instead of opening the player.
                if(item.getYoutubeUrl() == null){
                    Toast.makeText(view.getContext(), R.string.cant_load_youtube_video, Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(getContext(), YouTubePlayerActivity.class);
                    intent.putExtra("video_id", item.getYoutubeUrl());
                    intent.putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT);
                    intent.putExtra("orientation", Orientation.AUTO);
                    intent.putExtra("show_audio_ui", true);
                    intent.putExtra("handle_error", true);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even if the context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for position rows; it owns a MapView whose lifecycle it drives, shows one marker at
     * the item's coordinates and opens a larger map on tap.
     */
    public final class MapTimelineViewHolder extends RecyclerView.ViewHolder{

        /**
         * Fixed ids for the marker source, image and layer, so a rebind can find and replace what
         * an earlier bind added to the same style.
         */
        private static final String SOURCE_ID = "timeline_source";
        private static final String IMAGE_ID = "timeline_image";
        private static final String LAYER_ID = "timeline_layer";

        private final MapView mapView;
        private final TextView tvContent;
        /**
         * The tap handler currently on the map, kept so the next bind can remove it before adding
         * its own.
         */
        private MapboxMap.OnMapClickListener mapClickListener;

        public MapTimelineViewHolder(View item){
            super(item);
            mapView = item.findViewById(R.id.mapTimeline);
            tvContent = item.findViewById(R.id.tvContentTimeline);
            // onCreate is called once with no saved state when the holder is created, because a
            // MapView must be created before it can be started.
            mapView.onCreate(null);
        }

        /**
         * Rebinding loads the style again and replaces the marker; getAdapterPosition gives the
         * footer the holder's current position.
         */
        public void bind(TimelineItem item){
            customHeader(itemView, item);
            customFooter(itemView, item, getAdapterPosition());

            setPublicationText(tvContent, item.publication);

            mapView.getMapAsync(mapboxMap -> {
                mapboxMap.getUiSettings().setAllGesturesEnabled(false);
                // The style is given by the address string stored in resources; the marker is
                // added only after it has loaded.
                mapboxMap.setStyle(getContext().getString(R.string.map_style_url), style -> {
                    LatLng latLng = new LatLng(Double.parseDouble(item.latitude), Double.parseDouble(item.longitude));
                    style.addImage(IMAGE_ID, getContext().getResources().getDrawable(R.drawable.ic_marker_google_map_0));
                    List<Feature> list = new ArrayList<>();
                    list.add(Feature.fromGeometry(
                            Point.fromLngLat(Double.parseDouble(item.longitude), Double.parseDouble(item.latitude))));
                    // check if source and layer are already added
                    // if added, remove layer & source
                    if(style.getSource(SOURCE_ID) != null || style.getLayer(LAYER_ID) != null){
                        style.removeLayer(LAYER_ID);
                        style.removeSource(SOURCE_ID);
                    }
                    style.addSource(new GeoJsonSource(SOURCE_ID, FeatureCollection.fromFeatures(list)));
                    style.addLayer(new SymbolLayer(LAYER_ID, SOURCE_ID).withProperties(
                            PropertyFactory.iconImage(IMAGE_ID),
                            PropertyFactory.iconIgnorePlacement(true),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconSize(1f)
                    ));
                    mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0));

                    // Without this removal every rebind would add another tap handler, and one tap
                    // would push a fragment for each earlier item.
                    if(mapClickListener != null)
                        mapboxMap.removeOnMapClickListener(mapClickListener);
                    mapClickListener = point ->{
                        MainActivity activity = (MainActivity) getContext();
                        activity.pushFragment(Tools.getCurrentContainer(activity), MapPointFragment.create(new MapPointFragment.MapPoint(null, Double.parseDouble(item.latitude), Double.parseDouble(item.longitude)), customization));
                        return true;
                    };
                    mapboxMap.addOnMapClickListener(mapClickListener);
                });
            });
        }

        /**
         * Called from onViewAttachedToWindow; start and resume bring the map to its running state
         * in that order.
         */
        void onAttach() {
            mapView.onStart();
            mapView.onResume();
        }

        /**
         * Called from onViewDetachedFromWindow; pause and stop mirror onAttach in reverse order.
         */
        void onDetach() {
            mapView.onPause();
            mapView.onStop();
        }

        /**
         * Lets the owner save the map state; this adapter does not call it.
         */
        public void onSaveInstanceState(Bundle outState) {
            mapView.onSaveInstanceState(outState);
        }

        public void onLowMemory() {
            mapView.onLowMemory();
        }

        /**
         * Pauses and stops before destroying because MapView expects its lifecycle calls in order;
         * after this the holder's map cannot be used again.
         */
        public void onDestroy() {
            mapView.onPause();
            mapView.onStop();
            mapView.onDestroy();
        }
    }

    /**
     * Callback for row actions the adapter does not handle, called with the action and the item it
     * concerns.
     */
    public interface OnTimelineActionPerformedListener{
        void onTimelineActionPerformed(TimelineAction action, TimelineItem item);
    }
}

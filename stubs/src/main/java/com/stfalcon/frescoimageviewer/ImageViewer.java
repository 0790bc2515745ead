// Stand-in for the frescoimageviewer class ImageViewer: a full-screen dialog paging through the images (loaded with
// Glide), with the caller's overlay view on top. Zooming and swipe-to-dismiss gestures are not offered.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageViewer {

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Builder<?> builder;
    private final Dialog dialog;
    private final ViewPager pager;

    private ImageViewer(Builder<?> builder) {
        this.builder = builder;
        Context context = builder.context;
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(builder.backgroundColor);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.images.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Only the placeholder image of a custom hierarchy is used here; the library
                // applies the whole Fresco hierarchy to each page.
                Drawable placeholder = builder.hierarchy != null ? builder.hierarchy.getPlaceholderImage() : null;
                Glide.with(image).load(String.valueOf(builder.images.get(position))).placeholder(placeholder).into(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object image) {
                container.removeView((View) image);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object image) {
                return view == image;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (builder.imageChangeListener != null) builder.imageChangeListener.onImageChange(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.overlayView != null) {
            if (builder.overlayView.getParent() instanceof ViewGroup) ((ViewGroup) builder.overlayView.getParent()).removeView(builder.overlayView);
            root.addView(builder.overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> {
            if (builder.dismissListener != null) builder.dismissListener.onDismiss();
        });
    }

    private void show() {
        int start = Math.max(0, Math.min(builder.startPosition, builder.images.size() - 1));
        pager.setCurrentItem(start, false);
        if (builder.imageChangeListener != null) builder.imageChangeListener.onImageChange(start);
        dialog.show();
    }

    /** Closes the viewer. */
    public void onDismiss() {
        dialog.dismiss();
    }

    /** The image shown now. */
    public String getUrl() {
        return builder.images.isEmpty() ? null : String.valueOf(builder.images.get(pager.getCurrentItem()));
    }

    public static class Builder<T> {

        private final Context context;
        private final List<T> images;
        private int startPosition;
        private int backgroundColor = Color.BLACK;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;
        private OnDismissListener dismissListener;
        private GenericDraweeHierarchyBuilder hierarchy;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = new ArrayList<>(images);
        }

        public Builder(Context context, T[] images) {
            this(context, Arrays.asList(images));
        }

        public Builder<T> setStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener listener) {
            imageChangeListener = listener;
            return this;
        }

        public Builder<T> setOnDismissListener(OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder<T> setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder hierarchyBuilder) {
            hierarchy = hierarchyBuilder;
            return this;
        }

        /**
         * The flag is dropped here, and the same goes for allowSwipeToDismiss below; the library's
         * builder stores it to switch that gesture on or off.
         */
        public Builder<T> allowZooming(boolean allow) {
            return this;
        }

        public Builder<T> allowSwipeToDismiss(boolean allow) {
            return this;
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.show();
            return viewer;
        }
    }
}

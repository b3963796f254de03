/*
 * Binds a JSON array of images into a grid, mixing in native ads fetched from a NativeAdsManager
 * and cached per ad slot in adList. getItemViewType tells ad rows from image rows.
 * onBindViewHolder maps an image row back to its array index before loading it with Glide. Tapping
 * an image notifies the host activity when it is one of two known screens, then opens the
 * full-image viewer with the whole list and the tapped index.
 */
package com.meltetra.anime.wallpaper.animewallpaper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.activity.CatWiseImagesActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.FullImageViewActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of images with a native ad in every seventh slot. The item count is images plus one ad slot
 * in front of every six images.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private JSONArray imageList;
    private Activity activity;
    private NativeAdsManager adsManager;
    /**
     * Ads by slot number (position / 7). A null entry means the manager had none for that slot,
     * and the slot stays empty on later binds.
     */
    private List<NativeAd> adList;
    /**
     * Array index of the last bound image, used only to pick the animation; -1 before any bind.
     */
    private int lastPosition = -1;

    public ImageGridAdapter(Activity activity, final JSONArray imageList, NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        this.imageList = imageList;
        adList = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Six images per ad, with the ad count rounded up: 20 images give 20 + 25/6 = 24 rows,
        // with ads at 0, 7, 14 and 21.
        return imageList.length() + (imageList.length() + 5) / 6;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            NativeAd nativeAd;
            // Reuses the cached ad for slot position / 7, or else appends the manager's next ad.
            // The append matches the slot index only when earlier slots were bound first.
            if(adList.size() > position / 7) {
                nativeAd = adList.get(position/7);
            }else {
                nativeAd = adsManager.nextNativeAd();
                adList.add(nativeAd);
            }

            final NativeAdHolder adHolder = (NativeAdHolder) holder;

            // Clears the AdChoices view left by a recycled holder before adding this ad's one.
            adHolder.adChoicesContainer.removeAllViews();

            final boolean showFacebook = nativeAd != null;

            if(showFacebook) {
                adHolder.adUnit.setVisibility(View.VISIBLE);

                adHolder.title.setText(nativeAd.getAdvertiserName());
                adHolder.body.setText(nativeAd.getAdBodyText());
                adHolder.socialContext.setText(nativeAd.getAdSocialContext());
                adHolder.sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                adHolder.callToAction.setText(nativeAd.getAdCallToAction());
                adHolder.callToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                adHolder.adChoicesContainer.addView(adChoicesView, 0);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adHolder.adIcon);
                clickableViews.add(adHolder.mediaView);
                clickableViews.add(adHolder.callToAction);

                nativeAd.registerViewForInteraction(adHolder.itemView, adHolder.mediaView, adHolder.adIcon, clickableViews);
            }else {
                // No ad: the unit collapses so the slot takes no space.
                adHolder.adUnit.setVisibility(View.GONE);
            }

            return;
        }

        try {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

            // index into the image list, skipping the ad slots up to this position
            int currentPos = position - position/7 -1;

            // Example: position 15 comes after ads at 0, 7 and 14, so 15 - 15/7 - 1 = 12. A
            // JSONException skips the rest of the bind.
            JSONObject jsonObject = imageList.getJSONObject(currentPos);
            String imageUrl = jsonObject.getString("path");

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(activity);
            circularProgressDrawable.setStrokeWidth(6f);
            circularProgressDrawable.setCenterRadius(35f);
            circularProgressDrawable.start();

            RequestOptions imageOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(circularProgressDrawable)
                    .priority(Priority.HIGH);

            // A thumbnail at a tenth of the target size is requested alongside the full image.
            Glide.with(activity).load(imageUrl).thumbnail(0.1f).apply(imageOptions).into(imageViewHolder.imageView);

            // The listener gets the array index, not the adapter position, because the viewer
            // receives the plain image list without ad slots.
            imageViewHolder.setupClick(currentPos);

            Animation animation = AnimationUtils.loadAnimation(activity, currentPos > lastPosition ? R.anim.item_scroll_up : R.anim.item_scroll_down);
            holder.itemView.startAnimation(animation);
            lastPosition = currentPos;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * notifyDataSetChanged() rebinds everything. Ads already cached in adList are kept, and only
     * uncached slots ask the new manager.
     */
    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        notifyDataSetChanged();
    }

    // every seventh slot, starting at 0, holds a native ad
    @Override
    public int getItemViewType(int position) {
        return position % 7 == 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if(viewType == 1) {
            View nativeAdLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_fb_ad_unit,parent,false);
            return new NativeAdHolder(nativeAdLayout);
        }else {
            View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_view, parent, false);
            return new ImageViewHolder(listView);
        }
    }

    /**
     * Inner class so its listener can reach activity and imageList.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gridImageView);
        }

        void setupClick(final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exact class checks: MainActivity gets countAdClick and CatWiseImagesActivity
                    // gets onImageTapped. Any other host, including a subclass of these, gets
                    // neither, but the viewer still opens.
                    if (activity.getClass() == MainActivity.class) {
                        ((MainActivity) activity).countAdClick();
                    } else if (activity.getClass() == CatWiseImagesActivity.class) {
                        ((CatWiseImagesActivity) activity).onImageTapped();
                    }
                    Intent intent = new Intent(activity, FullImageViewActivity.class);
                    // The whole list goes along as its JSON string, together with the tapped
                    // index.
                    intent.putExtra("path", imageList.toString());
                    intent.putExtra("IMAGE_INDEX", position);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a running entry animation so it does not carry over when the holder is reused.
        holder.itemView.clearAnimation();
    }

    /**
     * Holds the ad layout's views; static because it uses nothing from the adapter.
     */
    private static class NativeAdHolder extends RecyclerView.ViewHolder {
        MediaView mediaView;
        TextView title;
        TextView body;
        TextView socialContext;
        TextView sponsoredLabel;
        Button callToAction;
        AdIconView adIcon;
        LinearLayout adChoicesContainer;
        LinearLayout adUnit;
        NativeAdHolder(View itemView) {
            super(itemView);

            mediaView = itemView.findViewById(R.id.native_ad_media);
            title = itemView.findViewById(R.id.native_ad_title);
            body = itemView.findViewById(R.id.native_ad_body);
            socialContext = itemView.findViewById(R.id.native_ad_social_context);
            sponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
            callToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            adIcon = itemView.findViewById(R.id.native_ad_icon);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            adUnit = itemView.findViewById(R.id.ad_unit);
        }
    }
}

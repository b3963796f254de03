/*
 * RecyclerView adapter that lists category JSON objects, with a native ad row in front of each run
 * of up to six categories. Positions divisible by seven are ad rows (view type 1). Every other
 * position maps back to a category index by subtracting the ad rows before it. Ads are pulled from
 * a NativeAdsManager once per ad slot and cached in adList. A Filter narrows the list by
 * case-insensitive name match into filteredCategories, which both the count and binding read,
 * while categories keeps the full set. Tapping a category that has images opens the per-category
 * image screen.
 */
package com.meltetra.anime.wallpaper.animewallpaper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.meltetra.anime.wallpaper.animewallpaper.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Full, unfiltered list; the filter always searches this one.
     */
    private JSONArray categories;
    /**
     * What is shown: the same array as categories until a filter result or setCategories replaces
     * it.
     */
    private JSONArray filteredCategories;
    private NativeAdsManager adsManager;
    /**
     * Ads already taken from the manager, indexed by ad slot number (position / 7), so a rebound
     * slot shows the same ad instead of pulling a new one.
     */
    private List<NativeAd> adList;
    private static final String TAG = "CategoryAdapter";
    /**
     * Data index of the last bound category row, used only to pick the scroll animation; -1 means
     * nothing has been bound yet.
     */
    private int lastPosition = -1;
    private static int objectCount = 0;

    public CategoryAdapter(Activity activity, JSONArray categories, NativeAdsManager adsManager) {
        this.activity = activity;
        this.categories = categories;
        filteredCategories = categories;
        this.adsManager = adsManager;
        adList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Each ad slot precedes up to six categories, so the ad count is n / 6 rounded up. For 13
        // categories that is 13 + 18/6 = 16 rows, with ads at 0, 7 and 14. An empty list gives 0
        // rows and no ad.
        return filteredCategories.length() + (filteredCategories.length() + 5) / 6;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            NativeAd nativeAd;

            // Slot k = position / 7 reuses a cached ad if there is one. Otherwise the manager's
            // next ad is appended, which lands at index k only when all earlier slots were bound
            // first. A null from the manager is cached too, so that slot stays empty on later
            // binds.
            if(adList.size() > position / 7) {
                nativeAd = adList.get(position/7);
            }else {
                nativeAd = adsManager.nextNativeAd();
                adList.add(nativeAd);
            }

            final CategoryNativeAdHolder adHolder = (CategoryAdapter.CategoryNativeAdHolder) holder;

            // Holders are recycled, so the previous ad's AdChoices view is cleared before a new
            // one is added; otherwise they would pile up in the container.
            adHolder.adChoicesContainer.removeAllViews();

            final boolean showFacebook = nativeAd != null;

            // With no ad, the whole unit is set to GONE so the row takes no space.
            if(showFacebook) {
                adHolder.adUnit.setVisibility(View.VISIBLE);

                adHolder.title.setText(nativeAd.getAdvertiserName());
                adHolder.body.setText(nativeAd.getAdBodyText());
                adHolder.socialContext.setText(nativeAd.getAdSocialContext());
                adHolder.sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                adHolder.callToAction.setText(nativeAd.getAdCallToAction());
                // INVISIBLE hides the button but keeps its space in the layout.
                adHolder.callToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                adHolder.adChoicesContainer.addView(adChoicesView, 0);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adHolder.adIcon);
                clickableViews.add(adHolder.mediaView);
                clickableViews.add(adHolder.callToAction);

                nativeAd.registerViewForInteraction(adHolder.itemView, adHolder.mediaView, adHolder.adIcon, clickableViews);
            }else {
                adHolder.adUnit.setVisibility(View.GONE);
            }

            // Ad rows stop here; the code below casts to CategoryViewHolder.
            return;
        }

        try {
            final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

            // index into the category list, skipping the ad slots up to this position
            int currentPosition = position - position/7 - 1;

            // Example: position 8 comes after one ad slot, so 8 - 1 - 1 = 6, the seventh category;
            // position 1 gives index 0. A malformed entry throws JSONException, and the rest of
            // this row's binding is skipped.
            JSONObject jsonObject = filteredCategories.getJSONObject(currentPosition);

            String imageUrl = jsonObject.getString("path");

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(activity);
            circularProgressDrawable.setStrokeWidth(6f);
            circularProgressDrawable.setCenterRadius(30f);
            // The spinner is the placeholder shown until Glide delivers the image.
            circularProgressDrawable.start();

            RequestOptions imageOption = new RequestOptions()
                    .centerCrop()
                    .placeholder(circularProgressDrawable)
                    .priority(Priority.HIGH);

            // Decoded as a bitmap. A half-size thumbnail is requested alongside the full image and
            // can show first.
            Glide.with(activity).asBitmap().apply(imageOption).load(imageUrl).thumbnail(0.5f).into(categoryViewHolder.image);

            categoryViewHolder.name.setText(jsonObject.getString("name"));
            int numberOfPics = jsonObject.getInt("count");
            String pictures = String.valueOf(numberOfPics);
            categoryViewHolder.imageCount.setText(pictures);

            // The listener captures this bind's count, id and name, so a recycled holder gets a
            // fresh listener each time.
            categoryViewHolder.setupClick(numberOfPics, jsonObject.getInt("id"), jsonObject.getString("name"));

             // Plays item_scroll_up when this index is higher than the last bound one, and
             // item_scroll_down otherwise.
             Animation animation = AnimationUtils.loadAnimation(activity, currentPosition > lastPosition ? R.anim.item_scroll_up : R.anim.item_scroll_down);
             holder.itemView.startAnimation(animation);
             lastPosition = currentPosition;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces both lists, which drops any active filter, and rebinds every row; cached ads stay
     * in their slots.
     */
    public void setCategories(JSONArray categories) {
        this.categories = categories;
        filteredCategories = categories;
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged() rebinds all rows. Ads already cached are kept.
     */
    public void setAdsManager(NativeAdsManager adsManager) {
        // Only slots with no cached entry in adList will ask the new manager.
        this.adsManager = adsManager;
        notifyDataSetChanged();
    }

    // every seventh slot, starting at 0, holds a native ad
    @Override
    public int getItemViewType(int position) {
        // Any other position is a category row (type 0); onCreateViewHolder and onBindViewHolder
        // both branch on these two values.
        return position % 7 == 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1) {
            View nativeAdLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_fb_ad_unit,parent,false);
            return new CategoryNativeAdHolder(nativeAdLayout);
        }else {
            View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_list, parent, false);
            return new CategoryViewHolder(listView);
        }
    }

    /**
     * Static because it uses nothing from the adapter; it only caches the views of the ad layout.
     */
    private static class CategoryNativeAdHolder extends RecyclerView.ViewHolder {
        MediaView mediaView;
        TextView title;
        TextView body;
        TextView socialContext;
        TextView sponsoredLabel;
        Button callToAction;
        AdIconView adIcon;
        LinearLayout adChoicesContainer;
        LinearLayout adUnit;
        CategoryNativeAdHolder(View itemView) {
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

    /**
     * Non-static inner class so its click listener can reach the adapter's activity.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;
        public TextView imageCount;
        private final CardView cardView;
        CategoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.categoryImage);
            name = itemView.findViewById(R.id.categoryName);
            imageCount = itemView.findViewById(R.id.imageCount);
            cardView = itemView.findViewById(R.id.cardView);
        }

        void setupClick(final int count, final int id, final String name) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty category only shows a toast and opens nothing.
                    if (count == 0) {
                        Toast.makeText(activity, "We are working on giving you the best images", Toast.LENGTH_SHORT).show();
                    } else {
                        // Exact class match, so a subclass of MainActivity would not call
                        // countAdClick.
                        if (activity.getClass() == MainActivity.class) {
                            ((MainActivity)activity).countAdClick();
                        }
                        Intent intent = new Intent(activity, CatWiseImagesActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        intent.putExtra("WHICH_ACTION", 1);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Each call builds a new Filter. Android runs performFiltering on a worker thread and
     * publishResults on the main thread, so filteredCategories is only swapped on the main thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                JSONArray filteredResults = new JSONArray();

                // A blank or whitespace-only query restores the full categories array.
                if (constraint.equals("") || constraint.toString().trim().length() == 0) {
                    filterResults.values = categories;
                } else {
                    // Case-insensitive substring match on name, so "tio" matches "Action".
                    // Lowercasing uses the default locale.
                    String filterString = constraint.toString().toLowerCase();
                    for (int i = 0; i < categories.length(); i++) {
                        try {
                            JSONObject filterdObject = categories.getJSONObject(i);

                            if (filterdObject.getString("name").length() >= filterString.length()) {
                                if (filterdObject.getString("name").toLowerCase().contains(filterString)) {
                                    filteredResults.put(filterdObject);
                                }
                            }
                        } catch (JSONException e) {
                            // An entry without a readable name is skipped, and the search goes on.
                            e.printStackTrace();
                        }
                    }
                    filterResults.values = filteredResults;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null result leaves the shown list as it is. adList is not reset, so each ad
                // slot keeps its ad after filtering.
                if (results.values != null) {
                    filteredCategories = (JSONArray) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an entry animation still running when the row scrolls off, so it does not carry
        // over when the holder is reused.
        holder.itemView.clearAnimation();
    }
}

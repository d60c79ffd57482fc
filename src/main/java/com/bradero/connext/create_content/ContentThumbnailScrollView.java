/*
 * Shows a horizontal, scrollable strip of content thumbnails and opens a review screen when one is
 * tapped. The view inflates its layout and creates a single ThumbnailAdapter, and every public
 * method forwards to that adapter. The adapter keeps the ContentThumbnailInfo objects in display
 * order and redraws the whole list after each change. Each view holder loads its image through
 * Glide and, on a tap, calls back into the outer view's openReview with the adapter's full item
 * list.
 */
package com.bradero.connext.create_content;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradero.connext.app.model.ContentThumbnailInfo;
import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.review_content.ContentReviewActivity;
import com.fujifilmusa.medical.connext.R;

import app.ui.binding.ThumbnailScrollViewBinding;
import app.ui.binding.ThumbnailScrollViewItemBinding;
import logging.Logger;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ContentThumbnailScrollView extends FrameLayout {

    private ThumbnailScrollViewBinding binding;

    /**
     * Stays null until setup runs from the constructor; every public method below dereferences it.
     */
    private ThumbnailAdapter adapter = null;

    /**
     * Passes the UUIDs of every thumbnail in the strip, in display order, plus the tapped one, so
     * the review screen can page through the whole set and start at the selection.
     */
    private void openReview(Context context, ContentThumbnailInfo thumbnailInfo) {
        if (context == null) {
            return;
        }

        ArrayList<ContentThumbnailInfo> thumbnailInfoList = adapter.getItems();
        ArrayList<String> contentList = new ArrayList<String>();

        for(ContentThumbnailInfo info : thumbnailInfoList) {
            contentList.add(info.contentUuid);
        }

        // With no items no activity is started, though a tapped item is normally still in the
        // list.
        if (thumbnailInfoList.size() > 0)
        {
            // The extra keys must match the ones ContentReviewActivity reads; the patient, folder
            // and name all come from the tapped item only.
            Intent intent = new Intent(context, ContentReviewActivity.class);

            intent.putStringArrayListExtra("fftm_intent_extra_content_list", contentList);
            intent.putExtra("fftm_intent_extra_patient_instance_uuid", thumbnailInfo.contentPatientUuid);
            intent.putExtra("fftm_intent_extra_folder_uuid", thumbnailInfo.contentFolderUuid);
            intent.putExtra("fftm_intent_extra_selected_content_item", thumbnailInfo.contentUuid);
            intent.putExtra("fftm_intent_extra_content_patient_name", thumbnailInfo.contentPatientName);

            context.startActivity(intent);
        }
    } /* openReview(Context context, ContentThumbnailInfo thumbnailInfo) */

    /**
     * Inner (non-static) class so its view holders can reach openReview on the enclosing view.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

        private final Context context;
        /**
         * Holds the same ContentThumbnailInfo objects the caller passes in, not copies, so changes
         * made here through updateItemThumbnail are visible to whoever else holds them.
         */
        private final ArrayList<ContentThumbnailInfo> items;

        ThumbnailAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }

        private ArrayList<ContentThumbnailInfo> getItems() {
            return this.items;
        }

        void addItem(ContentThumbnailInfo item) {
            this.insertItem(item, null);
        }

        /**
         * A null index, or one past the end, appends: with 3 items, index 5 appends as item 4,
         * index 3 also appends, and index 1 inserts before the current second item.
         */
        void insertItem(ContentThumbnailInfo info, Integer index) {

            if (index == null || index.intValue() > this.items.size()) {
                this.items.add(info);
            } else {
                this.items.add(index.intValue(), info);
            }

            // Rebinds every row rather than only the inserted one.
            this.notifyDataSetChanged();
        } /* insertItem(ContentThumbnailInfo info, Integer index) */

        public void bindItem(ThumbnailViewHolder thumbnailViewHolder, int index) {
            ContentThumbnailInfo info = this.items.get(index);
            thumbnailViewHolder.bind(info);
        } /* bindItem(ThumbnailViewHolder thumbnailViewHolder, int index) */

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ThumbnailScrollViewItemBinding itemBinding = ThumbnailScrollViewItemBinding.inflate(
                LayoutInflater.from(context), parent, false);
            return new ThumbnailViewHolder(itemBinding);
        } /* onCreateViewHolder(ViewGroup parent, int viewType) */

        /**
         * Removes only the first item whose UUID matches; the break ends the loop right after the
         * removal, so the for-each iterator is never advanced over the changed list. An unknown
         * UUID leaves the list untouched.
         */
        public void removeItemByUuid(String uuid)
        {
            Logger.debug("REMOVE THUMBNAIL WITH UUID: %s", uuid);

            for (ContentThumbnailInfo info : items)
            {
                if (info.contentUuid.equals(uuid))
                {
                    items.remove(info);
                    this.notifyDataSetChanged();
                    break;
                }
            }
        } /* removeItemByUuid(String uuid) */

        void clearItems() {
            this.items.clear();
            this.notifyDataSetChanged();
        } /* clearItems() */

        /**
         * Replaces the image bytes on the first matching item and rebinds, so the next bind loads
         * the new bitmap.
         */
        public void updateItemThumbnail(String uuid, byte[] thumbnailData)
        {
            Logger.debug("UPDATE THUMBNAIL WITH UUID: %s", uuid);

            for (ContentThumbnailInfo info : items)
            {
                if (info.contentUuid.equals(uuid))
                {
                    info.thumbnailData = thumbnailData;
                    this.notifyDataSetChanged();
                    break;
                }
            }
        } /* updateItemThumbnail(String uuid, byte[] thumbnailData) */

        @Override
        public int getItemCount() {
            return this.items.size();
        } /* getItemCount() */

        @Override
        public void onBindViewHolder(ContentThumbnailScrollView.ThumbnailAdapter.ThumbnailViewHolder holder, int position) {
            bindItem(holder, position);
        } /* onBindViewHolder(ContentThumbnailScrollView.ThumbnailAdapter.ThumbnailViewHolder holder, int position) */

        class ThumbnailViewHolder extends RecyclerView.ViewHolder {

            ThumbnailScrollViewItemBinding binding;

            ThumbnailViewHolder(ThumbnailScrollViewItemBinding itemBinding) {
                super(itemBinding.getRoot());
                this.binding = itemBinding;
            } /* ThumbnailViewHolder(ThumbnailScrollViewItemBinding itemBinding) */

            private void onItemClicked(ContentThumbnailInfo info, View view) {
                openReview(context, info);
            } /* onItemClicked(ContentThumbnailInfo info, View view) */

            /**
             * A null item leaves the holder showing whatever it was last bound to.
             */
            void bind(ContentThumbnailInfo thumbnailInfo) {

                if (thumbnailInfo == null) {
                    return;
                }

                // Set again on every bind so a recycled holder opens the item it now shows, not
                // the earlier one.
                binding.itemContainer.setOnClickListener(v -> onItemClicked(thumbnailInfo, v));

                if (thumbnailInfo.contentType == ContentType.CONTENT_TYPE_PHOTO) {

                    // Only photos hide the duration label; in the other branch its visibility is
                    // left as it was.
                    binding.durationText.setVisibility(View.INVISIBLE);

                    if (thumbnailInfo.thumbnailData != null) {
                        // The image bytes are decoded at a 70 dp square size, converted to pixels
                        // for the screen density.
                        Glide.with(context)
                            .asBitmap()
                            .load(thumbnailInfo.thumbnailData)
                            .apply(new RequestOptions()
                                .override(UiUtils.dpToPxApp(70), UiUtils.dpToPxApp(70)))
                            .into(binding.thumbnailImage);
                    } else {
                        // Cancels any earlier load into this recycled view and empties it, so a
                        // photo still waiting for its thumbnail is not shown with another item's
                        // image.
                        Glide.with(context).clear(binding.thumbnailImage);
                        binding.thumbnailImage.setImageDrawable(null);
                    }

                } else {
                    // Every non-photo item shows the same placeholder, center-cropped to 70 dp,
                    // with Glide's disk cache turned off for it.
                    Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.photo_placeholder)
                        .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(UiUtils.dpToPxApp(70), UiUtils.dpToPxApp(70))
                            .centerCrop()
                        )
                        .into(binding.thumbnailImage);
                }
            } /* bind(ContentThumbnailInfo thumbnailInfo) */

        } /* class ThumbnailViewHolder extends RecyclerView.ViewHolder */

    } /* class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> */

    /**
     * The layout-inflation constructor; setup must run here because the adapter field is null
     * until then.
     */
    public ContentThumbnailScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup(context);
    } /* ContentThumbnailScrollView(Context context, AttributeSet attributeSet) */

    private void setup(Context context) {
        // The third argument attaches the inflated layout directly to this FrameLayout.
        binding = ThumbnailScrollViewBinding.inflate(LayoutInflater.from(context), this, true);

        // Horizontal and not reversed, so item 0 sits at the left and scrollToEnd moves toward the
        // newest item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        binding.thumbnailRecyclerView.setLayoutManager(layoutManager);
        adapter = new ThumbnailAdapter(context);
        binding.thumbnailRecyclerView.setAdapter(adapter);
    } /* setup(Context context) */

    public void addThumbnail(ContentThumbnailInfo contentInfo) {
        adapter.addItem(contentInfo);
        scrollToEnd();
    }

    /**
     * With no items the last position would be -1, so scrolling is skipped.
     */
    public void scrollToEnd() {
        if(adapter.getItemCount() == 0)
            return;
        binding.thumbnailRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    } /* scrollToEnd() */

    public void removeThumbnail(String contentUuid)
    {
        adapter.removeItemByUuid(contentUuid);
        // After a removal the strip scrolls to the new last item, whatever position the removed
        // one had.
        scrollToEnd();
    } /* removeThumbnail(String contentUuid) */

    public void clearThumbnails()
    {
        adapter.clearItems();
    } /* clearThumbnails() */

    public void updateThumbnail(String contentUuid, byte[] thumbnailData)
    {
        adapter.updateItemThumbnail(contentUuid, thumbnailData);
    } /* updateThumbnail */

    /**
     * Every element must be a ContentThumbnailInfo, or the cast in the loop throws. Each item is
     * added through addThumbnail, so a scroll to the end follows each addition.
     */
    public void setThumbnails(List thumbnailList)
    {
        clearThumbnails();

        for (ContentThumbnailInfo info : (List<ContentThumbnailInfo>)thumbnailList)
        {
            addThumbnail(info);
        }
    } /* setThumbnails(List thumbnailList) */

} /* class ContentThumbnailScrollView extends FrameLayout */

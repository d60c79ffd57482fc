/*
 * Binds content items, each an NDObjectRealm, into grid cells. bindItem sizes the cell from the
 * thumbnail size, loads either the stored thumbnail bytes or a mime-type placeholder through
 * Glide, and shows the description plus a created date when that date falls on another day than
 * the folder's. A click either posts an FFTMViewContentEvent with the item's uuid or, for folders
 * hiding sensitive content, opens a warning dialog whose SensitiveWarningListener posts the same
 * event on confirmation. setItems swaps the list without notifying, so callers trigger the refresh
 * themselves.
 */
package com.bradero.connext.encounter;
import com.afollestad.materialdialogs.MaterialDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.AppUtils;
import app.auth.DialogFactory;
import app.ui.BaseActivity;
import app.session.ApplicationStateManager;
import app.ui.binding.ThumbnailItemBinding;
import app.util.DateUtils;
import app.util.NoonDate;
import app.util.StringUtils;
import app.util.UiUtils;

import com.bumptech.glide.request.RequestOptions;

import com.bradero.connext.app.model.event.FFTMViewContentEvent;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

public class ContentListAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Untyped list whose elements are cast to NDObjectRealm in bindItem; it stays null until
     * setItems is called, and getItemCount reports 0 while it is null.
     */
    private List items;

    public ContentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * hideSensitiveContent() is read at click time rather than bind time, so a warning dismissed
     * after binding already changes what the next click does.
     */
    private void onContentClicked(ContentViewHolder contentHolder, NDObjectRealm ndObjectRealm, View view) {
        Timber.e("Clicked on the content item: %s", contentHolder.getAdapterPosition());
        if(ndObjectRealm != null && ndObjectRealm.folder != null && ndObjectRealm.folder.hideSensitiveContent()) {
            SessionRealm sessionRealm = ApplicationStateManager.getInstance().getUserSession();
            // The session's message is used whenever a session exists, and the string resource
            // only when there is none.
            String warningText = sessionRealm != null ? sessionRealm.realmGet$vnaSensitiveContentMessage() : StringUtils.getString(R.string.sensitive_warning_message);
            // The context is cast to BaseActivity to show the dialog, so the adapter must be
            // created with a BaseActivity whenever sensitive folders can appear.
            MaterialDialog.Builder builder = DialogFactory.createTextDialog(context, R.string.sensitive_warning_title,
                                                                      warningText,
                                                                      R.string.show,
                                                                      new SensitiveWarningListener(this, ndObjectRealm));
            ((BaseActivity)context).showDialog(builder, true);
        } else {
            EventBus.getDefault().post(new FFTMViewContentEvent(this, ndObjectRealm != null ? ndObjectRealm.realmGet$uuid() : ""));
        }
    }

    /**
     * Public so a wrapping adapter can bind with its own mapped content position; a null item
     * leaves the recycled cell's views as they were but still gets a click listener.
     */
    public void bindItem(ContentViewHolder holder, int position) {
        // bind the item into the ui
        NDObjectRealm ndObjectRealm = (NDObjectRealm) items.get(position);
        if(ndObjectRealm != null) {
            int placeholderWidth = AppUtils.getThumbnailSize(context);
            // Cells are 90% as tall as wide; for example, a thumbnail size of 200 px gives a
            // height of 180 px.
            int placeholderHeight = (int)(placeholderWidth * 0.9);
            // set the grid item dimensions
            int margin = AppUtils.getDefaultPadding();
            ViewGroup.LayoutParams layoutParams = holder.getContainer().getLayoutParams();
            layoutParams.width = placeholderWidth + margin;
            // Padding is added on both axes plus 15 dp for the text row; with 200 px, 16 px
            // padding and 15 dp as 30 px, the cell becomes 216 by 226 px.
            layoutParams.height = placeholderHeight + margin + UiUtils.dpToPxApp(15);
            holder.getContainer().setLayoutParams(layoutParams);
            // load the content preview to the item
            if(ndObjectRealm.realmGet$thumbnail() != null && ndObjectRealm.realmGet$thumbnail().length != 0 && (ndObjectRealm.folder == null || !ndObjectRealm.folder.hideSensitiveContent())) {
                // Stored bytes are used only when non-empty and the folder, if any, does not hide
                // sensitive content; otherwise the placeholder is drawn even when bytes exist.
                // Both branches crop and round to the same size so cells line up.
                com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(ndObjectRealm.realmGet$thumbnail())
                    .apply(new RequestOptions()
                            .override(placeholderWidth, placeholderHeight)
                        .transform(new CenterCrop(), new RoundedCorners(25)))
                    .into(holder.getThumbnailView());
            } else {
                // use icon as a placeholder instead
                int placeholderImage = AppUtils.getPlaceholderForMimeType(ndObjectRealm);
                // The placeholder is a drawable resource id chosen by mime type and is loaded with
                // the disk cache turned off.
                com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(placeholderImage)
                    .apply(new RequestOptions()
                            .override(placeholderWidth, placeholderHeight)
                            .transform(new CenterCrop(), new RoundedCorners(25))
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(holder.getThumbnailView());
            }
            // set the item description
            holder.getDescriptionView().setText(ndObjectRealm.realmGet$ndObjectDescription());
            // one last thing.. we also need to check if we need to show the created on date
            if(ndObjectRealm.folder != null) {
                // The date is shown only when item and folder creation differ as NoonDate values;
                // every other path hides it so a recycled cell never keeps a stale date.
                if(!new NoonDate(ndObjectRealm.realmGet$created()).equals(new NoonDate(ndObjectRealm.folder.realmGet$created()))) {
                    holder.getDateView().setText(DateUtils.formatShortDate(ndObjectRealm.realmGet$created()));
                    holder.getDateView().setVisibility(View.VISIBLE);
                } else {
                    holder.getDateView().setVisibility(View.GONE);
                }
            } else {
                holder.getDateView().setVisibility(View.GONE);
            }
        }
        // mark the item clickable
        holder.itemView.setOnClickListener((view) ->  onContentClicked(holder, ndObjectRealm, view));
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThumbnailItemBinding binding = ThumbnailItemBinding.inflate(LayoutInflater.from(context),parent,false);
        return new ContentViewHolder(binding);
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder creates only ContentViewHolder instances.
        bindItem((ContentViewHolder)viewHolder, position);
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        ThumbnailItemBinding binding;

        public ContentViewHolder(ThumbnailItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public FFTMTextView getDescriptionView() {
            return binding.descriptionText;
        }

        public ImageView getThumbnailView() {
            return binding.thumbnailImage;
        }

        public LinearLayout getContainer() {
            return binding.container;
        }

        public FFTMTextView getDateView() {
            return binding.dateText;
        }

    }

}

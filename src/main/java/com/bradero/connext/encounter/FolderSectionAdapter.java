/*
 * Merges header rows, both folder headers and date headers, with the content adapter's cells into
 * one grid list. setSections receives SectionItems whose startPosition is the content index each
 * header precedes, sorts them and keys each one by its own adapter row. toAdapterPosition and
 * toContentPosition shift indexes by the number of headers ahead of them, and counts, ids, view
 * types, binds and change notifications all pass through that mapping. Content cells are created
 * and bound by ContentListAdapter, while folder headers wire their icons to EventBus events and to
 * the sensitive warning panel.
 */
package com.bradero.connext.encounter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.SecureStorage;
import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.auth.IconFactory;
import app.ui.binding.DateHeaderListItemBinding;
import app.ui.binding.ItemFolderBinding;
import app.util.DateUtils;
import app.util.NoonDate;
import app.util.UiUtils;

import com.bradero.connext.app.model.event.FFTMChoosePhotoEvent;
import com.bradero.connext.app.model.event.FFTMCreateContentEvent;
import com.bradero.connext.app.model.event.FFTMEditFolderEvent;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.common.view.FFTMTextView;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.IconDrawable;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

import java.util.Arrays;

public class FolderSectionAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ContentListAdapter contentAdapter;
    /**
     * Maps each header's adapter row to its SectionItem. SparseArray keeps its keys ascending, and
     * setSections assigns those keys in start order, so index walks in the position mappers visit
     * headers sorted by both start and row.
     */
    private final SparseArray headers = new SparseArray();
    private boolean hasItems = true;

    /**
     * Registers an observer so content changes are re-posted in combined positions, then installs
     * a span lookup. The layout's manager must be a GridLayoutManager or null, because it is cast
     * before use.
     */
    public FolderSectionAdapter(Context context, RecyclerView encounterLayout, ContentListAdapter contentAdapter) {
        this.contentAdapter = contentAdapter;
        this.context = context;
        // wire up the items observer
        contentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // hasItems is recomputed on every callback, and a full content change becomes a
                // full refresh of the combined list.
                hasItems = contentAdapter.getItemCount() > 0;
                FolderSectionAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = contentAdapter.getItemCount() > 0;
                int adapterStart = toAdapterPosition(positionStart);
                // Both ends of the range are mapped, so the count includes any headers inside it.
                // With headers at content 0, 3 and 5, content 2 to 4 maps to adapter rows 3 to 6,
                // a count of 4.
                FolderSectionAdapter.this.notifyItemRangeChanged(adapterStart, toAdapterPosition(positionStart + itemCount - 1) - adapterStart + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasItems = contentAdapter.getItemCount() > 0;
                // Only the start is mapped and itemCount passes through unchanged. For example, an
                // insert at content 3 with headers starting at 0 and 3 is reported at adapter row
                // 5.
                FolderSectionAdapter.this.notifyItemRangeInserted(toAdapterPosition(positionStart), itemCount);
            }
        });
        // and let the headers span the full width of the grid
        final GridLayoutManager layoutManager = (GridLayoutManager) encounterLayout.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int pos) {
                    // Headers take the full span count, for example all 3 columns, so each one
                    // starts its own row; content cells take one column.
                    if (isHeaderPosition(pos)) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    private boolean isHeaderPosition(int adapterPosition) {
        return headers.get(adapterPosition) != null;
    }

    /**
     * Adds one for each header whose startPosition is at or before the content index and stops at
     * the first later header. With starts 0, 3 and 5, content 3 gives 3 + 2 = 5, so a header
     * starting at an index sits above that item.
     */
    private int toAdapterPosition(int contentPosition) {
        int offset = 0;
        for (int i = 0; i < headers.size(); i++) {
            if (((SectionItem) headers.valueAt(i)).startPosition <= contentPosition) {
                offset++;
            } else {
                break;
            }
        }
        return contentPosition + offset;
    }

    private static void onItemClick(RecyclerView.ViewHolder holder, View view) {
        Timber.e("Clicked on the item: %s", holder.getAdapterPosition());
    }

    private void onEditFolderClick(FolderRealm folder, View view) {
        Timber.e("Clicked on edit folder icon");
        EventBus.getDefault().post(new FFTMEditFolderEvent(this, folder.realmGet$uuid()));
    }

    private void onNewContentClick(FolderRealm folder, View view) {
        Timber.e("Clicked on New Content Icon");
        EventBus.getDefault().post(new FFTMCreateContentEvent(this, folder.realmGet$uuid()));
    }

    private void onImportClick(FolderRealm folder, View view) {
        Timber.e("Clicked on Import Icon");
        EventBus.getDefault().post(new FFTMChoosePhotoEvent(this, folder.realmGet$uuid()));
    }

    /**
     * Hides the panel at once, then rebinds every row so content thumbnails and click handling
     * read the folder's updated state.
     */
    private void onDismissSensitiveWarning(FolderViewHolder viewHolder, FolderRealm folder, View view) {
        viewHolder.getSensitiveWarningPanel().setVisibility(View.GONE);
        // persist the no-warning flag down to the FFTM Realm object to prevent showing warning again
        folder.updateUserSuppressedSensitiveWarning();
        // and refresh the list
        notifyDataSetChanged();
    }

    /**
     * Orders by startPosition only; Arrays.sort on objects is stable, so equal starts keep the
     * caller's order.
     */
    private static int compareSections(SectionItem item1, SectionItem item2) {
        return Integer.compare(item1.startPosition, item2.startPosition);
    }

    /**
     * Returns -1 for header rows; otherwise subtracts one for each header whose row is at or below
     * the given one. With headers at rows 0, 4 and 7, row 5 gives 5 - 2 = 3 and row 8 gives 8 - 3
     * = 5.
     */
    private int toContentPosition(int adapterPosition) {
        if (isHeaderPosition(adapterPosition)) {
            return -1;
        } else {
            int offset = 0;
            for (int i = 0; i < headers.size(); i++) {
                if (((SectionItem) headers.valueAt(i)).endPosition <= adapterPosition) {
                    offset--;
                } else {
                    break;
                }
            }
            return adapterPosition + offset;
        }
    }

    /**
     * Replaces all headers and sorts the caller's array in place. Each endPosition becomes
     * startPosition plus the number of headers before it, which is that header's own row: starts
     * 0, 3 and 5 become rows 0, 4 and 7. Two starts of 3 after a 0 become rows 4 and 5, both ahead
     * of content item 3 at row 6. An empty array leaves only content rows.
     */
    public void setSections(SectionItem[] sectionItems) {
        // sort the section start positions in order
        headers.clear();
        Arrays.sort(sectionItems, (el1, el2) ->  compareSections(el1, el2));
        // and update the end positions to be equal to actual "adapter" indexing
        int offset = 0;
        for(SectionItem item : sectionItems) {
            item.endPosition = item.startPosition + offset;
            headers.append(item.endPosition, item);
            offset++;
        }
        // let everyone know that an update took place
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row per content item plus one row per header.
        return contentAdapter.getItemCount() + headers.size();
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index, so the second header gets
        // MAX_VALUE - 1 and lower ids are left to the content adapter.
        return isHeaderPosition(position) ? Integer.MAX_VALUE - headers.indexOfKey(position)
                : contentAdapter.getItemId(toContentPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        if (!isHeaderPosition(position)) {
            // Content types are shifted up by one so they stay clear of the folder (0) and date
            // (-1) header types, and onCreateViewHolder subtracts it again. The content adapter's
            // default type 0 becomes 1 here, so content types must not be -1 or -2.
            return contentAdapter.getItemViewType(toContentPosition(position)) + 1;
        } else {
            SectionItem item = (SectionItem) headers.get(position);
            return item != null ? item.viewType : 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            SectionItem sectionItem = (SectionItem) headers.get(position);
            // View type -1 marks a DateSectionItem, and any other header type is cast to
            // FolderItem.
            if (sectionItem.viewType == -1) {
                DateSectionItem dateItem = (DateSectionItem) sectionItem;
                Timber.v("Adding date section: %s in encounter: %s at offset: %d", dateItem.getDisplayDate(), dateItem.hasContent ? "YES" : "NO", dateItem.endPosition);
                DateHeaderViewHolder dateHolder = (DateHeaderViewHolder) holder;
                dateHolder.getTitleView().setText(dateItem.displayDate);
                // Dates with content get green background and text, all others gray background and
                // black text.
                dateHolder.getBackground().setBackgroundColor(dateItem.hasContent ? AppUtils.getColor(R.color.fftmVeryLightGreen) : AppUtils.getColor(R.color.fftmLightGray));
                dateHolder.getTitleView().setTextColor(dateItem.hasContent ? AppUtils.getColor(R.color.fftmDarkGreen) : AppUtils.getColor(R.color.fftmBlack));
                // the header that starts at zero is the first item in the list and gets no top margin,
                // all the others get a top margin to separate them from the items above
                if (sectionItem.startPosition == 0) {
                    Timber.e("Clearing out margins for current date header");
                    // The header layout must sit inside a LinearLayout, since its params are cast
                    // to LinearLayout.LayoutParams. Both branches set the top margin, so a
                    // recycled header never keeps the other branch's value.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dateHolder.getBackground().getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    dateHolder.getBackground().setLayoutParams(layoutParams);
                } else {
                    Timber.e("Setting margins for current date header");
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dateHolder.getBackground().getLayoutParams();
                    layoutParams.setMargins(0, UiUtils.dpToPxApp(10), 0, 0);
                    dateHolder.getBackground().setLayoutParams(layoutParams);
                }
            } else {
                // folder header
                FolderItem folderItem = (FolderItem) sectionItem;
                FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
                final FolderRealm folder = folderItem.folder;
                // A FolderItem with no folder leaves the holder's views as its previous bind left
                // them.
                if (folder != null) {
                    folderViewHolder.getTitleView().setText(folder.realmGet$folderName());
                    folderViewHolder.getDescriptionView().setText(folder.realmGet$folderDescription());
                    // check if the folder has missing content info - we pass tru the org if we have it..
                    SessionRealm sessionRealm = WebSessionManager.getInstance().getSession();
                    String org = sessionRealm != null ? sessionRealm.realmGet$orgUln() : "";
                    // if there is no session org, fall back to the org of the encounter activity
                    if(EmptyCheck.isEmptyString(org) && context != null && context instanceof EncounterActivity) {
                        org = ((EncounterActivity)context).encounter.realmGet$orgUln();
                        Timber.e("Using encounter org: %s to get missing folder data", org);
                    }
                    // Computed for every folder, but read only for device-created ones.
                    boolean folderHasMissingContent = AppUtils.hasMissingRequiredAttributes(folder.realmGet$uuid(), org);
                    // device created folders show the edit icon (or the alert icon when content is missing),
                    // all other folders show the info icon
                    if(folder.realmGet$originatedFromDevice()) {
                        folderViewHolder.getThumbnailView().setImageResource(folderHasMissingContent ? R.drawable.ic_folder_alert : R.drawable.ic_folder_edit);
                        // Restores the padding taken from the layout at inflation, because a
                        // recycled holder may still carry the info icon's 8 dp padding.
                        int[] p = folderViewHolder.thumbnailPadding;
                        folderViewHolder.getThumbnailView().setPadding(p[0], p[1], p[2], p[3]);
                    } else {
                        folderViewHolder.getThumbnailView().setImageResource(R.drawable.ic_folder_info);
                        // the info icon gets extra vertical padding
                        folderViewHolder.getThumbnailView().setPadding(0, UiUtils.dpToPxApp(8), 0, UiUtils.dpToPxApp(8));
                    }
                    // item click only logs the clicked position
                    folderViewHolder.itemView.setOnClickListener((v) -> onItemClick(holder, v));
                    // and folder thumbnail click opens folder editing
                    folderViewHolder.getThumbnailView().setOnClickListener((v) -> onEditFolderClick(folder, v));
                    folderViewHolder.getThumbnailView().setEnabled(true);
                    //  make sure the new content action is properly hooked up
                    folderViewHolder.getNewContentIcon().setOnClickListener((v) -> onNewContentClick(folder, v));
                    //  make sure the import action is properly hooked up
                    folderViewHolder.getImportIcon().setOnClickListener((v) -> onImportClick(folder, v));
                    // and make sure that the locked icon was properly set
                    folderViewHolder.getRestrictedIcon().setVisibility(folder.realmGet$restricted() ? View.VISIBLE : View.GONE);
                    // also do the same for sensitive icon
                    folderViewHolder.getSensitiveIcon().setVisibility(folder.realmGet$sensitive() ? View.VISIBLE : View.GONE);
                    // and the sensitive warning needs to be visible or invisible depending on the options set in the folder
                    folderViewHolder.getSensitiveWarningPanel().setVisibility(folder.hideSensitiveContent() ? View.VISIBLE : View.GONE);
                    // setup the folder warning message button action
                    folderViewHolder.getWarningButton().setOnClickListener((v) -> onDismissSensitiveWarning(folderViewHolder, folder, v));
                }
            }
        } else {
            // Content rows are bound by the content adapter using their mapped content index.
            contentAdapter.bindItem((ContentListAdapter.ContentViewHolder) holder, toContentPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 builds a folder header, -1 a date header, and every other type goes to the
        // content adapter after the +1 shift is undone.
        if (viewType == 0) {
            ItemFolderBinding binding = ItemFolderBinding.inflate(LayoutInflater.from(context), parent, false);
            FolderViewHolder viewHolder = new FolderViewHolder(binding);
            // if the app is not in photo mode, the import icon is hidden otherwise it is shown
            // and user can import by uploading the photos
            boolean photoMode = SecureStorage.isPhotoLibraryAllowed(context);
            // The photo library setting is read only when the holder is created, because binding
            // never touches this icon. INVISIBLE keeps the icon's space in the row.
            viewHolder.getImportIcon().setVisibility(photoMode ? View.VISIBLE : View.INVISIBLE);
            return viewHolder;
        } else if(viewType == -1) {
            DateHeaderListItemBinding headerListItemBinding = DateHeaderListItemBinding.inflate(LayoutInflater.from(context), parent, false);
            return new DateHeaderViewHolder(headerListItemBinding);
        }
        return contentAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    /**
     * Base of the header rows: each subclass sets viewType, startPosition is the content index the
     * header precedes, and endPosition is the header's own adapter row, filled in by setSections.
     */
    abstract static public class SectionItem {

        int viewType;
        int startPosition;
        int endPosition;

        public SectionItem(int position) {
            this.startPosition = position;
        }
    }

    public static class DateSectionItem extends SectionItem {

        private final String displayDate;
        private final boolean hasContent;

        /**
         * hasContent selects the header colors used in onBindViewHolder.
         */
        public DateSectionItem(int position, NoonDate date, boolean hasContent) {
            super(position);
            // Shows "Today" when the date equals DateUtils.todayAtNoon(), otherwise the formatted day.
            this.displayDate = DateUtils.todayAtNoon().equals(date) ? "Today" : DateUtils.formatMonthDate(date);
            this.hasContent = hasContent;
            this.viewType = -1;
        }

        public String getDisplayDate() {
            return displayDate;
        }
    }

    public static class FolderItem extends SectionItem {

        private final FolderRealm folder;

        public FolderItem(int position, FolderRealm folder) {
            super(position);
            this.folder = folder;
            this.viewType = 0;
        }
    }

    static class DateHeaderViewHolder extends RecyclerView.ViewHolder {

        private final DateHeaderListItemBinding binding;

        DateHeaderViewHolder(DateHeaderListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public FFTMTextView getTitleView() { return binding.headerLabelText; }
        public LinearLayout getBackground() { return binding.headerLayout; }

    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        private final ItemFolderBinding binding;
        private final int[] thumbnailPadding;

        /**
         * Captures the folder icon's layout padding before any bind changes it, and installs
         * size-25 lock and hidden-eye icons on the restricted and sensitive views.
         */
        FolderViewHolder(ItemFolderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            ImageView thumb = binding.folderIcon;
            this.thumbnailPadding = new int[] { thumb.getPaddingLeft(), thumb.getPaddingTop(), thumb.getPaddingRight(), thumb.getPaddingBottom() };
            IconDrawable lockIconDrawable = IconFactory.createLockIcon(25);
            IconDrawable eyeIconDrawable = IconFactory.createHiddenEyeIcon(25);
            getRestrictedIcon().setImageDrawable(lockIconDrawable);
            getSensitiveIcon().setImageDrawable(eyeIconDrawable);
            // by default both are hidden
            getRestrictedIcon().setVisibility(View.GONE);
            getSensitiveIcon().setVisibility(View.GONE);
            // and also default is to not show the warning
            getSensitiveWarningPanel().setVisibility(View.GONE);
        }

        public ImageView getThumbnailView() {
            return binding.folderIcon;
        }
        public FFTMTextView getDescriptionView() {
            return binding.description;
        }
        public FFTMTextView getTitleView() {
            return binding.title;
        }
        public ImageView getImportIcon() { return binding.importIcon; }
        public ImageView getNewContentIcon() {
            return binding.newContentIcon;
        }
        public ImageView getRestrictedIcon() {
            return binding.restrictedIcon;
        }
        public android.widget.Button getWarningButton() { return binding.warningButton; }
        public ImageView getSensitiveIcon() { return binding.sensitiveIcon; }
        public LinearLayout getSensitiveWarningPanel() { return binding.warningPanel; }

    }

}

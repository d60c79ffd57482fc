/*
 * Header bar of the folder details screen: a title plus create, import, save, cancel and done
 * buttons. Each click is forwarded as a FolderAction to the attached FolderDetailsFragment.
 * refreshHeader picks the title and the visible buttons from the fragment's mode. It has no effect
 * until setFolderDetailsFragment is called, so the call made during construction changes nothing.
 * The hosting activity is held weakly and used only for the photo-library permission check.
 */
package com.bradero.connext.encounter;
import timber.log.Timber;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fujifilmusa.medical.connext.R;

import app.auth.SecureStorage;

import java.lang.ref.WeakReference;

import app.config.AppConstants;

import app.util.StringUtils;

import app.ui.binding.FolderDetailsHeaderViewBinding;

public class FolderDetailsHeaderView extends LinearLayout {

    private WeakReference activityRef;
    private FolderDetailsHeaderViewBinding binding;
    public FolderDetailsHeaderViewBinding getBinding() {
        return binding;
    }

    private FolderDetailsFragment fragment = null;

    public FolderDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    private void bindViews(Context context) {
        // Inflates the layout into this view. The context must be a FolderDetailsActivity, or the
        // cast below throws ClassCastException.
        binding = FolderDetailsHeaderViewBinding.inflate(LayoutInflater.from(context),this, true);
        /* Save the activity as WeakReference to not produce memory leaks */
        activityRef = new WeakReference<>((FolderDetailsActivity) context);

        // Each listener does nothing while no fragment is attached.
        binding.btnFolderDetailsCreate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("Pressed create content button");
                if(fragment != null) {
                    fragment.handleAction(AppConstants.FolderAction.ACTION_FOLDER_NEW_CONTENT);
                }
            }
        });

        binding.btnFolderDetailsImport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("Pressed import content button");
                if(fragment != null) {
                    fragment.handleAction(AppConstants.FolderAction.ACTION_FOLDER_IMPORT_CONTENT);
                }
            }
        });

        binding.btnFolderDetailsSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("Pressed save folder details button");
                if(fragment != null) {
                    fragment.handleAction(AppConstants.FolderAction.ACTION_FOLDER_SAVE_DETAILS);
                }
            }
        });

        binding.btnFolderDetailsCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("Pressed cancel folder details button");
                if(fragment != null) {
                    fragment.handleAction(AppConstants.FolderAction.ACTION_FOLDER_CANCEL);
                }
            }
        });

        // Done sends the same action as Cancel. It is visible only in view mode, where the
        // fragment reports no unsaved changes, so the activity finishes without asking.
        binding.btnFolderDetailsDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("Pressed done folder details button");
                if(fragment != null) {
                    fragment.handleAction(AppConstants.FolderAction.ACTION_FOLDER_CANCEL);
                }
            }
        });

        // Has no effect here, because fragment is still null during construction.
        refreshHeader();
    }

    private FolderDetailsActivity getFolderDetailsActivity() {
        if(activityRef != null && activityRef.get() != null) {
            return (FolderDetailsActivity) activityRef.get();
        } else {
            return null;
        }
    }

    /**
     * Add mode covers new or just-created folders, edit mode an existing folder from this device,
     * and view mode everything else. Import is hidden whenever the photo library is not allowed;
     * without an activity the check is skipped and import shows in add mode.
     */
    public void refreshHeader() {
        FolderDetailsActivity activity = getFolderDetailsActivity();
        if(fragment != null) {

            // Hide the import button
            if(activity != null && !SecureStorage.isPhotoLibraryAllowed(activity)) {
                binding.btnFolderDetailsImport.setVisibility(GONE);
            }

            String headerTitle;
            if(fragment.isNewOrCreated()) {
                headerTitle = StringUtils.getString(R.string.add_folder);
                binding.btnFolderDetailsSave.setVisibility(GONE);
                binding.btnFolderDetailsImport.setVisibility(
                        activity != null && !SecureStorage.isPhotoLibraryAllowed(activity) ? GONE : VISIBLE);
                binding.btnFolderDetailsCreate.setVisibility(VISIBLE);
                binding.btnFolderDetailsDone.setVisibility(GONE);
            } else {
                if (fragment.isOriginatedFromDevice()) {
                    headerTitle = StringUtils.getString(R.string.edit_folder);
                    binding.btnFolderDetailsSave.setVisibility(VISIBLE);
                    binding.btnFolderDetailsImport.setVisibility(GONE);
                    binding.btnFolderDetailsCreate.setVisibility(GONE);
                    binding.btnFolderDetailsDone.setVisibility(GONE);
                } else {
                    headerTitle = StringUtils.getString(R.string.view_folder);
                    binding.btnFolderDetailsSave.setVisibility(GONE);
                    binding.btnFolderDetailsImport.setVisibility(GONE);
                    binding.btnFolderDetailsCreate.setVisibility(GONE);
                    // Only view mode hides Cancel, which leaves Done as the one way out of the
                    // screen.
                    binding.btnFolderDetailsCancel.setVisibility(GONE);
                    binding.btnFolderDetailsDone.setVisibility(VISIBLE);
                }
            }
            binding.tvFolderDetailsTitle.setText(headerTitle);
        }
    }

    public void setFolderDetailsFragment(FolderDetailsFragment fragment) {
        this.fragment = fragment;
    }
}

/*
 * Folder details screen. In dual-pane mode it shows a details list beside an editor pane for
 * attribute values or a body map; when UiUtils.isPhone is true it opens those editors as separate
 * activities. initViews sets layout flags, inflates the layout and adds FolderDetailsFragment
 * under a fixed tag, reusing the existing instance after recreation. launchValueIntent either
 * starts the intent as an activity, or narrows the list to a 400dp column and puts an
 * AttributeValueFragment or BodyMapFragment in the value container in one transaction.
 * closeDetailPanel, onScrolled and configuration changes undo that layout. redrawPending defers a
 * list rebuild until the editor pane closes.
 */
package com.bradero.connext.encounter;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradero.connext.app.model.event.FFTMScrollEvent;
import com.bradero.connext.encounter.attributes.AttributeValueFragment;
import com.bradero.connext.encounter.attributes.BodyMapFragment;
import com.fujifilmusa.medical.connext.R;

import app.config.AppConstants;
import app.encounter.attributes.AttributeActivityBase;
import app.encounter.attributes.BodyMapProvider;
import app.ui.binding.FolderDetailsActivityBinding;
import app.util.UiUtils;

import org.greenrobot.eventbus.EventBus;

import logging.Logger;

public class FolderDetailsActivity extends AttributeActivityBase implements BodyMapProvider {


    private FolderDetailsActivityBinding binding;


    private FolderDetailsFragment detailsFragment;
    private AttributeValueFragment attributeFragment = null;
    private BodyMapFragment bodyMapFragment = null;
    /**
     * Set once in inflateLayout from the device type.
     */
    private boolean dualPaneEnabled = false;

    /**
     * Recomputed by updateLayoutFlags at startup and on every configuration change; combined with
     * inMultiWindow, it routes body-map requests to a separate activity.
     */
    private boolean wideScreen = false;

    /**
     * Set from UiUtils.isTablet in updateLayoutFlags and read together with wideScreen.
     */
    private boolean inMultiWindow = false;

    /**
     * Set when the configuration changes while an editor fragment is shown; closeDetailPanel
     * rebuilds the adapter and clears it.
     */
    boolean redrawPending = false;



    /**
     * true fixes the details column at 400dp; false restores MATCH_PARENT in both dimensions. Both
     * branches enable CHANGING transitions so the width change animates. The list adapter is then
     * notified so rows rebind at the new width, which needs detailsFragment to be set already.
     */
    private void setWidescreenLayout(boolean isWidescreen)
    {
        if (isWidescreen) {
            ViewGroup.LayoutParams paramsLeft = binding.layoutFolderDetails.getLayoutParams();
            if (paramsLeft != null) {
                paramsLeft.width = UiUtils.dpToPxApp(400);
            }

            LayoutTransition transition = binding.layoutFolderDetails.getLayoutTransition();
            if (transition != null) {
                transition.enableTransitionType(LayoutTransition.CHANGING);
            }
            binding.layoutFolderDetails.setLayoutParams(paramsLeft);
        } else {
            LayoutTransition transition = binding.layoutFolderDetails.getLayoutTransition();
            if (transition != null) {
                transition.enableTransitionType(LayoutTransition.CHANGING);
            }

            ViewGroup.LayoutParams params = binding.layoutFolderDetails.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            binding.layoutFolderDetails.setLayoutParams(params);
        }

        binding.layoutFolderDetails.invalidate();
        binding.layoutFolderDetails.forceLayout();
        detailsFragment.adapter.notifyDataSetChanged();
    }


    private void inflateLayout()
    {
        binding = FolderDetailsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Read by launchValueIntent and closeDetailPanel to choose between the pane and the
        // activity path.
        this.dualPaneEnabled = !UiUtils.isPhone();

    }

    private void showFolderDetails()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager restores the fragment under its tag, so the tag is
        // checked before a new instance is made. replace runs only when no tagged fragment exists,
        // which avoids adding a second copy.
        if (this.detailsFragment == null) {
            this.detailsFragment = (FolderDetailsFragment) fragmentManager.findFragmentByTag("FOLDER_DETAILS_FRAGMENT");
        }
        if (this.detailsFragment == null) {
            this.detailsFragment = new FolderDetailsFragment();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragmentManager.findFragmentByTag("FOLDER_DETAILS_FRAGMENT") == null) {
            if (this.detailsFragment == null) {
                this.detailsFragment = new FolderDetailsFragment();
            }

            fragmentTransaction.replace(R.id.layout_folder_details, this.detailsFragment, "FOLDER_DETAILS_FRAGMENT");
        }

        fragmentTransaction.commit();
    }

    private void showAttributeFragment(Intent intent, FragmentTransaction  fragmentTransaction) {
        // Clearing first removes any earlier attribute editor in the same transaction, resets
        // editing in the list and empties the container.
        clearAttributeFragment(fragmentTransaction);

        // The same intent that the activity path would start supplies this fragment's values
        // through readIntentExtras.
        this.attributeFragment = new AttributeValueFragment(true);
        this.attributeFragment.readIntentExtras(intent);
        fragmentTransaction.add(R.id.layout_value_fragment, this.attributeFragment);
    }

    private void showBodyMapFragment(Intent intent, FragmentTransaction  fragmentTransaction) {
        clearBodyMapFragment(fragmentTransaction);

        this.bodyMapFragment = new BodyMapFragment();
        this.bodyMapFragment.readIntentExtras(intent);
        fragmentTransaction.add(R.id.layout_value_fragment, this.bodyMapFragment);
    }

    private void clearAttributeFragment(FragmentTransaction  fragmentTransaction) {
        if (attributeFragment != null) {
            fragmentTransaction.remove(this.attributeFragment);
            this.attributeFragment = null;
        }

        if (this.detailsFragment != null) {
            this.detailsFragment.resetAttributeEditing();
        }

        // removeAllViews empties the container immediately, while the fragment removal only takes
        // effect when the transaction commits.
        binding.layoutValueFragment.removeAllViews();
    }

    private void clearBodyMapFragment(FragmentTransaction  fragmentTransaction) {
        if (this.bodyMapFragment != null) {
            fragmentTransaction.remove(this.bodyMapFragment);
            this.bodyMapFragment = null;
        }

        if (this.detailsFragment != null) {
            this.detailsFragment.resetAttributeEditing();
        }

        binding.layoutValueFragment.removeAllViews();
    }

    @Override
    protected void beforeInitViews() {

    }

    @Override
    protected void initViews() {
        // The layout must be inflated before showFolderDetails, which places the fragment into the
        // layout_folder_details container.
        this.updateLayoutFlags();

        inflateLayout();
        showFolderDetails();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity here; it only calls
        // requestCancel on the details fragment.
        detailsFragment.requestCancel();
    }

    private void updateLayoutFlags()
    {
        this.inMultiWindow = UiUtils.isTablet(this);

        this.wideScreen = UiUtils.isPortrait(getResources());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        this.updateLayoutFlags();

        // In the multi-window wide-screen state, launchValueIntent opens the body map as an
        // activity, so an open body-map pane is closed and the list restored to full width.
        if (this.bodyMapFragment != null && inMultiWindow && this.wideScreen) {
            Logger.debug("Skipping widescreen layout for body map");

            setWidescreenLayout(false);
            binding.splitScreenEmptyViewLayout.setVisibility(View.VISIBLE);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            clearBodyMapFragment(fragmentTransaction);

            fragmentTransaction.commit();
        }

        // With an editor open, the adapter is still rebuilt below; the flag requests another
        // rebuild when closeDetailPanel runs.
        if (this.attributeFragment != null || this.bodyMapFragment != null) {
            Logger.debug("Delaying redraw, we have a visible fragment");
            this.redrawPending = true;
        }

        // Relies on detailsFragment having been set during initViews.
        this.detailsFragment.rebuildAdapter();
    }

    public boolean isDualPane() {
        return this.dualPaneEnabled;
    }

    @Override
    public BodyMapFragment getBodyMapFragment() {
        return this.bodyMapFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any attribute editing state in the list is reset whenever the activity resumes.
        if (this.detailsFragment != null) {
            this.detailsFragment.resetAttributeEditing();
        }
    }

    @Override
    public void launchValueIntent(Intent intent, AppConstants.ValueIntentType intentType) {
        boolean shouldUseWideScreen = false;

        // Without dual pane, every request starts an activity. With dual pane, only a body-map
        // request under both inMultiWindow and wideScreen does; everything else goes to the pane.
        if (intentType == AppConstants.ValueIntentType.VALUE_INTENT_BODY_MAP && inMultiWindow && this.wideScreen) {
            shouldUseWideScreen = true;
        }

        if (!this.dualPaneEnabled || shouldUseWideScreen) {

            startActivity(intent);

        } else {

            setWidescreenLayout(true);
            binding.splitScreenEmptyViewLayout.setVisibility(View.GONE);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // Any other intent type only changes the layout and commits an empty transaction.
            switch (intentType) {
                case VALUE_INTENT_ATTRIBUTE:
                    clearBodyMapFragment(fragmentTransaction);
                    showAttributeFragment(intent, fragmentTransaction);
                    break;
                case VALUE_INTENT_BODY_MAP:
                    clearAttributeFragment(fragmentTransaction);
                    showBodyMapFragment(intent, fragmentTransaction);
                    break;
            }

            fragmentTransaction.commit();
        }
    }

    public boolean closeDetailPanel(boolean forceReset) {
        // When dual pane is off, returns false and changes nothing.
        if (this.dualPaneEnabled) {

            if (this.detailsFragment != null) {
                this.detailsFragment.hideKeyboard();
                this.detailsFragment.resetAttributeEditing();
            }

            setWidescreenLayout(false);
            binding.splitScreenEmptyViewLayout.setVisibility(View.VISIBLE);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // Only the attribute fragment is removed here; the value container is emptied below
            // either way.
            if (this.attributeFragment != null) {
                fragmentTransaction.remove(attributeFragment);
                attributeFragment = null;
            }

            fragmentTransaction.commit();

            binding.layoutValueFragment.removeAllViews();

            // Runs the rebuild deferred by onConfigurationChanged; forceReset can rebuild once
            // more afterwards.
            if (redrawPending) {
                Logger.debug("Completing the redraw, we've closed out the fragment");

                this.detailsFragment.rebuildAdapter();
                redrawPending = false;
            }


            if (forceReset) {
                Logger.debug("Forcing reset");
                this.detailsFragment.rebuildAdapter();
            }

            return true;
        } else {
            return false;
        }
    }

    public void onScrolled() {
        // Scrolling posts a scroll event, closes any editor pane and restores the list to full
        // width with the empty view shown.
        EventBus.getDefault().post(new FFTMScrollEvent(this));

        if (this.detailsFragment != null) {
            this.detailsFragment.resetAttributeEditing();
        }

        setWidescreenLayout(false);
        binding.splitScreenEmptyViewLayout.setVisibility(View.VISIBLE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        clearAttributeFragment(fragmentTransaction);
        clearBodyMapFragment(fragmentTransaction);

        fragmentTransaction.commit();
    }

    public AttributeValueFragment getAttributeFragment() {
        return this.attributeFragment;
    }

    public void refreshDetails() {
        if (this.detailsFragment != null) {
            this.detailsFragment.rebuildAdapter();
            // The adapter is rebuilt first and then notified, so the list redraws with the new
            // data.
            this.detailsFragment.adapter.notifyDataSetChanged();
        }
    }
}

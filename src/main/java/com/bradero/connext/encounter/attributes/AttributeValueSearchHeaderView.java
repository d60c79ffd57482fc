/*
 * Header above the attribute value list that runs searches and handles back, reload and Done.
 * setAttributeConfig gives it the attribute UUID and title. Each text change then calls
 * WebSessionManager.searchAttributeValues with the fragment's user ID, and the fragment hands the
 * results back through showResults. showResults updates the "showing x of y" row and wires View
 * All to re-run the last query. Back and Done go through the linked AttributeValueFragment, which
 * must be set by setAttributeValueFragment before those paths act on it.
 */
package com.bradero.connext.encounter.attributes;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;

import app.ui.binding.AttributeValueSearchHeaderViewBinding;
import app.util.StringUtils;
import app.util.UiUtils;

import app.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class AttributeValueSearchHeaderView extends LinearLayout {

    AttributeValueSearchHeaderViewBinding binding;

    /**
     * Set only by setAttributeConfig; text searches are skipped while it is empty.
     */
    String attributeUuid = null;
    /**
     * Last text seen by the watcher, used to skip repeat requests for the same non-empty query.
     */
    String currentQuery = null;

    /**
     * Query reported by the last showResults call, reused when View All reloads.
     */
    String searchText;
    boolean searchEnabled = false;
    /**
     * Weak, so the view does not keep a finished activity alive; getActivity returns null once it
     * is cleared.
     */
    private WeakReference activityRef;
    private AttributeValueFragment attributeValueFragment = null;

    public AttributeValueSearchHeaderViewBinding getBinding() {
        return binding;
    }

    public AttributeValueSearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The context is cast to BaseActivity, so inflating this view with any other context
        // throws ClassCastException.
        activityRef = new WeakReference<>((BaseActivity) context);
        binding = AttributeValueSearchHeaderViewBinding.inflate(LayoutInflater.from(context), this, true);

        binding.btnAttributeValueCancel.setOnClickListener(this::onBackClicked);
        binding.etAttributeValueSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Example: if the text is set to "ab" twice, only the first triggers a request, while
            // clearing to "" always does. currentQuery is updated before the attributeUuid check,
            // so text typed before a config arrives is recorded but not sent.
            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                if (!TextUtils.isEmpty(currentQuery) && currentQuery.equals(query)) {
                    return;
                }
                currentQuery = query;
                if (TextUtils.isEmpty(attributeUuid)) {
                    return;
                }
                String epicUserId = null;
                if (attributeValueFragment != null) {
                    attributeValueFragment.showProgress();
                    epicUserId = attributeValueFragment.epicUserId;
                }
                WebSessionManager.getInstance().searchAttributeValues(attributeUuid, query, false, epicUserId);
            }
        });
    }

    /**
     * On tablets it only makes FolderDetailsActivity scroll and refresh its details. On phones it
     * goes back, but when a fragment is linked only if canCloseFragment(true) allows it.
     */
    private void handleBack() {
        if (getActivity() == null) {
            return;
        }
        if (!UiUtils.isPhone()) {
            BaseActivity baseActivity = getActivity();
            if (baseActivity instanceof FolderDetailsActivity) {
                FolderDetailsActivity activity = (FolderDetailsActivity) baseActivity;
                activity.onScrolled();
                activity.refreshDetails();
            }
        } else {
            if (attributeValueFragment != null) {
                if (attributeValueFragment.canCloseFragment(true)) {
                    getActivity().onBackPressed();
                }
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    private void onBackClicked(View view) {
        handleBack();
    }

    private BaseActivity getActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return (BaseActivity) activityRef.get();
        } else {
            return null;
        }
    }

    /**
     * Re-runs the last query with the third argument true and hides the keyboard; unlike text
     * searches it does not show progress.
     */
    private void onReloadClicked(View view) {
        if (getActivity() != null) {
            UiUtils.hideKeyboard(getActivity());
        }
        String epicUserId = null;
        if (attributeValueFragment != null) {
            epicUserId = attributeValueFragment.epicUserId;
        }
        WebSessionManager.getInstance().searchAttributeValues(attributeUuid, searchText, true, epicUserId);
    }

    private void onDoneClicked(View view) {
        if (attributeValueFragment != null) {
            attributeValueFragment.postSelectedValues();
        }
    }

    /**
     * Single-value mode shows the cancel button. Multi-value mode hides it and turns the search
     * icon into the Done button. With no fragment linked, only the title changes.
     */
    private void showTitle(String title) {
        binding.tvHeaderAttributeName.setText(title);
        if (attributeValueFragment != null && !attributeValueFragment.isAllowMultipleValues()) {
            binding.btnAttributeValueCancel.setVisibility(View.VISIBLE);
            binding.ivAttributeValueSearchIcon.setVisibility(View.GONE);
            binding.rightIconPadding.setVisibility(View.VISIBLE);
        } else {
            if (attributeValueFragment != null) {
                binding.btnAttributeValueCancel.setVisibility(View.GONE);
                binding.ivAttributeValueSearchIcon.setVisibility(View.VISIBLE);
                binding.rightIconPadding.setVisibility(View.GONE);
                binding.ivAttributeValueSearchIcon.setOnClickListener(this::onDoneClicked);
            }
        }
    }

    public void onCountChanged(int count) {
        return;
    }

    /**
     * Example: 20 items with resultCount 57 show View All and the formatted "x of y" message. 57
     * of 57 collapses the message row to height 0. An empty list collapses it and sets the
     * no-values text. The final count step reads the fragment's adapter, which must already exist.
     */
    public void showResults(List list, int resultCount, String currentQuery) {
        searchText = currentQuery;
        if (list != null && list.size() > 0) {
            binding.btnResultsViewAll.setVisibility(list.size() == resultCount ? View.GONE : View.VISIBLE);
            if (list.size() == resultCount) {
                ViewGroup.LayoutParams layoutParams = binding.llResultsMessageView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = 0;
                }
            } else {
                ViewGroup.LayoutParams layoutParams = binding.llResultsMessageView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                String message = StringUtils.getString(R.string.showing_x_of_y_results);
                message = String.format(message, list.size(), resultCount);
                binding.tvResultsMessage.setText(message);

                binding.btnResultsViewAll.setOnClickListener(this::onReloadClicked);
            }
        } else {
            ViewGroup.LayoutParams layoutParams = binding.llResultsMessageView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = 0;
            }
            binding.btnResultsViewAll.setVisibility(View.GONE);
            binding.tvResultsMessage.setText(StringUtils.getString(R.string.no_values_found));
        }
        if (attributeValueFragment != null) {
            onCountChanged(attributeValueFragment.adapter.getSortedValues().size());
        }
    }

    /**
     * A null config leaves the UUID and title unchanged.
     */
    public void setAttributeConfig(AttributeConfigRealm config) {
        if (config == null) {
            return;
        }
        // before we do anything, update the attribute uuid for web queries
        attributeUuid = config.realmGet$attributeUuid();

        // update the UI
        String title = config.realmGet$attributeName();

        showTitle(title);
    }

    public void setAttributeValueFragment(AttributeValueFragment attributeValueFragment) {
        this.attributeValueFragment = attributeValueFragment;
    }
}

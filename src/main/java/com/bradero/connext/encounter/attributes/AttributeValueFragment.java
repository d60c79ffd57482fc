/*
 * Screen that lets the user pick values for one attribute of a folder. It takes folder, attribute,
 * config and user IDs plus the current values from the host activity's intent, unless told to
 * ignore intents. On each resume, refreshData loads the attribute config, marks the current values
 * as selected in the adapter and starts a search with empty text. While the fragment is started it
 * is registered on EventBus. Search responses then fill the list and toggle the empty view, and a
 * value event closes the host when canCloseFragment allows. The search header view drives text
 * searches and calls postSelectedValues for Done.
 */
package com.bradero.connext.encounter.attributes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evernote.android.state.State;
import com.evernote.android.state.bundlers.BundlerListString;
import com.bradero.connext.app.model.AttributeValue;
import com.bradero.connext.app.model.event.FFTMAttributeMultiValueEvent;
import com.bradero.connext.app.model.event.FFTMAttributeValueEvent;
import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.web.AttributeValueResponse;
import com.bradero.connext.encounter.FolderDetailsActivity;
import com.bradero.connext.web.WebSessionManager;

import app.auth.EmptyCheck;
import app.encounter.attributes.AttributeValueAdapter;
import app.ui.binding.AttributeValueFragmentBinding;

import app.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import fragments.BaseFragment;

import org.greenrobot.eventbus.ThreadMode;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class AttributeValueFragment extends BaseFragment {

    private AttributeValueFragmentBinding binding;

    @State
    String folderUuid = null;
    @State
    String attributeUuid = null;
    @State
    String attributeConfigUuid = null;
    @State
    String epicUserId = null;
    List initialValues = null;
    @State
    boolean allowMultipleValues = false;
    @State
    String defaultValue = null;

    AttributeValueAdapter adapter;
    /**
     * buildAttributeValues clears this list and then rebuilds it.
     */
    List attributeValues = new ArrayList();
    /**
     * When true, onCreateView skips reading the activity intent, so the caller must supply the
     * values through readIntentExtras.
     */
    private boolean ignoreIntent;

    public AttributeValueFragment() {
        this(false);
    }

    public AttributeValueFragment(boolean ignoreIntents) {
        super();
        this.ignoreIntent = ignoreIntents;
    }

    /**
     * Ignores responses once the host activity is inactive. Progress is hidden on both success and
     * failure. The empty view and list swap based on the adapter's count after setValues, not on
     * the size of the raw response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AttributeValueResponse response) {
        if (response != null && getActivity() != null && ((BaseActivity) getActivity()).isActive()) {
            hideProgress();
            if (response.isSuccessful) {
                if (response.getAttribute() != null) {
                    List<AttributeValue> values = response.getAttribute().getValues();
                    adapter.setValues(values, response.getResultCount(), response.getSearchText());
                    if (adapter.getItemCount() > 0) {
                        binding.emptyView.setVisibility(View.INVISIBLE);
                        binding.recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        binding.emptyView.setVisibility(View.VISIBLE);
                        binding.recyclerView.setVisibility(View.INVISIBLE);
                    }
                    binding.searchHeaderView.showResults(values, response.getResultCount(), response.getSearchText());
                }
            } else {
                Logger.error("Value response was not successful");
            }
        }
    }

    /**
     * Closes the host activity only when canCloseFragment(false) says the surrounding container
     * allows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMAttributeValueEvent message) {
        if (message != null && getActivity() != null && ((BaseActivity) getActivity()).isActive()) {
            if (canCloseFragment(false)) {
                getActivity().finish();
            }
        }
    }

    /**
     * This fragment is itself a subscriber while started, so the event posted by
     * postSelectedValues also reaches this handler and can finish the host.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMAttributeMultiValueEvent message) {
        if (message != null && getActivity() != null && ((BaseActivity) getActivity()).isActive()) {
            if (canCloseFragment(false)) {
                getActivity().finish();
            }
        }
    }

    private void hideProgress() {
        binding.progressView.setVisibility(View.GONE);
    }

    public String getFolderUuid() {
        return folderUuid;
    }

    protected void readActivityIntent() {
        if (getActivity() == null) {
            return;
        }
        Intent i = getActivity().getIntent();
        readIntentExtras(i);
    }

    /**
     * Example: initialValues ["A", "", "B"] with defaultValue "B" gives two AttributeValue
     * objects, and only "B" is flagged default. Each element is cast to String, so a non-String
     * entry throws ClassCastException.
     */
    public void buildAttributeValues() {
        attributeValues.clear();
        if (initialValues == null) {
            return;
        }
        for (int i = 0; i < initialValues.size(); i++) {
            String valueString = (String) initialValues.get(i);
            if (EmptyCheck.isEmptyString(valueString)) {
                continue;
            }
            AttributeValue value = new AttributeValue();
            value.setStringValue(valueString);
            if (valueString.equals(defaultValue)) {
                value.setDefault(true);
            }
            attributeValues.add(value);
        }
    }

    /**
     * A found config overrides allowMultipleValues from saved state and passes the attribute UUID
     * to the header for later searches. Values are rebuilt before they are handed to the adapter,
     * so the adapter always gets the current initialValues. Runs on every resume, so each return
     * to the screen issues a new search.
     */
    public void refreshData() {
        if (EmptyCheck.isNotEmptyString(attributeConfigUuid)) {
            AttributeConfigRealm config = AttributeConfigRealm.getWithAttributeConfigUuid(attributeConfigUuid);
            if (config != null) {
                allowMultipleValues = config.realmGet$allowMultipleValues();
                binding.searchHeaderView.setAttributeConfig(config);
            } else {
                Logger.error("No attribute config found matching UUID: %s", attributeConfigUuid);
            }
        }
        buildAttributeValues();
        if (adapter != null) {
            adapter.setAttributeUuid(attributeUuid);
            adapter.setAttributeName(folderUuid);
            adapter.addSelectedValues(attributeValues);
            adapter.setMultiSelect(allowMultipleValues);
        }

        showProgress();
        // request the values without a search text
        WebSessionManager.getInstance().searchAttributeValues(attributeUuid, "", false, epicUserId);
    }

    /**
     * Example: selected values "X", "" and "Y" post ["X", "Y"]; when nothing is selected, an empty
     * list is still posted so receivers can clear the attribute.
     */
    public void postSelectedValues() {
        List selectedValues = adapter.getSortedValues();
        if (selectedValues.size() == 0) {
            EventBus.getDefault().post(new FFTMAttributeMultiValueEvent(this, getFolderUuid(), getAttributeUuid(), new ArrayList<>()));
        } else {
            List<String> list = new ArrayList<>();
            for (AttributeValue value : (List<AttributeValue>) selectedValues) {
                if (EmptyCheck.isNotEmptyString(value.getStringValue())) {
                    list.add(value.getStringValue());
                }
            }
            EventBus.getDefault().post(new FFTMAttributeMultiValueEvent(this, getFolderUuid(), getAttributeUuid(), list));
        }
    }

    public boolean isAllowMultipleValues() {
        return allowMultipleValues;
    }

    public void showProgress() {
        binding.progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Each ID is replaced only when its extra is present. The value list is different: it is reset
     * to empty when absent, so later builds produce no preselected values.
     */
    public void readIntentExtras(Intent i) {
        if (i == null) {
            return;
        }
        if (i.hasExtra("fftm_intent_extra_folder_uuid")) {
            folderUuid = i.getStringExtra(("fftm_intent_extra_folder_uuid"));
        }
        if (i.hasExtra("fftm_intent_extra_attribute_uuid")) {
            attributeUuid = i.getStringExtra(("fftm_intent_extra_attribute_uuid"));
        }
        if (i.hasExtra("fftm_intent_extra_attribute_config_uuid")) {
            attributeConfigUuid = i.getStringExtra(("fftm_intent_extra_attribute_config_uuid"));
        }
        if (i.hasExtra("fftm_intent_extra_epic_user_id")) {
            epicUserId = i.getStringExtra(("fftm_intent_extra_epic_user_id"));
        }
        if (i.hasExtra("fftm_intent_attribute_value_list")) {
            initialValues = i.getStringArrayListExtra(("fftm_intent_attribute_value_list"));
        } else {
            // if we didn't get a list, set it to empty
            initialValues = new ArrayList<>();
        }
        if (i.hasExtra("fftm_intent_attribute_default_value")) {
            defaultValue = i.getStringExtra(("fftm_intent_attribute_default_value"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding and header link come first; the intent is read before the adapter is built, so
        // the adapter receives the folder and attribute UUIDs.
        binding = AttributeValueFragmentBinding.inflate(inflater, container, false);
        binding.searchHeaderView.setAttributeValueFragment(this);
        if (!ignoreIntent) {
            readActivityIntent();
        }
        adapter = new AttributeValueAdapter(getActivity(), this, folderUuid, attributeUuid);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when non-null.
        BundlerListString bundler = new BundlerListString();
        if (initialValues != null) {
            bundler.put("SELECTED_ATTRIBUTE_VALUES", initialValues, outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means responses posted while the fragment
        // is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void updateCount(int count) {
        binding.searchHeaderView.onCountChanged(count);
    }

    /**
     * Inside AttributeValueActivity, or any host that is not FolderDetailsActivity, closing is
     * always allowed. In FolderDetailsActivity the answer is the negation of
     * closeDetailPanel(clicked).
     */
    public boolean canCloseFragment(boolean clicked) {
        if (getActivity() instanceof AttributeValueActivity) {
            return true;
        }

        if (getActivity() instanceof FolderDetailsActivity) {
            FolderDetailsActivity activity = (FolderDetailsActivity) getActivity();
            return !activity.closeDetailPanel(clicked);
        } else {
            return true;
        }
    }

    public String getAttributeUuid() {
        return attributeUuid;
    }
}

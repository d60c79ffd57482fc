/*
 * Shows and edits one folder of a patient encounter as sections of a SectionedRecyclerViewAdapter:
 * patient header, folder name, description, an optional access-restrictions section, and one
 * section per attribute the organization configures. onCreateView reads the intent extras, then
 * initSections builds the fixed sections and loads the folder, populateAttributes builds the
 * attribute adapters, and attachFolderToViews fills them and appends them; later steps read the
 * encounter, folder and mode flags set by earlier ones. Attribute edits arrive as EventBus events
 * and are routed by attribute uuid to the matching adapter. Header buttons call handleAction,
 * which saves through a Realm transaction, posts an event and finishes the activity.
 */
package com.bradero.connext.encounter;
import com.google.common.collect.ComparisonChain;
import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import timber.log.Timber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evernote.android.state.State;
import com.bradero.connext.app.model.event.FFTMAttributeMultiValueEvent;
import com.bradero.connext.app.model.event.FFTMAttributeValueEvent;
import com.bradero.connext.app.model.event.FFTMCreateContentActivityEvent;
import com.bradero.connext.app.model.event.FFTMFolderDetailsEvent;
import com.bradero.connext.app.model.event.FFTMImportEvent;
import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.MetadataRealm;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.realm.StringRealm;
import com.bradero.connext.encounter.attributes.AttributeValueFragment;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.auth.AppUtils;
import app.auth.DialogFactory;
import app.auth.EmptyCheck;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.ui.BaseActivity;

import biometric.BiometricCallback;

import app.config.AppConstants;

import fragments.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.RealmUtils;


import app.ui.binding.FolderDetailsFragmentBinding;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import app.encounter.attributes.BaseAttributeAdapter;
import app.encounter.attributes.BodyMapAttributeAdapter;
import app.encounter.attributes.FreeformAttributeAdapter;
import app.encounter.attributes.FreeformAttributeItem;
import app.encounter.attributes.MultiValueAttributeAdapter;
import app.encounter.attributes.PatientHeaderAdapter;
import app.encounter.attributes.SingleValueAttributeAdapter;
import app.encounter.attributes.UserAccessAdapter;

/**
 * The screen mode comes from three saved flags: new or just created gives add mode, an existing
 * folder from this device gives edit mode, and anything else is read only. isReadOnly and the
 * header view both derive their behaviour from these flags.
 */
public class FolderDetailsFragment extends BaseFragment {


    private FolderDetailsFragmentBinding binding;
    SectionedRecyclerViewAdapter adapter = null;
    /**
     * Only BaseAttributeAdapter instances are added here, in displayOrder. Readers cast each entry
     * back to BaseAttributeAdapter, or to Section when they add it to the adapter.
     */
    List attributeViews = new ArrayList();
    FreeformAttributeItem folderNameField = null;
    FreeformAttributeItem folderDescriptionField = null;
    // Only created if the session can manage restricted or sensitive folders, or is an Epic session
    UserAccessAdapter restrictionsSection = null;
    PatientHeaderAdapter patientSection = null;

    @State
    String patientName = null;
    @State
    String patientInstanceUuid = null;
    @State
    String encounterUuid = null;
    @State
    String epicUserId = null;
    /**
     * Not part of the saved state; readIntentExtras looks it up again from encounterUuid each time
     * the view is created.
     */
    EncounterRealm encounter = null;
    /**
     * Set by loadFolder for an existing folder, or built by createOrUpdateFolder on the first save
     * of a new folder.
     */
    FolderRealm folder = null;
    @State
    String folderUuid = null;
    @State
    boolean isNewFolder = true;
    @State
    boolean folderCreated = false;
    @State
    boolean originatedFromDevice = true;

    private InputMethodManager inputMethodManager;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMAttributeValueEvent event) {
        if(event == null) {
            return;
        }

        BaseAttributeAdapter view = findAttributeView(event.attributeUuid);
        if(view != null) {
            view.setValue(event.newValue);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FFTMAttributeMultiValueEvent event) {
        if(event == null) {
            return;
        }

        BaseAttributeAdapter view = findAttributeView(event.attributeUuid);
        if(view != null) {
            view.applyMetadata(event.newValueList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one adapter per configured attribute but does not attach it; attachFolderToViews does
     * that. The organization comes from the session's uln, or from the encounter's uln when the
     * session has none. In read-only mode the folder must already be loaded, which initSections
     * does, because attributes without a value are skipped.
     */
    private void populateAttributes() {
        // Load the attribute configuration from realm
        String uln = null;

        // Prefer the session uln, fall back to the uln of the encounter
        SessionRealm session = WebSessionManager.getInstance().getSession();
        if(session != null) {
            uln = session.realmGet$orgUln();
        }
        if(EmptyCheck.isEmptyString(uln)) {
            if(encounter != null) {
                if(EmptyCheck.isNotEmptyString(encounter.realmGet$orgUln())) {
                    uln = encounter.realmGet$orgUln();
                }
            }
        }

        // If uln is still empty/null nothing will be shown
        if(EmptyCheck.isNotEmptyString(uln)) {
            // Looked up by primary key in a new Realm instance. A missing organization or a null
            // attribute list leaves attributeViews empty.
            OrganizationRealm organizationRealm = RealmUtils.findByPrimaryKeyInNewRealm(OrganizationRealm.class, uln);
            if (organizationRealm != null && organizationRealm.realmGet$attributes() != null) {
                List<AttributeConfigRealm> attributes = organizationRealm.realmGet$attributes();
                // Sorts ascending by displayOrder, so configs with orders 3, 1, 2 produce adapters
                // in the order 1, 2, 3.
                attributes.sort(FolderDetailsFragment::compareDisplayOrder);

                for (AttributeConfigRealm config : attributes) {
                    if(isReadOnly()) {
                        // If we are in READ ONLY mode then only show the value if it's present and not empty
                        if(!hasMetadataValue(config)) {
                            continue;
                        }
                    }
                    BaseAttributeAdapter view = null;
                    // Attribute types not handled below produce no adapter and are left out of the
                    // screen.
                    switch (config.getAttributeConfigType()) {
                        case ATTRIBUTE_TYPE_FREEFORM:
                            view = new FreeformAttributeAdapter((FolderDetailsActivity) getActivity(), this, config);
                            break;
                        case ATTRIBUTE_TYPE_LIST:
                            // A list attribute gets a multi-value or single-value adapter
                            // depending on allowMultipleValues.
                            if (config.realmGet$allowMultipleValues()) {
                                view = new MultiValueAttributeAdapter((FolderDetailsActivity) getActivity(), this, config);
                            } else {
                                view = new SingleValueAttributeAdapter((FolderDetailsActivity) getActivity(), this, config);
                            }
                            break;
                        case ATTRIBUTE_TYPE_PROCEDURE:
                            // Find the value for the procedure, if applicable
                            // and override whatever was previously stored
                            if (encounter != null && EmptyCheck.isNotEmptyString(encounter.realmGet$procedureCode())) {
                                // Takes the first organization procedure whose value starts with
                                // the encounter's procedure code. The default is written on the
                                // config before the adapter is built from it, so the adapter
                                // starts from that value.
                                String procedureValue = findProcedureValue(encounter.realmGet$procedureCode(), organizationRealm);
                                if (EmptyCheck.isNotEmptyString(procedureValue)) {
                                    // Use the procedure's value as the default value
                                    config.realmSet$defaultValue(procedureValue);
                                }
                            }
                            view = new SingleValueAttributeAdapter((FolderDetailsActivity) getActivity(), this, config);
                            break;
                        case ATTRIBUTE_TYPE_BODY_MAP:
                            view = new BodyMapAttributeAdapter((FolderDetailsActivity) getActivity(), this, config);
                            break;
                        default:
                            break;
                    }
                    if (view != null) {
                        attributeViews.add(view);
                    }
                }
            }
        }
    }

    /**
     * Creates the fixed sections and loads the folder into them. The adapter must exist, and
     * restrictionsSection must be decided before loadFolder fills it. Requires an active session
     * from WebSessionManager.
     */
    private void initSections() {
        // The patient header is built from patientInstanceUuid only, as set by readIntentExtras.
        patientSection = new PatientHeaderAdapter(this, patientInstanceUuid);

        folderNameField = new FreeformAttributeItem((FolderDetailsActivity)getActivity(), this, FreeformAttributeItem.FieldType.FOLDER_NAME);
        folderDescriptionField = new FreeformAttributeItem((FolderDetailsActivity)getActivity(), this, FreeformAttributeItem.FieldType.FOLDER_DESCRIPTION);

        SessionRealm session = WebSessionManager.getInstance().getSession();
        if (session.isManageRestricted() || session.isManageSensitive() ||
                session.isEpicSession) {
            restrictionsSection = new UserAccessAdapter((FolderDetailsActivity) getActivity(),
                    this, patientInstanceUuid);
            // For Epic sessions the section is only kept if the org allows managing sensitive
            if(session.isEpicSession) {
                if (restrictionsSection.isSensitiveByOrg()) {
                    restrictionsSection.setSensitiveEnabled(true);
                } else {
                    // No need to show the section if the org doesn't allow
                    //  any way to manage sensitive
                    restrictionsSection = null;
                }
            }
        }

        // loadFolder runs before the sections are added, so each field already holds the folder's
        // values or the generated defaults. It also sets isNewFolder, which refreshHeader reads
        // below.
        loadFolder();
        adapter.addSection(patientSection);
        adapter.addSection(folderNameField);
        adapter.addSection(folderDescriptionField);
        if (restrictionsSection != null) {
            adapter.addSection(restrictionsSection);
        }
        // The header needs the fragment reference first, because refreshHeader does nothing while
        // no fragment is set.
        binding.folderDetailsHeaderView.setFolderDetailsFragment(this);
        binding.folderDetailsHeaderView.refreshHeader();
    }

    /**
     * Returns true only if the folder has a metadata entry for this attribute uuid and that
     * entry's value is non-empty. The first matching entry decides, and a null folder or null
     * config gives false.
     */
    private boolean hasMetadataValue(AttributeConfigRealm config) {
        if (config == null) {
            return false;
        }

        if(folder != null) {
            RealmList<MetadataRealm> metadataRealms = folder.realmGet$metadataEntries();
            for(MetadataRealm metadataRealm : metadataRealms) {
                if(metadataRealm.realmGet$attributeUuid().equals(config.realmGet$attributeUuid())) {
                    // Config attribute found in metadata items, return whether or not it has a value
                    return EmptyCheck.isNotEmptyString(metadataRealm.realmGet$attributeValue());
                }
            }
        }

        return false;
    }

    /**
     * Returns the value of the first procedure that matches procedureCode by prefix, or null when
     * none match or the organization has no procedure list.
     */
    private String findProcedureValue(String procedureCode, OrganizationRealm organizationRealm) {
        String procedureValue = null;

        if (organizationRealm == null || organizationRealm.realmGet$procedures() == null) {
            return null;
        }

        // Find the first procedure starting with the procedure code
        Optional<StringRealm> optional = organizationRealm.realmGet$procedures()
                .stream().filter(procedure -> procedureMatches(procedureCode, procedure)).findFirst();

        // If found, use the value
        if (optional.isPresent()) {
            StringRealm found = optional.get();
            procedureValue = found.getValue();
        }
        return procedureValue;
    }

    /**
     * Linear search for the first adapter whose config has a non-empty attribute uuid equal to the
     * one given. Returns null when nothing matches, including when attributeUuid is null, because
     * equals(null) is false.
     */
    private BaseAttributeAdapter findAttributeView(String attributeUuid) {
        BaseAttributeAdapter view = null;
        for(Object o : attributeViews) {
            if(o instanceof BaseAttributeAdapter) {
                BaseAttributeAdapter v = (BaseAttributeAdapter)o;
                if(v != null && v.attributeConfig != null) {
                    if(!TextUtils.isEmpty(v.attributeConfig.realmGet$attributeUuid())) {
                        if (v.attributeConfig.realmGet$attributeUuid().equals(attributeUuid)) {
                            view = v;
                            break;
                        }
                    }
                }
            }
        }
        return view;
    }

    /**
     * A read-only screen never reports changes. Otherwise the name, description, restrictions
     * section and attribute adapters are checked in that order, stopping at the first that has
     * changes.
     */
    private boolean hasUnsavedChanges() {
        if (isReadOnly()) {
            return false;
        }
        if (folderNameField.hasChanges()) {
            return true;
        }
        if (folderDescriptionField.hasChanges()) {
            return true;
        }
        if (restrictionsSection != null && restrictionsSection.hasChanges()) {
            return true;
        }
        for(Object o : attributeViews) {
            BaseAttributeAdapter view = (BaseAttributeAdapter)o;
            if(view.hasChanges()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Orders configs by displayOrder in ascending natural order, which is the sort key used by
     * populateAttributes.
     */
    private static int compareDisplayOrder(AttributeConfigRealm lhs, AttributeConfigRealm rhs) {
        return ComparisonChain.start().compare(lhs.realmGet$displayOrder(), rhs.realmGet$displayOrder()).result();
    }

    /**
     * Plain prefix test: a code "AB" matches the value "AB-12" but not "XAB".
     */
    private static boolean procedureMatches(String procedureCode, StringRealm procedure) {
        return procedure.getValue().startsWith(procedureCode);
    }

    /**
     * The activity must be a BaseActivity, because its dialog holder shows the dialog.
     */
    private static void showDialog(MaterialDialog.Builder builder, FragmentActivity activity) {
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.getDialogs().showDialog(builder);
    }

    /**
     * With no folder, builds a new one from the name, description and the current encounter;
     * otherwise sets the name and description on the given folder. Nothing is persisted here;
     * persistNewFolder does that later.
     */
    public FolderRealm createOrUpdateFolder(FolderRealm folder, String folderName, String folderDescription) {
        if(folder == null) {

            // Create a new folder
            folder = FolderRealm.createNewFolder(folderName, folderDescription, encounter);

        } else {

            // Update existing folder
            folder.realmSet$folderName(folderName);
            folder.realmSet$folderDescription(folderDescription);
        }
        return folder;
    }

    /**
     * Runs inside the transaction opened by persistNewFolder and copies or updates the folder in
     * that Realm. For a new folder only, it appends the stored copy to the encounter patient's
     * folders and switches the flags to created. If the encounter or its patient is missing in
     * that Realm, the folder is still copied, but it stays unattached and the flags are left
     * unchanged.
     */
    private void createFolderInRealm(Realm innerRealm) {
        FolderRealm realmFolder = innerRealm.copyToRealmOrUpdate(folder);

        if(isNewFolder) {
            // persistNewFolder returns early when a new folder has no encounter, so encounter is
            // non-null here.
            EncounterRealm innerEncounter = RealmUtils.findByPrimaryKey(innerRealm, EncounterRealm.class, encounter.realmGet$worklistEntryUuid());
            if(innerEncounter != null && innerEncounter.realmGet$patient() != null) {
                innerEncounter.realmGet$patient().realmGet$folders().add(realmFolder);
                isNewFolder = false;
                folderCreated = true;
            } else {
                Timber.e("Invalid encounter, can't create folder");
            }
        }
    }

    /**
     * Builds or updates the folder from the name and description fields, applies the restriction
     * flags, rewrites the metadata from every attribute adapter and persists the result. When
     * notify is true it posts EVENT_TYPE_UPDATED with the folder uuid.
     */
    private void saveFolder(boolean notify) {

        folder = createOrUpdateFolder(folder, folderNameField.getCurrentValue(), folderDescriptionField.getCurrentValue());
        if(folder == null) {
            Timber.e("No folder to update");
            return;
        }

        // Save restricted and sensitive attributes
        if (restrictionsSection != null) {
            folder.realmSet$restricted(restrictionsSection.getRestricted());
            folder.realmSet$sensitive(restrictionsSection.getSensitive());
        }

        // For an existing folder, old metadata entries are removed first, so afterwards the
        // entries come only from the adapters' saveToFolder calls below.
        if(!isNewOrCreated()) {
            // Delete existing metadata
            FolderRealm.removeAllMetadataEntries(folder.realmGet$uuid());
            folder.realmSet$metadataEntries(new RealmList<>());
        }

        // Apply metadata from attribute views
        for(Object o : attributeViews) {
            BaseAttributeAdapter attribute = (BaseAttributeAdapter)o;
            attribute.saveToFolder(folder);
        }

        // Also runs for existing folders; in that case copyToRealmOrUpdate updates the stored
        // copy.
        persistNewFolder();

        if(notify) {
            EventBus.getDefault().post(new FFTMFolderDetailsEvent(this, AppConstants.ProgressEventType.EVENT_TYPE_UPDATED, folder.realmGet$uuid()));
        }
    }

    /**
     * Each adapter loads from the folder, which is null for a new folder. The adapters are then
     * appended after the fixed sections, keeping their displayOrder.
     */
    private void attachFolderToViews() {

        for (Object o : attributeViews) {
            BaseAttributeAdapter attribute = (BaseAttributeAdapter) o;
            attribute.loadFromFolder(folder);
        }

        for(Object o : attributeViews) {
            adapter.addSection((Section)o);
        }
    }

    private void cancelAndFinish() {
        // Reports the loaded folder's uuid, or the intent's folderUuid when no folder was loaded,
        // so listeners still receive an id.
        EventBus.getDefault().post(new FFTMFolderDetailsEvent(this, AppConstants.ProgressEventType.EVENT_TYPE_CANCELED, folder != null ? folder.realmGet$uuid() : folderUuid));
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Acts only in dual-pane layout with a multi-value attribute editor open. That editor posts
     * its selected values before the caller saves.
     */
    private void finishActiveAttributeEdit() {
        FolderDetailsActivity activity = (FolderDetailsActivity)getActivity();
        if(activity != null && activity.isDualPane()) {
            AttributeValueFragment fragment = activity.getAttributeFragment();
            if(fragment != null && fragment.isAllowMultipleValues()) {
                fragment.postSelectedValues();
            }
        }
    }

    /**
     * A non-empty folderUuid means an existing folder is being edited; if no folder has that uuid,
     * folder stays null and the fields are not loaded. An empty uuid means a new folder, prefilled
     * from the encounter, with restrictions reset to their defaults.
     */
    private void loadFolder() {
        if (!TextUtils.isEmpty(folderUuid)) {
            // Existing folder, load its values
            isNewFolder = false;
            folder = FolderRealm.getFolder(folderUuid);
            if (folder != null) {
                folderNameField.loadFromFolder(folder);
                folderDescriptionField.loadFromFolder(folder);
                if (restrictionsSection != null) {
                    restrictionsSection.loadFromFolder(folder);
                }
            }
        } else {
            // New folder, prefill from the encounter
            isNewFolder = true;
            String folderName = AppUtils.generateUniqueFolderName(encounter);
            folderNameField.setInitialValue(folderName);
            // The description is empty without an encounter, while the name is generated from the
            // encounter even when it is null.
            String folderDescription = encounter != null ? encounter.realmGet$workDescription() : "";
            folderDescriptionField.setInitialValue(folderDescription);
            if (restrictionsSection != null) {
                restrictionsSection.resetToDefaults();
            }
        }
    }

    /**
     * Save, new-content and import first post any pending multi-value selection, then save with
     * notify, then finish the activity. New content and import also post their own event, with
     * folderUuid as the fallback uuid. Cancel goes through requestCancel, which may ask the user
     * to confirm.
     */
    public  void handleAction(AppConstants.FolderAction action) {
        switch (action) {
            case ACTION_FOLDER_NEW_CONTENT: {
                // Save the folder
                finishActiveAttributeEdit();
                saveFolder(true);
                // Request creating new content and finish activity
                EventBus.getDefault().post(new FFTMCreateContentActivityEvent(this, AppConstants.ActivityEventType.ACTIVITY_EVENT_OPEN, folder != null ? folder.realmGet$uuid() : folderUuid));
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
            break;
            case ACTION_FOLDER_IMPORT_CONTENT: {
                finishActiveAttributeEdit();
                saveFolder(true);
                EventBus.getDefault().post(new FFTMImportEvent(this,  folder != null ? folder.realmGet$uuid() : folderUuid));
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
            break;
            case ACTION_FOLDER_SAVE_DETAILS: {
                finishActiveAttributeEdit();
                saveFolder(true);
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
            break;
            case ACTION_FOLDER_CANCEL: {
                requestCancel();
            }
            break;
        }
    }

    public void hideKeyboard() {
        if(getActivity() != null) {
            getInputMethodManager().hideSoftInputFromWindow(((BaseActivity) getActivity()).getCurrentFocusView().getWindowToken(), 0);
            ((BaseActivity)getActivity()).getCurrentFocusView().clearFocus();
        }
    }

    public String getEpicUserId() {
        return epicUserId;
    }

    public FolderRealm getFolder() {
        return folder;
    }

    /**
     * Fetched lazily from the activity and then cached. Returns null while no activity is attached
     * and nothing is cached yet.
     */
    public InputMethodManager getInputMethodManager() {
        if(inputMethodManager == null && getActivity() != null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    public String getPatientInstanceUuid() {
        return patientInstanceUuid;
    }

    /**
     * Each field changes only when its extra is present, so missing extras keep the current
     * values. The encounter is loaded from a new Realm only when the encounter uuid is non-empty.
     */
    protected void readIntentExtras() {
        if(getActivity() == null) {
            // Can't read extras without an activity
            return;
        }
        Intent intent = getActivity().getIntent();
        if (intent != null) {

            if (intent.hasExtra("fftm_intent_extra_content_patient_name")) {
                patientName = intent.getStringExtra("fftm_intent_extra_content_patient_name");
            }

            if (intent.hasExtra("fftm_intent_extra_patient_instance_uuid")) {
                patientInstanceUuid = intent.getStringExtra("fftm_intent_extra_patient_instance_uuid");
            }

            if (intent.hasExtra("fftm_intent_extra_encounter_uuid")) {
                encounterUuid = intent.getStringExtra("fftm_intent_extra_encounter_uuid");
                if (!TextUtils.isEmpty(encounterUuid)) {
                    encounter = RealmUtils.findByPrimaryKeyInNewRealm(EncounterRealm.class, encounterUuid);
                }
            }

            if (intent.hasExtra("fftm_intent_extra_folder_uuid")) {
                folderUuid = intent.getStringExtra("fftm_intent_extra_folder_uuid");
            }

            if(intent.hasExtra("fftm_intent_extra_folder_originated_device")) {
                originatedFromDevice = intent.getBooleanExtra("fftm_intent_extra_folder_originated_device", true);
            }

            if (intent.hasExtra("fftm_intent_extra_epic_user_id")) {
                epicUserId = intent.getStringExtra("fftm_intent_extra_epic_user_id");
            }
        }
    }

    /**
     * True while a folder is being created and after this screen has created it; the header shows
     * add-mode buttons in both cases.
     */
    public boolean isNewOrCreated() {
        return (isNewFolder || folderCreated);
    }

    public boolean isOriginatedFromDevice() {
        return originatedFromDevice;
    }

    /**
     * Read only means an existing folder that did not originate on this device. For example,
     * isNewFolder false, folderCreated false and originatedFromDevice false give true.
     */
    public boolean isReadOnly() {
        return !isNewOrCreated() && !isOriginatedFromDevice();
    }

    private void persistNewFolder() {

        // createFolderInRealm needs the encounter to attach a new folder, so without one the save
        // is dropped with only a log entry.
        if(isNewFolder && encounter == null) {
            // We have an invalid encounter
            Timber.e("Invalid encounter, can't create folder");
            return;
        }

        RealmUtils.executeTransaction(this::createFolderInRealm);
    }

    /**
     * With unsaved changes and an attached activity, a dialog asks before discarding. Only the
     * positive choice cancels; the negative one leaves the screen open. Without changes it cancels
     * at once.
     */
    public void requestCancel() {
        if(getActivity() != null && hasUnsavedChanges()) {
            MaterialDialog.Builder builder = DialogFactory.createDialogWithExtra(getActivity(),
                    R.string.discard_changes,
                    R.string.folder_detail_changes_discarded,
                    R.string.discard,
                    R.string.cancel,
                    new BiometricCallback() {
                        @Override
                        public void onPositive() {
                            cancelAndFinish();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
            AppUtils.ifNotNull(getActivity(), activity -> showDialog(builder, activity));
        } else {
            cancelAndFinish();
        }
    }

    /**
     * Re-adds the sections in the order onCreateView produces: patient, name, description, the
     * optional restrictions section, then the attributes.
     */
    public void rebuildAdapter() {
        adapter.removeAllSections();
        adapter.addSection(patientSection);
        adapter.addSection(folderNameField);
        adapter.addSection(folderDescriptionField);
        if(restrictionsSection != null) {
            adapter.addSection(restrictionsSection);
        }
        for(Object o : attributeViews) {
            Section view = (Section)o;
            adapter.addSection(view);
        }
    }

    /**
     * Resets only the attribute adapters; the fixed sections are left as they are.
     */
    public void resetAttributeEditing() {

        // Reset all in-editing attributes in the adapter
        for(Object o : attributeViews) {
            BaseAttributeAdapter view = (BaseAttributeAdapter)o;
            view.setAwaitingResult(false);
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, which is longer than the view's lifetime
        // between onCreateView and onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FolderDetailsFragmentBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // Must run first, because initSections, populateAttributes and attachFolderToViews all use
        // the uuids and the encounter it sets.
        readIntentExtras();

        // Created before initSections, which adds the fixed sections to it.
        adapter = new SectionedRecyclerViewAdapter();
        initSections();
        populateAttributes();
        attachFolderToViews();

        binding.folderDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.folderDetailsRecyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding with the view; the fragment's other fields live until onDestroy.
        binding = null;
    }
}

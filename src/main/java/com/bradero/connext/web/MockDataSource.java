/*
 * Stands in for the server bridge by answering ConnextBridge requests from JSON assets loaded at
 * construction, mostly posting the results on the default EventBus through AppUtils.postDelayed
 * with 350. loadMockData fills three day worklists with fresh uuids and MRNs, plus a login
 * response, org info, and attribute value responses keyed by lowercase uuid. Worklist reads go
 * through getWorklistByOffset, which re-dates and org-stamps the stored responses in place, so
 * every caller shares the same mutated entry objects. Patient searches work on copies of a patient
 * list that is built once from all three days and then cached. Uploads mark the stored entry
 * completed, then a delayed step updates the Realm application state before completion is posted.
 */
package com.bradero.connext.web;
import org.greenrobot.eventbus.EventBus;

import android.text.TextUtils;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.bradero.connext.app.FFTMApplication;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.model.Attribute;
import com.bradero.connext.app.model.AttributeValue;
import com.bradero.connext.app.model.Patient;
import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.event.FFTMBarcodeDecodedEvent;
import com.bradero.connext.app.model.event.FFTMEncounterDownloadCompleteEvent;
import com.bradero.connext.app.model.event.FFTMLogoutEvent;
import com.bradero.connext.app.model.event.FFTMUploadCompleteEvent;
import com.bradero.connext.app.model.event.FFTMWorklistEntryAddedEvent;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.web.AttributeValueResponse;
import com.bradero.connext.app.model.web.LoginResponse;
import com.bradero.connext.app.model.web.OrgInfoResponse;
import com.bradero.connext.app.model.web.PatientSearchResponse;
import com.bradero.connext.app.model.web.PingResponse;
import com.bradero.connext.app.model.web.ServerInfoResponse;
import com.bradero.connext.app.model.web.WorklistResponse;
import com.fujifilmusa.medical.connext.R;

import app.auth.SecureStorage;
import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.auth.PatientSearch;
import app.config.AppConstants;
import app.epic.session.EpicLaunchParams;
import app.session.ApplicationStateManager;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.NoonDate;
import app.util.RealmUtils;
import app.util.StringUtils;

import io.realm.Realm;

import app.ui.BaseActivity;
import app.db.RealmOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

/**
 * Data source implementation that mocks the real implementation of the server.
 *
 */
public class MockDataSource extends ConnextBridge {
    /**
     * Entries from the today asset; getWorklistByOffset(0) re-dates them in place on each read,
     * and uploadEncounterAsync can set their status to completed.
     */
    private WorklistResponse worklistToday = null;

    private WorklistResponse worklistTomorrow = null;

    private WorklistResponse worklistYesterday = null;

    /**
     * Returned by getWorklistByOffset for any offset other than -1, 0 or 1; built in code rather
     * than from an asset.
     */
    private WorklistResponse worklistCurrent = null;

    /**
     * A single shared instance: refreshLoginResponse overwrites its token and expiry on every
     * login.
     */
    private LoginResponse loginResponse = null;

    /**
     * Shared and mutated by requestOrganizationInfo, so each call overwrites the values set by the
     * previous one.
     */
    private OrgInfoResponse orgInfoResponse = null;

    /**
     * Keys are lowercase uuid strings, which matches the lowercased lookup in
     * getAttributeValueResponse; the LinkedHashMap keeps insertion order.
     */
    private HashMap<String, AttributeValueResponse> attributeValueResponses = new LinkedHashMap<String, AttributeValueResponse>();

    /**
     * Filled on the first loadPatients call and not reset anywhere here, loadMockData included.
     */
    private List cachedPatients = null;


    /**
     * All assets are read up front, so every request method can assume the stored responses are
     * already populated.
     */
    public MockDataSource() {
        loadMockData();
    }


    /**
     * Later calls return the first list whatever orgName they pass. Reading the three days through
     * getWorklistByOffset also re-dates and org-stamps the stored entries as a side effect.
     */
    private List loadPatients(String orgName) {
        if (cachedPatients != null) {
            return cachedPatients;
        }

        WorklistResponse mockWorklistToday = getWorklistByOffset(0, orgName);
        WorklistResponse mockWorklistTomorrow = getWorklistByOffset(1, orgName);
        WorklistResponse mockWorklistYesterday = getWorklistByOffset(-1, orgName);
        ArrayList entries = new ArrayList();
        entries.addAll(mockWorklistToday.worklistEntries);
        entries.addAll(mockWorklistTomorrow.worklistEntries);
        entries.addAll(mockWorklistYesterday.worklistEntries);
        ArrayList patients = new ArrayList();
        // Each entry's patient becomes a new Patient object, so callers can copy and prune the
        // list without touching the worklist entries.
        entries.forEach((e) -> {
            copyPatientInto(patients, (PatientWorklistEntry)e);
        });
        cachedPatients = patients;
        return cachedPatients;
    }

    /**
     * A day's whole list is kept when its date is strictly after startDate and strictly before
     * endDate, and a null bound accepts that side. Because the tests are strict, a startDate of
     * exactly today at noon drops today's list.
     */
    private List filterWorklistEntries(String orgName, Date startDate, Date endDate) {
        WorklistResponse worklistToday = getWorklistByOffset(0, orgName);
        WorklistResponse worklistTomorrow = getWorklistByOffset(1, orgName);
        WorklistResponse worklistYesterday = getWorklistByOffset(-1, orgName);
        // The new list holds the shared entry objects. Removing from it leaves the stored
        // worklists intact, but changes made to the entries themselves are seen everywhere.
        List filteredEntries = new ArrayList();

        if (startDate == null || DateUtils.todayAtNoon().after(startDate)) {
            if (endDate == null || DateUtils.todayAtNoon().before(endDate)) {
                filteredEntries.addAll(worklistToday.worklistEntries);
            }
        }

        if (startDate == null || DateUtils.getTomorrow().after(startDate)) {
            if (endDate == null || DateUtils.getTomorrow().before(endDate)) {
                filteredEntries.addAll(worklistTomorrow.worklistEntries);
            }
        }

        if (startDate == null || DateUtils.getYesterday().after(startDate)) {
            if (endDate == null || DateUtils.getYesterday().before(endDate)) {
                filteredEntries.addAll(worklistYesterday.worklistEntries);
            }
        }

        return filteredEntries;
    }

    /**
     * Strips at most one leading and one trailing asterisk: "**ab*" becomes "*ab". "*" becomes "",
     * and an empty term then matches every name in the contains checks.
     */
    private String stripWildcards(String name) {
        String stripped = name;
        if (stripped.startsWith("*")) {
            stripped = stripped.substring(1);
        }
        if (stripped.endsWith("*")) {
            stripped = stripped.substring(0, stripped.length() - 1);
        }
        return stripped;
    }


    /**
     * PatientSearch.filterPatients gets a copy, so whatever it removes never shrinks the cached
     * patient list.
     */
    private PatientSearchResponse searchPatientsByName(String orgName, String name) {
        List patients = loadPatients(orgName);
        ArrayList newPatients = new ArrayList(patients);
        List filteredPatients = PatientSearch.filterPatients(newPatients, name);
        return buildPatientSearchResponse(filteredPatients);
    }

    /**
     * Each non-empty criterion narrows the same copied list, so the criteria combine as AND. Text
     * fields match as case-insensitive substrings after stripWildcards.
     */
    private PatientSearchResponse searchPatientsByDetails(String orgName, String lastName,
                                                          String firstName, NoonDate birthDate,
                                                          String mrn) {
        List patients = loadPatients(orgName);
        ArrayList newPatients = new ArrayList(patients);

        // A null patient or a null last name is dropped, not kept. For example, "*smi*" becomes
        // "smi" and matches "Smith".
        if (!TextUtils.isEmpty(lastName)) {
            String modifiedLastName = stripWildcards(lastName);
            Iterator iter = newPatients.iterator();
            while (iter.hasNext()) {
                Patient p = (Patient)iter.next();
                if (p == null || p.lastName == null ||
                        !p.lastName.toLowerCase().contains(modifiedLastName.toLowerCase())) {
                    iter.remove();
                }
            }
        }

        if (!TextUtils.isEmpty(firstName)) {
            String modifiedFirstName = stripWildcards(firstName);
            Iterator iter = newPatients.iterator();
            while (iter.hasNext()) {
                Patient p = (Patient)iter.next();
                if (p == null || p.firstName == null ||
                        !p.firstName.toLowerCase().contains(modifiedFirstName.toLowerCase())) {
                    iter.remove();
                }
            }
        }

        if (!TextUtils.isEmpty(mrn)) {
            String modifiedMrn = stripWildcards(mrn);
            Iterator iter = newPatients.iterator();
            while (iter.hasNext()) {
                Patient p = (Patient)iter.next();
                if (p == null || p.mrn == null ||
                        !p.mrn.toLowerCase().contains(modifiedMrn.toLowerCase())) {
                    iter.remove();
                }
            }
        }

        // Both sides are compared as NoonDate, so only the calendar day of the birth date matters,
        // not its time.
        if (birthDate != null) {
            Iterator iter = newPatients.iterator();
            while (iter.hasNext()) {
                Patient p = (Patient)iter.next();
                if (p == null || p.birthDate == null ||
                        (new NoonDate(p.birthDate)).equals(birthDate) == false) {
                    iter.remove();
                }
            }
        }
        return buildPatientSearchResponse(newPatients);
    }

    /**
     * Searches all three days unfiltered by date. The metadata records only the org and the name
     * as searchTerm; the start and end dates are recorded as null.
     */
    private WorklistResponse searchWorklistByName(String orgName, String name) {
        List entries = filterWorklistEntries(orgName, null, null);
        entries = PatientSearch.filterWorklist(entries, name);
        WorklistResponse response = buildWorklistResponse(entries);
        return applyQueryMetadata(response, null, null, null, null, null, null, orgName, name);
    }

    /**
     * Unlike searchPatientsByDetails, the text terms here are matched exactly as given, with no
     * wildcard stripping. Removals only affect the list returned by filterWorklistEntries.
     */
    private WorklistResponse filterWorklistByDetails(Date startDate, Date endDate, String lastName,
                                                     String firstName, String mrn, Date birthDate,
                                                     String encounterNumber, String orgName,
                                                     int maxEntries) {
        List entries = filterWorklistEntries(orgName, startDate, endDate);

        if (!TextUtils.isEmpty(lastName)) {
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                Patient p = ((PatientWorklistEntry)iter.next()).patient;
                if (p == null || p.lastName == null ||
                                 !p.lastName.toLowerCase().contains(lastName.toLowerCase())) {
                    iter.remove();
                }
            }
        }

        if (!TextUtils.isEmpty(firstName)) {
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                Patient p = ((PatientWorklistEntry)iter.next()).patient;
                if (p == null || p.firstName == null ||
                        !p.firstName.toLowerCase().contains(firstName.toLowerCase())) {
                    iter.remove();
                }
            }
        }

        if (!TextUtils.isEmpty(mrn)) {
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                Patient p = ((PatientWorklistEntry)iter.next()).patient;
                if (p == null || p.mrn == null ||
                        !p.mrn.toLowerCase().contains(mrn.toLowerCase())) {
                    iter.remove();
                }
            }
        }

        // The query date is wrapped in a NoonDate too, so a birthDate given with any time of day
        // still matches on its day alone.
        if (birthDate != null) {
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                PatientWorklistEntry entry = (PatientWorklistEntry)iter.next();
                if (entry.patient == null || entry.patient.birthDate == null ||
                        (new NoonDate(entry.patient.birthDate)).equals(new NoonDate(birthDate)) ==
                                false) {
                    iter.remove();
                }
            }
        }

        if (!TextUtils.isEmpty(encounterNumber)) {
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                PatientWorklistEntry entry = (PatientWorklistEntry)iter.next();
                if (entry.encounterNumber == null ||
                        !entry.encounterNumber.toLowerCase().contains(encounterNumber.toLowerCase())) {
                    iter.remove();
                }
            }
        }

        List resultSubList = null;
        // With five matches and maxEntries 3, the first three are kept. subList returns a view
        // backed by entries. A non-positive maxEntries keeps them all.
        if (maxEntries > 0 && entries.size() > maxEntries) {
            resultSubList = entries.subList(0, Math.min(entries.size(), maxEntries));
        }

        if (resultSubList == null) {
            resultSubList = entries;
        }

        // The response records the date bounds and person terms, but not encounterNumber or
        // maxEntries.
        WorklistResponse response = buildWorklistResponse(resultSubList);
        return applyQueryMetadata(response, startDate, endDate, lastName, firstName, mrn, birthDate,
                orgName, null);
    }

    /**
     * An empty uuid yields a fresh empty response rather than a lookup. A uuid that was not loaded
     * returns null from the map.
     */
    private AttributeValueResponse getAttributeValueResponse(String attributeUuid) {
        if (EmptyCheck.isEmptyString(attributeUuid)) {
            return new AttributeValueResponse(this);
        }
        return attributeValueResponses.get(attributeUuid.toLowerCase());
    }

    /**
     * Mutates the shared response with a new 9-character token and an expiry 30 minutes from now;
     * when the asset did not load, null is passed through.
     */
    private LoginResponse refreshLoginResponse() {
        if (loginResponse != null) {
            loginResponse.accessToken = StringUtils.randomString(9, false);
            loginResponse.expires = DateUtils.addMinutes(30, new Date());
        }

        return loginResponse;
    }


    private OrgInfoResponse getOrgInfoResponse() {
        return orgInfoResponse;
    }

    /**
     * Uuids compare case-insensitively and the first match wins. Going through loadPatients may
     * build the patient cache as a side effect.
     */
    private Patient findPatientByUuid(String orgName, String patientUuid) {
        if (patientUuid == null) {
            return null;
        }

        List patients = loadPatients(orgName);
        Stream<Patient> stream = patients.stream();
        Optional<Patient> result = stream.filter((p) -> {
            return matchesPatientUuid(patientUuid, p);
        }).findFirst();
        return result.orElse(null);
    }


    /**
     * The response keeps the caller's list object itself, not a copy.
     */
    private PatientSearchResponse buildPatientSearchResponse(List patients) {
        PatientSearchResponse response = new PatientSearchResponse();
        response.isSuccessful = true;
        response.originatedFrom = this;
        response.patients = patients;
        return response;
    }

    // Offsets are in days relative to today; any other offset maps to the empty worklist.
    private WorklistResponse getWorklistByOffset(int offset, String orgName) {
        // The stored response object is returned and then mutated by applyDateOffset, not copied.
        WorklistResponse response = null;
        switch (offset) {
            case -1:
                response = worklistYesterday;
                break;
            case 0:
                response = worklistToday;
                break;
            case 1:
                response = worklistTomorrow;
                break;
            default:
                response = worklistCurrent;
                break;
        }
        return applyDateOffset(response, offset, orgName);
    }

    /**
     * The dateOffset is a fixed value, distinct from the -1, 0 and 1 that applyDateOffset writes,
     * because search results are not tied to a single day.
     */
    private WorklistResponse buildWorklistResponse(List entries) {
        WorklistResponse response = new WorklistResponse(this);
        response.worklistEntries = entries;
        response.dateOffset = -100000000;
        response.isSuccessful = true;
        return response;
    }

    /**
     * Only the entry's patient is added; the entry's own fields are not carried into the patient
     * list.
     */
    private static void copyPatientInto(List target, PatientWorklistEntry entrySource) {
        Patient ref = entrySource.patient;
        Patient entry = new Patient(ref);
        target.add(entry);
    }

    /**
     * The event carries a null entry; createWorklistEntry uses it when no patient matches.
     */
    private void postWorklistEntryAddedEvent() {
        EventBus.getDefault().post(new FFTMWorklistEntryAddedEvent(this, null));
    }

    private static void postWorklistEntryAdded(FFTMWorklistEntryAddedEvent event) {
        EventBus.getDefault().post(event);
    }

    private static void postBarcodeDecoded(FFTMBarcodeDecodedEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * A patient whose patientUuid is null never matches, because equalsIgnoreCase(null) returns
     * false.
     */
    private static boolean matchesPatientUuid(String patientUuid, Patient p) {
        return patientUuid.equalsIgnoreCase(p.patientUuid);
    }

    /**
     * Posts the response on the default EventBus; postPatientSearchById does exactly the same.
     */
    private static void postPatientSearchByName(PatientSearchResponse response) {
        EventBus.getDefault().post(response);
    }

    private static void postPatientSearchById(PatientSearchResponse response) {
        EventBus.getDefault().post(response);
    }

    private static void postWorklistResponse(WorklistResponse response) {
        EventBus.getDefault().post(response);
    }

    /**
     * Runs once per load, so identifiers differ every time the data source is built or reloaded.
     * The MRNs are random and unrelated to the asset contents.
     */
    private WorklistResponse assignMockIdentifiers(WorklistResponse toRef) {
        if (toRef == null) {
            return toRef;
        }

        List<PatientWorklistEntry> worklistEntries = toRef.worklistEntries;
        for (PatientWorklistEntry entry : worklistEntries) {
            entry.worklistEntryUuid = StringUtils.generateUuid();
            // nextInt's upper bound is exclusive, so nextInt(8, 13) gives MRN lengths from 8 to 12
            // inclusive.
            int mrnLength = ThreadLocalRandom.current().nextInt(8, 11 + 1 + 1);
            entry.patient.mrn = StringUtils.randomString(mrnLength, true);
            entry.patient.patientUuid = StringUtils.generateUuid();
        }

        return toRef;
    }

    /**
     * Moves every entry's workDateTime, and the completion time of completed entries, using
     * DateUtils.addDaysBetween against the offset day. The entries are the stored ones, so the
     * change persists into later reads. Start and end metadata both become that single day.
     */
    private WorklistResponse applyDateOffset(WorklistResponse response, int offset,
                                             String orgName) {
        Date date = DateUtils.getDateOffsetFromToday(offset);
        response.dateOffset = offset;

        List worklistEntries = response.worklistEntries;
        if (worklistEntries != null) {
            for (PatientWorklistEntry entry : response.worklistEntries) {
                entry.workDateTime = DateUtils.addDaysBetween(entry.workDateTime, date);
                if (entry.isCompleted()) {
                    entry.encounterCompletedDateTime = DateUtils.addDaysBetween(
                            entry.encounterCompletedDateTime, date);
                }
            }
        }
        return applyQueryMetadata(response, date, date, null, null, null, null, orgName, null);
    }

    /**
     * Overwrites all search metadata on each call, so the values left behind are those of the
     * latest query. A null response is passed through as null.
     */
    private WorklistResponse applyQueryMetadata(WorklistResponse response,
                                                Date startDate, Date endDate,
                                                String lastName, String firstName, String mrn,
                                                Date birthDate, String orgName,
                                                String resultFilter) {
        if (response == null) {
            return null;
        }

        response.startDate = NoonDate.fromDate(startDate);
        response.endDate = NoonDate.fromDate(endDate);
        response.orgName = orgName;
        response.lastName = lastName;
        response.firstName = firstName;
        response.mrn = mrn;
        response.birthDate = NoonDate.fromDate(birthDate);
        response.searchTerm = resultFilter;

        // Stamps orgName onto each entry and onto its patient, in place, on the shared objects.
        List worklistEntries = response.worklistEntries;
        if (worklistEntries != null) {
            if (response.worklistEntries != null) {
                for (PatientWorklistEntry entry : response.worklistEntries) {
                    entry.orgName = orgName;
                    entry.patient.orgName = orgName;
                }
            }
        }
        return response;
    }

    /**
     * Being public, this can be called again to reset the worklists and responses, but
     * cachedPatients keeps the patients built from the earlier load.
     */
    public void loadMockData() {
        worklistCurrent = new WorklistResponse(this, 0, true);
        // Each asset is parsed through FileUtils.loadAssetResponse, then assignMockIdentifiers
        // gives every entry a new worklist uuid, MRN and patient uuid.
        worklistToday = assignMockIdentifiers((WorklistResponse)FileUtils.loadAssetResponse(this, "mock_worklist_response_today.json", WorklistResponse.class));
        worklistTomorrow = assignMockIdentifiers((WorklistResponse)FileUtils.loadAssetResponse(this, "mock_worklist_response_tomorrow.json", WorklistResponse.class));
        worklistYesterday = assignMockIdentifiers((WorklistResponse)FileUtils.loadAssetResponse(this, "mock_worklist_response_yesterday.json", WorklistResponse.class));
        loginResponse = (LoginResponse)FileUtils.loadAssetResponse(this, "mock_login_response.json", LoginResponse.class);
        orgInfoResponse = (OrgInfoResponse)FileUtils.loadAssetResponse(this, "mock_org_info_response.json", OrgInfoResponse.class);
        // Each uuid key matches the one inside its asset filename; lookups lowercase the caller's
        // uuid before reading these keys.
        attributeValueResponses.put("7d761dcb-4f8a-46d8-a038-d6b2ba26812c", (AttributeValueResponse)FileUtils.loadAssetResponse(this, "attributeValuesResponse_7d761dcb-4f8a-46d8-a038-d6b2ba26812c.json", AttributeValueResponse.class));
        attributeValueResponses.put("69c8d107-791d-4a8b-a54d-d6efda89f8a9", (AttributeValueResponse)FileUtils.loadAssetResponse(this, "attributeValuesResponse_69c8d107-791d-4a8b-a54d-d6efda89f8a9.json", AttributeValueResponse.class));
        attributeValueResponses.put("607b1b24-1b84-4e8d-8a5a-f8b5884c75ab", (AttributeValueResponse)FileUtils.loadAssetResponse(this, "attributeValuesResponse_607b1b24-1b84-4e8d-8a5a-f8b5884c75ab.json", AttributeValueResponse.class));
        attributeValueResponses.put("25903e3c-c191-4332-8987-2ad227de2c12", (AttributeValueResponse)FileUtils.loadAssetResponse(this, "attributeValuesResponse_25903e3c-c191-4332-8987-2ad227de2c12.json", AttributeValueResponse.class));
        attributeValueResponses.put("57481949-6496-4932-a3dd-d3c08c1bd65e", (AttributeValueResponse)FileUtils.loadAssetResponse(this, "attributeValuesResponse_57481949-6496-4932-a3dd-d3c08c1bd65e.json", AttributeValueResponse.class));
        attributeValueResponses.put("ee978571-5c37-49d9-a88e-c00784f1880e", (AttributeValueResponse)FileUtils.loadAssetResponse(this, "attributeValuesResponse_ee978571-5c37-49d9-a88e-c00784f1880e.json", AttributeValueResponse.class));
    }

    /**
     * No downloads are ever queued here, so there is nothing to cancel and the count returned is
     * 0.
     */
    @Override
    public int cancelAllDownloads() {
        return 0;
    }

    /**
     * The patient is looked up among the cached patients by uuid.
     */
    @Override
    public void createWorklistEntry(String patientId, String orgName, String encounterNumber) {
        PatientWorklistEntry entry = new PatientWorklistEntry();
        entry.patient = findPatientByUuid(orgName, patientId);
        // When no patient matches, an extra added event with a null entry is scheduled. The method
        // does not return, so an entry with a null patient is still built and posted as well.
        if (entry.patient == null) {
            AppUtils.postDelayed(350, () -> {
                postWorklistEntryAddedEvent();
            });
        }
        entry.encounterCompletedDateTime = null;
        entry.attendingPhysician = "Casey Thornbury";
        // The caller's encounter number is used when it is non-empty; otherwise a random
        // 20-character string is generated.
        entry.encounterNumber = EmptyCheck.isNotEmptyString(encounterNumber) ? encounterNumber : StringUtils.randomString(20, true);
        entry.orgName = orgName;
        entry.status = "not-completed";
        entry.workDateTime = DateUtils.currentDate();
        entry.workDescription = "Initial Examination";
        entry.worklistEntryUuid = StringUtils.generateUuid();

        // The event is built and marked successful now, and only its posting waits for the delay.
        FFTMWorklistEntryAddedEvent event = new FFTMWorklistEntryAddedEvent(this, entry);
        event.isSuccessful = true;
        AppUtils.postDelayed(350, () -> {
            postWorklistEntryAdded(event);
        });
    }

    /**
     * Posts immediately, without the delay. The patientId is used as the attribute uuid key, and
     * the org comes from the current session when one exists.
     */
    @Override
    public void searchAttributeValues(String patientId, String barcode, boolean skipPremiseReg, String orgName) {
        SessionRealm session = WebSessionManager.getInstance().getSession();
        AttributeValueResponse cachedResponse = getAttributeValueResponse(patientId);
        AttributeValueResponse response = new AttributeValueResponse(cachedResponse);
        response.isSuccessful = true;
        response.setSearchText(barcode);

        if (session != null) {
            response.setOrgName(session.realmGet$orgUln());
        }

        Attribute attribute = response.getAttribute();
        // Filtering happens only when the attribute has values and the barcode is non-empty;
        // otherwise every value is kept and resultCount is left as built. For example, barcode "
        // AB1 " keeps a value "xab12", because the trimmed, lowercased term is matched as a
        // substring.
        if (attribute != null && EmptyCheck.isNotEmptyCollection(attribute.getValues()) &&
                EmptyCheck.isNotEmptyString(barcode)) {
            List<AttributeValue> filteredValues = new ArrayList<>();
            for (AttributeValue v : attribute.getValues()) {
                String actualValue = v.getStringValue().toLowerCase();
                if (EmptyCheck.isNotEmptyString(actualValue) &&
                        actualValue.contains(barcode.trim().toLowerCase())) {
                    filteredValues.add(v);
                }
            }
            attribute.setValues(filteredValues);
            response.setResultCount(filteredValues.size());
        }

        EventBus.getDefault().post(response);
    }

    @Override
    public int queueImageDownloads(List imgNames, String pathStr) {
        return 0;
    }

    /**
     * An empty sex defaults to "M". Only an exact "F" selects the female images, so "f" gets the
     * male ones. Any other instance leaves the source null.
     */
    @Override
    public ImageSource getAttributeImageSource(String sex, AppConstants.BodyMapInstance instance) {
        ImageSource source = null;
        String gender = EmptyCheck.isEmptyString(sex) ? "M" : sex;
        if ("F".equals(gender)) {
            switch(instance) {
                case BODY_MAP_INSTANCE_FRONT:
                    source = ImageSource.resource(R.drawable.attrib_image_female_front);
                    break;
                case BODY_MAP_INSTANCE_BACK:
                    source = ImageSource.resource(R.drawable.attrib_image_female_back);
                    break;
            }
        } else {
            switch (instance) {
                case BODY_MAP_INSTANCE_FRONT:
                    source = ImageSource.resource(R.drawable.attrib_image_male_front);
                    break;
                case BODY_MAP_INSTANCE_BACK:
                    source = ImageSource.resource(R.drawable.attrib_image_male_back);
                    break;
            }
        }
        return source;
    }

    /**
     * Echoes the barcode back as decoded after the delay, without reading it.
     */
    @Override
    public void decodeBarcode(String orgName, String barcode) {
        FFTMBarcodeDecodedEvent event = new FFTMBarcodeDecodedEvent(this, barcode);
        event.isSuccessful = true;
        AppUtils.postDelayed(350, () -> {
            postBarcodeDecoded(event);
        });
    }

    /**
     * Mutates and posts the one shared response, forcing no selected org and the Connext-only flag
     * on every call.
     */
    @Override
    public void requestOrganizationInfo(String orgName, String user) {
        OrgInfoResponse response = getOrgInfoResponse();
        response.setSelectedOrg(null);
        response.setEpicUser(user);
        response.setConnextOnly(true);
        EventBus.getDefault().post(response);
    }

    /**
     * Protocol level 4 is written into the session only on a fresh start. The web session
     * manager's cached version is set to 4 on every call.
     */
    @Override
    public void requestServerInfo(SessionRealm session, boolean wasAlreadyRunning) {
        if (!wasAlreadyRunning) {
            session.updateProtocolVersionInRealm(4);
        }

        ServerInfoResponse response = new ServerInfoResponse(this);
        response.isSuccessful = true;
        response.serverProtocolLevel = 4;
        WebSessionManager.getInstance().setCachedVersion(response.serverProtocolLevel);
        EventBus.getDefault().post(response);
    }

    /**
     * The launch parameters are not consulted: the posted response holds one patient whose only
     * field set is a newly generated uuid.
     */
    @Override
    public void searchPatientForEpicLaunch(EpicLaunchParams epicLaunchParams, String orgName, String user) {
        Patient patient = new Patient();
        patient.patientUuid = StringUtils.generateUuid();
        PatientSearchResponse response = new PatientSearchResponse(this, true);
        response.patients.add(patient);
        EventBus.getDefault().post(response);
    }

    /**
     * Nothing is fetched; after the delay, completion is posted for the encounter's worklist entry
     * uuid.
     */
    @Override
    public void downloadEncounterFolders(EncounterRealm encounter) {
        AppUtils.postDelayed(350,
                              new AppUtils.TimerCallback() {
                                  @Override
                                  public void call() {
                                      EventBus.getDefault().post(new FFTMEncounterDownloadCompleteEvent(MockDataSource.this,
                                                                                            encounter.realmGet$worklistEntryUuid()));
                                  }
                              }
        );
    }

    /**
     * The userId argument is the term handed to name search. The search runs now, and only the
     * posting waits for the delay.
     */
    @Override
    public void patientSmartSearch(String orgName, String accessToken, String expires, String userId) {
        PatientSearchResponse response = searchPatientsByName(orgName, userId);
        AppUtils.postDelayed(350, () -> {
            postPatientSearchById(response);
        });
    }

    /**
     * The mrn argument is used as the name search term across all three days. The search runs now,
     * and only the post is delayed.
     */
    @Override
    public void worklistSmartSearch(String orgName, String token, String expires, String mrn) {
        WorklistResponse response = searchWorklistByName(orgName, mrn);
        AppUtils.postDelayed(350, () -> {
            postWorklistResponse(response);
        });
    }

    /**
     * Fails with a NullPointerException if the login asset did not load, since the userId is
     * written onto the shared response.
     */
    @Override
    public void loginUser(String orgName, String docType) {
        LoginResponse response = refreshLoginResponse();
        response.userId = "Demo";
        EventBus.getDefault().post(response);
    }

    @Override
    public void logout() {
        EventBus.getDefault().post(new FFTMLogoutEvent(this, true));
    }

    /**
     * The whole search runs inside the delayed callback, using the org from the session at that
     * time rather than a parameter. The entry limit comes from SecureStorage. With no session,
     * nothing is posted.
     */
    @Override
    public void searchWorklists(Date startDate, Date endDate, String lastName,
                              String firstName, String mrn, Date birthDate,
                              String encounterNumber, String gender, String address) {
        AppUtils.postDelayed(350,
                              new AppUtils.TimerCallback() {
                                  @Override
                                  public void call() {
                                      SessionRealm session = WebSessionManager.getInstance().getSession();
                                      if (session != null) {
                                          String orgId = session.realmGet$orgUln();
                                          WorklistResponse response = filterWorklistByDetails(
                                                  startDate, endDate, lastName, firstName, mrn,
                                                  birthDate, encounterNumber, orgId, SecureStorage
                                                          .getWorklistSearchLimit(
                                                                  FFTMApplication.getAppContext()));
                                          EventBus.getDefault().post(response);
                                      }
                                  }
                              }
        );
    }

    /**
     * The search runs at call time against the cached patients, and only the post is delayed.
     */
    @Override
    public void searchPatients(String mrn, String lastName, String firstName,
                              NoonDate birthDate, String epicUser, String orgName) {
        PatientSearchResponse response = searchPatientsByDetails(orgName, lastName, firstName, birthDate, mrn);
        AppUtils.postDelayed(350, () -> {
            postPatientSearchByName(response);
        });
    }

    /**
     * The expiry is set on the passed object first, then copyToRealmOrUpdate persists it inside a
     * transaction through RealmUtils.
     */
    @Override
    public void renewToken(SessionRealm session) {
        session.realmSet$expires(DateUtils.addMinutes(30, new Date()));
        RealmUtils.executeTransaction(new RealmOperation() {
            @Override
            public void doOpWithRealm(Realm realm) {
                realm.copyToRealmOrUpdate(session);
            }
        });
    }

    /**
     * Always posts a successful ping immediately.
     */
    @Override
    public void pingServer() {
        PingResponse response = new PingResponse(this, true);
        EventBus.getDefault().post(response);
    }

    @Override
    public void registerForOkta(String accessToken, String expires) {

    }

    /**
     * Both the worklist lookup and the post happen inside the delayed callback, so the org is read
     * from the session at that moment.
     */
    @Override
    public void requestWorklistForDayOffset(int offset) {
        AppUtils.postDelayed(350,
                              new AppUtils.TimerCallback() {
                                  @Override
                                  public void call() {
                                      // As in searchWorklists, a missing session means no response
                                      // is posted.
                                      SessionRealm session = WebSessionManager.getInstance().getSession();
                                      if (session != null) {
                                          String orgId = session.realmGet$orgUln();
                                          // Each call re-dates and re-stamps the stored list in
                                          // place; offsets other than -1, 0 and 1 return
                                          // worklistCurrent.
                                          WorklistResponse response = getWorklistByOffset(
                                                  offset, orgId);
                                          EventBus.getDefault().post(response);
                                      }
                                  }
                              }
        );
    }

    /**
     * An empty uuid returns before any progress is shown or any state is changed.
     */
    @Override
    public void uploadEncounterAsync(BaseActivity activity, String worklistUuid) {
        if (TextUtils.isEmpty(worklistUuid)) {
            return;
        }

        activity.showProgress(MainActivity.class, R.string.uploading_encounter_to_server);

        // Only a match in yesterday's list stops the search of the other lists.
        boolean found = false;

        if (worklistYesterday != null && worklistYesterday.worklistEntries != null) {
            for (PatientWorklistEntry entry : worklistYesterday.worklistEntries) {
                if (!TextUtils.isEmpty(entry.worklistEntryUuid) &&
                        worklistUuid.equals(entry.worklistEntryUuid)) {
                    // The status change is made on the stored entry, so later worklist reads see
                    // it as completed.
                    entry.status = "completed";
                    found = true;
                    break;
                }
            }
        }

        if (!found && worklistToday != null && worklistToday.worklistEntries != null) {
            for (PatientWorklistEntry entry : worklistToday.worklistEntries) {
                if (!TextUtils.isEmpty(entry.worklistEntryUuid) &&
                        worklistUuid.equals(entry.worklistEntryUuid)) {
                    entry.status = "completed";
                    break;
                }
            }
        }

        if (!found && worklistTomorrow != null && worklistTomorrow.worklistEntries != null) {
            for (PatientWorklistEntry entry : worklistTomorrow.worklistEntries) {
                if (!TextUtils.isEmpty(entry.worklistEntryUuid) &&
                        worklistUuid.equals(entry.worklistEntryUuid)) {
                    entry.status = "completed";
                    break;
                }
            }
        }

        // Encounter files are deleted right away, before the delayed Realm update runs.
        AppUtils.deleteEncounterFiles(worklistUuid);

        AppUtils.postDelayed(1000,
                              new AppUtils.TimerCallback() {
                                  @Override
                                  public void call() {
                                      // The try-with-resources block closes this Realm when it
                                      // exits, and the status transaction runs on this same
                                      // instance.
                                      try (Realm realm = Realm.getDefaultInstance()) {
                                          ApplicationStateRealm entry = ApplicationStateManager
                                                  .getInstance().findStateByEncounter(realm,
                                                                                      worklistUuid);

                                          if (entry != null) {
                                              RealmUtils.executeTransactionWithRealm(realm,
                                                                                     new RealmOperation() {
                                                      @Override
                                                      public void doOpWithRealm(Realm localRealm) {
                                                          entry.setEncounterStatus(AppConstants.WorkflowStatus.STATUS_COMPLETED);
                                                      }
                                                  }
                                              );
                                          } else {
                                              // When no application state exists for the
                                              // encounter, the callback ends here and no
                                              // upload-complete event is posted.
                                              return;
                                          }
                                      }

                                      // Reached only after the state was marked completed; the
                                      // event carries the activity and the uploaded worklist uuid.
                                      EventBus.getDefault().post(new FFTMUploadCompleteEvent(activity,
                                                                                 worklistUuid));
                                  }
                              }
        );
    }
}

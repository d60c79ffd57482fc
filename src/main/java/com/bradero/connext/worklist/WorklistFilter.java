package com.bradero.connext.worklist;

import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.realm.UserOrgSettingsRealm;

import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.session.ApplicationStateManager;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Builds case-insensitive, whole-string patterns from the user's filter settings. '*' matches any
 * run of characters and '?' matches any single character.
 */
class WorklistFilter {
    private final String specialChars = "<([{\\^-=$!|]})+.>";
    /**
     * Prefixes every character with a backslash so each one is literal inside the character class
     * below.
     */
    private final String escapedSpecialChars = specialChars.replaceAll(".", "\\\\$0");
    private final Pattern specialCharsPattern = Pattern.compile("[" + escapedSpecialChars + "]");
    private String physicianPattern;
    private String visitReasonPattern;

    WorklistFilter() {
        loadSettings();
    }

    /**
     * A term without '*' is wrapped for substring matching, then its regex characters are escaped.
     * '*' and '?' are not in the set, so toRegex can still expand them. Example: "a.b" becomes
     * "*a\.b*", then ".*a\.b.*".
     */
    private String wrapAndEscape(String search) {
        if (EmptyCheck.isEmptyString(search)) {
            return "";
        }
        if (!search.contains("*")) {
            search = "*" + search + "*";
        }
        Matcher matcher = specialCharsPattern.matcher(search);
        return matcher.replaceAll("\\\\$0");
    }

    private String toRegex(final String filter) {
        if (EmptyCheck.isEmptyString(filter)) {
            return "";
        }
        final String specialChar = ".";
        // The pattern is lowercased to match the lowercased entry text.
        String filterToRegex = filter.replace("*", specialChar + "*").toLowerCase();
        return filterToRegex.replace("?", specialChar).toLowerCase();
    }

    /**
     * @param entry The worklist entry to test
     * @return true if the entry matches the attending physician pattern, otherwise false
     */
    private boolean matchesPhysician(PatientWorklistEntry  entry) {
        // String.matches must cover the whole value. An entry with an empty field never matches
        // once a physician filter is set.
        return EmptyCheck.isNotEmptyString(entry.attendingPhysician) && entry.attendingPhysician.toLowerCase().matches(physicianPattern);
    }

    /**
     * @param entry The worklist entry to test
     * @return true if the entry matches the visit reason pattern, otherwise false
     */
    private boolean matchesVisitReason(PatientWorklistEntry  entry) {
        return EmptyCheck.isNotEmptyString(entry.workDescription) && entry.workDescription.toLowerCase().matches(visitReasonPattern);
    }

    // ------------------------------------------------------------------------------------------------------------------
    // API
    // ------------------------------------------------------------------------------------------------------------------

    /**
     * Filter a list using regular expressions
     *
     * @param list List of PatientWorklistEntry items to filter
     * @return an empty list if the list is null, otherwise the filtered list
     */
    List filter(List<PatientWorklistEntry>  list) {
        if (list == null) {
            return new ArrayList<>();
        }

        // Each filter that is set narrows the previous result, so an entry must match both. With
        // no filter set, the same list instance is returned.
        Logger.info("Original worklist size: %d", list.size());

        // filter by the selected physician
        if (EmptyCheck.isNotEmptyString(physicianPattern)) {
            Logger.info("Filtering with regular expression for attending physician: " + physicianPattern);
            list = (List)list.stream().filter(e -> matchesPhysician(e)).collect(Collectors.toList());
        }

        // filter by the visit reason substring
        if (EmptyCheck.isNotEmptyString(visitReasonPattern)) {
            Logger.info("Filtering with regular expression for visit reason: " + visitReasonPattern);
            list = (List)list.stream().filter(e -> matchesVisitReason(e)).collect(Collectors.toList());
        }

        Logger.info("Returning filtered items: %d", list.size());

        return list;
    }

    /**
     * Load the filter parameters for use in the filtering of the worklist.
     */
    public void loadSettings() {
        // Settings are read only here and in the constructor. Call loadSettings again to pick up
        // changed filters.
        UserOrgSettingsRealm settings = AppUtils.getCurrentUserSettings().getUserOrgSettings(ApplicationStateManager.getInstance().getUserSession().realmGet$orgUln());

        // The physician term is not wrapped, so without a '*' it must equal the whole lowercased
        // name.
        String physicianSearchString = settings.realmGet$filterByAttendingPhysician();
        if (EmptyCheck.isNotEmptyString(physicianSearchString)) {
            physicianSearchString = specialCharsPattern.matcher(physicianSearchString).replaceAll("\\\\$0");
        }
        String visitSearchString = wrapAndEscape(settings.realmGet$filterByVisitReason());

        physicianPattern = toRegex(physicianSearchString);
        visitReasonPattern = toRegex(visitSearchString);
    }
}

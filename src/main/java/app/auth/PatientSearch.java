/*
 * Filters lists of worklist entries or patients by a free-text query. buildSearchCriteria turns
 * the query into up to four regular expressions plus a flag that says whether first and last name
 * must both match. The filter methods then test each element against these in a stream and return
 * a new list. A query with a digit searches only MRN and encounter number, a comma splits it into
 * last and first name, two whitespace-separated words are read as first then last name, and
 * anything else is searched in either name. The wildcards * and ? become the regex .* and . after
 * non-allowed characters are removed.
 */
package app.auth;

import com.bradero.connext.app.model.Patient;
import com.bradero.connext.app.model.PatientWorklistEntry;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static app.auth.EmptyCheck.isNotEmptyString;

// Supported filters:
//   searchVal =   *searchVal* (matched on lastName or firstName)
//   searchVal0, searchVal1 (first pattern to lastName the second to firstName)
//   searchVal0 searchVal1 (first pattern to firstName the second to lastName)
//   a query containing a digit is matched on mrn or encounter number
public abstract class PatientSearch {
    // remove any character that isn't a letter, mark, digit, space, wildcard or allowed punctuation
    private static String sanitizeQuery(String query) {
        // then trim leading and trailing '*' and '?' wildcards
        return RegexUtils.trimChar(
                RegexUtils.trimChar(
                        query.replaceAll("[^?*\\p{L}\\p{M}\\p{N} ,\\-_]", ""), '*'), '?'
        ).replace("*", ".*").replace("?", ".");
    }

    /**
     * Takes and returns raw Lists and casts each element to PatientWorklistEntry; query must not
     * be null, since it is trimmed first.
     */
    public static List filterWorklist(List worklist, String query) {
        SearchCriteria criteria = buildSearchCriteria(query);

        return (List) worklist
                .stream()
                .filter(wl -> matchesWorklistEntry(criteria, (PatientWorklistEntry) wl))
                .collect(Collectors.toList());
    }

    public static List filterPatients(List patients, String query) {
        SearchCriteria criteria = buildSearchCriteria(query);

        return (List) patients
                .stream()
                .filter(patient -> matchesPatient(criteria, (Patient) patient))
                .collect(Collectors.toList());
    }

    private static SearchCriteria buildSearchCriteria(String query) {
        // The query is lower-cased here and each field is lower-cased before matching, so case is
        // ignored. Trimming first means leading or trailing spaces do not turn one word into a
        // two-word query.
        query = query.trim().toLowerCase();

        // The three tests are applied in order below, so a digit takes precedence over a comma and
        // a comma over whitespace: "smith, 12" searches MRN and encounter, not names.
        boolean containsNumber = query.matches(".*\\d.*");
        boolean containsComma = query.matches(".*[,].*");
        // Exactly two runs of non-space characters separated by whitespace. Three words such as
        // "mary ann lee" fail this test and fall to the last case, where the spaces are kept and
        // must appear in a name.
        boolean matchFirstAndLast = query.matches("[^\\s]+[\\s]+[^\\s]+");

        String lastNamePattern = null;
        String firstNamePattern = null;
        String mrnPattern = null;
        String encounterPattern = null;
        boolean matchAll = false;

        if (containsNumber) {
            // For example, "a12*" sanitizes to "a12" because a trailing * is trimmed, giving
            // .*a12.*, which matches any MRN containing a12.
            mrnPattern = ".*" + sanitizeQuery(query) + ".*";
            encounterPattern = ".*" + sanitizeQuery(query) + ".*";
        } else if (containsComma) {
            // Text before the first comma must match the whole last name, since no wildcards are
            // added, while the text after it may appear anywhere in the first name. "smith, jo"
            // gives smith and .*jo.*, which matches Smith/John but not Smithson.
            lastNamePattern = sanitizeQuery(query.substring(0, query.indexOf(",")).trim());
            firstNamePattern = ".*" + sanitizeQuery(query.substring(query.indexOf(",") + 1).trim()) + ".*";
            matchAll = true;
        } else if (matchFirstAndLast) {
            // Group 1 is the first word; group 2 is everything after the whitespace character that
            // follows it.
            Pattern p = Pattern.compile("([^\\s]+)[\\s](.*)");
            Matcher m = p.matcher(query);
            if (m.find()) {
                String first = m.group(1);
                String last = m.group(2);

                if (isNotEmptyString(first)) {
                    // The first word must match the whole first name, while the rest is wrapped in
                    // .* and may appear anywhere in the last name. "jo smi" matches first name jo
                    // and any last name containing smi.
                    firstNamePattern = sanitizeQuery(first.trim());
                }

                if (isNotEmptyString(last)) {
                    lastNamePattern = ".*" + sanitizeQuery(last.trim()) + ".*";
                }
            }

            // Both name patterns are required here, so a record matches only if both names match.
            matchAll = true;
        } else {
            // simply match on both lastName and firstName field with pre and post wildcards
            lastNamePattern = ".*" + sanitizeQuery(query) + ".*";
            firstNamePattern = ".*" + sanitizeQuery(query) + ".*";
        }

        return new SearchCriteria(
                lastNamePattern, firstNamePattern, mrnPattern, encounterPattern, matchAll
        );
    }

    /**
     * An MRN or encounter match returns at once; a null patient or empty field just fails that
     * test. With matchAll set, a null pattern or empty name on the record makes the entry fail.
     */
    private static boolean matchesWorklistEntry(SearchCriteria criteria, PatientWorklistEntry wl) {
        if (isNotEmptyString(criteria.getMrnPattern())
                && wl.patient != null
                && isNotEmptyString(wl.patient.mrn)
                && wl.patient.mrn.toLowerCase().matches(criteria.getMrnPattern())) {
            return true;
        }

        if (isNotEmptyString(criteria.getEncounterPattern())
                && isNotEmptyString(wl.encounterNumber)
                && wl.encounterNumber.toLowerCase().matches(criteria.getEncounterPattern())) {
            return true;
        }

        final boolean matchesLastName = isNotEmptyString(criteria.getLastNamePattern())
                && wl.patient != null
                && isNotEmptyString(wl.patient.lastName)
                && wl.patient.lastName.toLowerCase().matches(criteria.getLastNamePattern());

        final boolean matchesFirstName = isNotEmptyString(criteria.getFirstNamePattern())
                && wl.patient != null
                && isNotEmptyString(wl.patient.firstName)
                && wl.patient.firstName.toLowerCase().matches(criteria.getFirstNamePattern());

        // For "smith", both name patterns are .*smith.* and matchAll is false, so an entry whose
        // first or last name contains smith is kept.
        return criteria.isMatchAll() ? matchesFirstName && matchesLastName : matchesFirstName || matchesLastName;
    }

    /**
     * Same rules as matchesWorklistEntry, but a patient has no encounter number, so a query
     * containing a digit can match only on MRN.
     */
    private static boolean matchesPatient(SearchCriteria criteria, Patient patient) {
        if (isNotEmptyString(criteria.getMrnPattern())
                && patient != null
                && isNotEmptyString(patient.mrn)
                && patient.mrn.toLowerCase().matches(criteria.getMrnPattern())) {
            return true;
        }

        final boolean matchesLastName = isNotEmptyString(criteria.getLastNamePattern())
                && patient != null
                && isNotEmptyString(patient.lastName)
                && patient.lastName.toLowerCase().matches(criteria.getLastNamePattern());

        final boolean matchesFirstName = isNotEmptyString(criteria.getFirstNamePattern())
                && patient != null
                && isNotEmptyString(patient.firstName)
                && patient.firstName.toLowerCase().matches(criteria.getFirstNamePattern());

        return criteria.isMatchAll() ? matchesFirstName && matchesLastName : matchesFirstName || matchesLastName;
    }

    /**
     * Immutable result of buildSearchCriteria; a null pattern means that field is not searched.
     */
    static class SearchCriteria {
        private final String lastNamePattern;
        private final String firstNamePattern;
        private final String mrnPattern;
        private final String encounterPattern;
        private final boolean matchAll;

        public SearchCriteria(String lastNamePattern, String firstNamePattern, String mrnPattern, String encounterPattern, boolean matchAll) {
            this.lastNamePattern = lastNamePattern;
            this.firstNamePattern = firstNamePattern;
            this.mrnPattern = mrnPattern;
            this.encounterPattern = encounterPattern;
            this.matchAll = matchAll;
        }

        public boolean isMatchAll() {
            return matchAll;
        }

        public String getEncounterPattern() {
            return encounterPattern;
        }

        public String getFirstNamePattern() {
            return firstNamePattern;
        }

        public String getLastNamePattern() {
            return lastNamePattern;
        }

        public String getMrnPattern() {
            return mrnPattern;
        }
    }

    private static abstract class RegexUtils {
        public static String trimChar(String input, char charToDelete) {
            return trimChars(input, charToDelete, charToDelete);
        }

        public static String trimChars(String input, char leadingChar, char trailingChar) {
            // The character is placed inside a character class, so * and ? are taken literally.
            // Runs of it are removed at either end but not in the middle: trimChar("**ab*", '*')
            // gives "ab".
            String pat = "^[" + leadingChar + "]+|[" + trailingChar + "]+$";
            input = input.replaceAll(pat, "");
            return input;
        }
    }
}

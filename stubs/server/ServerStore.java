/*
 * Stand-in for the Connext server's data: the in-memory users, organisations, attributes,
 * patients, worklist entries, folders and received content that ConnextServer answers from.
 * Loaded from seed.json beside this file; worklist and folder dates there are day offsets from
 * today. Every query below filters this data by the request's parameters.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class ServerStore {

    /** The app's Gson reads Date as this pattern in UTC; NoonDate (dob, window dates) as yyyy-MM-dd. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    final JsonObject seed;
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> orgs = new ArrayList<>();
    final List<JsonObject> attributes = new ArrayList<>();
    final List<JsonObject> images = new ArrayList<>();
    final List<JsonObject> patients = new ArrayList<>();
    final List<JsonObject> worklist = new ArrayList<>();
    final List<JsonObject> folders = new ArrayList<>();
    final JsonObject barcodes;
    final Path dataDir;
    final Path seedDir;

    ServerStore(Path seedFile, Path dataDir) throws IOException {
        this.seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        this.dataDir = dataDir;
        this.seedDir = seedFile.toAbsolutePath().getParent();
        users.addAll(list(seed, "users"));
        orgs.addAll(list(seed, "organizations"));
        attributes.addAll(list(seed, "attributes"));
        images.addAll(list(seed, "attributeImages"));
        patients.addAll(list(seed, "patients"));
        barcodes = seed.has("barcodes") ? seed.getAsJsonObject("barcodes") : new JsonObject();
        LocalDate today = LocalDate.now();
        for (JsonObject e : list(seed, "worklist")) {
            e = e.deepCopy();
            Instant when = today.plusDays(e.remove("day").getAsInt()).atTime(LocalTime.parse(str(e.remove("time"))))
                    .atZone(ZoneId.systemDefault()).toInstant();
            e.addProperty("workDateTime", ISO.format(when));
            if ("completed".equalsIgnoreCase(str(e, "status"))) e.addProperty("encounterCompletedDateTime", ISO.format(when.plusSeconds(1800)));
            worklist.add(e);
        }
        for (JsonObject f : list(seed, "folders")) {
            Instant created = today.plusDays(f.get("day").getAsInt()).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant();
            JsonObject folder = addFolder(str(f, "folderUuid"), str(f, "patientUuid"), str(f, "orgName"), str(f, "folderName"),
                    str(f, "folderDescription"), str(f, "encounterNumber"), f.getAsJsonObject("attributes"),
                    bool(f, "restricted"), bool(f, "sensitive"), created);
            for (JsonObject c : list(f, "contents")) {
                Path file = dataDir.resolve(str(c, "contentUuid") + "_" + str(c, "filename"));
                Files.write(file, Images.solid(c.get("width").getAsInt(), c.get("height").getAsInt(), Color.decode(str(c, "color")), null));
                addContent(folder, str(c, "contentUuid"), str(c, "contentName"), str(c, "contentDescription"), str(c, "filename"), file, created);
            }
        }
    }

    // ---------- users, sessions' owners, organisations ----------

    /** A user by userId or e-mail, ignoring case. */
    synchronized JsonObject user(String name) {
        return name == null ? null : first(users, u -> name.equalsIgnoreCase(str(u, "userId")) || name.equalsIgnoreCase(str(u, "email")));
    }

    synchronized JsonObject epicUser(String epicUserId) {
        return epicUserId == null ? null : first(users, u -> epicUserId.equalsIgnoreCase(str(u, "epicUserId")));
    }

    /** The user's organisations as the Organization model reads them, attributes resolved from their uuids. */
    synchronized JsonArray orgsOf(JsonObject user, boolean connextOnly) {
        JsonArray out = new JsonArray();
        if (user == null) return out;
        for (JsonElement name : user.getAsJsonArray("orgs")) {
            JsonObject org = first(orgs, o -> name.getAsString().equals(str(o, "orgName")));
            if (org == null || (connextOnly && !bool(org, "connextEnabled"))) continue;
            JsonObject copy = org.deepCopy();
            JsonArray attrs = new JsonArray();
            for (JsonElement uuid : org.getAsJsonArray("attributes")) {
                JsonObject a = attribute(uuid.getAsString());
                if (a != null) {
                    JsonObject def = a.deepCopy();
                    def.remove("values");
                    attrs.add(def);
                }
            }
            copy.add("attributes", attrs);
            out.add(copy);
        }
        return out;
    }

    synchronized JsonObject org(String orgName) {
        return first(orgs, o -> String.valueOf(orgName).equals(str(o, "orgName")));
    }

    // ---------- attributes ----------

    synchronized JsonObject attribute(String uuid) {
        return first(attributes, a -> String.valueOf(uuid).equalsIgnoreCase(str(a, "attributeUuid")));
    }

    /**
     * Values whose text contains searchText (ignoring case), together with their ancestors in the
     * nodePath tree so the picker can still show where a match sits.
     */
    static List<JsonObject> matchValues(JsonObject attribute, String searchText) {
        List<JsonObject> all = list(attribute, "values");
        if (empty(searchText)) return all;
        List<String> paths = all.stream().filter(v -> contains(str(v, "stringValue"), searchText))
                .map(v -> str(v, "nodePath")).collect(Collectors.toList());
        return all.stream().filter(v -> paths.stream().anyMatch(p -> p.equals(str(v, "nodePath"))
                || p.startsWith(str(v, "nodePath") + "."))).collect(Collectors.toList());
    }

    synchronized JsonObject image(String imageFile) {
        return first(images, i -> String.valueOf(imageFile).equals(str(i, "imageFile")));
    }

    /**
     * Barcode rule: a code listed in the seed's "barcodes" table decodes to the MRN stored for it;
     * otherwise a code that is itself the MRN of a patient (of orgName, when given) decodes to
     * that MRN. Anything else has no decoding (null).
     */
    synchronized String decodeBarcode(String code, String orgName) {
        if (empty(code)) return null;
        String c = code.trim();
        if (barcodes.has(c)) return barcodes.get(c).getAsString();
        JsonObject p = first(patients, x -> c.equalsIgnoreCase(str(x, "mrn")) && (empty(orgName) || orgName.equals(str(x, "orgName"))));
        return p == null ? null : str(p, "mrn");
    }

    // ---------- patients ----------

    synchronized JsonObject patient(String uuid) {
        return first(patients, p -> String.valueOf(uuid).equalsIgnoreCase(str(p, "patientUuid")));
    }

    /** Patients of orgName (any, when empty) whose names and MRN contain the given parts and whose dob is that day. */
    synchronized List<JsonObject> findPatients(String orgName, String mrn, String lastName, String firstName, LocalDate dob) {
        return patients.stream().filter(p -> inOrg(p, orgName) && contains(str(p, "mrn"), mrn) && contains(str(p, "lastName"), lastName)
                && contains(str(p, "firstName"), firstName) && (dob == null || dob.toString().equals(str(p, "dob"))))
                .collect(Collectors.toList());
    }

    /** Smart search: every word of the term (split at spaces and commas) must occur in the last name, first name or MRN. */
    synchronized List<JsonObject> smartPatients(String orgName, String term) {
        return patients.stream().filter(p -> inOrg(p, orgName) && termMatches(term, str(p, "lastName"), str(p, "firstName"), str(p, "mrn")))
                .collect(Collectors.toList());
    }

    // ---------- worklist ----------

    /** Entries of orgName in the date window (bounds inclusive, either may be open) matching every given field. */
    synchronized List<JsonObject> findEntries(String orgName, LocalDate from, LocalDate to, String lastName, String firstName, String mrn,
                                              LocalDate dob, String encounterNumber, String physician, String visitReason) {
        return worklist.stream().filter(e -> {
            JsonObject p = patient(str(e, "patientUuid"));
            LocalDate day = localDay(str(e, "workDateTime"));
            return inOrg(e, orgName) && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))
                    && contains(p == null ? null : str(p, "lastName"), lastName) && contains(p == null ? null : str(p, "firstName"), firstName)
                    && contains(p == null ? null : str(p, "mrn"), mrn) && (dob == null || (p != null && dob.toString().equals(str(p, "dob"))))
                    && contains(str(e, "encounterNumber"), encounterNumber) && contains(str(e, "attendingPhysician"), physician)
                    && contains(str(e, "workDescription"), visitReason);
        }).sorted(Comparator.comparing(e -> str(e, "workDateTime"))).collect(Collectors.toList());
    }

    /** Smart search over all dates: every word of the term must occur in the patient's names or MRN, or the encounter number. */
    synchronized List<JsonObject> smartEntries(String orgName, String term) {
        return worklist.stream().filter(e -> {
            JsonObject p = patient(str(e, "patientUuid"));
            return inOrg(e, orgName) && termMatches(term, p == null ? null : str(p, "lastName"), p == null ? null : str(p, "firstName"),
                    p == null ? null : str(p, "mrn"), str(e, "encounterNumber"));
        }).sorted(Comparator.comparing(e -> str(e, "workDateTime"))).collect(Collectors.toList());
    }

    /**
     * Adds a worklist entry for the patient now, or returns the patient's entry with that
     * encounter number if there is one. Without an encounter number, an organisation with
     * autoGenEncounterNumber gets the next free number.
     */
    synchronized JsonObject addEntry(JsonObject patient, String orgName, String encounterNumber) {
        String pid = str(patient, "patientUuid");
        if (!empty(encounterNumber)) {
            JsonObject existing = first(worklist, e -> pid.equals(str(e, "patientUuid")) && encounterNumber.equals(str(e, "encounterNumber")));
            if (existing != null) return existing;
        }
        JsonObject org = org(orgName);
        String enc = encounterNumber;
        if (empty(enc) && org != null && bool(org, "autoGenEncounterNumber")) {
            enc = orgName + "-" + (worklist.stream().filter(e -> inOrg(e, orgName)).count() + 1);
        }
        JsonObject e = new JsonObject();
        e.addProperty("worklistEntryUuid", UUID.randomUUID().toString());
        e.addProperty("patientUuid", pid);
        e.addProperty("orgName", orgName);
        e.addProperty("encounterNumber", empty(enc) ? null : enc);
        e.addProperty("workDateTime", ISO.format(Instant.now()));
        e.addProperty("status", "not-completed");
        worklist.add(e);
        return e;
    }

    /** An entry as the PatientWorklistEntry model reads it: the patient embedded. */
    synchronized JsonObject entryJson(JsonObject e) {
        JsonObject out = e.deepCopy();
        out.add("patient", patient(str(out.remove("patientUuid"))));
        return out;
    }

    // ---------- folders and content ----------

    /**
     * A folder as PatientFolder reads it. attributesJson maps attribute uuids to value strings (the
     * form the app sends); each becomes an AttributeData with the attribute's name and, where a
     * value string is one of the attribute's values, that value's uuid. Creating a folder for an
     * encounter completes the patient's worklist entries with that encounter number.
     */
    synchronized JsonObject addFolder(String uuid, String patientUuid, String orgName, String name, String description, String encounterNumber,
                                      JsonObject attributesJson, boolean restricted, boolean sensitive, Instant created) {
        JsonObject f = new JsonObject();
        f.addProperty("folderUuid", uuid);
        f.addProperty("patientUuid", patientUuid);
        f.addProperty("folderName", name);
        f.addProperty("folderDescription", description);
        f.addProperty("createdDateTime", ISO.format(created));
        f.addProperty("orgName", orgName);
        f.addProperty("encounterNumber", encounterNumber);
        f.addProperty("studyUid", "2.25." + new BigInteger(uuid.replace("-", ""), 16));
        f.addProperty("restricted", restricted);
        f.addProperty("sensitive", sensitive);
        f.add("contents", new JsonArray());
        JsonArray data = new JsonArray();
        if (attributesJson != null) {
            for (Map.Entry<String, JsonElement> a : attributesJson.entrySet()) {
                JsonObject def = attribute(a.getKey());
                JsonObject d = new JsonObject();
                d.addProperty("attributeUuid", a.getKey());
                d.addProperty("attributeName", def == null ? null : str(def, "attributeName"));
                JsonArray values = new JsonArray();
                for (JsonElement v : a.getValue().getAsJsonArray()) {
                    JsonObject known = def == null ? null : first(list(def, "values"), x -> v.getAsString().equals(str(x, "stringValue")));
                    JsonObject dv = new JsonObject();
                    dv.addProperty("valueUuid", known == null ? null : str(known, "typeDefaultUuid"));
                    dv.addProperty("valueString", v.getAsString());
                    values.add(dv);
                }
                d.add("attributeValues", values);
                data.add(d);
            }
        }
        f.add("attributes", data);
        folders.add(f);
        if (!empty(encounterNumber)) {
            for (JsonObject e : worklist) {
                if (patientUuid.equals(str(e, "patientUuid")) && encounterNumber.equals(str(e, "encounterNumber"))
                        && !"completed".equals(str(e, "status"))) {
                    e.addProperty("status", "completed");
                    e.addProperty("encounterCompletedDateTime", ISO.format(created));
                }
            }
        }
        return f;
    }

    synchronized List<JsonObject> findFolders(String patientUuid, String orgName, String encounterNumber) {
        return folders.stream().filter(f -> patientUuid.equalsIgnoreCase(str(f, "patientUuid")) && inOrg(f, orgName)
                && (empty(encounterNumber) || encounterNumber.equals(str(f, "encounterNumber")))).collect(Collectors.toList());
    }

    synchronized JsonObject folder(String patientUuid, String folderUuid) {
        return first(folders, f -> String.valueOf(folderUuid).equalsIgnoreCase(str(f, "folderUuid"))
                && String.valueOf(patientUuid).equalsIgnoreCase(str(f, "patientUuid")));
    }

    /** Lists a stored file in the folder's contents, typed by its file name's extension. */
    synchronized JsonObject addContent(JsonObject folder, String uuid, String name, String description, String filename, Path file, Instant created) {
        JsonObject c = new JsonObject();
        c.add("attributes", new JsonObject());
        c.addProperty("contentDescription", description);
        c.addProperty("contentName", name);
        c.addProperty("contentType", mimeType(filename));
        c.addProperty("contentUuid", uuid);
        c.addProperty("createdDateTime", ISO.format(created));
        c.addProperty("filename", filename);
        c.addProperty("file", file.toString());
        folder.getAsJsonArray("contents").add(c);
        return c;
    }

    static JsonObject content(JsonObject folder, String contentUuid) {
        return folder == null ? null : first(list(folder, "contents"), c -> String.valueOf(contentUuid).equalsIgnoreCase(str(c, "contentUuid")));
    }

    /** A folder as the PatientFolder model reads it: no owner field, no server file paths. */
    synchronized JsonObject folderJson(JsonObject f) {
        JsonObject out = f.deepCopy();
        out.remove("patientUuid");
        for (JsonElement c : out.getAsJsonArray("contents")) c.getAsJsonObject().remove("file");
        return out;
    }

    static String mimeType(String filename) {
        String n = String.valueOf(filename).toLowerCase();
        if (n.endsWith(".m4a")) return "audio/m4a";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".txt")) return "text/plain";
        String guessed = URLConnection.guessContentTypeFromName(n);
        return guessed != null ? guessed : "application/octet-stream";
    }

    // ---------- helpers ----------

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    static <T> T first(List<T> items, Predicate<T> test) {
        return items.stream().filter(test).findFirst().orElse(null);
    }

    static String str(JsonObject o, String key) {
        return o == null ? null : str(o.get(key));
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean inOrg(JsonObject o, String orgName) {
        return empty(orgName) || orgName.equals(str(o, "orgName"));
    }

    /** True for an empty part; otherwise the field contains the part without its leading and trailing '*', ignoring case. */
    static boolean contains(String field, String part) {
        if (empty(part)) return true;
        String p = part.trim().replaceAll("^\\*+|\\*+$", "").toLowerCase();
        return field != null && field.toLowerCase().contains(p);
    }

    static boolean termMatches(String term, String... fields) {
        if (empty(term)) return true;
        for (String word : term.trim().split("[,\\s]+")) {
            boolean found = false;
            for (String f : fields) found |= !empty(word) && contains(f, word);
            if (!found) return false;
        }
        return true;
    }

    /** The local calendar day of an ISO timestamp, the day the app's worklist windows are in. */
    static LocalDate localDay(String iso) {
        return Instant.from(ISO.parse(iso)).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** A day from yyyy-MM-dd (optionally followed by a time, as the app sends some) or MM/dd/yyyy; null when absent. */
    static LocalDate day(String s) {
        if (empty(s)) return null;
        if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) return LocalDate.parse(s.substring(0, 10));
        return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }
}

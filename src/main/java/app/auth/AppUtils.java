/*
 * Static helpers shared across the app: Gson instances for JSON conversion, worklist sort options
 * whose resource arrays depend on the cached server version, activity navigation, Handler-based
 * timers and main-thread posting, Realm lookups for encounters, folders and user settings, name
 * and header formatting, and icon drawable builders. The worklist sort helpers and
 * isNewServerVersion read WebSessionManager's cached version, so their results can change once a
 * session records a version. Many helpers resolve resources, colors and icons through
 * FFTMApplication's app-wide context, so the application must already be created. The two nested
 * date adapters are registered only on the Gson returned by getGson.
 */
package app.auth;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.mikepenz.iconics.typeface.IIcon;
import timber.log.Timber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.internal.MDButton;
import com.bradero.connext.app.FFTMApplication;
import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.RouterActivity;
import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.MimeType;
import com.bradero.connext.app.model.Organization;
import com.bradero.connext.app.model.realm.ApplicationStateRealm;
import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.MetadataRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.realm.UserOrgSettingsRealm;
import com.bradero.connext.app.model.realm.UserSettingsRealm;
import com.bradero.connext.common.view.FFTMEditText;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;

import app.callback.ValueCallback;
import app.session.ApplicationStateManager;
import app.util.BitmapUtils;
import app.util.DateUtils;
import app.util.NoonDate;
import app.util.RealmUtils;
import app.util.StringUtils;
import app.util.UiUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.JsonSerializationContext;

import io.realm.RealmModel;
import io.realm.RealmList;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

import retrofit2.Response;

import com.mikepenz.iconics.IconicsDrawable;

/**
 * Utility class for static Android-related functionality
 */
public abstract class AppUtils {

    /**
     * Gson handed out by getGson: it skips fields declared on RealmModel itself, writes Date as a
     * UTC second-precision timestamp and writes NoonDate as a UTC yyyy-MM-dd day, both through the
     * nested adapters.
     */
    private static final Gson gsonWithAdapters = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    // Matches on the declaring class exactly, so only fields declared on
                    // RealmModel itself are dropped; fields declared in model classes that
                    // implement it are still serialized.
                    return fieldAttributes.getDeclaringClass().equals(RealmModel.class);
                }

                @Override
                public boolean shouldSkipClass(Class clazz) {
                    // No whole class is excluded; exclusion works only field by field.
                    return false;
                }
            })
            .registerTypeAdapter(Date.class, new IsoDateAdapter())
            .registerTypeAdapter(NoonDate.class, new DateOnlyAdapter())
            .create();

    /**
     * Writes null map values as explicit JSON nulls; it is used only for the debug log line in
     * JsonConverter.
     */
    private static final Gson gsonWithNulls = new GsonBuilder()
            .serializeNulls()
            .create();

    /**
     * Default Gson, which leaves null values out; its output is what JsonConverter returns.
     */
    private static final Gson plainGson = new GsonBuilder()
            .create();

    public abstract static class JsonConverter {
        public static String toJson(Map map) {
            // The logged string keeps null entries while the returned one drops them, so a log
            // line can show keys the result lacks: a map {a=null, b=1} logs {"a":null,"b":1} but
            // returns {"b":1}.
            Timber.d("1. Map to JSON conversion is: %s", gsonWithNulls.toJson(map));
            return plainGson.toJson(map);
        }
    }

    /**
     * Maps a selected sort position to its key in the version-dependent array. -1 means no
     * selection, and a position at or past the array length also gives null: with three keys,
     * position 2 returns the third key and position 3 returns null.
     */
    public static String getWorklistSortKey(Context context, int sortPosition) {
        if (sortPosition == -1)
            return null;

        final String[] sortKeys = loadWorklistSortKeys(context);

        if (sortPosition < sortKeys.length) {
            return sortKeys[sortPosition];
        } else {
            return null;
        }
    }

    /**
     * Keys and values come from separate resource arrays chosen by the same version check, so
     * callers that pair a key with a value by position rely on both arrays having the same order.
     */
    public static String[] getWorklistSortKeys() {
        return loadWorklistSortKeys(FFTMApplication.getAppContext());
    }

    private static String[] loadWorklistSortKeys(Context context) {
        // The array is chosen again on each call, so the result follows the cached server version
        // at the moment of the call.
        return isNewServerVersion() ? context.getResources().getStringArray(R.array.worklist_options_sort_keys) :
                context.getResources().getStringArray(R.array.worklist_options_sort_keys_pre_7_2);
    }


    public static String[] getWorklistSortValues() {
        return loadWorklistSortValues(FFTMApplication.getAppContext());
    }

    private static String[] loadWorklistSortValues(Context context) {
        return isNewServerVersion() ? context.getResources().getStringArray(R.array.worklist_options_sort_values) :
                context.getResources().getStringArray(R.array.worklist_options_sort_values_pre_7_2);
    }

    /**
     * Every caller gets the same shared instance, adapters included.
     */
    public static Gson getGson() {
        return gsonWithAdapters;
    }

    /**
     * Returns TRUE if the version of the phone is Android 11 or later
     */
    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Returns TRUE if the version of the phone is Android 10 or later
     */
    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Returns TRUE if the version of the phone is Android prior to Android 11
     */
    public static boolean isPreAndroid11() {
        return !isAndroid11OrLater();
    }

    /**
     * Returns TRUE if the cached version of the currently logged in server is 4 or higher.
     *
     * @return true for version 4 or higher
     */
    public static boolean isNewServerVersion() {
        // Makes no network call: it compares the last cached version with 4, so a cached 3 yields
        // false and selects the pre_7_2 sort arrays.
        return WebSessionManager.getInstance().getCachedVersion() >= 4;
    }

    /**
     * Invokes callback only when the value is non-null; a null callback is ignored, so a null in
     * either argument makes the call a no-op.
     */
    public static <T> void ifNotNull(T objectToCheck, ValueCallback<T> callback) {
        if (Optional.ofNullable(objectToCheck).isPresent()) {
            if (callback != null) {
                callback.accept(objectToCheck);
            }
        }
    }

    /**
     * The demo login, which is served by MockDataSource instead of the server: the default
     * vendor credentials.
     */
    public static boolean isDemoUser(String username, String password) {
        return isDefaultVendor(username, password);
    }

    /**
     * Compares both arguments case-insensitively with fixed literals; because each literal is the
     * receiver of equalsIgnoreCase, a null argument gives false instead of throwing.
     */
    public static boolean isDefaultVendor(String vendorName, String partyName) {
        return "fuji".equalsIgnoreCase(vendorName) &&
                "film".equalsIgnoreCase(partyName);
    }

    public static void navigateToMain(Activity currentActivity) {
        Intent successIntent = new Intent(currentActivity, MainActivity.class);
        currentActivity.startActivity(successIntent);
        // force tree finish by closing the container activity with SUCCESS. Parent is null if the
        // current activity is already the container
        if (currentActivity.getParent() == null) {
            currentActivity.setResult(Activity.RESULT_OK);
        } else {
            currentActivity.getParent().setResult(Activity.RESULT_OK);
        }
        // The result is set before finish so that it reaches the activity that started this one,
        // or the container's starter.
        currentActivity.finish();
    }

    /**
     * Unlike navigateToMain, no result is set before finishing, so the starting activity sees its
     * default result.
     */
    public static void navigateToRouter(Activity currentActivity) {
        Intent successIntent = new Intent(currentActivity, RouterActivity.class);
        currentActivity.startActivity(successIntent);
        currentActivity.finish();
    }

    /**
     * Returns the query parameters of the intent's data URI as a map, or null when the intent has
     * no data or the URI is opaque, such as a mailto: URI, which has no query part.
     */
    public static Map parseIntentUrl(Intent intent) {
        Uri uri = intent.getData();

        if (uri != null && uri.isHierarchical()) {
            Timber.i("URL Scheme being parsed: %s", intent.getDataString());
            // Parses the full data string rather than the Uri object, so StringUtils receives
            // scheme, host and query together.
            return StringUtils.parseQueryParams(intent.getDataString());
        }
        return null;
    }

    /**
     * Converts a retrofit response to the proper response status value
     *
     * @param response     retrofit response
     * @param cancelObject object used to cancel the web call, set up by caller
     * @return the proper response enum
     */
    public static app.config.AppConstants.RequestResult toResponseStatus(Response response,
                                                                         Object cancelObject) {
        // isSuccessful covers codes 200 to 299. Both 401 and 403 end the current session before
        // reporting UNAUTHORIZED; every other code, such as 404 or 500, maps to ERROR without
        // touching the session.
        if (response.isSuccessful()) {
            return app.config.AppConstants.RequestResult.SUCCESS;
        } else if (response.code() == 401 || response.code() == 403) {
            WebSessionManager.getInstance().endSession(cancelObject);
            return app.config.AppConstants.RequestResult.UNAUTHORIZED;
        } else {
            return app.config.AppConstants.RequestResult.ERROR;
        }
    }

    /**
     * Debug aid: logs every ApplicationStateRealm row through toString at info level, or a single
     * debug line when the query returns null or nothing.
     */
    public static void logApplicationStates() {
        List<ApplicationStateRealm> appStates = RealmUtils.queryAll(ApplicationStateRealm.class);
        if (appStates == null || appStates.isEmpty()) {
            Timber.d("No app states present, skipping debug printing");
        } else {
            for (ApplicationStateRealm state : appStates) {
                Timber.i(">>>>>%s", state.toString());
            }
        }
    }

    /**
     * Runs callback every delayMillis, starting after the first delay; the Runnable re-posts
     * itself after each run, so the timer stops only when the returned Handler's callbacks are
     * removed, e.g. with cancelCallbacks. The no-argument Handler binds to the calling thread's
     * Looper, so the caller must be on a thread that has one.
     */
    public static Handler postRepeating(final int delayMillis, final TimerCallback callback) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.call();
                }
                // Re-posting after the callback measures each interval from the end of the
                // previous run, so a slow callback stretches the period; a null callback still
                // keeps the timer alive.
                handler.postDelayed(this, delayMillis);
            }
        }, delayMillis);

        return handler;
    }

    /**
     * Supplies exception-free optional values
     *
     * @param function getter function
     * @param <T>      the future optional value
     * @return the optional representation
     */
    public static <T> Optional<T> tryGet(Supplier<T> function) {
        // Lets a chain of getters be evaluated when any link may be null: a NullPointerException
        // thrown anywhere inside the supplier, or a null result, both become an empty Optional.
        // Any other exception propagates to the caller.
        try {
            return Optional.ofNullable(function.get());
        } catch (NullPointerException e) {
            return Optional.empty();
        }
    }


    /**
     * One-shot counterpart of postRepeating on the caller's Looper; passing the returned Handler
     * to cancelCallbacks drops the pending run.
     */
    public static Handler postDelayed(final int delayMillis, final TimerCallback callback) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.call();
                }
            }
        }, delayMillis);

        return handler;
    }

    /**
     * Work run by postRepeating and postDelayed on the thread that owns the Handler.
     */
    public interface TimerCallback {
        void call();
    }

    /**
     * TimerCallback for a repeating timer: onTick runs on every tick.
     */
    public interface TickCallback extends TimerCallback {
        void onTick();

        /**
         * Default bridge so a TickCallback can be passed wherever a TimerCallback is expected;
         * each timer call becomes one onTick.
         */
        default void call() {
            onTick();
        }
    }

    /**
     * Work posted to the main thread by runOnMain and runOnMainDelayed.
     */
    public interface UiTask {
        void run();
    }

    /**
     * Unlike postDelayed, this always targets the main Looper, so it can be called from any
     * thread; no Handler is returned, so the pending task cannot be cancelled through this helper.
     */
    public static void runOnMainDelayed(final int delayMillis, final UiTask task) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (task != null) {
                    task.run();
                }
            }
        }, delayMillis);
    }

    /**
     * Posts instead of running inline, so even a call made on the main thread runs task later,
     * after the current message has finished.
     */
    public static void runOnMain(final UiTask task) {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if (task != null) {
                            task.run();
                        }
                    }
                });
    }

    /**
     * Sorts the list in place by natural String order of the description, which is case-sensitive;
     * a null description makes the comparator throw NullPointerException.
     */
    public static void sortOrganizations(List<Organization> orgList) {
        orgList.sort(Comparator.comparing(Organization::getOrgDescription));
    }

    public static void sortOrganizationRealms(List<OrganizationRealm> orgList) {
        orgList.sort(Comparator.comparing(OrganizationRealm::getOrgDescription));
    }

    /**
     * Applies standard OKhttp client timeouts
     *
     * @param builder the builder to configure
     */
    public static OkHttpClient.Builder applyTimeouts(OkHttpClient.Builder builder) {
        // Connect and write time out after 10 seconds and reads after 30; the same builder is
        // returned for chaining.
        return builder.connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS);
    }

    /**
     * A null token matches everything, so this removes every pending runnable and message; it is
     * how timers from postRepeating and postDelayed are stopped. A null handler is ignored.
     */
    public static void cancelCallbacks(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Decodes the drawable resource and hands it to BitmapUtils with a full-size FrameLayout
     * filled with the app's very light gray, so the bitmap is drawn over that background.
     */
    public static Bitmap applyLightGrayBackground(Context context, int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(getColor(R.color.fftmVeryLightGray));
        return BitmapUtils.drawBitmapOverView(bitmap, container);
    }

    /**
     * Looks the encounter up in a new Realm and passes the uuid of each non-DICOM object, in every
     * folder of the encounter's patient, to ContentFactory.deleteContent. Folders belonging to the
     * patient are included even if they belong to other encounters; an empty uuid is skipped, and
     * a missing encounter, patient or folder list deletes nothing.
     */
    public static void deleteEncounterFiles(String encounterUuid) {
        EncounterRealm encounter = RealmUtils.findByPrimaryKeyInNewRealm(EncounterRealm.class, encounterUuid);
        if (encounter != null && encounter.realmGet$patient() != null && encounter.realmGet$patient().realmGet$folders() != null) {
            for (FolderRealm folder : encounter.realmGet$patient().realmGet$folders()) {
                if (folder.realmGet$nonDicomObjects() != null) {
                    for (NDObjectRealm object : folder.realmGet$nonDicomObjects()) {
                        if (!TextUtils.isEmpty(object.realmGet$uuid())) {
                            ContentFactory.deleteContent(object.realmGet$uuid());
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the positive button disabled until editText holds text, then re-evaluates it after
     * every edit. Text already present when this is called does not enable the button until the
     * next change, and a null dialog returns before any listener is attached.
     */
    public static void bindPositiveButtonToText(final MaterialDialog dialog,
                                                final FFTMEditText editText) {
        if (dialog == null) {
            return;
        }

        final MDButton positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
        positiveButton.setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {
                positiveButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });
    }


    /**
     * Returns true as soon as the org has a required attribute whose attributeUuid appears in none
     * of the folder's metadata entries. Example: the org requires A and B and the folder has
     * metadata for A only, giving true; with A and B present it gives false. An empty folder id,
     * unknown folder, unknown org or org without attributes all give false.
     */
    public static boolean hasMissingRequiredAttributes(String folderUuid, String orgUuid) {

        if (TextUtils.isEmpty(folderUuid)) {
            return false;
        }

        FolderRealm folder = FolderRealm.getFolder(folderUuid);
        if (folder != null) {
            OrganizationRealm orgRealm = RealmUtils.findByPrimaryKeyInNewRealm(OrganizationRealm.class, orgUuid);

            if (orgRealm != null && orgRealm.realmGet$attributes() != null) {
                for (AttributeConfigRealm attribute : orgRealm.realmGet$attributes()) {
                    boolean attributeExists;
                    // Null and non-required attributes are skipped, so they can never make the
                    // result true.
                    if (attribute != null && attribute.realmGet$required()) {
                        attributeExists = false;
                        for (MetadataRealm metadataRealm : folder.realmGet$metadataEntries()) {
                            if (attribute.realmGet$attributeUuid().equals(metadataRealm.realmGet$attributeUuid())) {
                                attributeExists = true;
                                break;
                            }
                        }

                        if (!attributeExists) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Goes through the application context, so it works without an Activity, but
     * configuration-specific resources follow the application's configuration.
     */
    public static Resources getResources(){
        return FFTMApplication.getAppContext().getResources();
    }

    /**
     * Resolves the color resource against the application context and its theme, not an activity's
     * theme.
     */
    public static int getColor(int colorId) {
        return ContextCompat.getColor(FFTMApplication.getAppContext(), colorId);
    }

    /**
     * Prefers the folder's own description and falls back to the encounter's work description when
     * the folder is not found or its description is empty; encounter is read only on that
     * fallback.
     */
    public static String getDescriptionForFolder(EncounterRealm encounter, String folderId) {
        FolderRealm folder = FolderRealm.getFolder(folderId);
        return (folder != null && !TextUtils.isEmpty(folder.realmGet$folderDescription())) ? folder.realmGet$folderDescription() : encounter.realmGet$workDescription();
    }

    /**
     * Converts NoonDate to and from a plain yyyy-MM-dd string in UTC. The formatter is a static
     * field created by the first adapter constructed and reused by later ones; SimpleDateFormat
     * holds mutable state, and its parse and format calls here run inside synchronized methods.
     */
    private static class DateOnlyAdapter implements JsonSerializer, JsonDeserializer {
        private static DateFormat dateFormat; // never change this date format!

        DateOnlyAdapter() {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // With UTC set, a string in yyyy-MM-dd form parses to midnight UTC of that day
                // before NoonDate wraps it, and formatting uses the UTC calendar day.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        }

        @Override
        public synchronized NoonDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                return new NoonDate(dateFormat.parse(json.getAsString()));
            } catch (ParseException e) {
                // A string that cannot be parsed surfaces as JsonParseException, which fails the
                // whole Gson parse rather than yielding a null field.
                throw new JsonParseException(e);
            }
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            // The raw JsonSerializer interface passes Object; this casts and delegates to the
            // typed overload, so it relies on Gson invoking it only for NoonDate values, the type
            // it is registered for.
            return serialize((NoonDate) src, typeOfSrc, context);
        }

        public synchronized JsonElement serialize(NoonDate date, Type type, JsonSerializationContext jsonSerializationContext) {
            String datestring = dateFormat.format(date);
            Timber.d("formatting date: %s", datestring);
            return new JsonPrimitive(datestring);
        }
    }

    /**
     * Each instance owns its formatter. Dates travel as UTC second-precision timestamps ending in
     * a literal Z, so milliseconds are dropped on output and input with fractional seconds or a
     * numeric offset fails to parse.
     */
    private static class IsoDateAdapter implements JsonSerializer, JsonDeserializer {

        private final DateFormat dateFormat;

        private IsoDateAdapter() {
            // The quoted 'Z' is literal text, not a zone pattern; the UTC zone set on the next
            // line is what makes output and parsing UTC.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                return dateFormat.parse(json.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return serialize((Date) src, typeOfSrc, context);
        }

        public synchronized JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(dateFormat.format(src));
        }
    }

    /**
     * Resolves the content's final file path, reads its duration metadata in milliseconds and
     * formats it with StringUtils.formatDuration. A null context, empty uuid or empty path gives
     * null; the retriever is released in finally even when setDataSource or parsing throws, and
     * those exceptions still reach the caller.
     */
    public static String getVideoDuration(Context context, String contentUuid) {
        String duration;
        if (context != null && !TextUtils.isEmpty(contentUuid)) {
            String filePath = ContentFactory.getFinalFilePath(contentUuid);

            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            // The path string is parsed as a Uri and passed together with the context, so
            // setDataSource resolves it as a URI rather than as a raw file path.
            Uri videoUri = Uri.parse(filePath);

            MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
            try {
                mediaRetriever.setDataSource(context, videoUri);
                int durationMs = Integer.parseInt(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                duration = StringUtils.formatDuration(durationMs);
            } finally {
                try {
                    mediaRetriever.release();
                } catch (Exception e) {
                    // A failure during release is only logged, so it cannot hide the duration
                    // result or an exception already thrown from the try block.
                    Timber.w(e, "Unable to release media retriever");
                }
            }
        } else {
            duration = null;
        }

        return duration;
    }

    /**
     * Last-name-first wrapper: first "A" and last "B" give "B, A".
     */
    public static String formatFullName(String firstName, String lastName, String organization,
                                        String defaultName) {

        return formatNameParts(firstName, lastName, organization, defaultName, true);
    }

    /**
     * Falls back in order: both names are combined, a single name is returned alone, and with
     * neither name the organization is used, then defaultName. Null and "" count as empty alike.
     * Example with lastFirst false: first "A" and last "B" give "A B"; empty names and an empty
     * organization return defaultName.
     */
    public static String formatNameParts(String firstName, String lastName, String organization,
                                         String defaultName, boolean lastFirst) {
        // name not there, use organization
        if (TextUtils.isEmpty(lastName) && TextUtils.isEmpty(firstName)) {
            if (TextUtils.isEmpty(organization)) {
                return defaultName;
            } else {
                return organization;
            }
            // last name only
        } else if (TextUtils.isEmpty(firstName)) {
            return lastName;
            // first name only
        } else if (TextUtils.isEmpty(lastName)) {
            return firstName;
            // both names are not null
        } else {
            if (lastFirst) {
                return lastName + ", " + firstName;
            } else {
                return firstName + " " + lastName;
            }
        }
    }

    // constructs header text for the given encounter
    public static String buildEncounterHeader(EncounterRealm encounter) {
        String headerText = null;

        if (encounter == null) {
            Timber.w("Invalid encounter, unable to get header text");
            return null;
        }

        String patientName = encounter.getPatientName();
        String encounterNum = encounter.realmGet$csn();
        // A missing patient yields empty MRN and birth-date text instead of the word null.
        String mrn = encounter.realmGet$patient() == null ? "" : encounter.realmGet$patient().realmGet$mrn();

        // Builds four label and value lines followed by a blank line. Patient name and csn are
        // inserted as returned, so a null value prints as the text null; the birth date uses the
        // US format in UTC.
        headerText = String.format("%s %s\n%s %s\n%s %s\n%s %s\n\n", StringUtils.getString(R.string.patient_name_prefix),
                patientName,
                StringUtils.getString(R.string.patient_dob_prefix),
                encounter.realmGet$patient() == null ? "" :
                        (encounter.realmGet$patient().realmGet$birthDate() == null ? "" :
                                DateUtils.formatUsDateUtc(encounter.realmGet$patient().realmGet$birthDate())),
                StringUtils.getString(R.string.mrn_prefix),
                mrn,
                StringUtils.getString(R.string.encounter_prefix),
                encounterNum);

        return headerText;
    }

    /**
     * Iconify drawable whose colorId is treated as a color resource id.
     */
    public static IconDrawable createIconDrawable(Icon icon, int sizeDp, int colorId) {
        return new IconDrawable(FFTMApplication.getAppContext(), icon).colorRes(colorId).sizeDp(sizeDp);
    }

    /**
     * createColoredIcon passes colorId to colorRes as a resource id, while createSizedIcon below
     * passes it to color(), which takes a resolved color int; callers of createSizedIcon should
     * resolve resource ids first, e.g. with getColor.
     */
    public static IconicsDrawable createColoredIcon(IIcon icon, int sizeDp, int colorId) {
        return new IconicsDrawable(FFTMApplication.getAppContext(), icon).colorRes(colorId).sizeDp(sizeDp);
    }

    public static IconicsDrawable createSizedIcon(IIcon icon, int sizeDp, int colorId) {
        return new IconicsDrawable(FFTMApplication.getAppContext(), icon).sizeDp(sizeDp).color(colorId);
    }

    /**
     * Builds a name from the encounter's csn that no folder of the patient already uses: the bare
     * csn when no folder name starts with it, otherwise the first free "csn-N". Example: existing
     * "C" and "C-1" give a size of 2; "C-1" is taken, so "C-2" is returned. The size+1 candidates
     * outnumber the at most size names taken, so a free name is always found; the empty string is
     * returned only when the encounter, patient or folder list is missing.
     */
    public static String generateUniqueFolderName(EncounterRealm encounterRealm) {
        if (encounterRealm != null && encounterRealm.realmGet$patient() != null && encounterRealm.realmGet$patient().realmGet$folders() != null) {
            String baseFolderName = encounterRealm.realmGet$csn();
            RealmList sameFolders = new RealmList();
            for (FolderRealm folder : encounterRealm.realmGet$patient().realmGet$folders()) {
                // The prefix match also collects unrelated names such as "C12" for base "C"; these
                // only widen the search range and never block a candidate.
                if (folder != null && folder.realmGet$folderName().startsWith(baseFolderName)) {
                    sameFolders.add(folder);
                }
            }

            if (sameFolders.size() == 0) {
                return baseFolderName;
            }

            // try suffixes 1..size+1 until one is not taken
            int index = 1;
            while (index <= sameFolders.size() + 1) {
                boolean nameExists = false;
                String suffixedFolderName = baseFolderName + "-" + index;
                for (FolderRealm existingFolder : (Iterable<FolderRealm>) sameFolders) {
                    if (suffixedFolderName.equals(existingFolder.realmGet$folderName())) {
                        nameExists = true;
                        break;
                    }
                }
                if (!nameExists) {
                    return suffixedFolderName;
                }
                index++;
            }
        }
        return "";
    }

    /**
     * Maps the object's MIME type to a placeholder drawable: video, audio and note each have their
     * own, and every other content type uses the photo placeholder.
     */
    public static int getPlaceholderForMimeType(NDObjectRealm object) {
        ContentType actualType = MimeType.getContentTypeFromMimeType(object.realmGet$mimeType());
        int placeholder;
        switch (actualType) {
            case CONTENT_TYPE_VIDEO:
                placeholder = R.drawable.placeholder_video;
                break;
            case CONTENT_TYPE_AUDIO:
                placeholder = R.drawable.placeholder_audio;
                break;
            case CONTENT_TYPE_NOTE:
                placeholder = R.drawable.placeholder_note;
                break;
            default:
                placeholder = R.drawable.photo_placeholder;
                break;
        }
        return placeholder;
    }

    public static int getDefaultPadding() {
        // Ten dp converted to pixels with the application's display metrics.
        return UiUtils.dpToPxApp(10);
    }

    /**
     * Example: on a 1080x1920 screen where 10dp converts to 30px, this gives 1080 / 4 - 30 = 240
     * px. The integer division truncates before the padding is subtracted.
     */
    public static int getThumbnailSize(Context context) {
        int padding = getDefaultPadding();
        Point screenSize = UiUtils.getRealScreenSize(context);
        // a quarter of the smaller screen dimension, minus the default padding
        return ((Math.min(screenSize.x, screenSize.y)) / 4) - padding;
    }

    /**
     * The session is dereferenced without a null check in getUserOrgSettings and getUserSettings,
     * so these helpers need a logged-in session.
     */
    public static UserOrgSettingsRealm getCurrentUserOrgSettings() {
        SessionRealm sessionRealm = ApplicationStateManager.getInstance().getUserSession();
        return getUserOrgSettings(sessionRealm);
    }

    /**
     * Two-step lookup: the user's settings by the session's userId, then the entry for the
     * session's orgUln within them.
     */
    public static UserOrgSettingsRealm getUserOrgSettings(SessionRealm sessionRealm) {
        return getUserSettings(sessionRealm).getUserOrgSettings(sessionRealm.realmGet$orgUln());
    }

    public static UserSettingsRealm getCurrentUserSettings() {
        SessionRealm sessionRealm = ApplicationStateManager.getInstance().getUserSession();
        return getUserSettings(sessionRealm);
    }

    /**
     * Looks the settings up by the session's userId only, so any session for the same user
     * resolves the same settings.
     */
    public static UserSettingsRealm getUserSettings(SessionRealm sessionRealm) {
        return UserSettingsRealm.getRealmForUser(sessionRealm.realmGet$userId());
    }
}

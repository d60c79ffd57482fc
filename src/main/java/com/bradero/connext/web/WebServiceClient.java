/*
 * Lazily created singleton that sends the app's requests to the server through a Retrofit
 * interface. Most methods read the access token from WebSessionManager, enqueue a call and report
 * back by posting an FFTMResponseEvent subclass on the default EventBus: the parsed body with
 * isSuccessful set, or an empty error instance. createFolder and downloadContentThumbnail instead
 * block on execute() and return their result. Shared state is the HTTP client and interface built
 * in the constructor, plus pendingCalls, which lets isSearchPending and cancelSearchRequests track
 * attribute-value searches. Folder loading runs getPatientFolders, PatientFoldersCallback,
 * PatientFoldersRunnable, downloadFolderContents, downloadContentThumbnail, then saveThumbnail.
 */
package com.bradero.connext.web;

import android.text.TextUtils;
import android.util.Base64;

import com.bradero.connext.app.FFTMApplication;
import com.bradero.connext.app.model.ContentItem;
import com.bradero.connext.app.model.PatientFolder;
import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.event.FFTMBarcodeDecodedEvent;
import com.bradero.connext.app.model.event.FFTMEncounterDownloadCompleteEvent;
import com.bradero.connext.app.model.event.FFTMResponseEvent;
import com.bradero.connext.app.model.event.FFTMWorklistEntryAddedEvent;
import com.bradero.connext.app.model.realm.ContentCacheObjectRealm;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.realm.FolderRealm;
import com.bradero.connext.app.model.realm.MetadataRealm;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.bradero.connext.app.model.realm.PatientRealm;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.app.model.web.AttributeValueResponse;
import com.bradero.connext.app.model.web.CreateFolderResponse;
import com.bradero.connext.app.model.web.LoginResponse;
import com.bradero.connext.app.model.web.OrgInfoResponse;
import com.bradero.connext.app.model.web.PatientFoldersResponse;
import com.bradero.connext.app.model.web.PatientSearchResponse;
import com.bradero.connext.app.model.web.PingResponse;
import com.bradero.connext.app.model.web.RenewTokenResponse;
import com.bradero.connext.app.model.web.ServerInfoResponse;
import com.bradero.connext.app.model.web.WorklistResponse;

import com.google.gson.Gson;

import app.auth.SecureStorage;
import app.auth.AppUtils;
import app.auth.ContentFactory;
import app.auth.EmptyCheck;

import io.realm.Realm;

import app.config.AppConfig;
import app.config.AppConstants;

import org.greenrobot.eventbus.EventBus;

import app.db.RealmOperation;

import logging.Logger;

import app.util.CancellableLatch;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.NoonDate;
import app.util.RealmUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class WebServiceClient
{
    /**
     * One Gson from AppUtils is handed to both Retrofit builders, so every interface this class
     * builds parses JSON with the same settings.
     */
    private static final Gson gson;

    static
    {
        gson = AppUtils.getGson();
    }

    /**
     * Used only by webInterface; downloadAttributeImage goes through fWebInterface, which builds
     * its own client per call.
     */
    private OkHttpClient httpClient;
    /**
     * Outstanding attribute-value searches, keyed by attributeUuid + "_" + searchText; for
     * example "A1" and "picker" give "A1_picker". A new search with the same key replaces the
     * stored call. A null attributeUuid still forms a key ("null_picker"), but isSearchPending
     * never reports such a key as pending because it rejects an empty attributeUuid.
     */
    private Map pendingCalls = new HashMap();
    /**
     * Stays null when no server URL was configured at construction or Retrofit failed to build;
     * pingServer returns early in that case.
     */
    private SynapseWebInterface webInterface;
    private static WebServiceClient instance;

    /**
     * Reads the whole thumbnail body into memory, then stores it on the NDObjectRealm whose
     * primary key is contentUuid, inside a transaction on a Realm opened here and closed by
     * try-with-resources. A missing NDObjectRealm is only logged, not created. Any exception is
     * logged and swallowed, so downloadContentThumbnail still returns true for that item.
     */
    private void saveThumbnail(ResponseBody response, String contentUuid)
    {
        if (response == null)
        {
            return;
        }

        try {
            final byte[] bytes = response.bytes();
            if (bytes == null)
            {
                return;
            }

            try (Realm backgroundRealm = Realm.getDefaultInstance()) {
                // The object is found in the same Realm that runs the transaction, so the write
                // happens on the instance and thread that own it.
                final NDObjectRealm ndObject = RealmUtils.findByPrimaryKey(backgroundRealm, NDObjectRealm.class, contentUuid);

                RealmUtils.executeTransactionWithRealm(backgroundRealm, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(Realm realm)
                    {
                        if (ndObject != null)
                        {
                            ndObject.realmSet$thumbnail(bytes);
                        }else {
                            Logger.e("No realm object for content: %s", contentUuid);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Logger.e("Unable to parse bytes for content: %s", contentUuid);
            e.printStackTrace();
        }
    }

    /**
     * Runs on PatientFoldersRunnable's background thread. For each folder it saves a FolderRealm
     * copy, appends it to the patient's folder list and fetches each content thumbnail
     * synchronously. If the encounter cannot be found or a thumbnail request throws, it returns at
     * once; the folders already saved stay and no completion event is posted. Returning from
     * inside try-with-resources still closes that folder's Realm.
     */
    final void downloadFolderContents(String patientUuid, EncounterRealm encounterRealm, PatientFoldersResponse folders)
    {
        for (PatientFolder f : folders.patientFolders)
        {
            final FolderRealm folderRealm = new FolderRealm(f);
            try (Realm mainRealm = Realm.getDefaultInstance()) {
                // Looked up again by worklistEntryUuid in this thread's Realm; the passed
                // encounterRealm is read only for that key and for the final event.
                final EncounterRealm encounter = RealmUtils.findByPrimaryKey(mainRealm, EncounterRealm.class, encounterRealm.realmGet$worklistEntryUuid());

                if (encounter == null)
                {
                    Logger.e("Unexpected error, encounter is invalid");
                    return;
                }

                // The object copyToRealmOrUpdate returns, not folderRealm itself, is what gets
                // appended to the patient's folders.
                RealmUtils.executeTransactionWithRealm(mainRealm, new RealmOperation() {
                    @Override
                    public void doOpWithRealm(Realm realm)
                    {
                        FolderRealm savedFolder = realm.copyToRealmOrUpdate(folderRealm);
                        encounter.realmGet$patient().realmGet$folders().add(savedFolder);
                    }
                });

                List<ContentItem> contents = f.folderContents;
                if (contents != null)
                {
                    for (ContentItem content : contents)
                    {
                        // downloadContentThumbnail returns false only when execute() throws an
                        // IOException. A non-2xx reply, or a session with no orgUln, counts as
                        // true and the loop goes on to the next item.
                        if (!downloadContentThumbnail(patientUuid, f.folderUuid, content.contentUuid))
                        {
                            Logger.e("Failed to get content, exiting");
                            return;
                        }
                    }
                }
            }
        }

        // Reached only when no early return happened; an empty patientFolders list posts this
        // event straight away with nothing saved.
        EventBus.getDefault().post(new FFTMEncounterDownloadCompleteEvent(this, encounterRealm.realmGet$worklistEntryUuid()));
    }

    /**
     * Creates the client on first use from the server URL configured at that moment;
     * initWebInterface can be called later to rebuild the interface from the current URL.
     */
    public static WebServiceClient getInstance()
    {
        if (instance == null)
        {
            instance = new WebServiceClient();
        }
        return instance;
    }

    /**
     * Order matters: initWebInterface passes httpClient to Retrofit, so initHttpClient has to run
     * first or the interface would get a null client.
     */
    private WebServiceClient()
    {
        initHttpClient();
        initWebInterface();
    }

    /**
     * Builds a new OkHttpClient with the same header interceptor, ZipInterceptor and timeouts as
     * initHttpClient. Only fWebInterface calls it, so each attribute-image download gets its own
     * client.
     */
    private okhttp3.OkHttpClient createHttpClient()
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Application interceptors run in the order they are added, so ZipInterceptor sees the
        // request with these headers already on it.
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException
            {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();

                // addHeader appends rather than replaces, so a header the call already set gets a
                // second value; method and body are passed through unchanged.
                requestBuilder.addHeader("User-Agent", "Connext/" + AppConfig.getBaseVersion())
                        .addHeader("Accept-Encoding", "gzip;q=1.0, compress;q=0.5")
                        .addHeader("Accept-Language", "en;q=1.0")
                        .addHeader("X-Connext-Filetypes", "jpg, mp4, txt, m4a")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        builder.addInterceptor(new ZipInterceptor());

        return AppUtils.applyTimeouts(builder).build();
    }

    /**
     * Same Retrofit setup as initWebInterface, but on a fresh client and without a try/catch, so a
     * builder error reaches downloadAttributeImage. Returns null when no server URL is configured.
     */
    private SynapseWebInterface fWebInterface() {
        String apiUrl = AppConfig.buildServerUrl(FFTMApplication.getAppContext());
        if (EmptyCheck.isEmptyString(apiUrl))
        {
            Logger.e("Web interface does not exist, need to configure first");
            return null;
        }

        return new Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(createHttpClient())
                .build()
                .create(SynapseWebInterface.class);
    }

    /**
     * Posts an FFTMBarcodeDecodedEvent with a null value and without setting isSuccessful; each
     * failure path of getDecodedBarcode ends here.
     */
    private void fPostBarcodeDecodedEvent()
    {
        FFTMResponseEvent errorResponse = new FFTMBarcodeDecodedEvent(this, null);
        EventBus.getDefault().post(errorResponse);
    }

    /**
     * On SUCCESS it writes the new accessToken and expires into currentSession, then stores it
     * with copyToRealmOrUpdate in a transaction. No event is posted on SUCCESS or ERROR, and other
     * results are ignored. Only a transport failure posts an empty RenewTokenResponse.
     */
    public void renewToken(final SessionRealm currentSession)
    {
        Call<RenewTokenResponse> call = webInterface.renewToken(WebSessionManager.getInstance().getAccessToken());
        call.enqueue(new Callback<RenewTokenResponse>()
        {
            @Override
            public void onFailure(Call<RenewTokenResponse> call, Throwable t)
            {
                FFTMResponseEvent errorResponse = new RenewTokenResponse(WebServiceClient.this);
                EventBus.getDefault().post(errorResponse);
            }

            @Override
            public void onResponse(Call<RenewTokenResponse> call, Response<RenewTokenResponse> response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());
                AppConstants.RequestResult result = AppUtils.toResponseStatus(response, WebServiceClient.this);
                if (result == AppConstants.RequestResult.SUCCESS)
                {
                    final RenewTokenResponse actualResponse = response.body();
                    actualResponse.isSuccessful = true;
                    actualResponse.originatedFrom = WebServiceClient.this;

                    currentSession.realmSet$accessToken(actualResponse.accessToken);
                    currentSession.realmSet$expires(actualResponse.expires);

                    RealmUtils.executeTransaction(new RealmOperation() {
                        @Override
                        public void doOpWithRealm(Realm realm)
                        {
                            realm.copyToRealmOrUpdate(currentSession);
                        }
                    });
                }
                else if (result == AppConstants.RequestResult.ERROR)
                {
                    Logger.d("Not refreshed");
                }
            }
        });
    }

    /**
     * Exchanges the two tokens for a LoginResponse. A 2xx body is posted as the successful login.
     * A 2xx with no body only logs, so a listener gets no event at all. A non-2xx status or
     * transport failure posts an empty LoginResponse.
     */
    public void registerForOkta(final String oktaAccessToken, final String oktaIdToken)
    {
        // If there isn't any Okta-specific information in here, then we don't want to continue
        if (EmptyCheck.isEmptyString(oktaAccessToken) || EmptyCheck.isEmptyString(oktaIdToken))
        {
            Logger.d("Need both an access token and id token to continue auth for Okta");
            return;
        }

        Call<LoginResponse> call = webInterface.registerForOkta(oktaAccessToken, oktaIdToken);
        call.enqueue(new Callback<LoginResponse>()
        {
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t)
            {
                Logger.e("Okta Login request failed: %s", t.getLocalizedMessage());
                FFTMResponseEvent errorResponse = new LoginResponse(WebServiceClient.this);
                EventBus.getDefault().post(errorResponse);
            }

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response)
            {
                if (response.isSuccessful())
                {
                    Logger.d("OKTA register request came back successful");

                    LoginResponse loginResponse = response.body();
                    if (loginResponse != null)
                    {
                        loginResponse.isSuccessful = true;
                        loginResponse.originatedFrom = WebServiceClient.this;

                        EventBus.getDefault().post(loginResponse);
                    }
                    else
                    {
                        Logger.d("Didn't receive a login response from the web service");
                    }
                }
                else
                {
                    Logger.e("Okta Login request failed with response code: %d", response.code());
                    FFTMResponseEvent errorResponse = new LoginResponse(WebServiceClient.this);
                    EventBus.getDefault().post(errorResponse);
                }
            }
        });
    }

    /**
     * The org goes before the other fields in the interface call, unlike this method's parameter
     * order. Any non-2xx status or transport failure posts an empty PatientSearchResponse.
     */
    public void searchForPatient(String mrn, String lastName, String firstName, String epicUser, String dob, String orgUln)
    {
        // The access token is read when the request is built, not when it is sent.
        Call<PatientSearchResponse> call = webInterface.searchForPatient(WebSessionManager.getInstance().getAccessToken(), orgUln, mrn, lastName, firstName, epicUser, dob);
        Callback<PatientSearchResponse> callback = new Callback<PatientSearchResponse>()
        {
            @Override
            public void onFailure(Call<PatientSearchResponse> call, Throwable t)
            {
                FFTMResponseEvent errorResponse = new PatientSearchResponse(WebServiceClient.this);
                EventBus.getDefault().post(errorResponse);
            }

            @Override
            public void onResponse(Call<PatientSearchResponse> call, Response<PatientSearchResponse> response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());
                if (response.isSuccessful())
                {
                    final PatientSearchResponse actualResponse = response.body();
                    actualResponse.isSuccessful = true;
                    actualResponse.originatedFrom = WebServiceClient.this;

                    EventBus.getDefault().post(actualResponse);
                }
                else
                {
                    FFTMResponseEvent errorResponse = new PatientSearchResponse(WebServiceClient.this);
                    EventBus.getDefault().post(errorResponse);
                }
            }
        };

        call.enqueue(callback);
    }
    /**
     * Rebuilds webInterface on the shared httpClient from the server URL configured now. With an
     * empty URL it returns and keeps the earlier interface, which is null on first run. Any
     * Throwable from Retrofit, for example the IllegalArgumentException baseUrl throws for a
     * malformed URL, is logged and also keeps the earlier interface.
     */
    public void initWebInterface()
    {
        String apiUrl = AppConfig.buildServerUrl(FFTMApplication.getAppContext());
        if (EmptyCheck.isEmptyString(apiUrl))
        {
            Logger.e("Web interface does not exist, need to configure first");
            return;
        }

        try
        {
            webInterface = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient)
                    .build()
                    .create(SynapseWebInterface.class);
        }
        catch (Throwable t)
        {
            Logger.e("Failed to create Synapse Web Interface");
        }
    }

    /**
     * Uploads either the original or the final file of a cached capture as the multipart part
     * "filedata" and returns the enqueued call so the caller can cancel it. Success sets that
     * file's own upload flag. When allUploadsCompleted is then true, the NDObjectRealm is marked
     * as no longer from the device and the cache entry is deleted; otherwise the flag is saved
     * with updateRealm. Invalid input returns null without touching the latch.
     */
    public Call uploadContent(final CancellableLatch latch, String contentUuid, String patientUuid, String folderUuid, final boolean original, String description, int storeCount, int storeTotal, String createdAt, String epicUser, ProgressRequestBody.ProgressListener listener)
    {
        if (TextUtils.isEmpty(contentUuid))
        {
            Logger.e("Invalid content cache object, unable to upload content");
            return null;
        }

        final ContentCacheObjectRealm cacheObject = ContentFactory.getContentCache(contentUuid);
        if (cacheObject == null || TextUtils.isEmpty(cacheObject.realmGet$finalFileLocation()))
        {
            Logger.e("Invalid content cache object, unable to upload content");
            return null;
        }

        if (TextUtils.isEmpty(patientUuid) || TextUtils.isEmpty(folderUuid))
        {
            Logger.e("Invalid patient or folder, unable to upload content");
            return null;
        }

        final String fileLocation = original ? cacheObject.realmGet$origFileLocation() : cacheObject.realmGet$finalFileLocation();
        // For example, "Wound" with original true is sent as "Wound - ORIGINAL"; the final file
        // keeps the description unchanged.
        description = description + (original ? " - ORIGINAL" : "");

        if (!FileUtils.fileExists(fileLocation))
        {
            Logger.e("SKIPPING UPLOAD FILE DOES NOT EXIST AT LOCATION: %s", fileLocation);
            // A missing file still counts the latch down, so the caller's count moves on past this
            // item as it would after an upload.
            latch.countDown();
            return null;
        }

        File toUpload = FileUtils.getContentFile(fileLocation);
        RequestBody contentFileBody = new ProgressRequestBody(toUpload, listener);
        // The full fileLocation path is sent as the part's file name, in the content-disposition
        // string and as its own argument.
        MultipartBody.Part file = MultipartBody.Part.createFormData("filedata", fileLocation, contentFileBody);
        String content = "form-data; name=\"filedata\"; filename=\"" + fileLocation + "\"";
        String subTypeString = "capture";

        // storeCount and storeTotal are sent as decimal strings, for example 2 and 5 become "2"
        // and "5"; the subtype is always "capture".
        Call call = webInterface.uploadContent(WebSessionManager.getInstance().getAccessToken(), content, patientUuid, folderUuid, file, fileLocation, description, Integer.toString(storeCount), Integer.toString(storeTotal), subTypeString, createdAt, epicUser);
        call.enqueue(new Callback()
        {
            @Override
            public void onResponse(Call call, Response response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());
                if (response.isSuccessful())
                {
                    if (original)
                    {
                        cacheObject.realmSet$uploadSuccessOriginal(true);
                    }
                    else
                    {
                        cacheObject.realmSet$uploadSuccessFinal(true);
                    }
                    if (cacheObject.allUploadsCompleted())
                    {
                        NDObjectRealm.updateRealm(contentUuid, new NDObjectRealm.NDObjectUpdateListener() {
                            @Override
                            public void updatedRealm(NDObjectRealm ndObj)
                            {
                                ndObj.realmSet$originatedFromDevice(false);
                            }
                        });
                        // The NDObjectRealm update is queued before the cache entry is deleted by
                        // its uuid.
                        ContentFactory.deleteContent(cacheObject.realmGet$uuid());
                    }
                    else
                    {
                        cacheObject.updateRealm();
                    }

                    latch.countDown();
                }
                else
                {
                    Logger.e("Request for upload FAILED");
                    // A non-2xx reply cancels the latch just as a transport failure does; nothing
                    // is retried here.
                    latch.cancel();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t)
            {
                Logger.e("Request for upload FAILED, server error");
                latch.cancel();
            }
        });

        return call;
    }

    /**
     * Builds the client behind webInterface: the header interceptor, then ZipInterceptor, then the
     * timeouts from AppUtils.applyTimeouts.
     */
    public void initHttpClient()
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException
            {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();

                requestBuilder.addHeader("User-Agent", "Connext/" + AppConfig.getBaseVersion())
                        .addHeader("Accept-Encoding", "gzip;q=1.0, compress;q=0.5")
                        .addHeader("Accept-Language", "en;q=1.0")
                        .addHeader("X-Connext-Filetypes", "jpg, mp4, txt, m4a")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        builder.addInterceptor(new ZipInterceptor());

        httpClient = AppUtils.applyTimeouts(builder).build();
    }

    /**
     * Cancels each stored call that is not already cancelled. Entries stay in the map; the
     * callbacks remove them.
     */
    public void cancelSearchRequests()
    {
        Logger.d("Cancelling search requests #: %d", pendingCalls.size());

        for (String key : (Set<String>) pendingCalls.keySet())
        {
            Call call = (Call) pendingCalls.get(key);
            if (call != null && !call.isCanceled())
            {
                call.cancel();
            }
        }
    }

    /*
     * Creates the requested folder on the Connext server
     * Returns null if the folder could not be created.
     */
    public CreateFolderResponse createFolder(EncounterRealm encounter, final FolderRealm folder, String epicUser)
    {
        // Synchronous: execute() blocks the calling thread. Without a session it returns null
        // before building anything.
        final SessionRealm session = WebSessionManager.getInstance().getSession();

        if (session == null)
        {
            Logger.w("Don't have a user session, not proceeding with request");
            return null;
        }

        // First, create a map of each attribute
        // Some attributes have multiple entries that each need to be treated separately
        // Metadata values can have multiple values with the same attribute UUID
        Map<String, List<String>> attributeValMap = new HashMap<String, List<String>>();

        // Groups values by attribute uuid and skips entries with an empty uuid. For example
        // (A,"x"), (B,"y"), (A,"z") give {A:["x","z"], B:["y"]}.
        for (MetadataRealm m : folder.realmGet$metadataEntries())
        {
            String attrUuid = m.realmGet$attributeUuid();
            if (TextUtils.isEmpty(attrUuid))
            {
                continue;
            }

            if (attributeValMap.containsKey(attrUuid))
            {
                attributeValMap.get(attrUuid).add(m.getNonNullAttributeValue());
            }
            else
            {
                List<String> nonNullList = new ArrayList<String>();
                nonNullList.add(m.getNonNullAttributeValue());
                attributeValMap.put(attrUuid, new ArrayList<>(nonNullList));
            }
        }

        String metadataJSON = AppUtils.JsonConverter.toJson(attributeValMap);

        PatientRealm patient = encounter.realmGet$patient();
        // A missing patient sends an empty patientUuid. The session's orgUln wins, and the
        // encounter's is used only when the session's is empty.
        String patientUuid = patient != null ? patient.realmGet$patientUuid() : "";
        String orgUln = EmptyCheck.isNotEmptyString(session.realmGet$orgUln()) ? session.realmGet$orgUln() : encounter.realmGet$orgUln();

        if (EmptyCheck.isNotEmptyString(metadataJSON))
        {
            try
            {
                // URL-encodes the JSON as UTF-8, for example {"A":["x"]} becomes
                // %7B%22A%22%3A%5B%22x%22%5D%7D. If the catch below runs, the JSON is sent
                // unencoded.
                metadataJSON = URLEncoder.encode(metadataJSON, StandardCharsets.UTF_8.name());
            }
            catch (final UnsupportedEncodingException e)
            {
                Logger.d("Unsupported encoding for UTF-8");
            }
        }


        Call<CreateFolderResponse> call = webInterface.createFolder(WebSessionManager.getInstance().getAccessToken(), patientUuid, orgUln, folder.realmGet$folderName(), folder.realmGet$folderDescription(), encounter.realmGet$csn(), epicUser, metadataJSON, folder.realmGet$restricted(), folder.realmGet$sensitive());
        try
        {
            Response<CreateFolderResponse> response = call.execute();    // Synchronous execution, blocks and waits for the response

            if (response != null)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());
                // A non-2xx reply returns null and leaves the local folder untouched.
                if (!response.isSuccessful())
                {
                    Logger.e("Failed to create folder");
                    return null;
                }

                Logger.i("Created folder successfully");

                final CreateFolderResponse folderResponse = response.body();
                if (folderResponse != null)
                {
                    RealmUtils.executeTransaction(new RealmOperation() {
                        @Override
                        public void doOpWithRealm(Realm realm)
                        {
                            // The update goes through the copy found in the transaction's Realm;
                            // the passed folder is read only for its uuid.
                            FolderRealm realmFolderObj = RealmUtils.findByPrimaryKey(realm, FolderRealm.class, folder.realmGet$uuid());
                            if (realmFolderObj != null)
                            {
                                realmFolderObj.realmSet$originatedFromDevice(false);
                                realmFolderObj.realmSet$serverFolderUuid(folderResponse.folderUuid);
                            }
                            else
                            {
                                Logger.d("Unable to find folder to update with UUID: %s", folder.realmGet$uuid());
                            }
                        }
                    });
                }

                // A 2xx reply with no body skips the Realm update and returns null, the same as a
                // failure.
                return response.body();
            }
        }
        catch (IOException ioException)
        {
            ioException.printStackTrace();
            Logger.e("Failed to create folder, server error");
            return null;
        }

        return null;
    }

    /**
     * Needs a session and a non-empty encPatientUuid and encOrgUln; csn is passed as given. Each
     * response posts an FFTMWorklistEntryAddedEvent carrying response.body(), which is null on a
     * non-2xx, with isSuccessful taken from the HTTP status. A 2xx with no body is therefore
     * reported as successful with a null entry. A transport failure posts a null entry without
     * setting isSuccessful.
     */
    public void createWorklistEntry(String encPatientUuid, String encOrgUln, String csn)
    {
        if (WebSessionManager.getInstance().getSession() == null)
        {
            Logger.w("Don't have a user session, not proceeding with request");
            return;
        }

        if (EmptyCheck.isEmptyString(encPatientUuid) || EmptyCheck.isEmptyString(encOrgUln))
        {
            Logger.e("Invalid patient or organization provided, not proceeding with request");
            return;
        }

        Call<PatientWorklistEntry> call = webInterface.createWorklistEntry(WebSessionManager.getInstance().getAccessToken(), encPatientUuid, encOrgUln, csn);
        Callback<PatientWorklistEntry> callback = new Callback<PatientWorklistEntry>() {
            @Override
            public void onFailure(Call<PatientWorklistEntry> call, Throwable t)
            {
                FFTMResponseEvent errorResponse = new FFTMWorklistEntryAddedEvent(WebServiceClient.this, null);
                EventBus.getDefault().post(errorResponse);
            }

            @Override
            public void onResponse(Call<PatientWorklistEntry> call, Response<PatientWorklistEntry> response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());
                final FFTMResponseEvent actualResponse = new FFTMWorklistEntryAddedEvent(WebServiceClient.this, response.body());
                actualResponse.isSuccessful = response.isSuccessful();
                EventBus.getDefault().post(actualResponse);
            }
        };

        call.enqueue(callback);
    }

    /**
     * The callback is keyed by imageFile. The cache file name, the pendingDownloads entry it
     * removes and the events all use imageFile, while epicUser is only sent to the server. When
     * no interface can be built, null is returned, no event is posted and pendingDownloads is
     * left as it is.
     */
    public Call downloadAttributeImage(final String imageFile, final String epicUser, ConcurrentHashMap pendingDownloads)
    {
        Callback<ResponseBody> callback = new ImageDownloadCallback(this, imageFile, pendingDownloads);

        SynapseWebInterface fWebInterface = fWebInterface();
        if (fWebInterface == null)
        {
            Logger.e("Web interface does not exist, need to configure first");
            return null;
        }

        // The interface, and with it the HTTP client, is built anew for each download rather than
        // taken from webInterface.
        Call<ResponseBody> retrofitCall = fWebInterface.getAttributeImageFile(WebSessionManager.getInstance().getAccessToken(), imageFile, epicUser);
        retrofitCall.enqueue(callback);

        Logger.i("Download for: %s was queued up for completion", imageFile);
        return retrofitCall;
    }

    /**
     * An empty accessToken or a missing session returns without posting an event.
     */
    public void getAttributeValues(final String accessToken, final String attributeUuid, final String searchText, boolean runUnlimitedSearch, final String epicUser)
    {
        // The token is a parameter here instead of coming from WebSessionManager, but the session
        // is still needed for orgUln.
        if (TextUtils.isEmpty(accessToken))
        {
            return;
        }

        final SessionRealm session = WebSessionManager.getInstance().getSession();

        if (session == null)
        {
            Logger.w("Don't have a user session, not proceeding with request");
            return;
        }

        // The limit goes as a string: "250" normally, "0" when runUnlimitedSearch is true.
        String limitParam =  "250";
        if (runUnlimitedSearch)
        {
            limitParam = "0";
        }

        Call<AttributeValueResponse> call = webInterface.getAttributeValues(accessToken, epicUser, session.realmGet$orgUln(), attributeUuid, searchText, limitParam);
        Callback<AttributeValueResponse> callback = new Callback<AttributeValueResponse>() {
            @Override
            public void onFailure(Call<AttributeValueResponse> call, Throwable t)
            {
                // This call's entry, if still stored, is removed before the event is posted in both
                // callbacks, so a listener calling isSearchPending for the same key gets false
                // unless a newer search replaced it. Cancelled calls also end
                // here and still post an error event.
                if (pendingCalls.get(attributeUuid + "_" + searchText) == call)
                {
                    pendingCalls.remove(attributeUuid + "_" + searchText);
                }
                if (call.isCanceled())
                {
                    Logger.i("Request was cancelled for search: %s", searchText);
                }
                else
                {
                    Logger.w("Error occurred, failed to retrieve attributes");
                }

                FFTMResponseEvent errorResponse = new AttributeValueResponse(WebServiceClient.this);
                EventBus.getDefault().post(errorResponse);
            }

            @Override
            public void onResponse(Call<AttributeValueResponse> call, Response<AttributeValueResponse> response)
            {
                // Remove this call and continue on
                if (pendingCalls.get(attributeUuid + "_" + searchText) == call)
                {
                    pendingCalls.remove(attributeUuid + "_" + searchText);
                }
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());

                FFTMResponseEvent responseEvent;
                if (response.isSuccessful())
                {
                    // A 2xx body is posted with isSuccessful set but originatedFrom not set; empty
                    // or failed replies post a new AttributeValueResponse.
                    responseEvent = response.body();

                    if (responseEvent == null)
                    {
                        // No body was returned
                        responseEvent = new AttributeValueResponse(WebServiceClient.this);
                    }
                    else
                    {
                        responseEvent.isSuccessful = true;
                    }
                }
                else
                {
                    responseEvent = new AttributeValueResponse(WebServiceClient.this);
                }

                EventBus.getDefault().post(responseEvent);
            }
        };

        call.enqueue(callback);
        // put replaces any earlier call under the same key. That is why both callbacks compare by
        // identity before removing: an older call that finishes later leaves the newer entry in
        // place.
        pendingCalls.put(attributeUuid + "_" + searchText, call); // Keep track of all the pending calls
    }

    public boolean downloadContentThumbnail(String patientUuid, String folderUuid, String contentUuid)
    {
        // getSession() is dereferenced without a check, so a session must exist. When its orgUln
        // is empty, nothing is requested and true is returned.
        if (!TextUtils.isEmpty(WebSessionManager.getInstance().getSession().realmGet$orgUln()))
        {
            Call<ResponseBody> call = webInterface.getContentThumbnail(WebSessionManager.getInstance().getAccessToken(), patientUuid, folderUuid, contentUuid);

            try
            {
                Response<ResponseBody> response = call.execute();
                // A non-2xx reply skips saving but still returns true; only an IOException from
                // execute() returns false and ends downloadFolderContents.
                if (response != null && response.isSuccessful()) {
                    saveThumbnail(response.body(), contentUuid);
                }

                return true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public void getDecodedBarcode(String orgUln, String barcode)
    {
        Call<String> call = webInterface.getDecodedStringFromBarcode(WebSessionManager.getInstance().getAccessToken(), orgUln, barcode);
        Callback<String> callback = new Callback<String>()
        {
            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                if (t.getCause() != null)
                {
                    Logger.e("Failed GET decoded barcode response: %s", t.getCause().toString());
                    fPostBarcodeDecodedEvent();
                }
                else
                {
                    Logger.e("Failed GET decoded barcode response");
                    fPostBarcodeDecodedEvent();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());

                AppConstants.RequestResult result = AppUtils.toResponseStatus(response, WebServiceClient.this);
                // Only SUCCESS posts a successful event. ERROR, UNAUTHORIZED, any other result and
                // a transport failure all post the null event through fPostBarcodeDecodedEvent,
                // differing only in what they log.
                if (result == AppConstants.RequestResult.SUCCESS)
                {
                    String responseString = response.body();
                    if (EmptyCheck.isNotEmptyString(responseString))
                    {
                        // Removes one leading and one trailing quote, so "\"A1\"" becomes A1 while
                        // inner quotes stay. An empty or null body is posted unchanged as a
                        // success.
                        responseString = responseString.replaceAll("^\"|\"$", "");  //remove surrounding quotes
                    }

                    FFTMResponseEvent actualResponse = new FFTMBarcodeDecodedEvent(WebServiceClient.this, responseString);
                    actualResponse.isSuccessful = true;

                    EventBus.getDefault().post(actualResponse);
                }
                else if (result == AppConstants.RequestResult.ERROR)
                {
                    Logger.e("ERROR in GET decoded barcode repsonse %s", response.errorBody() == null ? "Unknown" : response.errorBody().toString());
                    fPostBarcodeDecodedEvent();
                }
                else if (result == AppConstants.RequestResult.UNAUTHORIZED)
                {
                    Logger.w("Unauthorized request for GET decoded barcode");
                    fPostBarcodeDecodedEvent();
                }
                else
                {
                    Logger.w("Unexpected response for GET decoded barcode");
                    fPostBarcodeDecodedEvent();
                }
        }};

        call.enqueue(callback);
    }

    /**
     * An empty accessToken returns without an event. Every failed outcome posts an OrgInfoResponse
     * carrying epicUser, so a listener can tell which request it answers.
     */
    public void getOrganizationInfo(final String accessToken, final String epicUser)
    {
        if (TextUtils.isEmpty(accessToken))
        {
            return;
        }

        // Sends null and the string "true" as the second and third arguments on every call.
        Call<OrgInfoResponse> call = webInterface.getOrganizationInfo(accessToken, null, Boolean.toString(true), epicUser);
        Callback<OrgInfoResponse> callback = new Callback<OrgInfoResponse>() {
            @Override
            public void onFailure(Call<OrgInfoResponse> call, Throwable t)
            {
                Logger.w("Error occurred, unable to continue with login");

                FFTMResponseEvent errorResponse = new OrgInfoResponse(WebServiceClient.this, null, true, epicUser);
                EventBus.getDefault().post(errorResponse);
            }

            @Override
            public void onResponse(Call<OrgInfoResponse> call, Response<OrgInfoResponse> response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());
                FFTMResponseEvent responseEvent;
                if (response.isSuccessful())
                {
                    responseEvent = response.body();

                    if (responseEvent == null)
                    {
                        // No body was returned
                        responseEvent = new OrgInfoResponse(WebServiceClient.this, null, true, epicUser);
                    }
                    else
                    {
                        // A 2xx body is posted with only isSuccessful set; epicUser reaches it
                        // only through whatever the server parsed.
                        responseEvent.isSuccessful = true;
                    }
                }
                else
                {
                    responseEvent = new OrgInfoResponse(WebServiceClient.this, null, true, epicUser);
                }

                EventBus.getDefault().post(responseEvent);
            }
        };

        call.enqueue(callback);
    }

    public void getPatientFolders(EncounterRealm currentEncounter)
    {
        // Get the folders for the currently selected patient
        final SessionRealm session = WebSessionManager.getInstance().getSession();


        // Without a usable encounter, patient uuid, session or session orgUln the method returns
        // without posting any event, so a listener waiting for folders gets nothing.
        if (currentEncounter == null || currentEncounter.realmGet$patient() == null || TextUtils.isEmpty(currentEncounter.realmGet$patient().realmGet$patientUuid()))
        {
            Logger.e("Invalid encounter or patient, not pulling back folders");
            return;
        }

        if (session == null || TextUtils.isEmpty(session.realmGet$orgUln()))
        {
            return;
        }

        Call<PatientFoldersResponse> call;
        // When the encounter workflow is enabled in SecureStorage, the encounter's csn is sent as
        // a fourth argument; otherwise the overload without it is used.
        if (SecureStorage.isEncounterWorkflowEnabled(FFTMApplication.getAppContext()))
        {
            call = webInterface.getPatientFolders(WebSessionManager.getInstance().getAccessToken(), currentEncounter.realmGet$patient().realmGet$patientUuid(), session.realmGet$orgUln(), currentEncounter.realmGet$csn());
        }
        else
        {
            call = webInterface.getPatientFolders(WebSessionManager.getInstance().getAccessToken(), currentEncounter.realmGet$patient().realmGet$patientUuid(), session.realmGet$orgUln());
        }
        Callback<PatientFoldersResponse> folderCallback = new PatientFoldersCallback(this, currentEncounter);

        call.enqueue(folderCallback);
        return;

    }

    public void getWorklistForDateOffset(int offset)
    {
        // For example, offset -1 asks for yesterday at noon as both start and end, with every
        // other filter null. The offset is carried back in the posted WorklistResponse's
        // dateOffset.
        Date date = DateUtils.addDays(offset, DateUtils.todayAtNoon());
        getPatientWorklists(date, date, null, null, null, null, null, offset, null, null);
    }

    public void getPatientWorklists(Date startDate, Date endDate, String lastName, String firstName, String mrn, Date dob, String encounterNumber, final int dateOffset, String attendingPhysician, String visitReason)
    {
        final SessionRealm session = WebSessionManager.getInstance().getSession();

        // The session is dereferenced without a null check; an empty orgUln returns without an
        // event.
        if (TextUtils.isEmpty(session.realmGet$orgUln()))
        {
            return;
        }

        // Limit from the settings; a non-positive value sends no limit
        int limit = SecureStorage.getWorklistSearchLimit(FFTMApplication.getAppContext());
        Call<WorklistResponse> call = webInterface.getPatientWorklists(WebSessionManager.getInstance().getAccessToken(), session.realmGet$orgUln(), NoonDate.toIsoDateString(startDate), NoonDate.toIsoDateString(endDate), lastName, firstName, mrn, NoonDate.toIsoDateString(dob), encounterNumber, attendingPhysician, visitReason, limit <= 0 ? null : limit);
        Callback<WorklistResponse> callback = new Callback<WorklistResponse>() {
            @Override
            public void onFailure(Call<WorklistResponse> call, Throwable t)
            {
                if (t.getCause() != null)
                {
                    Logger.d("Failed worklist response: %s", t.getCause().toString());
                }
                else
                {
                    Logger.d("Failed worklist response");
                }
                FFTMResponseEvent errorEvent = new WorklistResponse(WebServiceClient.this, dateOffset);
                EventBus.getDefault().post(errorEvent);
            }

            @Override
            public void onResponse(Call<WorklistResponse> call, Response<WorklistResponse> response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());
                AppConstants.RequestResult result = AppUtils.toResponseStatus(response, WebServiceClient.this);
                // A SUCCESS reply with a null body falls to the last branch, as does any result
                // other than ERROR, and nothing is posted for it.
                if (result == AppConstants.RequestResult.SUCCESS && response.body() != null)
                {
                    Logger.d("Successful worklist response from HTTP client with thread ID: %d", Thread.currentThread().getId());

                    FFTMResponseEvent actualResponse = response.body();
                    actualResponse.isSuccessful = true;
                    actualResponse.originatedFrom = WebServiceClient.this;
                    ((WorklistResponse) actualResponse).dateOffset = dateOffset;

                    EventBus.getDefault().post(actualResponse);
                }
                else if (result == AppConstants.RequestResult.ERROR)
                {
                    Logger.e("ERROR in worklist response %s", response.errorBody() == null ? "Unknown" : response.errorBody().toString());

                    FFTMResponseEvent errorEvent = new WorklistResponse(WebServiceClient.this, dateOffset);
                    EventBus.getDefault().post(errorEvent);
                }
                else
                {
                    Logger.w("Unexpected response - due to unauthorized user or empty body for response.");
                }
            }
        };

        call.enqueue(callback);
    }

    public void getServerInfo(final SessionRealm session, final boolean quiet)
    {
        if (session == null)
        {
            return;
        }

        Call<ServerInfoResponse> call = webInterface.getServerInfo(WebSessionManager.getInstance().getAccessToken());
        Callback<ServerInfoResponse> callback = new Callback<ServerInfoResponse>() {
            @Override
            public void onFailure(Call<ServerInfoResponse> call, Throwable t)
            {
                Logger.w("Error occurred, setting to default protocol version");
                if (quiet)
                {
                    FFTMResponseEvent errorEvent = new ServerInfoResponse(WebServiceClient.this);
                    EventBus.getDefault().post(errorEvent);
                }
                else
                {
                    session.updateProtocolVersionInRealm(1);
                }
            }

            @Override
            public void onResponse(Call<ServerInfoResponse> call, Response<ServerInfoResponse> response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());

                FFTMResponseEvent responseEvent;
                if (response.isSuccessful())
                {
                    ServerInfoResponse serverVersionMsg = response.body();
                    if (serverVersionMsg != null)
                    {
                        // We successfully parsed the response
                        WebSessionManager.getInstance().setCachedVersion(serverVersionMsg.serverProtocolLevel);

                        Logger.d("Server Info: %s Protocol Level: %s", serverVersionMsg.serverInfoVersion, serverVersionMsg.serverProtocolLevel);
                        serverVersionMsg.isSuccessful = true;
                        serverVersionMsg.originatedFrom = WebServiceClient.this;

                        if (!quiet)
                        {
                            session.updateProtocolVersionInRealm(serverVersionMsg.serverProtocolLevel);
                        }

                    }
                    else
                    {
                        if (!quiet)
                        {
                            session.updateProtocolVersionInRealm(1);
                        }
                        serverVersionMsg = new ServerInfoResponse(WebServiceClient.this);
                    }

                    responseEvent = serverVersionMsg;
                }
                else
                {
                    // A non-2xx reply picks the version from the error text. For example, with
                    // quiet false, an error body containing "java.lang.NumberFormatException"
                    // saves 2 and any other text saves 1. An unsuccessful empty ServerInfoResponse
                    // is posted in both cases.
                    ResponseBody errorResponse = response.errorBody();
                    int actualProtocolVersion = 1;
                    try
                    {
                        if (errorResponse != null)
                        {
                            // bytes() consumes the error body, and new String uses the platform's
                            // default charset. A failure to read it leaves the version at 1.
                            String err = new String(errorResponse.bytes());

                            // An error mentioning NumberFormatException marks a 6.3 server, which uses protocol version 2
                            if (err.contains("java.lang.NumberFormatException"))
                            {
                                Logger.i("Server Info: 6.3 Server hack, using protocol version 2");
                                actualProtocolVersion = 2;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    if (actualProtocolVersion == 1)
                    {
                        Logger.w("Server Info: Using default protocol version: invalid response from server");
                    }

                    if (!quiet)
                    {
                        session.updateProtocolVersionInRealm(actualProtocolVersion);
                    }
                    responseEvent = new ServerInfoResponse(WebServiceClient.this);
                }

                EventBus.getDefault().post(responseEvent);
            }
        };

        call.enqueue(callback);
    }

    /**
     * For example, after getAttributeValues with "A1" and "picker", this returns true until that
     * call's callback removes the entry or the call is cancelled. A cancelled call still in the
     * map reports false.
     */
    public boolean isSearchPending(final String attributeUuid, final String searchText)
    {
        if (TextUtils.isEmpty(attributeUuid) || TextUtils.isEmpty(searchText))
        {
            return false;
        }

        String key = attributeUuid + "_" + searchText;

        if (pendingCalls.containsKey(key))
        {
            Call call = (Call) pendingCalls.get(key);

            if (call == null || call.isCanceled())
            {
                // If the call is canceled we don't care about the pending request at all
                return false;
            }

            // The call is still outstanding, so a search is pending
            return true;
        }

        return false;
    }

    public void loginUser(String username, String password)
    {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
        {
            return;
        }

        // Create a login credentials line consisting of username:password
        String userAndPass = username + ":" + password;

        // Encode that string with RFC 2045 (Base64)
        byte[] userAndPassBytes = new byte[0];
        try
        {
            userAndPassBytes = userAndPass.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Both parts are non-empty, so only the UnsupportedEncodingException path can leave the
        // array empty.
        if (userAndPassBytes.length == 0)
        {
            return; // Should never happen
        }

        // NO_WRAP keeps the output on one line; Android's default flags would add a newline, which
        // has no place in a header value.
        String base64 = Base64.encodeToString(userAndPassBytes, Base64.NO_WRAP);

        // Auth header request
        String authorizationString = "Basic " + base64;

        Call<LoginResponse> call = webInterface.loginUser(authorizationString);
        Callback<LoginResponse> callback = new Callback<LoginResponse>() {
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t)
            {
                Logger.e("Login request failed: %s", t.getLocalizedMessage());
                FFTMResponseEvent errorResponse = new LoginResponse(WebServiceClient.this);
                EventBus.getDefault().post(errorResponse);
            }

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response)
            {
                // Unlike registerForOkta, a 2xx here posts the body without checking it for null.
                if (response.isSuccessful())
                {
                    LoginResponse actualResponse = response.body();
                    actualResponse.isSuccessful = true;
                    actualResponse.originatedFrom = WebServiceClient.this;

                    EventBus.getDefault().post(actualResponse);
                }
                else
                {
                    Logger.e("Login request failed with response code: %d", response.code());
                    FFTMResponseEvent errorResponse = new LoginResponse(WebServiceClient.this);
                    EventBus.getDefault().post(errorResponse);
                }
            }
        };

        call.enqueue(callback);
    }

    public void logout()
    {
        // Fire-and-forget: both callbacks are empty, so no event is posted and no local session
        // state is touched here.
        Call<ResponseBody> call = webInterface.logout(WebSessionManager.getInstance().getAccessToken());
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {

            }
        };

        call.enqueue(callback);
        return;
    }

    /**
     * Unlike searchForPatient, the org goes after the other fields, and a fixed "100" is sent as
     * the last argument.
     */
    public void oldSearchForPatient(String mrn, String lastName, String firstName, String dob, String epicUser, String orgUln)
    {
        // The access token is read here; the fixed "100" is always sent, whatever the caller
        // wants.
        Call<PatientSearchResponse> call = webInterface.oldSearchForPatient(WebSessionManager.getInstance().getAccessToken(), mrn, lastName, firstName, dob, epicUser, orgUln, "100");
        Callback<PatientSearchResponse> callback = new Callback<PatientSearchResponse>() {
            @Override
            public void onFailure(Call<PatientSearchResponse> call, Throwable t)
            {
                FFTMResponseEvent errorResponse = new PatientSearchResponse(WebServiceClient.this);
                EventBus.getDefault().post(errorResponse);
            }

            @Override
            public void onResponse(Call<PatientSearchResponse> call, Response<PatientSearchResponse> response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());

                if (response.isSuccessful())
                {
                    PatientSearchResponse actualResponse = response.body();
                    actualResponse.isSuccessful = true;
                    actualResponse.originatedFrom = WebServiceClient.this;

                    EventBus.getDefault().post(actualResponse);
                }
                else
                {
                    FFTMResponseEvent errorResponse = new PatientSearchResponse(WebServiceClient.this);
                    EventBus.getDefault().post(errorResponse);
                }
            }
        };

        call.enqueue(callback);
    }

    public void patientSmartSearch(final String orgUln, final String limit, String offset, String searchTerm)
    {
        Call<PatientSearchResponse> call = webInterface.patientSmartSearch(WebSessionManager.getInstance().getAccessToken(), orgUln, limit, offset, searchTerm);
        Callback<PatientSearchResponse> callback = new Callback<PatientSearchResponse>() {
            @Override
            public void onFailure(Call<PatientSearchResponse> call, Throwable t)
            {
                FFTMResponseEvent errorResponse = new PatientSearchResponse(WebServiceClient.this);
                EventBus.getDefault().post(errorResponse);
            }

            @Override
            public void onResponse(Call<PatientSearchResponse> call, Response<PatientSearchResponse> response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());

                // A 2xx reply with no body is treated as a failure and posts an empty
                // PatientSearchResponse, unlike searchForPatient.
                if (response.isSuccessful() && response.body() != null)
                {
                    PatientSearchResponse actualResponse = response.body();
                    actualResponse.isSuccessful = true;
                    actualResponse.originatedFrom = WebServiceClient.this;

                    EventBus.getDefault().post(actualResponse);
                }
                else
                {
                    FFTMResponseEvent errorResponse = new PatientSearchResponse(WebServiceClient.this);
                    EventBus.getDefault().post(errorResponse);
                }
            }
        };

        call.enqueue(callback);
    }

    public void worklistSmartSearch(final String orgUln, String limit, String offset, String searchTerm)
    {
        // The limit and offset strings are passed through unchecked; results are handled as in
        // getPatientWorklists.
        Call<WorklistResponse> call = webInterface.worklistSmartSearch(WebSessionManager.getInstance().getAccessToken(), orgUln, limit, offset, searchTerm);
        Callback<WorklistResponse> callback = new Callback<WorklistResponse>() {
            @Override
            public void onFailure(Call<WorklistResponse> call, Throwable t)
            {
                if (t.getCause() != null)
                {
                    Logger.d("Failed worklist response: %s", t.getCause().toString());
                }
                else
                {
                    Logger.d("Failed worklist response");
                }
                // Every WorklistResponse this method posts, error or success, carries the fixed
                // dateOffset -100000000 instead of a day offset.
                FFTMResponseEvent errorEvent = new WorklistResponse(WebServiceClient.this, -100000000);
                EventBus.getDefault().post(errorEvent);
            }

            @Override
            public void onResponse(Call<WorklistResponse> call, Response<WorklistResponse> response)
            {
                Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body());

                AppConstants.RequestResult result = AppUtils.toResponseStatus(response, WebServiceClient.this);
                if (result == AppConstants.RequestResult.SUCCESS && response.body() != null)
                {
                    Logger.d("Successful worklist response");
                    WorklistResponse actualResponse = response.body();
                    actualResponse.isSuccessful = true;
                    actualResponse.originatedFrom = WebServiceClient.this;

                    actualResponse.dateOffset = -100000000;
                    EventBus.getDefault().post(actualResponse);
                }
                else if (result == AppConstants.RequestResult.ERROR)
                {
                    Logger.e("ERROR in worklist response %s", response.errorBody() == null ? "Unknown" : response.errorBody().toString());
                    FFTMResponseEvent errorEvent = new WorklistResponse(WebServiceClient.this, -100000000);
                    EventBus.getDefault().post(errorEvent);
                }
                else
                {
                    // A SUCCESS reply with no body and any result other than ERROR post nothing.
                    Logger.w("Unexpected response - due to unauthorized user or empty body for response.");
                }
            }
        };

        call.enqueue(callback);
    }

    public void pingServer(final boolean runCallback) {
        // webInterface is checked here before the call is built, so an unconfigured client returns
        // without posting, even when runCallback is true.
        if (webInterface == null)
        {
            Logger.d("No web interface, unable to ping the server");
            return;
        }
        Call<String> call = webInterface.pingServer();
        Callback<String> callback = new Callback<String>()
        {
            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                Logger.v("Unable to ping the server");
                if (runCallback)
                {
                    FFTMResponseEvent errorEvent = new PingResponse(WebServiceClient.this);
                    EventBus.getDefault().post(errorEvent);
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                FFTMResponseEvent actualResponse = new PingResponse(WebServiceClient.this);
                // Success needs a 2xx reply whose body contains "ping"; any other reply posts the
                // PingResponse unsuccessful when runCallback is true.
                if (response.isSuccessful() && response.body().contains("ping"))
                {
                    Logger.d("Pinged the server!");
                    actualResponse.isSuccessful = true;
                }

                // With runCallback false the result is only logged and nothing is posted, on
                // success or failure.
                if (runCallback)
                {
                    EventBus.getDefault().post(actualResponse);
                }
            }
        };

        call.enqueue(callback);
    }
}

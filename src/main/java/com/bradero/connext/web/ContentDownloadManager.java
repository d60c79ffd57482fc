/*
 * Runs content downloads and keeps each pending call in a shared map, so a repeated request for
 * the same item is skipped and all of a patient's downloads can be cancelled together.
 * startDownload looks up the patient's server id and checks the session org. It then builds a
 * client whose network interceptor wraps the body in ProgressResponseBody, stores the Call and
 * enqueues it with a DownloadCallback. That callback, or the DownloadWriter it starts, later calls
 * removeDownload to end the entry.
 */
package com.bradero.connext.web;

import android.text.TextUtils;

import com.bradero.connext.app.FFTMApplication;
import com.bradero.connext.app.model.ContentDownloadInfo;
import com.bradero.connext.app.model.realm.PatientRealm;

import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.config.AppConfig;
import logging.Logger;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ContentDownloadManager
{

    /**
     * Maps each ContentDownloadInfo to its pending Call, with lookups going through the key's
     * equals and hashCode. An entry stays until removeDownload or a cancel takes it out, and while
     * it is there a duplicate start is skipped.
     */
    private volatile ConcurrentHashMap inProgress;

    private static ContentDownloadManager instance;

    private static final Gson gson = AppUtils.getGson();

    private ContentDownloadManager() {

        inProgress = new ConcurrentHashMap<ContentDownloadInfo, Call<ResponseBody>>();
    }

    /**
     * A new client is built for each download because the progress interceptor below is bound to
     * this one downloadInfo.
     */
    private OkHttpClient createClient(final ContentDownloadInfo downloadInfo) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                // Application interceptors run in the order they are added, so these headers are
                // already on the request when AuthInterceptor receives it; the method and body are
                // carried over unchanged.
                builder.addHeader("User-Agent", "Connext/" + AppConfig.getBaseVersion())
                        .addHeader("Accept-Encoding", "gzip;q=1.0, compress;q=0.5")
                        .addHeader("Accept-Language", "en;q=1.0")
                        .addHeader("X-Connext-Filetypes", "jpg, mp4, txt, m4a")
                        .method(request.method(), request.body());

                return chain.proceed(builder.build());
            }
        });

        builder.addInterceptor(new AuthInterceptor());

        // Wraps the response body so that download progress gets reported
        builder.addNetworkInterceptor(new Interceptor() {
            // As a network interceptor this runs after all application interceptors, on the
            // response as received from the connection, so every later read of the body posts a
            // progress event for this item.
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), downloadInfo))
                        .build();
            }
        });

        return AppUtils.applyTimeouts(builder).build();
    }

    private SynapseWebInterface createWebInterface(final ContentDownloadInfo downloadInfo) {
        String serverUrl = AppConfig.buildServerUrl(FFTMApplication.getAppContext());

        if (EmptyCheck.isEmptyString(serverUrl)) {
            Logger.error("Web interface does not exist, need to configure first");
            return null;
        }

        OkHttpClient client = createClient(downloadInfo);

        return new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(SynapseWebInterface.class);
    }

    private boolean isDownloadInProgress(ContentDownloadInfo downloadInfo) {
        // An invalid info is never reported as in progress, so it goes on to start and put
        // replaces any equal entry already in the map.
        boolean isInProgress = downloadInfo.isValid() && inProgress.containsKey(downloadInfo);
        Logger.debug("Is download already in progress: %s for download: %s valid: %s", isInProgress ? "YES" : "NO", downloadInfo.toString(), downloadInfo.isValid() ? "YES" : "NO");
        return isInProgress;
    }

    final void removeDownload(ContentDownloadInfo downloadInfo) {
        inProgress.remove(downloadInfo);
    }

    public static ContentDownloadManager getInstance() {

        if(instance == null) instance = new ContentDownloadManager();
        return instance;
    }

    public void cancelDownloadsForPatient(String patientUuid) {

        if (TextUtils.isEmpty(patientUuid)) return;

        // The map's iterator is weakly consistent, so removing through it during the loop throws
        // no ConcurrentModificationException; entries added meanwhile may or may not be visited.
        Iterator i = inProgress.keySet().iterator();
        while(i.hasNext()) {
            ContentDownloadInfo info = (ContentDownloadInfo) i.next();

            // Matches the local patientInstanceUuid, not the server patientUuid that startDownload
            // puts in the URL.
            if (patientUuid.equals(info.patientInstanceUuid)) {

                Call<ResponseBody> call = (Call<ResponseBody>) inProgress.get(info);
                if (call != null) {
                    call.cancel();
                }
                i.remove();
            }

        }

    }

    public void startDownload(ContentDownloadInfo downloadInfo) {

        if (isDownloadInProgress(downloadInfo)) {

            Logger.info("Content download is already in progress, skipping retrieval");
            return;
        }

        Callback<ResponseBody> downloadCallback = new DownloadCallback(this, downloadInfo);

        String patientUuid = null;

        // The URL needs the server patientUuid from the local Realm record; with no record or an
        // empty value the download ends here and no event is posted.
        if (EmptyCheck.isNotEmptyString(downloadInfo.patientInstanceUuid)) {

            PatientRealm realmPatient = PatientRealm.getPatient(downloadInfo.patientInstanceUuid);
            if (realmPatient != null) {
                patientUuid = realmPatient.realmGet$patientUuid();
            }
        }

        if (EmptyCheck.isEmptyString(patientUuid)) {
            return;
        }

        String orgUln = WebSessionManager.getInstance().getSession().realmGet$orgUln();

        if (!TextUtils.isEmpty(orgUln)) {
            SynapseWebInterface webClient = createWebInterface(downloadInfo);

            if (webClient == null) {
                return;
            }

            String authToken = WebSessionManager.getInstance().getAccessToken();
            Call<ResponseBody> imageCall = webClient.getContentInstance(authToken, patientUuid, downloadInfo.folderUuid, downloadInfo.contentUuid);
            // Stored before enqueue because the callback may run on another thread at once and
            // calls removeDownload; in the reverse order a finished call could stay in the map and
            // make later starts for this item skip.
            inProgress.put(downloadInfo, imageCall);
            imageCall.enqueue(downloadCallback);

            Logger.info("Download was queued up for completion");

        } else {

            Logger.warn("Empty session, not continuing download");
        }

    }

}

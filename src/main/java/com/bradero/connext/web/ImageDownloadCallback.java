/*
 * Relays the outcome of one attribute-image download that WebServiceClient.downloadAttributeImage
 * started. A 2xx response with a body goes to an ImageSaveRunnable on AsyncTask's executor, which
 * saves the bytes, clears the pending entry and posts the event. A transport failure or any other
 * response removes imageUuid from pendingDownloads here and posts a download-failure event on the
 * default EventBus. The pendingDownloads map belongs to the caller and is shared with the runnable
 * through this object's fields.
 */
package com.bradero.connext.web;

import android.os.AsyncTask;

import com.bradero.connext.app.model.event.FFTMResponseEvent;
import com.bradero.connext.app.model.event.FFTMServerImageDownloadEvent;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;

class ImageDownloadCallback
    implements Callback<ResponseBody>
{

    final WebServiceClient client;
    final ConcurrentHashMap pendingDownloads;
    final String imageUuid;

    ImageDownloadCallback(WebServiceClient webServiceClient, String uuid, ConcurrentHashMap downloads)
    {
        client = webServiceClient;
        imageUuid = uuid;
        pendingDownloads = downloads;
    }

    public void onFailure(Call call, Throwable t)
    {
        Logger.e("Failed response", new Object[0]);
        pendingDownloads.remove(imageUuid);
        EventBus eventBus = EventBus.getDefault();
        FFTMResponseEvent failureEvent = FFTMServerImageDownloadEvent.createDownloadFailureEvent(client, imageUuid);
        eventBus.post(failureEvent);
    }

    public void onResponse(Call call, retrofit2.Response response)
    {
        Logger.d("Download response was received", new Object[0]);
        // A 2xx response whose body is null takes the same path as an error response.
        if (response.isSuccessful() && response.body() != null)
        {
            Logger.i("Valid download response", new Object[0]);
            ResponseBody responseBody = (ResponseBody)response.body();
            AsyncTask.execute(new ImageSaveRunnable(this, responseBody));
            return;
        }
        Logger.e("Invalid download response", new Object[0]);
        if (pendingDownloads != null)
        {
            pendingDownloads.remove(imageUuid);
        }
        EventBus eventBus = EventBus.getDefault();
        FFTMResponseEvent failureEvent = FFTMServerImageDownloadEvent.createDownloadFailureEvent(client, imageUuid);
        eventBus.post(failureEvent);
    }
}

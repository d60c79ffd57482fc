/*
 * Handles the reply to WebServiceClient.getPatientFolders. On a SUCCESS result from
 * AppUtils.toResponseStatus it queues a PatientFoldersRunnable on AsyncTask's executor to store
 * the folders and fetch thumbnails. It then posts the body, marked successful, on the default
 * EventBus without waiting for that work. An ERROR result or a transport failure posts an empty
 * PatientFoldersResponse, and any other result posts nothing. The encounter given at construction
 * is the one the runnable later saves the folders under.
 */
package com.bradero.connext.web;

import android.os.AsyncTask;

import com.bradero.connext.app.model.event.FFTMResponseEvent;
import com.bradero.connext.app.model.realm.EncounterRealm;
import com.bradero.connext.app.model.web.PatientFoldersResponse;

import app.auth.AppUtils;

import app.config.AppConstants;

import org.greenrobot.eventbus.EventBus;

import logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;

class PatientFoldersCallback
    implements Callback<PatientFoldersResponse>
{

    final WebServiceClient client;
    final EncounterRealm encounter;

    PatientFoldersCallback(WebServiceClient webServiceClient, EncounterRealm encounter)
    {
        client = webServiceClient;
        this.encounter = encounter;
    }

    public void onFailure(Call call, Throwable t)
    {
        FFTMResponseEvent errorResponse = new PatientFoldersResponse(client);
        EventBus.getDefault().post(errorResponse);
    }

    public void onResponse(Call call, retrofit2.Response response)
    {
        Logger.d("Request: %s \n Headers: %s \n Response: %s \n Body: %s\n", new Object[] {
            call.request().toString(), call.request().headers().toString(), response.raw().toString(), response.body()
        });
        AppConstants.RequestResult result = AppUtils.toResponseStatus(response, client);
        if (result == AppConstants.RequestResult.SUCCESS)
        {
            PatientFoldersResponse foldersResponse = (PatientFoldersResponse)response.body();
            // The runnable and the posted event share this one response object;
            // downloadFolderContents announces the end of the background download separately.
            AsyncTask.execute(new PatientFoldersRunnable(this, foldersResponse));
            foldersResponse.isSuccessful = true;
            foldersResponse.originatedFrom = client;
            EventBus.getDefault().post(foldersResponse);
            return;
        }
        if (result == AppConstants.RequestResult.ERROR)
        {
            FFTMResponseEvent errorResponse = new PatientFoldersResponse(client);
            EventBus.getDefault().post(errorResponse);
            return;
        } else
        {
            return;
        }
    }
}

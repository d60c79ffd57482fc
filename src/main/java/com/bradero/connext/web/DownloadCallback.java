/*
 * Receives the outcome of one enqueued content download. A failed call, or an unsuccessful or
 * empty response, posts a failure event and frees the item's map entry. A good response is handed
 * to a DownloadWriter, so the body is read off the thread Retrofit calls back on.
 */
package com.bradero.connext.web;
import org.greenrobot.eventbus.EventBus;

import android.os.AsyncTask;

import com.bradero.connext.app.model.ContentDownloadInfo;
import com.bradero.connext.app.model.event.FFTMContentDownloadProgressEvent;

import logging.Logger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DownloadCallback implements Callback<ResponseBody> {

    final ContentDownloadManager manager;
    final ContentDownloadInfo info;

    DownloadCallback(ContentDownloadManager manager, ContentDownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

        Logger.error("Failed response");
        // A transport error; dropping the entry lets the same item be started again.
        manager.removeDownload(info);
        EventBus.getDefault().post(FFTMContentDownloadProgressEvent.createDownloadFailureEvent(manager, info.contentUuid));
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        Logger.debug("Download response was received");

        // A non-2xx status or a missing body counts as failure; here the event is posted before
        // the entry is removed, the reverse of onFailure.
        if (response == null || !response.isSuccessful() || response.body() == null) {

            Logger.error("Invalid download response");
            EventBus.getDefault().post(FFTMContentDownloadProgressEvent.createDownloadFailureEvent(manager, info.contentUuid));
            manager.removeDownload(info);
            return;

        } else {

            Logger.info("Valid download response");
        }

        ResponseBody body = response.body();
        DownloadWriter writer = new DownloadWriter(this, body);
        // AsyncTask.execute runs the writer on the shared serial executor, so body reading and the
        // progress events it triggers run there, one download at a time.
        AsyncTask.execute(writer);
    }
}

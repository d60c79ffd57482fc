/*
 * Finishes a successful download: the whole body is read into memory, the bytes are saved under
 * the item's contentUuid, and a success event follows. A read failure posts a failure event
 * instead. On both paths the manager's entry is removed after the event.
 */
package com.bradero.connext.web;
import org.greenrobot.eventbus.EventBus;

import com.bradero.connext.app.model.event.FFTMContentDownloadProgressEvent;

import app.auth.ContentFactory;
import logging.Logger;

import java.io.IOException;

import okhttp3.ResponseBody;

//Runnable that saves the downloaded file bytes in the background
class DownloadWriter implements Runnable {

    final DownloadCallback callback;
    final ResponseBody body;

    DownloadWriter(DownloadCallback callback, ResponseBody body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void run() {

        try {
            // Reading the body pulls every byte through ProgressResponseBody, so progress events
            // fire during this call, and the whole file must fit in memory.
            byte[] fileBytes = body.bytes();

            if (fileBytes != null) {

                ContentFactory.saveImageFromServer(callback.info.contentUuid, fileBytes);
                Logger.debug("Saved downloaded data from server");

            } else {

                Logger.warn("Doing something for download");
            }

        } catch (IOException e) {

            Logger.error("Failed to parse bytes");
            EventBus.getDefault().post(FFTMContentDownloadProgressEvent.createDownloadFailureEvent(callback.manager, callback.info.contentUuid));
            callback.manager.removeDownload(callback.info);
            return;
        }

        //Post the download success event
        EventBus.getDefault().post(FFTMContentDownloadProgressEvent.createDownloadSuccessEvent(callback.manager, callback.info.contentUuid));
        // Only an IOException returns early, so the success event above is posted on both branches
        // of the null check.
        callback.manager.removeDownload(callback.info);
    }
}

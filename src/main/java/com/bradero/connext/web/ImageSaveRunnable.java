/*
 * Saves a downloaded attribute image on a background thread and reports the result. It reads the
 * whole body and writes the bytes to the server cache under the callback's imageUuid. It then sets
 * the matching AttributeImageRealm's file-available flag and removes the uuid from
 * pendingDownloads, and only after that posts a success or failure event, so a listener sees the
 * flag and the cleared entry. Success means only that reading the body did not throw; a null byte
 * array is logged and still counts as success.
 */
package com.bradero.connext.web;

import com.bradero.connext.app.model.event.FFTMResponseEvent;
import com.bradero.connext.app.model.event.FFTMServerImageDownloadEvent;
import com.bradero.connext.app.model.realm.AttributeImageRealm;

import app.auth.EmptyCheck;

import app.util.FileUtils;
import app.util.RealmUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import logging.Logger;

class ImageSaveRunnable
    implements Runnable
{
    final ImageDownloadCallback callback;
    final ResponseBody body;

    ImageSaveRunnable(ImageDownloadCallback downloadCallback, ResponseBody responseBody)
    {
        callback = downloadCallback;
        body = responseBody;
    }

    public void run()
    {
        boolean success = false;
        try
        {
            // bytes() reads the body fully into memory and closes it; an IOException from here is
            // the only way to reach the failure event.
            byte bytes[] = body.bytes();
            if (bytes != null)
            {
                FileUtils.writeBytesToServerCache(callback.imageUuid, bytes);
                Logger.d("Saved downloaded data from server", new Object[0]);
            } else
            {
                Logger.w("Doing something for download", new Object[0]);
            }
            success = true;
        }
        catch (IOException e)
        {
            if (EmptyCheck.isNotEmptyString(e.getMessage()))
            {
                Logger.e("Failed to parse bytes with message: %s", new Object[] {
                    e.getMessage()
                });
            } else
            {
                Logger.e("Failed to parse bytes", new Object[0]);
            }
        }
        // Skipped for an empty uuid or a failed read; a missing AttributeImageRealm is left as it
        // is.
        if (EmptyCheck.isNotEmptyString(callback.imageUuid) && success)
        {
            AttributeImageRealm attributeImage = RealmUtils.findByPrimaryKeyInNewRealm(AttributeImageRealm.class, callback.imageUuid);
            if (attributeImage != null)
            {
                attributeImage.updateImageFileAvailableInRealm(true);
            }
        }
        if (callback.pendingDownloads != null)
        {
            callback.pendingDownloads.remove(callback.imageUuid);
        }
        if (success)
        {
            EventBus eventBus = EventBus.getDefault();
            FFTMResponseEvent successEvent = FFTMServerImageDownloadEvent.createDownloadSuccessEvent(callback.client, callback.imageUuid);
            eventBus.post(successEvent);
            return;
        }
        else
        {
            EventBus eventBus = EventBus.getDefault();
            FFTMResponseEvent failureEvent = FFTMServerImageDownloadEvent.createDownloadFailureEvent(callback.client, callback.imageUuid);
            eventBus.post(failureEvent);
            return;
        }
    }
}

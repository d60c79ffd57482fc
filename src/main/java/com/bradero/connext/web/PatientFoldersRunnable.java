/*
 * Runs WebServiceClient.downloadFolderContents off the callback thread, passing the folders the
 * PatientFoldersCallback received and the patient uuid read from that callback's encounter.
 */
package com.bradero.connext.web;

import com.bradero.connext.app.model.web.PatientFoldersResponse;

class PatientFoldersRunnable
    implements Runnable
{
    final PatientFoldersCallback callback;
    final PatientFoldersResponse response;

    PatientFoldersRunnable(PatientFoldersCallback foldersCallback, PatientFoldersResponse foldersResponse)
    {
        callback = foldersCallback;
        response = foldersResponse;
    }

    @Override
    public void run()
    {
        callback.client.downloadFolderContents(callback.encounter.realmGet$patient().realmGet$patientUuid(), callback.encounter, response);
    }
}

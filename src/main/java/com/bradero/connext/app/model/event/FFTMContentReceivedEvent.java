/*
 * Passes an OkHttp response body for one content uuid to listeners; such a body can be consumed
 * only once.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

import okhttp3.ResponseBody;

public class FFTMContentReceivedEvent extends AppEvent {

    public ResponseBody responseBody;
    public String contentUuid;

    public FFTMContentReceivedEvent( Object source, ResponseBody responseBody, String contentUuid ) {
        super(source);
        this.responseBody = responseBody;
        this.contentUuid = contentUuid;
    }
}

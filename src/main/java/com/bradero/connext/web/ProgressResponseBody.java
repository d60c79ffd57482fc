/*
 * Wraps a response body so each read from it posts an FFTMContentDownloadProgressEvent with the
 * bytes read so far and the declared length. The wrapped source is built once and reused, so one
 * running total covers the whole body.
 */
package com.bradero.connext.web;
import org.greenrobot.eventbus.EventBus;

import com.bradero.connext.app.model.ContentDownloadInfo;
import com.bradero.connext.app.model.event.FFTMContentDownloadProgressEvent;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody
{

    private final ResponseBody responseBody;
    private final ContentDownloadInfo downloadInfo;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ContentDownloadInfo downloadInfo)
    {
        this.responseBody = responseBody;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built lazily and cached so repeated source() calls and helpers such as bytes() share one
        // counter; a new wrapper per call would restart the total at 0.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream returns -1, counted as 0 so the total stays a byte count. The
                // final read still posts the unchanged total, for example 4096 of 4096. When the
                // server sends no length, contentLength is -1 and listeners see -1 as the total.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Without a downloadInfo the bytes pass through and no events are posted.
                if (downloadInfo != null) {
                    EventBus.getDefault().post(new FFTMContentDownloadProgressEvent(ProgressResponseBody.this, downloadInfo.contentUuid, totalBytesRead, responseBody.contentLength()));
                }
                return bytesRead;
            }
        };
    }
}

/*
 * Streams a file as an upload body in 2048-byte chunks and reports progress to a ProgressListener.
 * Each chunk queues a ProgressNotifier on the main looper, so onProgress runs on the UI thread,
 * possibly after the write it describes has finished.
 */
package com.bradero.connext.web;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody
{
    
    private File file;
    private ProgressListener listener;
    
    ProgressRequestBody(File file, ProgressListener listener)
    {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public long contentLength()
    {
        return file.length();
    }

    @Override
    public MediaType contentType()
    {
        // Every upload through this body is labelled image/jpeg, whatever the file holds.
        return MediaType.parse("image/jpeg");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException
    {
        long fileLength = file.length();
        long count = 0L;

        byte[] buffer = new byte[2048];

        try(FileInputStream in = new FileInputStream(file))
        {
            Handler handler = new Handler(Looper.getMainLooper());
            int read;

            while((read = in.read(buffer)) != -1)
            {
                // The notifier gets count before this chunk is added, so for a 5000-byte file the
                // posts carry 0, 2048 and 4096, and 5000 itself is not posted.
                handler.post(new ProgressNotifier(count, fileLength));
                count += read;
                sink.write(buffer, 0, read);
            }
        }
    }
    
    private class ProgressNotifier implements Runnable
    {
        private long bytesSent;
        private long totalBytes;
        
        ProgressNotifier(long bytesUploaded, long totalSize)
        {
            this.bytesSent = bytesUploaded;
            this.totalBytes = totalSize;
        }

        @Override
        public void run()
        {
            listener.onProgress(bytesSent);
        }
    }
    
    /**
     * Upload progress callback, invoked on the main thread with the byte count passed to
     * ProgressNotifier.
     */
    public interface ProgressListener
    {
        void onProgress(long uploadedBytes);
    }
}

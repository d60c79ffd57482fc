// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode.BarcodeScanning), whose
// detector is native code for Android devices only. The scanner it gives finds in each processed
// frame the barcodes that the test hook queued for the next frame, and none when nothing is queued.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BarcodeScanning {

    private static final Queue<List<Barcode>> queuedFrames = new ConcurrentLinkedQueue<>();

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new QueueScanner();
    }

    /** Test hook: the next processed frame holds barcodes with these raw values. */
    public static void queueFrameForTest(String... rawValues) {
        final List<Barcode> barcodes = new ArrayList<>();
        for (String rawValue : rawValues) {
            barcodes.add(new Barcode(rawValue));
        }
        queuedFrames.add(Collections.unmodifiableList(barcodes));
    }

    private static class QueueScanner implements BarcodeScanner {

        private volatile boolean closed;

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            if (closed) {
                return Tasks.forException(new IllegalStateException("This scanner is already closed"));
            }
            final List<Barcode> barcodes = queuedFrames.poll();
            return Tasks.forResult(barcodes != null ? barcodes : Collections.<Barcode>emptyList());
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}

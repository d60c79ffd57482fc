// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode.BarcodeScanning), whose
// detector is native code for Android devices only. The scanner it gives reads each processed
// frame's pixels with ZXing and finds the barcodes in it, none when there are none.
package com.google.mlkit.vision.barcode;

import android.graphics.PixelFormat;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BarcodeScanning {

    private static final Map<DecodeHintType, Object> HINTS =
            Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new FrameScanner();
    }

    private static class FrameScanner implements BarcodeScanner {

        private final GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new MultiFormatReader());
        private volatile boolean closed;

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            if (closed) {
                return Tasks.forException(new IllegalStateException("This scanner is already closed"));
            }
            final List<Barcode> barcodes = new ArrayList<>();
            try {
                // Only the InputImage's media image is read, while ML Kit also scans images made
                // from bitmaps and byte buffers.
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(luminance(image.getMediaImage())));
                for (Result result : reader.decodeMultiple(bitmap, HINTS)) {
                    barcodes.add(new Barcode(result.getText()));
                }
            } catch (NotFoundException e) {
                // no barcode in this frame
            }
            // The task is already complete when returned, where ML Kit runs detection in the
            // background.
            return Tasks.forResult(barcodes);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** The frame's brightness: from its RGBA pixels, or a camera's YUV frame's Y plane. */
    private static LuminanceSource luminance(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer pixels = plane.getBuffer();
        boolean rgba = image.getFormat() == PixelFormat.RGBA_8888;
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] luma = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = y * plane.getRowStride() + x * plane.getPixelStride();
                luma[y * width + x] = rgba
                        ? (byte) ((299 * (pixels.get(at) & 0xff) + 587 * (pixels.get(at + 1) & 0xff) + 114 * (pixels.get(at + 2) & 0xff)) / 1000)
                        : pixels.get(at);
            }
        }
        return new PlanarYUVLuminanceSource(luma, width, height, 0, 0, width, height, false);
    }
}

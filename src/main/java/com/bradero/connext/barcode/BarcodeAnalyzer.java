/*
 * Feeds each camera frame into an ML Kit barcode scanner and reports every decoded value to a
 * listener. analyze wraps the frame's media image with its rotation and starts asynchronous
 * detection. It chains success, failure and completion callbacks. The completion callback closes
 * the frame, so the frame stays open until detection ends, whether it succeeded or failed.
 */
package com.bradero.connext.barcode;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import android.annotation.SuppressLint;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.util.List;

import app.listener.BarcodeResultListener;
import logging.Logger;

import com.google.mlkit.vision.barcode.BarcodeScanning;

public class BarcodeAnalyzer implements ImageAnalysis.Analyzer
{
    private BarcodeScanner scanner = BarcodeScanning.getClient();
    private BarcodeResultListener listener;

    BarcodeAnalyzer(BarcodeResultListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void analyze(ImageProxy imageProxy)
    {
        @SuppressLint("UnsafeOptInUsageError") Image mediaImage = imageProxy.getImage();
        // Frames without an underlying media image are not sent to the scanner.
        if (mediaImage != null)
        {
            InputImage image = InputImage.fromMediaImage(mediaImage,
                    imageProxy.getImageInfo().getRotationDegrees());

            // Closing happens in the complete listener because it runs after either outcome;
            // closing earlier would release the image while ML Kit still reads it.
            scanner.process(image).addOnSuccessListener(
                barcodes -> processBarcodes(barcodes)).addOnFailureListener(
                    e -> logFailure(e)).addOnCompleteListener(
                            t -> closeImage(imageProxy, t));
        }
    }

    private static void closeImage(ImageProxy imageProxy, Task t) {
        imageProxy.close();
    }

    private static void logFailure(Exception e) {
        Logger.error(e, "Barcode detection failed");
    }

    private void processBarcodes(List<Barcode> barcodes)
    {
        for(Barcode barcode : barcodes)
        {
            String id = "";

            // A barcode with no raw value is still reported, as an empty string, so the listener
            // gets one call per detected barcode.
            if(barcode.getRawValue() != null )
            {
                id = barcode.getRawValue();
            }

            listener.onBarcodeDetected(id);
        }
    }
}

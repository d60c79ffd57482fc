package com.bradero.connext.barcode;

import android.annotation.SuppressLint;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.util.List;

import app.listener.BarcodeResultListener;

import v8.c_2;

/**
 * Runs on the camera executor and passes every barcode found in a frame to the listener.
 */
public class BarcodeAnalyzer implements ImageAnalysis.Analyzer
{
    private v8.a_2 scanner = c_2.a();
    private BarcodeResultListener listener;

    BarcodeAnalyzer(BarcodeResultListener l)
    {
        this.listener = l;
    }

    @Override
    public void analyze(ImageProxy imageProxy)
    {
        @SuppressLint("UnsafeOptInUsageError") Image mediaImage = imageProxy.getImage();
        if (mediaImage != null)
        {
            a9.a_2 image = a9.a_2.a(mediaImage,
                    imageProxy.getImageInfo().getRotationDegrees());

            // The image is closed on completion, whether detection succeeded or failed; CameraX
            // delivers no further frames until it is closed.
            scanner.l0(image).g(
                barcodes -> processBarcodes(barcodes)).e(
                    e -> logFailure(e)).c(
                            t -> closeImage(imageProxy, t));
        }
    }

    private static void closeImage(ImageProxy imageProxy, o6.k_2 t) {
        imageProxy.close();
    }

    private static void logFailure(Exception e) {
    }

    private void processBarcodes(List<x8.a_2> barcodes)
    {
        for(x8.a_2 barcode : barcodes)
        {
            // A null value is reported as an empty string.
            String id = "";

            if(barcode.c() != null )
            {
                id = barcode.c();
            }

            listener.onBarcodeDetected(id);
        }
    }
}

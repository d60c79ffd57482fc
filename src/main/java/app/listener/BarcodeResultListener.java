package app.listener;

/**
 * Receives the value of a barcode decoded by BarcodeAnalyzer (a String, possibly empty).
 */
public interface BarcodeResultListener {

    void onBarcodeDetected(Object data);
}

/*
 * Response event carrying a decoded barcode string; it uses the one-argument parent constructor,
 * so isSuccessful stays false.
 */
package com.bradero.connext.app.model.event;

public class FFTMBarcodeDecodedEvent extends FFTMResponseEvent {

	private String decodedBarcode;

    public FFTMBarcodeDecodedEvent( Object source, String decodedBarcode ) {
        super(source);
        this.decodedBarcode = decodedBarcode;
    }

	public String getDecodedBarcode() {
		return decodedBarcode;
	}
}

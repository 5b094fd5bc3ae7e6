/*
 * Printer availability codes from 0 to 2, read through getValue.
 */
package ca.galsaren.meter.enums;

public enum PrinterStatus {

	UNAVAILABLE(0),
	BUSY(1),
	READY(2);

	private final int value;    

	private PrinterStatus(int value) {
		this.value=value;
	}

	public final int getValue() {
		return value;
	}
}

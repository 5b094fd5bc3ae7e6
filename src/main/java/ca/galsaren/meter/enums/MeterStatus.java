/*
 * Pairs each meter mode with a numeric code from 0 to 5, read through getValue.
 */
package ca.galsaren.meter.enums;

public enum MeterStatus {
	
	VACANT(0),
	HIRED(1),
	TIME_OFF(2),
	STATISTICS(3),
	MENU(4),
	PROGRAM(5);

	private final int value;    

	private MeterStatus(int value) {
		this.value=value;
	}

	public final int getValue() {
		return value;
	}

}

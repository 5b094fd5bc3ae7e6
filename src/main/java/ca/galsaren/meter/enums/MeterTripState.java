/*
 * Trip transitions numbered from 1 rather than 0, read through getValue.
 */
package ca.galsaren.meter.enums;

public enum MeterTripState {

	GO_HIRED(1),
	GO_TIME_OFF(2),
	GO_VACANT(3),
	GO_TIME_ON(4);

	private final int value;    

	private MeterTripState(int value) {
		this.value=value;
	}

	public final int getValue() {
		return value;
	}

}

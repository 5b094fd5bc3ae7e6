/*
 * Maps each state to its numeric code, with DISABLED as 0 and ENABLED as 1.
 */
package ca.galsaren.meter.enums;

/** Enabled or disabled state. */
public enum WorkingState {

	DISABLED(0),
	ENABLED(1);

	private final int value;    

	private WorkingState(int value) {
		this.value=value;
	}

	public final int getValue() {
		return value;
	}
}

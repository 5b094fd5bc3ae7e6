package ca.galsaren.meter.enums;

/** States the meter can be in. */
public enum MeterState {
	VACANT(0),
	HIRED(1),
	TIME_OFF(2),
	TIME_OFF_PAYMENTS(3),
	OFF_DUTY(4),
	DISABLED(5);

	private final int value;    

	private MeterState(int value) {
		this.value=value;
	}

	public final int getValue() {
		return value;
	}

}

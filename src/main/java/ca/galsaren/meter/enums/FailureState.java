/*
 * Pairs each failure with its numeric code; the codes skip 7 and 8, so UNDETERMINED_ERROR is 9.
 */
package ca.galsaren.meter.enums;

public enum FailureState {

	NO_FAILURE(0),
	INTERNAL_NVRAM_FAILURE1(1),
	INTERNAL_NVRAM_FAILURE2(2),
	EXTERNAL_NVRAM_FAILURE1(3),
	PRINTER_FAILURE(4),
	ROM_CHECKSUM_ERROR(5),
	EXTERNAL_NVRAM_FAILURE2(6),
	UNDETERMINED_ERROR(9);
	
	private final int value;    

	private FailureState(int value) {
		this.value=value;
	}

	public final int getValue() {
		return value;
	}

}

package ca.galsaren.meter.util;

import java.util.LinkedList;

public class Utils {

	public static final boolean D = false;

	protected static final char[] hexArray = "0123456789abcdef".toCharArray();

	/**
	 * Parses ASCII decimal digits in the platform charset; any non-number, including empty input,
	 * gives 0.
	 */
	public static int byteArrayToInt(byte[] b) {
		int value = 0;
		try {		
			value = Integer.parseInt(new String(b));
		} catch (NumberFormatException e) {
			value = 0;
		}
		return value;
	}

	public static String bytesToHex(byte[] bytes) {

		char[] hexChars = new char[bytes.length * 2];
		int v;
		for ( int j = 0; j < bytes.length; j++ ) {
			// The mask stops a negative byte from producing an index above 15.
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}	

	public static byte[] buildCommand(byte command, byte[] parameters) {

		// STX, command, length, data, BCC, ETX
		byte[] commandBuffer = new byte[parameters.length + 5];

		int dataEndIdx = 3;

		commandBuffer[0] = 2;        
		commandBuffer[1] = command;        
		commandBuffer[2] = (byte) parameters.length;  

		if (parameters.length > 0) {
			dataEndIdx += parameters.length;
			for (int i = 0; i < parameters.length; i++) {
				commandBuffer[i+3] = parameters[i];
			}
		}

		// The BCC is the XOR of every byte before it, STX included, matching the check the receive
		// parser applies.
		commandBuffer[dataEndIdx + 0] = generateBcc(commandBuffer, dataEndIdx);        
		commandBuffer[dataEndIdx + 1] = 3;  

		return commandBuffer;
	}

	/** Convert integer byte array parameters to binary array.
	 * @param intBytes
	 * @return binary array byte stream
	 */
	public static byte[] convertToByteArray(LinkedList<Byte> intBytes) {
		// get(i) on a LinkedList walks from an end each time, so this takes time quadratic in the
		// list size.
		byte[] binArray = new byte[intBytes.size()];		
		for (int i = 0; i < intBytes.size(); i++) {
			binArray[i] = intBytes.get(i).byteValue();
		}	
		return binArray;
	}

	public static String convertToString(byte[] bytes) {
		if (bytes != null) {
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < bytes.length; i++) {
				buf.append(String.format("%02x", bytes[i]));
			}

			return buf.substring(0).trim();
		} else {
			return "";
		}
	}

	/** Copy a portion of an array.
	 * @param array binary data stream
	 * @param startPosition beginning index of copy.
	 * @param length number of bytes 
	 * @return byte array.
	 */
	public static byte[] copyRange(final byte[] array, final int startPosition, final int length) {

		byte[] result = null;

		// A negative length or a range past the end gives an empty array, not an exception.
		if (length < 0) {
			result = new byte[0];
		} else if (array.length < startPosition + length) {
			result = new byte[0];
		} else {
			result = new byte[length];
			System.arraycopy(array, startPosition, result, 0, length);
		}

		return result;
	}

	/** Return BCC from byte array
	 * @param data
	 * @param length place of BCC byte
	 * @return BCC 
	 */
	public static byte generateBcc(byte[] data, int length) {

		int xor = 0;
		int i;
		for (i = 0; i < length; i++) {
			xor ^= data[i];        	
		}
		return (byte) xor;
	}

	public static String getTextBlock(String text) {        
		// Prefixes the text with the character '2'.
		return new StringBuilder(text.length() + 1)
		.append("2")
		.append(text)
		.toString();
	}

	/** split long string into smaller pieces
	 * @param string
	 * @param moduloLength chunk size
	 * @return array of chunks
	 */
	public static String[] SplitIntoChunks(String string, int moduloLength) {

		int totalLength = string.length();

		// The chunk count rounds up, e.g. 500 characters in chunks of 240 gives 240, 240 and 20; a
		// chunk size of 0 throws ArithmeticException.
		int numSpools = totalLength / moduloLength;
		if (totalLength % moduloLength != 0) {
			++numSpools;
		}	
		String[] tokens = new String[numSpools];
		for (int i = 0; i < numSpools; i++) {
			int subLength = Math.min(totalLength, moduloLength);
			String subString = string.substring(i * moduloLength, i * moduloLength + subLength);
			tokens[i] = subString;
			totalLength = totalLength - subLength;
		}
		return tokens;
	}
}

package com.dorririx;

/**
 * Byte helpers for the unit's frames. Multi-byte numbers are little-endian: the low byte first.
 */
public class ByteOperation {
	/** Two lowercase hex digits of the unsigned byte, e.g. (byte)0xA0 gives "a0". */
	public static String byteToHexString(byte b) {
		return String.format("%02x", b & 0xFF);
	}

	public static int byteToUnsignedInt(byte b) {
		return b & 0xFF;
	}

	/** The 16-bit word of the low byte lo and the high byte hi, sign-extended. */
	public static int twoByteToSigInt(byte lo, byte hi) {
		return (short) ((lo & 0xFF) | ((hi & 0xFF) << 8));
	}

	public static int byte2ArrayToSigInt(byte[] two) {
		return twoByteToSigInt(two[0], two[1]);
	}

	public static short byteArrayToShort(byte[] two) {
		return (short) twoByteToSigInt(two[0], two[1]);
	}

	/** The four bytes of value, the low byte first. */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}
}

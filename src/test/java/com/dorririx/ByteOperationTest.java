/*
 * Checks ByteOperation's conversions and SerialNumber's parsing on fixed bytes. Two-byte words are
 * read low byte first and sign-extended, an int is written as four bytes with the low byte first,
 * and single bytes are read unsigned and as two lowercase hex digits.
 */
package com.dorririx;

import static org.junit.Assert.*;

import org.junit.Test;

public class ByteOperationTest {
	@Test
	public void wordsAreLittleEndianAndSignExtended() {
		// The first argument is the low byte: 0x34 and 0x12 give 0x1234.
		assertEquals(0x1234, ByteOperation.twoByteToSigInt((byte) 0x34, (byte) 0x12));
		assertEquals(-1, ByteOperation.byte2ArrayToSigInt(new byte[] { (byte) 0xFF, (byte) 0xFF }));
		assertEquals((short) -2, ByteOperation.byteArrayToShort(new byte[] { (byte) 0xFE, (byte) 0xFF }));
		assertArrayEquals(new byte[] { (byte) 0xFF, 0, 0, 0 }, ByteOperation.intToByteArray(255));
	}

	@Test
	public void bytesAreReadUnsigned() {
		assertEquals(200, ByteOperation.byteToUnsignedInt((byte) 200));
		assertEquals("a0", ByteOperation.byteToHexString((byte) 0xA0));
		assertEquals("05", ByteOperation.byteToHexString((byte) 5));
	}

	@Test
	public void serialNumberReadsTheModelByteOfSixBytes() {
		// Only a six-byte serial yields a model: the same 0x10 as the fifth of five bytes is not
		// Pro, and null is invalid.
		assertTrue(new SerialNumber(new byte[] { 1, 2, 3, 4, 5, 0x10 }).isProVersion());
		assertTrue(new SerialNumber(new byte[] { 1, 2, 3, 4, 5, (byte) 0xB1 }).isGTRVersion());
		assertFalse(new SerialNumber(new byte[] { 1, 2, 3, 4, 5, (byte) 0xB1 }).isGTVersion());
		assertFalse(new SerialNumber(new byte[] { 1, 2, 3, 4, 0x10 }).isProVersion());
		assertFalse(new SerialNumber(null).isValid());
		assertEquals("01-a0", new SerialNumber(new byte[] { 1, (byte) 0xA0 }).getString());
	}
}

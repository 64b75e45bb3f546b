/*
 * Wraps a serial number byte array and sorts it into a version by the byte at index 5, once the
 * array is non-null and exactly six bytes long; getString renders the bytes as dash-separated hex.
 */
package com.dorririx;

public class SerialNumber {
	private byte[] serialNumber;
	public SerialNumber(byte[] sn)
	{
		this.serialNumber = sn;
	}
	public boolean isProVersion()
	{
		// The length check in isValid guarantees that index 5 exists before it is read.
		if(!this.isValid()) return false;
		if(serialNumber[5] == 0x10) return true;
		return false;
	}
	public boolean is2Version()
	{
		if(!this.isValid()) return false;
		// Compares the hex text of byte 5, unlike isProVersion, which compares the raw byte value.
		if(ByteOperation.byteToHexString(serialNumber[5]).equals("a0")) return true;
		return false;
	}
	public boolean is3Version()
	{
		if(!this.isValid()) return false;
		if(ByteOperation.byteToHexString(serialNumber[5]).equals("30")) return true;
		return false;
	}
	public boolean isRSVersion()
	{
		if(!this.isValid()) return false;
		if(ByteOperation.byteToHexString(serialNumber[5]).equals("a1")) return true;
		return false;
	}
	public boolean isGTVersion()
	{
		if(!this.isValid()) return false;
		if(ByteOperation.byteToHexString(serialNumber[5]).equals("b0")) return true;
		return false;
	}
	public boolean isGTRVersion()
	{
		if(!this.isValid()) return false;
		if(ByteOperation.byteToHexString(serialNumber[5]).equals("b1")) return true;
		return false;
	}
	public boolean isW1Version()
	{
		if(!this.isValid()) return false;
		if(ByteOperation.byteToHexString(serialNumber[5]).equals("b2")) return true;
		return false;
	}
	public boolean isW3Version()
	{
		if(!this.isValid()) return false;
		if(ByteOperation.byteToHexString(serialNumber[5]).equals("32")) return true;
		return false;
	}
	public boolean isValid()
	{
		if(this.serialNumber == null) return false;
		// Any other length, empty included, makes every version check return false.
		if(this.serialNumber.length != 6) return false;
		return true;
	}
	public String getString()
	{
		String strSN = "";
		int i = 0;
		for(byte b : this.serialNumber)
		{
			strSN += ByteOperation.byteToHexString(b);
			// Adds a dash after each byte but the last, so six bytes give six hex parts and five
			// dashes.
			if(i < this.serialNumber.length-1) strSN += "-";
			++i;
		}
		return strSN;
	}
	
}

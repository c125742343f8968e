/*
 * Carries one numeric or boolean result in a small object that has a field for each primitive
 * kind, such as the value returned from getBoolean on a numeric column. Each static factory picks
 * the private constructor matching its parameter type and sets only that field, leaving the rest
 * at zero or false. Callers must read the field that matches the factory they used.
 */
package com.torvilin.jdbc.advantage;

class ADSPrimitive
{
	public byte cVal;	// byte
	public short sVal;	// short
	public int	iVal;	//	int
	public long lVal;	//long
	public float fVal;	//float
	public double dVal;	// double
	public boolean bVal;	//boolean

	private ADSPrimitive(byte val){
		cVal = val;
	}
	private ADSPrimitive(short val){
		sVal = val;
	}
	private ADSPrimitive(int val){
		iVal = val;
	}
	private ADSPrimitive(long val){
		lVal = val;
	}
	private ADSPrimitive(float val){
		fVal = val;
	}
	private ADSPrimitive(double val){
		dVal = val;
	}
	private ADSPrimitive(boolean val){
		bVal = val;
	}

	/**
	 * For example, byteToPrimitive((byte) 5) sets cVal to 5, while sVal, iVal and the other fields
	 * stay 0 and bVal stays false.
	 */
	public static ADSPrimitive byteToPrimitive(byte val){
		return new ADSPrimitive(val);
	}
	public static ADSPrimitive shortToPrimitive(short val){
		return new ADSPrimitive(val);
	}
	public static ADSPrimitive intToPrimitive(int val){
		return new ADSPrimitive(val);
	}
	public static ADSPrimitive longToPrimitive(long val){
		return new ADSPrimitive(val);
	}
	public static ADSPrimitive floatToPrimitive(float val){
		return new ADSPrimitive(val);
	}
	public static ADSPrimitive doubleToPrimitive(double val){
		return new ADSPrimitive(val);
	}
	public static ADSPrimitive booleanToPrimitive(boolean val){
		return new ADSPrimitive(val);
	}

	/**
	 * The no-argument constructor always asserts and then throws, so instances come only from the
	 * static factories.
	 */
	ADSPrimitive() throws ADSException
	{
		ADSDebug.ASSERT(false);

		throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
	}


}

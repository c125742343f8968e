/*
 * Keeps fixed-point numbers as decimal text in a string column of fixed width, rounds each value
 * to the column's scale and checks its length against that width. The setters for byte, short, int
 * and boolean all pass through setLong. The setters for float, double and String pass through
 * setBigDecimal, and both paths store the text with setInternal. Reads come back as BigDecimal, or
 * for getBoolean by way of a double, and byte arrays are refused in both directions.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

class ADSNumericColumn extends ADSStringColumn
{

	/**
	 * Number of digits kept after the decimal point; zero means the column holds whole numbers
	 * only.
	 */
	private int miScale;

	ADSNumericColumn(String name, short permission, int length, int scale) throws SQLException
	{
		super(name, permission, length);

		miScale = scale;
	}

	int getType()
	{
		return COLUMN_TYPE_NUMERIC;
	}

	int getDecimal()
	{
		return miScale;
	}

	Object getObject(int row) throws SQLException
	{
		return getBigDecimal(row);
	}

	byte[] getBytes(int row) throws SQLException
	{
		// Raw bytes have no numeric meaning here, so reading them is rejected as a conversion
		// error.
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	void setInt(int param) throws SQLException
	{
		setLong(param);
	}

	void setShort(short param) throws SQLException
	{
		setLong(param);
	}

	void setByte(byte param) throws SQLException
	{
		setLong(param);
	}

	void setLong(long param) throws SQLException
	{
		String strVal = String.valueOf(param);

		int len = strVal.length();

		// The width check makes room for the scale digits plus a point even though the stored text
		// has neither: 123 at scale 2 counts 3 + 2 + 1 = 6, so a width of 5 throws, and a minus
		// sign counts as one more character.
		if (miScale != 0)
			len += miScale + 1;	// +1 for decimal point

		if (len > miLength)
			throw new ADSException("The numeric data is too long.", null, ADSException.AE_CONVERSION_ERROR);

		setInternal(strVal);
	}

	void setDouble(double param) throws SQLException
	{
		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
		// 0.1000000000000000055511..., and only the rounding in setBigDecimal trims it, to "0.10"
		// at scale 2.
		setBigDecimal(new BigDecimal(param));
	}

	void setFloat(float param) throws SQLException
	{
		setBigDecimal(new BigDecimal(param));
	}

	void setString(String param) throws SQLException
	{
	
		// The reference comparison rejects only the NULL_VALUE sentinel object itself; any other
		// text is parsed by numericToBigDecimal.
		if (param == NULL_VALUE)
			throw new ADSException("Invalid value for numeric column: " + getName() + ".", null, ADSException.AE_INVALID_VALUE);

		BigDecimal val = ADSColumn.numericToBigDecimal(param);

		setBigDecimal(val);
	}

	void setBoolean(boolean param) throws SQLException
	{
		setLong((param) ? 1 : 0);
	}

	void setBigDecimal(BigDecimal param) throws SQLException
	{
		String strVal;

		try {
			// HALF_UP rounding to the scale turns 1.235 into "1.24" and 7 into "7.00" at scale 2;
			// a null argument raises a NullPointerException, which is rewrapped below as an
			// internal error.
			strVal = param.setScale(miScale, BigDecimal.ROUND_HALF_UP).toString();
		}
		catch (RuntimeException re) {
			throw new ADSException(re.getMessage(), null, ADSException.AE_INTERNAL_ERROR);
		}

		// The compared length includes the sign and the decimal point, so -12.50 needs a width of
		// at least 6.
		if (strVal.length() > miLength)
			throw new ADSException("The numeric data is too long.", null, ADSException.AE_CONVERSION_ERROR);

		setInternal(strVal);
	}

	void setBytes(byte[] param) throws SQLException
	{
		throw new ADSException("", null, ADSException.AE_CONVERSION_ERROR);
	}

	ADSPrimitive getBoolean(int index) throws SQLException
	{
		// A NULL cell yields a null reference rather than a primitive holding false.
		if (isNULL(index))
			return null;
	
		boolean bval = ADSColumn.doubleToBoolean(
			ADSColumn.numericToDouble(getInternal(index)));

		return ADSPrimitive.booleanToPrimitive(bval);
	}

}

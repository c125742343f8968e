/*
 * Stores a 2-byte signed integer column on top of the long-valued storage of its parent class,
 * with Short.MIN_VALUE stored as the null marker. Each setter narrows its input through
 * longToShort, doubleToShort, numericToShort or bigDecimalToShort before calling setInternal.
 * receive reads a null flag byte and then, only for non-null rows, a short. sendUpdate writes the
 * pending insert or update value back out as a short.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

class ADSShortColumn extends ADSAbstractLongColumn {

	ADSShortColumn(String name, short permission)
		throws SQLException {
		super(name, permission);
		// Rows received as null are stored with this marker value.
		NULL_VALUE = Short.MIN_VALUE;
		miValueLen = 2;
	}

	int getType() {
		return COLUMN_TYPE_SHORT;
	}

	int getDisplaySize() {
		// Six characters fit the widest value, "-32768": a sign plus five digits, and five is the
		// precision.
		return 6;
	}

	int getPrecision() {
		return 5;
	}

	Object getObject(int row)
		throws SQLException {
		if (isNULL(row))
			return null;
		else
			return new Integer(longToShort(getInternal(row)));
	}

	void setByte(byte value)
		throws SQLException {
		setInternal(value);
	}

	void setShort(short value)
		throws SQLException {
		setInternal(value);
	}

	void setInt(int value)
		throws SQLException {
		setInternal(longToShort(value));
	}

	void setLong(long value)
		throws SQLException {
		setInternal(longToShort(value));
	}

	void setDouble(double value)
		throws SQLException {
		setInternal(doubleToShort(value));
	}

	void setFloat(float value)
		throws SQLException {
		setInternal(doubleToShort(value));
	}

	void setString(String str)
		throws SQLException {
		setInternal(numericToShort(str));
	}

	void setBigDecimal(BigDecimal bd)
		throws SQLException {
		setInternal(bigDecimalToShort(bd));
	}

	void receive(ADSComm comm)
		throws SQLException {
		checkReceive();

		// A non-zero flag byte means null; no short is read for that row.
		if( comm.receiveByte() != 0 ) 
			maColumnVals[miCurrRecvRow] = NULL_VALUE;
		else
			maColumnVals[miCurrRecvRow] = comm.receiveShort();
		miCurrRecvRow++;
	}  

	protected void sendUpdate( ADSComm comm )
		throws SQLException
		{
			ADSDebug.ASSERT(updated());
			ADSDebug.ASSERT(!updateValueIsNULL());

			// An insert in progress uses the insert slot, and otherwise the update slot is sent.
			if ( mbInserting )
				comm.sendShort((short) maUpdateVals[INSERT_VAL_INDEX]);
			else 
				comm.sendShort((short) maUpdateVals[UPDATE_VAL_INDEX]);
		} 
}

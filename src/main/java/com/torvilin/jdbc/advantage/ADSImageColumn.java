/*
 * Image column that takes all its storage and transfer behaviour from the blob column parent and
 * differs only in the column type it reports.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

class ADSImageColumn extends ADSBlobColumn {

	//*********************************************************************
	ADSImageColumn(String strName, short permission) throws SQLException{
		super(strName, permission);
	}

	//*********************************************************************
	int getType(){
		return COLUMN_TYPE_IMAGE;
	}
}

package com.torvilin.jdbc.advantage;

import java.util.Comparator;

//
// Class ColumnNameComparator
//
class ColumnNameComparator implements Comparator
{
    //
    // Override Comparator#compare
    //
    public int compare(Object obj1, Object obj2)
    {
        return ((Comparable) (String) obj1).compareTo(obj2);
    }
}

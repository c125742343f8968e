package com.torvilin.jdbc.advantage;

class CharsetSpec {
    public String charsetName;  // This is the name of the Java Charset

    CharsetSpec(int codePage) {
        // Code page 0 maps to ISO-8859-1; any other n becomes "windows-n", e.g. 1252 gives
        // "windows-1252".
        if(codePage == 0)
            charsetName = "ISO-8859-1";
        else
            charsetName = new StringBuffer().append("windows-").append(Integer.toString(codePage)).toString();
    }

    CharsetSpec() {
        charsetName = "US-ASCII";
    }
}

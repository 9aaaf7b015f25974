package com.talbeto.TALBETO0007;

/**
 * A localized label shown in a settings list and the value that is stored for it.
 */
public class APGNameValuePair {
    private String mName;
    private String mValue;

    public APGNameValuePair(String pName, String pValue) {
        this.mName = pName;
        this.mValue = pValue;
    }
}

/*
 * Holds one link found in text: the bracketed label as key and the URL in parentheses as value, as
 * WtLinkParser.getLinkKvs fills them.
 */
package com.elnonia.ui.link;

public class WtLinkKv {
    private String wtKey;
    private String wkValue;

    public String getWtKey() {
        return wtKey;
    }

    public void setWtKey(String wtKey) {
        this.wtKey = wtKey;
    }

    public String getWkValue() {
        return wkValue;
    }

    public void setWkValue(String wkValue) {
        this.wkValue = wkValue;
    }
}

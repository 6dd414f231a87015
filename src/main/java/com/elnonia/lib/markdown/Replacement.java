/*
 * Callback that turns a regex match into the text replacing it.
 */
package com.elnonia.lib.markdown;

import java.util.regex.Matcher;

public interface Replacement {

    public String replacement(Matcher matcher);

}

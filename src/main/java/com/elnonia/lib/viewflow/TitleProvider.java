/*
 * Supplies the title text for the item at a given position.
 */
package com.elnonia.lib.viewflow;

public interface TitleProvider {

    public String getTitle(int position);

}

package com.galdalix.swingapp.widget;

/**
 * Receives an int value, such as the index of the tab whose close button was clicked.
 */
public interface ValueListener {

    public void accept(int value);
}

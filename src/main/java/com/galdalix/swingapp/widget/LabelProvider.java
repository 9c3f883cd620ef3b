package com.galdalix.swingapp.widget;

import com.galdalix.common.Credentials2;

/**
 * Gives the text a NamedItemTable row shows for its item.
 */
public interface LabelProvider {

    public String format(Credentials2 item);
}

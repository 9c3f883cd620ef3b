/*
 * A SettingsStore that stores nothing: lookups echo the key back, the settings entry is
 * unavailable and save does nothing.
 */
package com.galdalix.deskunpdf.controller.stub;

import com.galdalix.deskunpdf.controller.SettingsEntry;
import com.galdalix.deskunpdf.controller.SettingsStore;

public class NullLocalizer implements SettingsStore {

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.SettingsStore#getSettingValue(java.lang.String)
     */
    @Override
    public String getSettingValue(String key) {
        // The key itself is the value, so a lookup of "title" yields "title" and a null key yields
        // null.
        return key;
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.SettingsStore#getSettingsEntry()
     */
    @Override
    public SettingsEntry getSettingsEntry() {
        // Callers must not need a SettingsEntry from this store; every call throws.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.SettingsStore#save()
     */
    @Override
    public void save() {
       
    }

}

/*
 * Builds the fallback Options. Each call deserializes the bundled /defaultProfiles.xml resource,
 * passing OptionsManager.persistClasses as the known types, and pairs the resulting Profiles with
 * a new default GlobalOptions, whose constructor may create folders.
 */
package com.galdalix.stingray.options;

import com.galdalix.common.serial.XmlSerializer;
import com.galdalix.options.OptionsSource;
import com.galdalix.options.Options;
import com.galdalix.options.Profiles;

class DefaultOptionsSource implements OptionsSource {

    final OptionsManager manager;

    DefaultOptionsSource(OptionsManager manager) {
        this.manager = manager;
    }

    @Override
    public Options getOptions() {
        Profiles profiles = (Profiles) XmlSerializer.read(getClass().getResourceAsStream("/defaultProfiles.xml"),
                OptionsManager.persistClasses);
        return new Options(new GlobalOptions(), profiles);
    }
}

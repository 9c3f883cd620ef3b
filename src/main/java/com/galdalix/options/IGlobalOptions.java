package com.galdalix.options;

import com.galdalix.common.serial.IPersistable;

/** Represents the global options, kept apart from the profiles. */
public interface IGlobalOptions extends IPersistable {
}

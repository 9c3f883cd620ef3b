package com.galdalix.common.serial;

/**
 * Marks objects that XmlSerializer writes and reads through their bean properties
 * (PersistableFormat).
 */
public interface IPersistable {
}

/*
 * Subclass of TablelessBase that adds nothing and behaves exactly like it.
 */
package com.galdalix.stingray.docrenderimpl.tableless;

public class TablelessBaseVariantE extends TablelessBase {}

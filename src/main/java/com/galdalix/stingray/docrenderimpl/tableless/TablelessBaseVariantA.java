/*
 * Subclass of TablelessBase that adds nothing and behaves exactly like it.
 */
package com.galdalix.stingray.docrenderimpl.tableless;

public class TablelessBaseVariantA extends TablelessBase {}

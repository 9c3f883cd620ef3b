/*
 * Empty TablelessBase subclass; conversion and acceptance rules are those of TablelessBase.
 */
package com.galdalix.stingray.docrenderimpl.tableless;

public class TablelessBaseVariantG extends TablelessBase {}

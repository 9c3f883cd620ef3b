/*
 * Adds no members, so every behaviour comes unchanged from TablelessBase.
 */
package com.galdalix.stingray.docrenderimpl.tableless;

public class TablelessBaseVariantC extends TablelessBase {}

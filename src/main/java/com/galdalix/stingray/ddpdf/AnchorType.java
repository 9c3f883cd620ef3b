/*
 * Defines three fixed anchor kinds as shared constants; the private constructor keeps any other
 * instance from being created outside this class.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.common.util.BaseEnum;

public class AnchorType extends BaseEnum {
    public static final AnchorType HREF = new AnchorType("href", "Link Reference");
    public static final AnchorType NAME = new AnchorType("name", "Name");
    public static final AnchorType NAMEREF = new AnchorType("nameref", "Name Reference");

    private AnchorType(String name, String description) {
        super(name, description);
    }
}

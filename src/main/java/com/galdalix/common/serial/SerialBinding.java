package com.galdalix.common.serial;

import com.galdalix.common.util.BaseEnum;

import java.util.Map;

import javolution.xml.XMLBinding;
import javolution.xml.XMLFormat;

/**
 * XML mapping base.<br>
 * 
 */
final class SerialBinding extends XMLBinding {

  XMLFormat persistableFormat = new PersistableFormat(this);
  XMLFormat mapFormat = new MapFormat(this);
  XMLFormat enumFormat = new EnumFormat(this);

  public SerialBinding() {
  }

  public XMLFormat getFormat(Class type) {
    if (Map.class.isAssignableFrom(type)) {
      return mapFormat;
    }
    if (BaseEnum.class.isAssignableFrom(type)) {
      // enums are created via their fromString method
      return enumFormat;
    }
    if (IPersistable.class.isAssignableFrom(type)) {
      return persistableFormat;
    }
    return super.getFormat(type);
  }

}

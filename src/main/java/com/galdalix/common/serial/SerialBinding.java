package com.galdalix.common.serial;

import com.galdalix.common.util.BaseEnum;

import java.util.Map;

import javolution.xml.XMLBinding;
import javolution.xml.XMLFormat;
import javolution.xml.stream.XMLStreamException;
import javolution.xml.stream.XMLStreamReader;
import javolution.xml.stream.XMLStreamWriter;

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

  // javolution 5.3 names an aliased root element with a null namespace, which its own writer
  // refuses, and reads it back under the empty namespace, which matches no alias. Aliases have no
  // namespace, so the root element is written and looked up by its local name.

  protected void writeClass(Class type, XMLStreamWriter writer, boolean useAttributes)
      throws XMLStreamException {
    String alias = XmlSerializer.aliasOf(type);
    if (!useAttributes && alias != null) {
      writer.writeStartElement(alias);
    } else {
      super.writeClass(type, writer, useAttributes);
    }
  }

  protected Class readClass(XMLStreamReader reader, boolean useAttributes)
      throws XMLStreamException {
    Class type = useAttributes ? null : XmlSerializer.classForAlias(reader.getLocalName().toString());
    return type != null ? type : super.readClass(reader, useAttributes);
  }

}

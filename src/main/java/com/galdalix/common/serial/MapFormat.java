/*
 * Writes a Map as pairs of Key and Value child elements, with keyClass and valueClass attributes
 * holding aliases from XmlSerializer, and reads such an element back by putting each pair into the
 * given map. Both directions rely on the aliases XmlSerializer has registered for the current
 * call, and stream errors are swallowed, which leaves the output or the map partly filled.
 */
package com.galdalix.common.serial;

import java.util.Iterator;
import java.util.Map;

import javolution.text.CharArray;
import javolution.xml.XMLFormat;
import javolution.xml.stream.XMLStreamException;

class MapFormat extends XMLFormat {

  final SerialBinding binding;

  MapFormat(SerialBinding binding) {
    super();
    this.binding = binding;
  }

  public void write(Object obj, OutputElement element) {
    Map map = (Map) obj;
    if (map.isEmpty()) {
      // nothing to write for an empty map
      return;
    }

    try {
      boolean first = true;
      for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        Object key = entry.getKey();
        Object value = entry.getValue();
        if (key == null || value == null) {
          continue;
        }
        // The attributes come from the first entry whose key and value are both non-null, so a map
        // that mixes classes is labelled with that entry's classes only.
        if (first) {
          first = false;
          element.setAttribute("keyClass", XmlSerializer.aliasOf(key.getClass()));
          element.setAttribute("valueClass", XmlSerializer.aliasOf(value.getClass()));
        }
        Class keyClass = key.getClass();
        Class valueClass = value.getClass();
        element.add(key, "Key", keyClass);
        element.add(value, "Value", valueClass);
      }
    } catch (XMLStreamException e) {
      // ignore
    }
  }

  public void read(InputElement element, Object obj) {
    Map map = (Map) obj;
    try {
      CharArray chaKeyClass = element.getAttribute("keyClass");
      // An empty map is written without attributes, so a missing keyClass means there is nothing
      // to read and the map stays unchanged.
      if (chaKeyClass == null) {
        return;
      }
      Class keyClass = XmlSerializer.classForAlias(chaKeyClass.toString());
      CharArray value = element.getAttribute("valueClass");
      Class valueClass = XmlSerializer.classForAlias(value.toString());
      // Each Key element is followed by its Value, and the same two classes are used for every
      // pair.
      while (element.hasNext()) {
        Object key = element.get("Key", keyClass);
        Object val = element.get("Value", valueClass);
        map.put(key, val);
      }
    } catch (XMLStreamException e) {
      // serialization problem, i.e. XML file invalid
      // we simply ignore
    }
  }

}

/*
 * Serializes enum-like objects as one "value" attribute holding getAlias(). On reading, it
 * rebuilds them by passing that attribute to the class's static fromString(String) method, found
 * through reflection. The whole object is produced in newInstance, so read has nothing left to
 * fill in. Any reflection or stream failure leaves the result null.
 */
package com.galdalix.common.serial;

import com.galdalix.common.util.BaseEnum;

import java.lang.reflect.InvocationTargetException;

import javolution.xml.XMLFormat;
import javolution.xml.stream.XMLStreamException;

class EnumFormat extends XMLFormat {

  final SerialBinding binding;

  EnumFormat(SerialBinding binding) {
    super();
    this.binding = binding;
  }

  public boolean isNullable() {
    return false;
  }

  /**
   * getDeclaredMethod only finds a fromString declared on cls itself, not one inherited from a
   * superclass.
   */
  public Object newInstance(Class cls, InputElement element) {
    BaseEnum result = null;
    try {
      String alias = element.getAttribute("value").toString();
      result = (BaseEnum) cls.getDeclaredMethod("fromString", new Class[] { String.class }).invoke(null,
          new Object[] { alias });
    } catch (NoSuchMethodException e) {
    } catch (IllegalArgumentException e) {
    } catch (IllegalAccessException e) {
    } catch (InvocationTargetException e) {
    } catch (XMLStreamException e) {
    }
    // WARNING: may return NULL
    return result;
  }

  public void write(Object obj, OutputElement element) {
    try {
      element.setAttribute("value", ((BaseEnum) obj).getAlias());
    } catch (XMLStreamException e) {
      // ignore
    }
  }

  public void read(InputElement element, Object obj) {
  }

}

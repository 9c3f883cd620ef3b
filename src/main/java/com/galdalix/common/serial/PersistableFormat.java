/*
 * Maps IPersistable objects to XML through their bean properties. XmlSerializer.collectProperties
 * supplies the getters or setters of properties that have both, and each property becomes a child
 * element named by propertyName. The class used for that element is the declared type passed
 * through Utils.boxedType and then resolveConcreteClass. Writing calls every getter in turn;
 * reading walks the child elements and hands each one to the setter whose name matches.
 */
package com.galdalix.common.serial;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javolution.xml.XMLFormat;
import javolution.xml.stream.XMLStreamException;

class PersistableFormat extends XMLFormat {

  final SerialBinding binding;

  PersistableFormat(SerialBinding binding) {
    super();
    this.binding = binding;
  }

  public void write(Object obj, OutputElement element) {
    List getters = new ArrayList();
    XmlSerializer.collectProperties(obj.getClass(), getters, null);
    for (int i = 0; i < getters.size(); i++) {
      Method method = (Method) getters.get(i);
      try {
        String name = XmlSerializer.propertyName(method);
        // An interface type such as Map is replaced by a registered class implementing it, so the
        // element gets a class that can be instantiated.
        Class dynamicClass = XmlSerializer.resolveConcreteClass(Utils.boxedType(method.getReturnType()));
        Object prop = method.invoke(obj, new Object[] {});
        element.add(prop, name, dynamicClass);
      } catch (IllegalArgumentException e) {
        // ignore
      } catch (IllegalAccessException e) {
        // ignore
      } catch (InvocationTargetException e) {
        // ignore
      } catch (XMLStreamException e) {
        // serialization not supported
        throw new DDException(1, e);
      }
    }
  }

  public void read(InputElement element, Object obj) {
    List setters = new ArrayList();
    XmlSerializer.collectProperties(obj.getClass(), null, setters);
    try {
      while (element.hasNext()) {
        for (int i = 0; i < setters.size(); i++) {
          Method method = (Method) setters.get(i);
          try {
            String name = XmlSerializer.propertyName(method);
            Class concreteClass = XmlSerializer.resolveConcreteClass(Utils.boxedType(method.getParameterTypes()[0]));
            // get returns null when the current child element has a different name, so the loop
            // moves on to the next setter; the first setter that matches consumes the element and
            // ends the for loop.
            Object prop = element.get(name, concreteClass);
            if (prop == null) {
              continue;
            }
            method.invoke(obj, new Object[] { prop });
            break;
          } catch (XMLStreamException e) {
            // simple type or missing property -> ignore
          } catch (IllegalArgumentException e) {
            throw new DDException(1, e);
          } catch (IllegalAccessException e) {
            throw new DDException(1, e);
          } catch (InvocationTargetException e) {
            throw new DDException(1, e);
          }
        }
        // skip the current tag
        try {
          // Reads the element the reader is now on as a String under its own local name, consuming
          // it so the while loop advances.
          CharSequence name = element.getStreamReader().getLocalName();
          element.get(name.toString(), String.class);
        } catch (XMLStreamException e) {
          
        }
      }
    } catch (XMLStreamException e) {
      // serialization problem, i.e. XML file invalid
      throw new DDException(1, e);
    }
  }
}

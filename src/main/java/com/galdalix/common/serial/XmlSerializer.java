/*
 * Serializes IPersistable objects to and from XML through Javolution's object reader and writer,
 * using a shared binding whose aliases are also kept in two maps, class to alias and alias to
 * class. Each write or read enters a LocalContext and registers default aliases for boxed numbers,
 * strings, lists and maps, plus the simple class names of the given types, then exits the context
 * when done. Writing also registers the persistable's class and the return types of its public
 * getters. MapFormat looks up aliases through aliasOf and classForAlias, and collectProperties
 * pairs getters with setters by property name.
 */
package com.galdalix.common.serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javolution.context.LocalContext;
import javolution.util.FastMap;
import javolution.util.LocalMap;
import javolution.xml.XMLBinding;
import javolution.xml.XMLObjectReader;
import javolution.xml.XMLObjectWriter;
import javolution.xml.stream.XMLStreamException;

/** 
 * Implements storing/retrieving Java beans into/from XML files. Based on Javolution XMLObjectWriter/Reader.
 */

public class XmlSerializer {

  /**
   * Both directions are stored so that aliasOf and classForAlias each need a single lookup, and
   * registerAlias keeps both maps and the binding in step.
   */
  private static final LocalMap classAliases = new LocalMap();
  private static final LocalMap aliasClasses = new LocalMap();

  private static final XMLBinding binding = new SerialBinding();

  /**
   * Writes an {@link IPersistable} object as XML stream.
   * @param persistable object to write
   * @param out stream where to write XML data to
   * @param types classes to be registered
   */
  public static void write(IPersistable persistable, OutputStream out, Class[] types) {
    // Every registration below happens inside the entered context, and the finally block exits it
    // even when writing fails.
    LocalContext.enter();
    try {
      registerDefaultAliases();
      registerWithProperties(persistable.getClass());
      registerTypes(types);
      XMLObjectWriter xmlOut = XMLObjectWriter.newInstance(out).setBinding(binding);
      xmlOut.setIndentation("  ");
      xmlOut.write(persistable);
      xmlOut.close();
    } catch (XMLStreamException e) {
      // Write failures surface as unchecked exceptions, whereas read returns null instead.
      throw new RuntimeException(e);
    } finally {
      LocalContext.exit();
    }
  }
  
  /**
   * Loads an {@link IPersistable} object from an XML stream.
   * @param in XML stream
   * @param types classes to be registered
   */
  public static IPersistable read(InputStream in, Class[] types) {
    IPersistable result = null;
    LocalContext.enter();
    try {
      registerDefaultAliases();
      registerTypes(types);
      
      XMLObjectReader xmlIn = XMLObjectReader.newInstance(in).setBinding(binding);
      // Empty input yields a null result.
      if (xmlIn.hasNext()) {
        result = (IPersistable) xmlIn.read();
      } else {
        xmlIn.close();
      }
    } catch (XMLStreamException e) {
      result = null;
    } finally {
      LocalContext.exit();
    }
    return result;
  }
  
  /**
   * Converts a persistable to string.
   */
  public static String writeToString(IPersistable o, Class[] types) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    write(o, out, types);
    return new String(out.toByteArray(), Charset.forName("UTF-8"));
  }
  
  public static IPersistable roundTrip(IPersistable write, Class[] types) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    write(write, out, types);
    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    // Writes and then reads back with the same types, so the result is an object rebuilt from the
    // XML, or null if reading fails.
    IPersistable readOut = read(in, types);
    return readOut;
  }

  /**
   * Maps an interface to the first registered class that implements it, in the iteration order of
   * aliasClasses; with only the defaults registered, List resolves to ArrayList and Map to
   * FastMap. The exception message lists the registered classes.
   */
  static Class resolveConcreteClass(Class clazz) {
    if (!clazz.isInterface()) {
      return clazz;
    }
    
    for (Class implClass : (Collection<Class>) aliasClasses.values()) {
      if (clazz.isAssignableFrom(implClass)) {
        return implClass;
      }
    }
    throw new IllegalArgumentException(clazz.getName() + aliasClasses.values().toString());
  }


  private static void registerAlias(Class type, String alias) {
    classAliases.put(type, alias);
    aliasClasses.put(alias, type);
    binding.setAlias(type, alias);
  }

  static String aliasOf(Class type) {
    return (String) classAliases.get(type);
  }
  
  static Class classForAlias(String alias) {
    return (Class) aliasClasses.get(alias);
  }

  private static void registerDefaultAliases() {
    registerAlias(Integer.class, "integer");
    registerAlias(Short.class, "short");
    registerAlias(Float.class, "float");
    registerAlias(Boolean.class, "boolean");
    registerAlias(Double.class, "double");
    registerAlias(Long.class, "long");
    registerAlias(String.class, "string");
    registerAlias(FastMap.class, "map");
    registerAlias(ArrayList.class, "list");
    
    // Registering ArrayList and FastMap again replaces their class-to-alias entries, so aliasOf
    // returns "fastlist" and "fastmap", while "list" and "map" still resolve to the same classes.
    registerAlias(ArrayList.class, "fastlist");
    registerAlias(FastMap.class, "fastmap");
  }


  /**
   * Only the name prefix and the declaring class are checked, and excluding Object's methods drops
   * getClass; collectProperties checks the parameter counts separately.
   */
  private static boolean isGetter(Method method) {
    String name = method.getName();
    if (!name.startsWith("get") && !name.startsWith("is")) {
      return false;
    }
    if (method.getDeclaringClass() == Object.class) {
      return false;
    }
    return true;
  }

  private static boolean isSetter(Method method) {
    String name = method.getName();
    if (!name.startsWith("set")) {
      return false;
    }
    if (method.getDeclaringClass() == Object.class) {
      return false;
    }
    return true;
  }

  /**
   * Registers the simple names of the given classes as aliases.
   * @param classes classes to register, may be null
   */
  private static void registerTypes(Class[] classes) {
    
    if (classes == null) {
      return;
    }
    
    for (int i = 0; i < classes.length; i++) {
      registerSimpleName(classes[i]);
    }
  }


  /**
   * Registers the class and the return type of each public get or is method, and both this method
   * and registerSimpleName skip interfaces.
   */
  private static void registerWithProperties(Class clazz) {
    if (clazz.isInterface()) {
      return;
    }
    registerSimpleName(clazz);
    Method[] methods = clazz.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method method = methods[i];
      if (isGetter(method)) {
        Class type = method.getReturnType();
        registerSimpleName(type);
      }
    }
  }

  /**
   * Strips the package and any enclosing class, so com.example.Outer$Inner gets the alias "Inner".
   * Two classes with the same simple name share one alias, and the later registration takes the
   * alias-to-class entry.
   */
  private static void registerSimpleName(Class clazz) {
    if (clazz.isInterface()) {
      return;
    }
    String name = clazz.getName();
    int index = name.lastIndexOf('.');
    if (index != -1) {
      name = name.substring(index + 1);
    }
    index = name.lastIndexOf('$');
    if (index != -1) {
      name = name.substring(index + 1);
    }
    registerAlias(clazz, name);
  }


  /**
   * Keeps only properties that have both a zero-argument getter and a one-argument setter: getName
   * with setName stays, while a lone getId is dropped. Either list may be null to skip that
   * output.
   */
  static void collectProperties(Class type, List getters, List setters) {
    Map getterMap = new FastMap();
    Map setterMap = new FastMap();

    registerWithProperties(type);

    Method[] methods = type.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method method = methods[i];
      if (isGetter(method)) {
        Class fieldType = method.getReturnType();
        registerSimpleName(fieldType);
        if (method.getParameterTypes().length == 0) {
          // Keys are property names, so getFoo and isFoo collide, and whichever comes later in
          // getMethods order replaces the other.
          getterMap.put(propertyName(method), method);
        }
      } else if (isSetter(method) && method.getParameterTypes().length == 1) {
        setterMap.put(propertyName(method), method);
      }
    }

    // remove getters without respective setter
    retainCommonKeys(getterMap, setterMap);
    // remove setters without respective getter
    retainCommonKeys(setterMap, getterMap);

    // register
    if (getters != null) {
      getters.addAll(getterMap.values());
    }
    if (setters != null) {
      setters.addAll(setterMap.values());
    }
  }

  /**
   * Strips "get", "set" or "is" without changing case: getName and setName both give "Name", and
   * isActive gives "Active".
   */
  static String propertyName(Method method) {
    String name = method.getName();
    if (name.startsWith("get") || name.startsWith("set")) {
      name = name.substring(3);
    } else if (name.startsWith("is")) {
      name = name.substring(2);
    }
    return name;
  }

  /**
   * Removes from m1, through its iterator, every key that m2 lacks, and leaves m2 unchanged.
   */
  private static void retainCommonKeys(Map m1, Map m2) {
    Iterator iter = m1.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String) iter.next();
      if (!m2.containsKey(key)) {
        iter.remove();
      }
    }
  }

}

/*
 * Small static helpers for text tests, hex padding, stream reading, array and list search, map
 * building, clearing collections and locating the data folder. Nearly every method is independent.
 * readAll recognises streams made by asStream. dataFolder reads its base path from AppSettings.
 * isGnu reports a flag computed once when the class loads, and loadNative checks it.
 */
package com.galdalix.common.util;

import com.galdalix.common.exception.DDException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javolution.text.TextBuilder;
import javolution.util.FastMap;

public class Utils {
  public static boolean toBoolean(String text) {
    if (Utils.isBlank(text)) return false;
    text = text.toLowerCase();
    // Blank input is false. Otherwise only "true" or any text starting with y, in any case,
    // counts: "Yes" and "yo" are true, "TRUE" is true, "1" is false.
    return (text.equals("true") || text.startsWith("y"));
  }

  public static boolean isEmpty(CharSequence text) {
    return text == null || text.length() == 0;
  }

  public static boolean isBlank(CharSequence text) {

    // is null or all whitespace

    try {
      if (text == null) return true;
      for (int i = 0; i < text.length(); i++) {
        // Every char at or below the space char counts as whitespace, so control characters such
        // as tab or newline make "\t \n" blank.
        if (text.charAt(i) > ' ') return false;
      }
    }
    catch (Exception e) {
      return true;
    }
    return true;
  }

  public static CharSequence orEmpty(CharSequence text) {
    return isEmpty(text) ? "" : text;
  }

  public static String orEmpty(String text) {
    return isEmpty(text) ? "" : text;
  }

  public static String urlEncode(String text) {
    try {
      return URLEncoder.encode(text, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      // this should never occur
      throw new DDException(1, e);
    }
  }

  public static String padHex(int value, int minimumLength) {
    // Never truncates: padHex(255, 4) gives "00ff", while a negative value already has 8 hex
    // digits and comes back unchanged for any minimum up to 8.
    String results = Integer.toHexString(value);
    while (results.length() < minimumLength) {
      results = "0" + results;
    }
    return results;
  }

  public static boolean endsWith(CharSequence text, char ch) {
    int length = text.length();
    if (length == 0) return false;
    return (text.charAt(length - 1) == ch);
  }

  public static byte[] readAll(InputStream in) throws IOException {
    if (in instanceof ByteArrayStream) {
      // Returns the stream's buffer array itself rather than a copy.
      return ((ByteArrayStream) in).buffer;
    }

    int n = 0;
    byte[] bytes = new byte[16384];
    for (;;) {
      int count = in.read(bytes, n, bytes.length - n);
      if (count == -1) break;
      // When a read fills the buffer exactly, the buffer is doubled before the next read, so the
      // read length passed in never becomes zero. For example, 16384 bytes read at once grow the
      // buffer to 32768.
      if (n + count < bytes.length) {
        n += count;
        // loop
      }
      else {
        n += count;
        byte[] temp = new byte[bytes.length * 2];
        System.arraycopy(bytes, 0, temp, 0, bytes.length);
        bytes = temp;
        // loop
      }
    }
    // Trims to the n bytes actually read, so an empty stream gives a zero-length array.
    byte[] results = new byte[n];
    System.arraycopy(bytes, 0, results, 0, n);
    return results;
  }

  public static InputStream asStream(byte[] bytes) {
    return new ByteArrayStream(bytes);
  }

  @SuppressWarnings("null")
  public static boolean equalsNullSafe(Object a, Object b) {
    if ((a == null) && (b == null)) return true;
    if ((a == null) || (b == null)) return false;
    return a.equals(b);
  }

  public static int indexOf(int[] elements, int element) {
    return indexOf(elements, element, elements.length);
  }

  public static int indexOf(int[] elements, int element, int count) {
    for (int i = 0; i < count; i++) {
      if (elements[i] == element) return i;
    }
    return -1;
  }

  public static int indexOf(Object[] elements, Object element) {
    return indexOf(elements, element, 0, elements.length);
  }

  public static int indexOf(
    Object[] elements,
    Object element,
    int offset,
    int count
  ) {
    // count is the exclusive end index, not a length from offset: offset 2 and count 5 check
    // indices 2, 3 and 4.
    for (int i = offset; i < count; i++) {
      if (equalsNullSafe(elements[i], element)) return i;
    }
    return -1;
  }

  public static Map toMap(String[][] items) {
    Map results = new FastMap();
    for (int i = 0; i < items.length; i++) {
      // Each row must hold at least two entries, and only the first two are used. A repeated key
      // keeps the later row's value.
      results.put(items[i][0], items[i][1]);
    }
    return results;
  }

  public static void sleep(long timeout) {
    try {
      Thread.sleep(timeout);
    }
    catch (InterruptedException e) {
      // ignore
    }
  }

  public static Object[] concat(Object[] array1, Object[] array2) {
    Object[] results = new Object[array1.length + array2.length];
    System.arraycopy(array1, 0, results, 0, array1.length);
    System.arraycopy(array2, 0, results, array1.length, array2.length);
    return results;
  }

  public static Object first(List elements) {
    // An empty list gives null, which cannot be told apart from a list whose first element is
    // null.
    if (elements.size() == 0) return null;
    else return elements.get(0);
  }

  public static Object last(List elements) {
    if (elements.size() == 0) return null;
    else return elements.get(elements.size() - 1);
  }

  public static void clearList(List list) {
    // release refs before clearing
    for (int i = 0; i < list.size(); i++) {
      list.set(i, null);
    }
    list.clear();
  }

  public static void clearMap(Map map) {
    // release refs before clearing
    for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
      // Replacing the value of an existing key is not a structural change, so the key iterator
      // stays valid during this loop.
      map.put(iter.next(), null);
    }
    map.clear();
  }

  public static void collectGarbage() {
    System.gc();
    System.gc();
  }

  public static Class boxedType(Class clazz) {
    if (clazz == Boolean.TYPE) return Boolean.class;
    if (clazz == Short.TYPE) return Short.class;
    if (clazz == Long.TYPE) return Long.class;
    if (clazz == Byte.TYPE) return Byte.class;
    if (clazz == Character.TYPE) return Character.class;
    if (clazz == Integer.TYPE) return Integer.class;
    if (clazz == Float.TYPE) return Float.class;
    if (clazz == Double.TYPE) return Double.class;

    // Reference types, and void.class, are returned unchanged.
    return clazz;
  }

  public static File dataFolder(boolean create) {
    return dataFolder(null, create);
  }

  /**
   * The path is the data directory, plus "/" and the subfolder when one is given. When create is
   * true, missing folders are created with their parents. DDException code 5 is thrown if the path is a file or cannot
   * be created.
   */
  public static File dataFolder(String subfolder, boolean create) {
    TextBuilder sb = new TextBuilder(AppSettings.getInstance()
        .getDataDirectory());
    // For example, with data directory D and subfolder "logs" the path becomes D/logs.
    if (!isEmpty(subfolder)) {
      sb.append('/');
      sb.append(subfolder);
    }

    File folder = new File(sb.toString());
    if (folder.exists()) {
      // An existing non-folder is rejected even when create is false.
      if (!folder.isDirectory()) {
        throw new DDException(5, folder
            + " already exists and is not a folder");
      }
    }
    else if (create && !folder.mkdirs()) {
      throw new DDException(5, "Could not create "
          + folder);
    }
    return folder;
  }

  public static void loadNative(String name) {
    // On a GNU VM the library is not loaded at all.
    if (!isGnu()) System.loadLibrary(name);
  }

  public static String stackTraceOf(Throwable t) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // printStackTrace also writes any cause chain into the string.
    t.printStackTrace(pw);
    return sw.toString();
  }

  public static void dumpStack() {
    try {
      // The thrown exception records the current stack, so the printed trace begins at dumpStack.
      throw new Exception();
    }
    catch (Exception e) {
      e.printStackTrace(System.out);
    }
  }

  public static boolean isGnu() {
    return gnuVm;
  }

  /**
   * The check is case-insensitive and matches "gnu" anywhere in the VM name.
   */
  private static final boolean gnuVm = (System
      .getProperty("java.vm.name")
      .toLowerCase()
      .indexOf("gnu") != -1);
}

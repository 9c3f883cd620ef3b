/*
 * Gives each distinct font name a sequential number and writes the names as an RTF font table
 * group, one {\fN\fnil Name;} entry per font.
 */
package com.galdalix.stingray.docrenderimpl.fonts;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javolution.util.FastMap;

class FontTable {
  private Map fonts = new FastMap();

  public int indexOfFont(String name) {
    if (!fonts.containsKey(name)) {
      // A new name gets the current map size, so the first font is 0, the second 1, and a repeated
      // name keeps its number.
      fonts.put(name, new Integer(fonts.size()));
    }
    Integer index = (Integer) fonts.get(name);
    return index.intValue();
  }

  public void writeFontTable(PrintWriter pw) {
    // <fonttable>
    pw.print("{\\fonttbl");
    for (Iterator iter = fonts.keySet().iterator(); iter.hasNext();) {
      String font = (String) iter.next();
      pw.print("{");
      pw.print("\\f");
      pw.print(((Integer) fonts.get(font)).intValue());
      pw.print("\\fnil ");
      pw.print(font);
      pw.print(";}");
    }
    pw.println("}"); 
    // </fonttable>
  }
}

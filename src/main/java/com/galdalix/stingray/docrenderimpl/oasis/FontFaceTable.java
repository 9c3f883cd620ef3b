/*
 * Gives font families short face names in first-seen order, declaring each new family once inside
 * font-face-decls, which close ends.
 */
package com.galdalix.stingray.docrenderimpl.oasis;

import java.util.ArrayList;

class FontFaceTable {
	
	ArrayList fontNames;
	ODTWriter declarations;
	final OasisRenderer owner;

	FontFaceTable(OasisRenderer renderer, ODTWriter writer)
	{
		owner = renderer;
		fontNames = new ArrayList();
		declarations = writer.startOffice("font-face-decls");
	}
	
	String registerFont(String fontName)
	{
		// A family already in the list reuses its 1-based position, so registering the first
		// family a second time returns f1 again.
		int index = fontNames.indexOf(fontName);
		if(index + 1 != 0)
			return "f" + (index + 1);
		fontNames.add(fontName);
		String name = "f" + fontNames.size();
		declarations
		.writeStyleElement("font-face")
		.writeStyleAttribute("name", name)
		.writeSvgAttribute("font-family", fontName);
		return name;
	}
	
	void close()
	{
		declarations.endOffice("font-face-decls");
	}

}

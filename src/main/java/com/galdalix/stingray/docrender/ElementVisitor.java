/*
 * Declares a visitor callback that receives a StyledTable.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.stingray.styledtext.StyledTable;

public interface ElementVisitor
{
    void visit(StyledTable stb);
}

/*
 * Declares a visitor callback that receives a StyledTextBlock.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.stingray.styledtext.StyledTextBlock;

public interface TextVisitor
{
    void visit(StyledTextBlock stb);
}

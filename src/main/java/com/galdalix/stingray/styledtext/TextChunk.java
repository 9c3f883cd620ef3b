/*
 * Wraps a Glyph and attaches to it a layout block, a parent chunk and an untyped payload, all null
 * until their setters are called. Whether the glyph's source text is blank is worked out once in
 * the constructor, and toString prints the glyph's positions and source.
 */
package com.galdalix.stingray.styledtext;

import com.galdalix.common.util.Utils;

/**
 * Wraps a glyph together with its layout block, parent chunk and payload.
 */
public class TextChunk
{

  private Glyph content;
  private Object payload;
  private TextChunk parent;
  private StyledTextBlock layout;
  /**
   * Fixed at construction from the glyph's source; later changes to the glyph do not update it.
   */
  private boolean blank;

  public final static int FLAG_0 = 0;
  public final static int FLAG_1 = 1;
  public final static int FLAG_2 = 2;
  public final static int FLAG_4 = 4;
  public final static int FLAG_8 = 8;

  /**
   * content must not be null, since its source is read here to set blank.
   */
  public TextChunk(Glyph content)
  {
    this.content = content;
    this.blank = Utils.isBlank(content.getSource());
  }
  
  public final Glyph getContent()
  {
    return content;
  }

  public final Object getPayload()
  {
    return payload;
  }

  public final StyledTextBlock getLayout()
  {
    return layout;
  }

  public final TextChunk getParent()
  {
    return parent;
  }

  public final boolean isBlank()
  {
    return blank;
  }
  
  public final void setLayout(StyledTextBlock chLayout)
  {
    this.layout = chLayout;
  }

  public final void setRotation(int rotation)
  {
    content.setSpacing(rotation);
  }

  public final void setParent(TextChunk parent)
  {
    this.parent = parent;
  }

  public final void setPayload(Object payload)
  {
    this.payload = payload;
  }

  @Override
  public final String toString()
  {
    // Builds a line of the form [StyledHChunk: (seq: start, subseq: end, x: ascent, y: descent,
    // rot: index): source, Blank: flag].
    StringBuffer buff = new StringBuffer();
    buff.append("[StyledHChunk: ");
    buff.append("(seq: " + content.getStart() + ", subseq: " + content.getEnd() + ", x:" + content.getAscent() + ", y:" + content.getDescent() + ", rot:" + content.getIndex() + ")");
    buff.append(": ");
    buff.append(content.getSource());
    buff.append(", ");
    buff.append("Blank: " + isBlank());
    buff.append("]");
    return buff.toString(); 
  }

}

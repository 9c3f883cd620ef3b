package com.galdalix.stingray.styledtext.internal;

import com.galdalix.stingray.styledtext.StyledTable;

/**
 * An internal wrapper that lets us add tables to layout systems.
 *
 * @see LayoutItemMarker
 */
class PendingColumnTable implements LayoutItemMarker
{
   /**
    * Wraps one table for the column system. resolveLayout reads the table field directly.
    */
   PendingColumnTable (final StyledTable t)
   {
      table = t;
   }

   @Override
   public final String toString ()
   {
      return table.toString ();
   }

   StyledTable table;
}

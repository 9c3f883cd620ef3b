/*
 * Wraps a finished FastPendingColumnList as a ColumnList that can be handed out as a layout result
 * but refuses changes: add and remove throw InvalidParameterException, and place and getLayoutData
 * return null.
 */
package com.galdalix.stingray.styledtext.internal;

import java.security.InvalidParameterException;

import com.galdalix.stingray.styledtext.ColumnList;

public class ImmutableColumnList extends ColumnList implements PlacementStrategy
{
   @Override
   public void add (final LayoutItemMarker newNode)
   {
      throw new InvalidParameterException (getClass ().getName () + " is immutable.");
   }

   @Override
   public void remove (final LayoutItemMarker node)
   {
      throw new InvalidParameterException (getClass ().getName () + " is immutable.");
   }

   @Override
   public Flagged place (final LayoutItemMarker leadNode, final float proposal)
   {
      // Returning null means this list never proposes a placement for an item.
      return null;
   }

   public Object getLayoutData ()
   {
      return null;
   }

   public ImmutableColumnList ()
   {
   }

   public ImmutableColumnList (final FastPendingColumnList columnList)
   {
      super (columnList);
   }
}

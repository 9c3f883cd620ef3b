package com.galdalix.options;

import com.galdalix.common.serial.IPersistable;
import com.galdalix.common.serial.IProfile;

import java.util.Iterator;
import java.util.Map;

import javolution.util.FastMap;

/**
  * This class wraps a Map of profiles. */
public class Profiles implements IPersistable {
  /** copies the passed object, and if the passed value is set, removes read-only profiles.
    * @param profiles source profiles
    * @param removeReadOnly indicates whether readonly values are stripped out.
    */
  public Profiles( final Profiles profiles, final boolean removeReadOnly ) {
    // Entries go into a new map, but the profile objects themselves are shared with the source.
    setMap( profiles.getMap(), removeReadOnly );
  }



  public Profiles() {
    profiles = new FastMap();
  }

  public final Map getMap() {
    return profiles;
  }

  /** Adds the passed collection of profiles, if the combined flag is true, then this collection overwrites the current values that it conflicts with.
    * @param p a collection of profiles.
    * @param combined  if true then conflicting entries are overwritten, otherwise only missing entries are added.
    */
  public final void add( Profiles p, boolean combined ) {
    final Map m=p.getMap();
    // When combined, incoming entries replace entries with the same name. Otherwise existing names
    // are kept and only new names are added.
    if( combined ) {
      profiles.putAll( m );
      return;
    }

    for( Iterator iterator = m.entrySet().iterator(); iterator.hasNext(); ) {
      final Map.Entry e = (Map.Entry)iterator.next();
      if( ! profiles.containsKey( e.getKey() ) )
        profiles.put( e.getKey(), e.getValue() );
    }
  }

  public final void setMap( final Map p ) {
    setMap( p, false);
  }

  public final void setMap( final Map p, final boolean removeReadOnly) {
    // copy the map, then strip out read only profiles if asked to.
    profiles = new FastMap( p );
    // Without the flag, no value is cast, so entries that are not IProfile are allowed.
    if( ! removeReadOnly) return;
    for( Iterator iterator = profiles.entrySet().iterator(); iterator.hasNext(); ) {
      // With the flag, every value must be an IProfile or the cast fails. Removal goes through the
      // iterator so the walk can continue over the same map.
      IProfile p2 =(IProfile)( (Map.Entry)(iterator.next())).getValue();
      if( p2.isReadOnly()) {
        iterator.remove();
      }
    }
  }

  public final void put( String name, IPersistable profile ) {
    profiles.put( name, profile );
  }

  private Map profiles;
}

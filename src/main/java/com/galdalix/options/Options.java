/*
 * Pairs one global options object with a Profiles collection; both stay null until the
 * two-argument constructor or the setters assign them.
 */
package com.galdalix.options;

import com.galdalix.common.serial.IPersistable;

public class Options implements IPersistable {

  public Options(IGlobalOptions go, Profiles sc) {
    globalOptions = go;
    profiles = sc;
  }

  public Options() {}

  public final IGlobalOptions getGlobalOptions() { return globalOptions; }
  /**
   * Looks the name up in the profiles map, giving null for an unknown name and failing if profiles
   * was never set.
   */
  public IPersistable getProfile( String n ) { return (IPersistable)profiles.getMap().get(n); }
  public final Profiles getProfiles() { return profiles; }
  public final void setGlobalOptions( IGlobalOptions go ) { globalOptions = go; }
  public final void setProfiles( Profiles sc ) { profiles = sc; }


  private IGlobalOptions globalOptions = null;
  private Profiles profiles = null;

}

/*
 * Holds the name of the current profile and lets callers refresh whatever shows it.
 */
package com.galdalix.deskunpdf;

public interface ProfileNameHolder
{
    void refresh();
    void setCurrentProfileName( String name );
    String getCurrentProfileName();
}

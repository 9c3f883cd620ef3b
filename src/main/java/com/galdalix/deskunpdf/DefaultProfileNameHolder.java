/*
 * Keeps the current profile name in memory, starting from a placeholder prompt until a name is
 * set; refresh does nothing here.
 */
package com.galdalix.deskunpdf;

public class DefaultProfileNameHolder implements ProfileNameHolder
{
    private String currentProfileName = "<select profile>";
    
    @Override
    public final void setCurrentProfileName( String name )
    { this.currentProfileName = name; }

    @Override
    public final String getCurrentProfileName()
    { return this.currentProfileName; }

    @Override
    public final void refresh()
    {}
}

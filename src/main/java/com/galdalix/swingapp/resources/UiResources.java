package com.galdalix.swingapp.resources;

import javax.swing.Icon;

/**
 * A class to manage User Interface resources.
 */
public class UiResources {
    /**
     * Only static access; all callers share the same registries.
     */
    private UiResources() {
    }

    /**
     * Returns the font resources in this instance.
     * @return FontRegistry - fonts contained in this instance
     */
    public static FontRegistry getFonts() {
        return fonts;
    }
    
    /**
     * Returns the icon resources in this instance.
     * @return IconRegistry - icons contained in this instance
     */
    public static IconRegistry getIcons() {
        return icons;
    }

    /**
     * Returns the colour resources in this instance.
     * @return ColorRegistry - colours contained in this instance
     */
    public static ColorRegistry getColors() {
        return colors;
    }

    /**
     * Adds an icon to the available resources, unless one is already registered under the name.
     * @param name - icon name
     * @param icon - icon to add to the resources
     */
    public static void registerIcon(String name, Icon icon){
        // The first registration wins; later calls with the same name are ignored, unlike
        // IconRegistry.setIcon, which replaces.
        if(UiResources.getIcons().getIcon(name) == null) UiResources.getIcons().setIcon(name, icon);
    }

    /**
     * Static registries shared across the whole application.
     */
    private static IconRegistry icons = new IconRegistry();
    private static FontRegistry fonts = new FontRegistry();
    private static ColorRegistry colors = new ColorRegistry();
}

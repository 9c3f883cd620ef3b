/*
 * Holds a fixed set of option names in a map that uses each name as both key and value, and
 * answers only membership queries.
 */
package com.galdalix.stingray.docrender;

import javolution.util.FastMap;

/**
 * A set of option names; a name that is not in the set is reported as
 * unknown.
 */
public class RenderOptions {
    
    final public static String IMPORT_PDF_METADATA = "ImportPDFMetadata";
    
    final public static String TEXT_OPTIONS = "TextOptions";
    
    final public static String GRAPHICS_OPTIONS = "GraphicsOptions";
    
    final public static String IMAGE_SIZE = "ImageSize";
    
    /**
     * IMAGE_SIZE is left out, so DEFAULT.isUnknown(IMAGE_SIZE) is true.
     */
    final public static RenderOptions DEFAULT = new RenderOptions(
           new String[] {
            IMPORT_PDF_METADATA, TEXT_OPTIONS, GRAPHICS_OPTIONS } );
    
    public RenderOptions( String[] names ) {
        options = new FastMap();
        // A repeated name collapses into one entry; a null array throws NullPointerException at
        // names.length.
        for( int i = 0; i < names.length; i++ )
            options.put( names[ i ], names[ i ] );
    }

    public final boolean isUnknown( String name ) {
        return !options.containsKey( name );
    }
    
    @Override
    public String toString() {
        return options.toString();
    }
    
    private FastMap options;
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galdalix.bufferedimage;

class CacheMarker {
}

/*
 * Declares an empty package-private class with no members.
 */
package com.galdalix.progress;

class EmptyMarker
{
}

/*
 * Declares an empty package-private class with no members.
 */
package com.galdalix.swingapp.selection;

class SelectionSupport {
}

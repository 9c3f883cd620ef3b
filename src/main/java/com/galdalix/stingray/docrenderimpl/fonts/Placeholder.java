/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galdalix.stingray.docrenderimpl.fonts;

class Placeholder {
}

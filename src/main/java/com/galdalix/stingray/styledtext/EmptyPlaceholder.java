/*
 * Package-private class with no fields or methods.
 */
package com.galdalix.stingray.styledtext;

class EmptyPlaceholder
{
}

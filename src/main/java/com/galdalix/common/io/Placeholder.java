/*
 * An empty package-private class with no members or behaviour.
 */
package com.galdalix.common.io;

class Placeholder {

}

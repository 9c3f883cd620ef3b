/*
 * Empty package-private class with no members or behavior.
 */
package com.galdalix.progress;

class WorkPoolPlaceholder
{
    
}

/*
 * State that ExtractionWatchdog polls from its own thread; volatile keeps writes visible.
 */
package com.galdalix.nativepdf;

class ExtractionState
{
	volatile long lastActivityTime;
	volatile Process process;
	volatile boolean terminate;
	volatile boolean aborted;
}

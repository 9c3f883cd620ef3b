/*
 * ShutdownHook implementation whose onShutdown returns without doing anything.
 */
package com.galdalix.deskunpdf.controller;

public class EmptyAction implements ShutdownHook {
   @Override
   public final void onShutdown() {
   }
}

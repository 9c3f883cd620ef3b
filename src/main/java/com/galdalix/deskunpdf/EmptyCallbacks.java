/*
 * A task listener whose start and finish callbacks both do nothing.
 */
package com.galdalix.deskunpdf;

import com.galdalix.progress.TaskListener;

public class EmptyCallbacks implements TaskListener {
		
		 @Override
		 public final void onStart(){
			
		}
		 
		 @Override
		 public final void onFinish(){
			
		 }
}

/*
 * Runs PromptableAction.promptUser with the given arguments and writes the answer into element 0
 * of the caller's one-element result array.
 */
package com.galdalix.deskunpdf.controller;

class PromptTask implements Runnable {
   PromptTask(PromptableAction owner, boolean[] result, Object[] args) {
      this.owner = owner;
      this.result = result;
      this.args = args;
   }

   @Override
   public final void run() {
      this.result[0] = this.owner.promptUser(this.args);
   }

   final boolean[] result;
   final Object[] args;
   final PromptableAction owner;
}

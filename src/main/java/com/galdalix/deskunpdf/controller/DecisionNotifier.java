/*
 * Posted by PromptableAction.query after a decision: sets the action's Switchable listener active
 * on yes and inactive on no.
 */
package com.galdalix.deskunpdf.controller;

class DecisionNotifier implements Runnable {
   DecisionNotifier(PromptableAction owner, boolean result) {
      this.owner = owner;
      this.result = result;
   }

   @Override
   public final void run() {
      this.owner.listener.setActive(this.result);
   }

   final boolean result;
   final PromptableAction owner;
}

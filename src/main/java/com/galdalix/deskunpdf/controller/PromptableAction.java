/*
 * Asks the user whether to perform an action identified by an alias, remembering the yes/no answer
 * per alias. query picks a cache: the static session cache when sessionScope is set, otherwise the
 * current document's options when usesDocumentOptions is set and a document is open, otherwise
 * none. A cached Boolean is returned without prompting; otherwise a PromptTask is posted with a
 * result array, and the answer read from it is cached and, if a listener exists, announced through
 * a posted DecisionNotifier. promptUser consults the alias's stored global decision before showing
 * any dialog.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.common.app.Prompt;
import com.galdalix.common.app.PromptableActionDecision;
import com.galdalix.common.app.Switchable;
import com.galdalix.controller.Ui;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.stingray.options.GlobalOptions;
import com.galdalix.stingray.options.ObjectCache;

public class PromptableAction implements Prompt {
   public PromptableAction(Ui controller, String alias, String title, String message, boolean usesDocumentOptions) {
      this(controller, alias, title, message, null, usesDocumentOptions);
   }

   public PromptableAction(Ui controller, String alias, String title, String message, Switchable listener, boolean usesDocumentOptions) {
      this.controller = controller;
      this.alias = alias;
      this.title = title;
      this.message = message;
      this.listener = listener;
      this.usesDocumentOptions = usesDocumentOptions;
   }

   @Override
   public final String getAlias() {
      return this.alias;
   }

   @Override
   public final Object query(boolean sessionScope, Object[] args) {
      ObjectCache cache;
      if(sessionScope) {
         cache = sessionOptions;
      } else if(this.usesDocumentOptions) {
         PdfDocumentModel document;
         if((document = PdfDocumentModel.current()) != null) {
            cache = document.getOptions();
         } else {
            cache = null;
         }
      } else {
         cache = null;
      }

      if(cache != null) {
         Boolean cached;
         // Only this method writes these entries, always as Boolean, so the cast holds for aliases
         // it manages.
         if((cached = (Boolean)cache.get(this.getAlias())) != null) {
            return cached;
         }
      }

      // The prompt writes into this one-element array, and result[0] is read right after post
      // returns.
      boolean[] result = new boolean[1];
      this.controller.post(new PromptTask(this, result, args));
      boolean decision = result[0];
      if(cache != null) {
         cache.put(this.getAlias(), decision?Boolean.TRUE:Boolean.FALSE);
      }

      if(this.listener != null) {
         this.controller.post(new DecisionNotifier(this, decision));
      }

      return decision;
   }

   final boolean promptUser(Object[] args) {
      GlobalOptions options = DeskModel.getGlobalOptions();
      PromptableActionDecision decision = options.get(this.alias);
      String text = this.message;

      // Placeholders are one-based: message "Delete %1 from %2?" with args {"a.pdf", "list"}
      // becomes "Delete a.pdf from list?".
      for(int index = 0; index < args.length; ++index) {
         text = text.replace("%" + (index + 1), args[index].toString());
      }

      boolean accepted;
      // A stored NO suppresses the dialog; a stored YES skips to accepted = true below.
      if(decision == PromptableActionDecision.NO) {
         accepted = false;
      } else if(decision == null) {
         accepted = this.controller.askYesNo(this.title, text);
      } else {
         if(decision == PromptableActionDecision.ASK) {
            // Answer 5 (4|1) stores YES, saves it and accepts; answer 6 (4|2) stores NO and
            // returns false; answer 1 accepts without storing.
            int answer = this.controller.askYesNoAlways(this.alias, this.title, text);
            // bit 4: remember the answer, bit 1: the answer was yes
            if((answer & 4) != 0) {
               if((answer & 1) != 0) {
                  decision = PromptableActionDecision.YES;
               } else {
                  decision = PromptableActionDecision.NO;
               }

               options.set(this.alias, decision);
               DeskModel.saveGlobalOptions();
            }

            // bit 2: the action is not carried out
            if((answer & 2) != 0) {
               return false;
            }
         }

         accepted = true;
      }

      return accepted;
   }

   /**
    * Static, so every instance shares it, keyed by alias, for the life of the process.
    */
   private static final ObjectCache sessionOptions = new ObjectCache();
   private Ui controller;
   private String alias;
   private String title;
   private String message;
   Switchable listener;
   private boolean usesDocumentOptions;
}

/*
 * Shows one document's PreviewView in a card layout, falling back to a splash panel when there is
 * none. Opening a document builds a preview, adds it as the preview card, selects only that
 * document in the controller and switches cards. Closing removes and disposes the preview and
 * returns to the splash. Several DocumentView methods pass calls on to the current preview and
 * return defaults (page 0, an empty page array, no toolbar) or do nothing while no preview exists.
 * Prompts are shown later on the event thread.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.os.OSNative;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.controller.DocumentListener2;
import com.galdalix.deskunpdf.controller.DocumentToolbar;
import com.galdalix.deskunpdf.controller.DocumentView;
import com.galdalix.deskunpdf.modelfacade.PdfDocumentModel;
import com.galdalix.swingapp.action.Actions;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Displays a single document.
 */

class SingleDocumentView extends JPanel implements PromptDisplayer,
      DocumentListener2, DocumentView {

   // DocumentListener2 start
   @Override
   public final void open(PdfDocumentModel doc) {
      // The preview is added under CARD_PREVIEW, and showActiveCard switches to it once
      // previewView is non-null.
      previewView = new PreviewView(controller, actions, doc);
      add(previewView, CARD_PREVIEW);
      PdfDocumentModel[] selection = new PdfDocumentModel []{doc};
      // The controller's selection is narrowed to just the document that was opened.
      controller.selectDocuments(selection);
      showActiveCard();
   }

   @Override
   public final void select(PdfDocumentModel[] docs) {
   }

   @Override
   public final void close(PdfDocumentModel doc) {
      // Remove and dispose the preview before clearing the field, so showActiveCard sees null and
      // picks the splash card.
      remove(previewView);
      previewView.dispose();
      previewView = null;
      showActiveCard();
   }

   // DocumentListener2 end
      
   // DocumentView start

   /*
    * (non-Javadoc)
    * 
    * @see com.galdalix.deskunpdf.controller.DocumentView#getCurrentPage()
    */
   @Override
   public final int getCurrentPage() {
      // 0 stands for no document shown.
      return previewView != null ? previewView.getCurrentPage() : 0;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.galdalix.deskunpdf.controller.DocumentView#getSelectedPages()
    */
   @Override
   public final int[] getSelectedPages() {
      // Returns an empty array rather than null, so callers can iterate without a check.
      return previewView != null ? previewView.getSelectedPages()
            : new int[] {};
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.galdalix.deskunpdf.controller.DocumentView#showPage(int)
    */
   @Override
   public final void showPage(int page) {
      if (previewView != null) {
         previewView.showPage(page);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.galdalix.deskunpdf.controller.DocumentView#invalidate(boolean)
    */
   @Override
   public final void invalidate(boolean thumbnailsOnly) {
      if (previewView != null) {
         previewView.invalidate(thumbnailsOnly);
      }
   }

   @Override
   public final void invalidatePageImage() {
      if (previewView != null) {
         previewView.invalidatePageImage();
      }
   }
   
   @Override
   public final void updatePasswordArea() {
      previewView.updatePasswordArea();
   }
   
   @Override
   public final void onSelected() {
   }
   
   @Override
   public final Credentials2[] getDocuments() {
      return previewView.getDocuments();
   }

   @Override
   public final DocumentToolbar getDocumentToolbar() {
      return previewView == null ? null : previewView.getDocumentToolbar();
   }
   
   @Override
   public void onDocumentToolbarStateChanged() {
      if (previewView != null) {
         previewView.onDocumentToolbarStateChanged();
      }
   }
   
   
   @Override
   public final void updateDocumentStatus(){
	   if (previewView!= null){
		   previewView.updateDocumentStatus();
	  }
	   
   }
   // DocumentView end
    @Override
    public final void show(Credentials2 arg0,String msg){
		   
		    // display the dialogs on the event handler thread
		 if (previewView == null) return;
	 	// A prompt arriving while no preview exists is dropped; otherwise the shower receives this
	 	// view, the credentials and the message.
	 	SwingUtilities.invokeLater(new SingleDocumentPreviewShower(this,arg0,msg));
	    	
	    }

   // implementation
	
   SingleDocumentView(Actions a, Controller c){
       // Builds the splash card and shows it, since no document is open yet.
       controller = c;
       actions = a;
       setLayout(layout);
       JPanel splash = new JPanel();
       add(splash, CARD_SPLASH);
       // The dark splash background is applied unless the OS code equals 2.
       if(OSNative.getOS() != 2)
        splash.setBackground(ViewerColors.darkBackground);
       splash.setLayout(new GridBagLayout());
       JLabel logo = new JLabel();
       GridBagConstraints c2 = new GridBagConstraints();
       c2.fill = GridBagConstraints.BOTH;
       c2.anchor = GridBagConstraints.PAGE_END;
       splash.add(logo, c2);
       // Starting with a null previewView makes showActiveCard pick the splash card.
       previewView = null;
       showActiveCard();
    }
   
   /**
    * The card depends only on whether a preview exists; the constructor, open and close all end by
    * calling this.
    */
   private void showActiveCard() {
       layout.show(this, previewView != null ? CARD_PREVIEW : CARD_SPLASH);
   }


   // GUI fields
   PreviewView previewView;
   /**
    * Its two card names are CARD_PREVIEW and CARD_SPLASH.
    */
   private CardLayout layout = new CardLayout();

   // control
   private Actions actions;
   private Controller controller;
   
   // static fields
   private final static String CARD_PREVIEW = "preview";
   private final static String CARD_SPLASH = "splash";
}

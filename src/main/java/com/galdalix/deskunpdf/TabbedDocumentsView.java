/*
 * Keeps one preview component per open PDF file in a tabbed pane, keyed by the file's absolute
 * path, and switches between a splash card and the tab pane depending on whether any tab exists.
 * Documents are opened, selected and closed through the listener methods, and each tab component
 * carries its model as a client property under documentKey so later passes can find it again. The
 * DocumentView methods forward to whichever tab is selected and return defaults when none is.
 * refreshTabs, updatePasswordArea and updateDocumentStatus walk all tabs while holding the
 * tabFolder lock, updating icons and per-tab state.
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
import com.galdalix.java6compat.Java6Compat;
import com.galdalix.swingapp.action.Actions;
import com.galdalix.swingapp.resources.UiUtil;
import com.galdalix.swingapp.widget.ButtonTabComponent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Displays documents in a tabbed pane.
 */

class TabbedDocumentsView extends JPanel  implements PromptDisplayer,DocumentListener2, DocumentView {
    

    // DocumentListener2 start
    @Override
    public final void open(PdfDocumentModel doc) {
        // The initiator flag makes a nested call to open, made while this one runs, return at
        // once; the finally block resets it so an exception cannot leave opening blocked.
        if (initiator) return;
        try {
            initiator = true;
            // Keying by absolute path means two models for the same file share one tab.
            String path = pathOf(doc);
            JComponent dp = (JComponent)fileMap.get(path);
            // Only the first open of a path builds a tab; later opens just select the existing
            // one.
            if (dp == null) {
                dp = new PreviewView(controller, actions, doc);
                // This client property is how select, refreshTabs and the other passes get back
                // from a tab component to its model.
                dp.putClientProperty(documentKey, doc);
                fileMap.put(path, dp);
                tabFolder.addTab(doc.getDisplayName(), null, dp, doc.getFile().getAbsolutePath());
                // addTab appends, so the new tab is always the last index.
                int index = tabFolder.getTabCount() - 1;
                // The tab header becomes a close-button component whose removal handler is bound
                // to this view.
                Java6Compat.setTabComponentAt(tabFolder,index, new ButtonTabComponent(tabFolder,new TabRemovalHandler(this) ));
                refreshTab(index);
            }
            tabFolder.setSelectedComponent(dp);
            PdfDocumentModel[] selection = new PdfDocumentModel []{doc};
            // The controller is told that exactly this one document is selected, dropping any
            // earlier multi-selection.
            controller.selectDocuments(selection); //only new document is selected
            // Runs after the selection change so image memory ends up bound to the newly selected
            // tab and released from the rest.
            refreshTabs();
            showCard();
        } finally {
            initiator = false;
        }
    }

    @Override
    public final void select(PdfDocumentModel[] docs) {
        // An empty selection or an empty tab pane changes nothing.
        if (docs.length == 0 || tabFolder.getTabCount() == 0)
            return;
        
        JComponent dp = (JComponent)tabFolder.getSelectedComponent();
        PdfDocumentModel selected = (PdfDocumentModel)dp.getClientProperty(documentKey);
        // The current tab stays if its document is in the list; otherwise the last listed document
        // is opened. Example: docs [A, B] while C is showing gives open(B).
        if (!Arrays.asList(docs).contains(selected)) {
         open(docs[docs.length - 1]);
        }
    }

    @Override
    public final void close(PdfDocumentModel info) {
        // A path with no tab skips removal but still updates the card.
        String path = pathOf(info);
        JComponent dp = (JComponent)fileMap.get(path);
        if (dp != null) {
            fileMap.remove(path);
            tabFolder.remove(dp);
            // The model reference is cleared from the component before it is disposed.
            dp.putClientProperty(documentKey, null);
            ((PreviewView)dp).dispose();
        }
        // Closing the last tab brings back the splash card.
        showCard();
    }
    

    private static String pathOf(PdfDocumentModel info) {
       return info.getFile().getAbsolutePath();
    }

    // DocumentListener2 end
    
    // DocumentView start

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DocumentView#getCurrentPage()
     */
    @Override
    public final int getCurrentPage() {
        DocumentView view = selectedView();
        // With no tab selected the page is reported as 0.
        return view != null ? view.getCurrentPage() : 0;
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DocumentView#getSelectedPages()
     */
    @Override
    public final int[] getSelectedPages() {
        DocumentView view = selectedView();
        return view != null ? view.getSelectedPages() : new int[] {};
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DocumentView#showPage(int)
     */
    @Override
    public final void showPage(int page) {
        DocumentView view = selectedView();
        if (view != null)
            view.showPage(page);
        
    }

    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DocumentView#invalidate(boolean)
     */
    @Override
    public final void invalidate(boolean thumbnailsOnly) {
        DocumentView view = selectedView();
        if (view != null)
            view.invalidate(thumbnailsOnly);        
    }

    @Override
    public final void invalidatePageImage() {
        DocumentView view = selectedView();
        if (view != null)
            view.invalidatePageImage();
    }
    
    @Override
    public final void onSelected() { }
    
    @Override
    public final Credentials2[] getDocuments() {
        // A set merges credentials shared by several tabs, so each appears once in the result.
        Set<Credentials2> result = new HashSet<Credentials2>();
        // Holds the same tabFolder lock as the other all-tab passes; the cast expects every tab
        // component to be a DocumentView.
        synchronized (tabFolder) {
            for (int index = 0; index < tabFolder.getTabCount(); ++index)
                result.addAll(Arrays.asList(((DocumentView)tabFolder.getComponentAt(index)).getDocuments()));
        }
        return result.toArray(new Credentials2[0]);
    }
    
    /* (non-Javadoc)
     * @see com.galdalix.deskunpdf.controller.DocumentView#getDocumentToolbar()
     */
    @Override
    public final DocumentToolbar getDocumentToolbar() {
        DocumentView view = selectedView();
        return view == null ? null : view.getDocumentToolbar();
    }
    
    @Override
    public final void onDocumentToolbarStateChanged() {
        DocumentView view = selectedView();
        if (view != null)
            view.onDocumentToolbarStateChanged();
    }
    
    
    
    
    // DocumentView end
    
    // Prompt Displayer
     
    @Override
    public final void show(Credentials2 arg0,String msg){
	   
	   // display the dialogs on the event handler thread
	
	    SwingUtilities.invokeLater(new TabDocumentsShower(this,arg0,msg));
    
    }
    
    // Prompt Disspalyer end
    
    @Override
    public void setBounds(Rectangle r) {
        // Funnels the Rectangle form into the four-argument override so both paths resize the
        // children.
        setBounds(r.x, r.y, r.width, r.height);
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // The tab pane and the card panel fill this panel, at their own origin.
        tabFolder.setBounds(0, 0, w, h);
        // Both children get the same size, so whichever card is showing fills the panel.
        cardPanel.setBounds(0, 0, w, h);
    }

    // implementation
    
    TabbedDocumentsView(Actions a, Controller c){
        controller = c;
        actions = a;
        setLayout(new BorderLayout());
        add(cardPanel, BorderLayout.CENTER);
        cardPanel.setLayout(layout);
        
        JPanel splash = new JPanel();
        // When OSNative.getOS() returns 2 the splash uses the light background for both colors,
        // otherwise the dark one.
        if(OSNative.getOS() != 2)
            splash.setBackground(ViewerColors.darkBackground);
        else{
            splash.setForeground(ViewerColors.lightBackground);
            splash.setBackground(ViewerColors.lightBackground);
            splash.setVisible(true);
        }
 
        cardPanel.add(splash, CARD_SPLASH);
        splash.setLayout(new GridBagLayout());
        JLabel logo =  new JLabel();
        // The empty logo label fills its cell and anchors to the page end.
        GridBagConstraints c2 = new GridBagConstraints();
        c2.fill = GridBagConstraints.BOTH;
        c2.anchor = GridBagConstraints.PAGE_END;
        splash.add(logo, c2);
        tabFolder = new JTabbedPane();
        tabFolder.setBackground(ViewerColors.lightBackground);
        tabFolder.setForeground(Color.BLACK);
        tabFolder.setVisible(true);
        cardPanel.add(tabFolder, CARD_PREVIEW);
        // Tab selection changes are reported through a listener that gets both this view and the
        // controller.
        tabFolder.addChangeListener(new TabSelectionListener(this, controller));
        // No tabs exist yet, so the splash card is shown first.
        showCard();
    }
    
    final void showCard() {
        // The card follows the tab count: any tab shows the preview card, zero tabs show the
        // splash.
        layout.show(cardPanel, tabFolder.getTabCount() > 0 ? CARD_PREVIEW : CARD_SPLASH);
        repaint();
    }

    final DocumentView selectedView() {
        // Returns null when no tab is selected, which every forwarding method checks for.
        return (DocumentView)tabFolder.getSelectedComponent();
    }
    
    final void refreshTabs() {
        // If a tab index goes out of range during the pass, the refresh stops early without error.
        try {
            synchronized (tabFolder) {
                // With no selection this is -1, so every tab releases its image memory.
                int selectedIndex = tabFolder.getSelectedIndex();
                for (int index = 0; index < tabFolder.getTabCount(); ++index) {
                    JComponent tab = (JComponent)tabFolder.getComponentAt(index);
                    PdfDocumentModel doc = (PdfDocumentModel)tab.getClientProperty(documentKey);
                    updateTabIcon(index, doc);
                    if (tab instanceof PreviewView) {
                        PreviewView djvu = (PreviewView)tab;
                        // Only the selected tab keeps image memory bound; all others release it.
                        if (selectedIndex != index) djvu.releaseImageMemory();
                        else djvu.bindImageMemory();
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // ignored
        }
    }
    
    private void updateTabIcon(int index, PdfDocumentModel doc) {
        int state = doc.getState();
        // Any state other than 3 or 0 shows the conversion icon unless a password is pending;
        // otherwise a locked document gets the password icon, and anything else gets no icon.
        // Example: state 1, no password pending, locked, gives the conversion icon.
        if (state != 3 && state != 0 && !doc.isPasswordPending())
            tabFolder.setIconAt(index, UiUtil.getIcon("image.conversionstatus.conversion_not_possible"));
        else if (doc.isLocked())
            tabFolder.setIconAt(index, UiUtil.getIcon("image.tab.password"));
        else
            tabFolder.setIconAt(index, null);
    }
  
  

    /**
     * Expects the component at this index to be a PreviewView with its model set.
     */
    private void refreshTab(int index){
        JComponent dp = (JComponent)tabFolder.getComponentAt(index);
        PdfDocumentModel doc = (PdfDocumentModel)dp.getClientProperty(documentKey);
        updateTabIcon(index, doc);
        ((PreviewView)dp).updatePasswordArea();
    }
    
    
   @Override
   public final void updatePasswordArea(){
	  // Refreshes icon and password area of every tab under the tabFolder lock.
	  synchronized (tabFolder){
		   for (int index = 0; index < tabFolder.getTabCount(); ++index)
          refreshTab(index);
       
	  }
 }
   
   @Override
   public final void updateDocumentStatus(){
	   synchronized (tabFolder) {
           for (int i = 0; i < tabFolder.getTabCount(); ++i) {
               JComponent tab = (JComponent)tabFolder.getComponentAt(i);
               // Each tab's background is reset to the dark color before its status is updated.
               tab.setBackground(ViewerColors.darkBackground);
               PdfDocumentModel doc = (PdfDocumentModel)tab.getClientProperty(documentKey);
               updateTabIcon(i, doc);
               if (tab instanceof PreviewView) {
                   PreviewView djvu = (PreviewView)tab;
                   djvu.updateDocumentStatus();
                }
             }
        }
	   
   }
   
    

    // GUI fields
    private JPanel cardPanel = new JPanel();
    /**
     * Package visible, unlike the other GUI fields.
     */
    JTabbedPane tabFolder;
    private CardLayout layout = new CardLayout();

    // data
    private Map fileMap = new HashMap(); // of PreviewView's

    
    
    // control
    private Actions actions;
    Controller controller;
    /**
     * True only while open is running; it is what blocks nested opens.
     */
    boolean initiator;
    
    // static fields
    private final static String CARD_PREVIEW = "preview";
    private final static String CARD_SPLASH = "splash";
    
    /**
     * Prefixing the class name keeps this client property key apart from other keys on the same
     * component.
     */
    private final static String documentKey = TabbedDocumentsView.class.getName() + "_doc";

}

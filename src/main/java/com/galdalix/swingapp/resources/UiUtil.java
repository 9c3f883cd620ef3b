package com.galdalix.swingapp.resources;

import com.galdalix.common.app.AppInfo;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.AppSettings;
import com.galdalix.swingapp.imaging.Refreshable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * A utility class to facilitate User Interface development.
 */
public class UiUtil {
    /**
     * Static helpers only.
     */
    private UiUtil() {
    }

    /**
     * Copies a Rectangle.
     * @param src - rectangle to copy
     * @return copied rectangle
     */
    public static Rectangle copyRectangle(Rectangle src){
        // Returns a new instance, so later changes to either rectangle do not affect the other.
        // Null maps to null.
        return  src != null ?  new Rectangle(src.x, src.y, src.width, src.height) : null;
    }

    /**
     * Copies a Double Rectangle.
     * @param src - rectangle to copy
     * @return copied rectangle
     */
    public static java.awt.geom.Rectangle2D.Double copyRectangleDouble(java.awt.geom.Rectangle2D.Double src){
        // clone returns Object; the cast keeps the concrete type.
        return  src != null ?  (java.awt.geom.Rectangle2D.Double)src.clone() : null;
    }

    /**
     * Copies a Float Rectangle.
     * @param src - rectangle to copy
     * @return copied rectangle
     */
    public static java.awt.geom.Rectangle2D.Float copyRectangleFloat(java.awt.geom.Rectangle2D.Float src){
        return  src != null ?  (java.awt.geom.Rectangle2D.Float)src.clone() : null;
    }
    
    /**
     * Sets component mnemonics from text with & ampersand signs.
     * This assumes that the caption is taken from a property file, 
     * where an ampersand marks the mnemonic character.
     * Text without an ampersand gets no mnemonic.
     * @param comp - component like a label or a button
     * @param txt - text with an & symbol before the mnemonic character
     */
    public static void setMnemonicText(JComponent comp, String txt){
        int mnumonic = -1;
        // Only the first ampersand marks the mnemonic, and every ampersand is removed. No
        // ampersand comes before it, so after removal the mnemonic character sits at the same
        // index: "Save &As" becomes "Save As", and index 5 is 'A'. The ampersand must be followed
        // by a character.
        int indx = txt.indexOf('&');
        if(indx != -1){
            txt = txt.replace("&", "");
            mnumonic = getMnemonicKeyCode(""+txt.charAt(indx));
        }
        
        // Components that are neither labels nor buttons are left unchanged.
        if (comp instanceof JLabel) {
            JLabel l = (JLabel) comp;
            l.setDisplayedMnemonic(mnumonic);
            l.setText(txt);
        } else if (comp instanceof AbstractButton) {
            AbstractButton b = (AbstractButton) comp;
            b.setMnemonic(mnumonic);
            b.setText(txt);
        } 
    }

    /**
     * Calculates a mnemonic key code.
     * @param mnemonic - key that will trigger a component
     * @return int - KeyEvent code for the triggering key, -1 if none
     */
    public static int getMnemonicKeyCode(String mnemonic) {
        int mnemonicKeyCode = -1;
        
        // Checked before the single-character rule; otherwise "F1" would give VK_F.
        if(mnemonic.equalsIgnoreCase("Esc")) return KeyEvent.VK_ESCAPE;
        if(mnemonic.equalsIgnoreCase("F1")) return KeyEvent.VK_F1;
        
        // Only the first character counts, and letters are case-insensitive. VK_0..VK_9 and
        // VK_A..VK_Z are contiguous, so 'c' gives 'C' and VK_A + 2 = VK_C. Any other character
        // gives -1.
        char c = Character.toUpperCase(mnemonic.charAt(0));
        if(c >= '0' && c <= '9') {
            mnemonicKeyCode = (int) KeyEvent.VK_0 + (c - '0');
        } else if(c >= 'A' && c <= 'Z'){
            mnemonicKeyCode = (int) KeyEvent.VK_A + (c - 'A');
        }
        return mnemonicKeyCode;
    }
    
    /**
     * Creates an ImageIcon from the properties image resources file.
     * @param name - image identifier
     * @return ImageIcon associated to the named image
     */
    public static synchronized ImageIcon getIcon(String name){
        // The single icon, or variant name_0 when there are variants.
        return getIcons(name)[0];
    }

    /**
     * Creates an ImageIcon from the properties image resources file.
     * @param name - image identifier
     * @return ImageIcon associated to the named image
     * @exception IllegalArgumentException - if the image resource cannot be loaded
     */
    public static synchronized ImageIcon[] getIcons(String name){
        // Lookup order: the plain name first, then variants name_0, name_1 and so on, stopping at
        // the first gap or after name_99 (MAX_VARIANTS is 100).
        ImageIcon icon = (ImageIcon) iconCache.get(name);
        if(icon != null) {
            return new ImageIcon[]{icon};
        }
        icon = (ImageIcon) iconCache.get(name + "_0");
        if(icon != null){
            List lst = new ArrayList();
            lst.add(icon);
            for(int i = 1; i < MAX_VARIANTS; i++){
                icon = (ImageIcon) iconCache.get(name + "_" + i);
                if(icon == null) break;
                lst.add(icon);
            }
            // The variants are returned in index order.
            return (ImageIcon[]) (ImageIcon[])lst.toArray(new ImageIcon[0]);
        }
        
        // Not in cache, load resource
        String iconFileName = AppSettings.getInstance().getRequiredProperty("/images.properties", name);
        // The name maps to a path in /images.properties; a path without a leading '/' resolves
        // relative to this class's package.
        URL iconURL = UiUtil.class.getResource(iconFileName);
        // A path that matches no resource throws, with the icon name as the message.
        if(iconURL == null) throw new IllegalArgumentException(name);
        return new ImageIcon[] {new ImageIcon(iconURL)};
    }
    
    /**
     * Creates an ImageIcon from the properties image resources file.
     * the name of the resource is modified to match the platform operating system.
     * @param name - image identifier
     * @return ImageIcon associated to the named image
     * @exception IllegalArgumentException - if the image resource cannot be loaded
     */
    public static synchronized ImageIcon getOsIcon(String name){
        // The key is the name, then the application version, then the OS string, joined by dots.
        return getIcon(name + "." + AppInfo.version + "." + OSNative.getOSNameString());
    }
    /**
     * Loads an image from the properties image resources file.
     * @param name - image identifier
     * @return BufferedImage corresponding to the named image
     * @exception IllegalArgumentException - if the image resource cannot be loaded
     */
    public static synchronized BufferedImage loadImage(String name){
        BufferedImage image = null;
        String fileName = AppSettings.getInstance().getRequiredProperty("/images.properties", name);
        URL resource = UiUtil.class.getResource(fileName);
        if(resource == null) throw new IllegalArgumentException(name);
        // A read failure prints the trace and returns null; only a missing resource throws.
        try{
           image = ImageIO.read(resource); 
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return image;
    }
    
    /**
     * Places the window on top of the desktop.
     * @param window - window to bring to front
     */
    public static void bringToFront(Window window){
        // Toggling always-on-top raises the window over others and leaves it not pinned on top.
        window.setAlwaysOnTop(true);
        window.setAlwaysOnTop(false);
        window.toFront();
    }
    
    /**
     * Provides the enclosing frame for a Swing component.
     * @param comp - instance of JComponent
     * @return Frame - containing frame of the specified component
     */
    public static Frame getParentFrame(JComponent comp){
        return JOptionPane.getFrameForComponent(comp);
    }

    /** Parses the value in provided field and returns the associated integer.
     * If the field text is empty, the provided default value is used instead.
     * The utility provides a user popup for invalid number type, and sets up the field for correction.
     * The exception is then rethrown.
     * @param fld - field to parse
     * @param titl - title to give to invalidity popup
     * @param defaultVal - value to use in empty field
     * @return int - parsed value or the default value
     * @see java.lang.Integer.parseInt
     * @exception NumberFormatException - field value cannot be converted to integer
     */
    public static int parseIntField(JTextField fld, String titl, int defaultVal){
        try {
            // Blank text gives the default. Otherwise the untrimmed text is parsed, so " 5" fails.
            return fld.getText().trim().length() == 0 ? defaultVal : Integer.parseInt(fld.getText());
        } catch (NumberFormatException ex){
            // The dialog is modal; afterwards the whole text is selected and focused so the user
            // can retype it. The rethrow lets the caller abort.
            JOptionPane.showMessageDialog(getParentFrame(fld), "Invalid Number", titl, JOptionPane.ERROR_MESSAGE);
            fld.setSelectionStart(0);
            fld.setSelectionEnd(fld.getText().length());
            fld.requestFocus();
            throw ex;
        }
    }
    
    /**
     * Associates labels with their next sibling component.
     * This function establishes a label - component association for all label components present in a container.
     * A label is mapped to the next following component that is not a panel or a viewport;
     * panels and viewports are searched recursively.
     * @param cont - Container with labels and components
     */
    public static void bindLabels(Container cont){
        // Starts with no label waiting.
        linkLabels(cont, null);
    }
    
    /**
     * Associates labels with their next sibling component.
     * This function establishes a label - component association for all label components present in a container.
     * A label is mapped to the next following component that is not a panel or a viewport;
     * panels and viewports are searched recursively.
     * @param panel - Container with labels and components
     * @param lab - label waiting for a component, or null
     */
    private static void linkLabels(Container panel, JLabel lab){
        java.awt.Component[] components = panel.getComponents();
        for(int i = 0; i < components.length; i++){
            Component c = components[i];
            // if label, then store
            if(c instanceof JLabel) lab = (JLabel) c;
            else if(c instanceof JPanel || c instanceof JViewport) {
                Container cont = (Container) c;
                // A pending label may bind to the first component inside the nested container.
                linkLabels(cont, lab);
                lab = null;  // a pending label is not carried past a nested container
            }
            else {
                // if something else then if label to set reference, otherwise
                // forget
                if(lab != null) {
                    ((JLabel)lab).setLabelFor((java.awt.Component)c);
                    // Each label binds to at most one component.
                    lab = null;
                }
            }
        }
    }

    /**
     * Adds a mouse listener to a label to allow clicking event to be handled
     * @param lab - label to handle
     * @param handler - Refreshable receiving mouse click events
     */
    public static void makeClickable(JLabel lab, Refreshable handler){
        // Shows a hand cursor to signal that the label can be clicked.
        lab.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        LabelClickListener listener = new LabelClickListener(handler);
        lab.addMouseListener(listener);
    }
    
    /**
     * Runs the indicated runnable on the application event thread.
     * @param run - runnable to evaluate on the event thread
     * @exception DDException wrapping an Exception
     */
    public static void runOnEventThread(Runnable run){
        try {
            // Runs directly on the event thread, because invokeAndWait called from it throws an
            // Error; otherwise the caller blocks until the task ends.
            if(SwingUtilities.isEventDispatchThread()) run.run(); else SwingUtilities.invokeAndWait(run);
        } catch (java.lang.reflect.InvocationTargetException ex2){
            // Exceptions thrown by the runnable arrive wrapped in InvocationTargetException.
            throw new DDException(1, ex2);
        } catch (InterruptedException iex){
            throw new DDException(1, iex);
        }
    }

    /**
     * Maximum number of variants associated to an icon in the image resources.
     * Variants are named name_0, name_1, and so on.
     */
    public static final int MAX_VARIANTS = 100;

    /**
     * Keys are icon names or name_i variant names.
     */
    private static Map iconCache = new HashMap();
}

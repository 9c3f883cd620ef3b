/*
 * Fills a combo box with scanner sources. Where getOS() is not 1, a SANE source is picked and
 * added; then TWAIN sources are listed and added by their string form. Morena is closed after the
 * TWAIN listing, and the box is disabled when nothing was added.
 */
package com.galdalix.scan2pdfimpl;

import SK.almevik.morena.Morena;
import SK.almevik.morena.MorenaException;
import SK.almevik.sane.SaneConnection;
import SK.almevik.sane.SaneOptionDescriptor;
import SK.almevik.sane.SaneSource;
import SK.almevik.twain.TwainException;
import SK.almevik.twain.TwainManager;
import SK.almevik.twain.TwainSource;

import com.galdalix.common.os.OSNative;

import javax.swing.JComboBox;

/** Holds a list of the twain sources on the system */
public class TwainSourceSelector extends JComboBox {

  public TwainSourceSelector() {
    // Unless getOS() returns 1, a SANE source is chosen, listed first and its option descriptors are printed.
    // Any error is printed and construction continues.
    if( OSNative.getOS() != 1 ) try {
      SaneSource source = SaneConnection.selectSource(null);
      System.err.println("Selected source is " + source );
      if( source != null ){
        // The SANE entry is the source object itself, while TWAIN entries are strings, so the list
        // can hold items of both types.
        addItem(source);
        SaneOptionDescriptor[] descriptors = source.getOptionDescriptors();
        for(int i=0; i<descriptors.length; ++i){
          System.err.println(); System.err.println("Descriptor "+i+" - \""+
                  descriptors[i].title+"\"");
          System.out.println("name=\""+descriptors[i].name+"\", type="+descriptors[i].type+
                    ", cap="+descriptors[i].cap+", size="+descriptors[i].size+
                    ", unit="+descriptors[i].unit);
        }
      }
    }
    catch( Exception e ){
    e.printStackTrace();
    }

    // Every TWAIN failure, including any Throwable, is swallowed, leaving only what the SANE step
    // added.
    try {
      TwainSource[] sources = TwainManager.listSources();
      for(TwainSource source: sources) {
        addItem(source.toString());
      }
    } catch (TwainException te) {
    } catch (Throwable e) {
    } finally {
      try {
        Morena.close();
      } catch (MorenaException e) {
      }
    }

    // For example, no SANE source plus a failing TWAIN listing leaves zero items, so the box is
    // disabled.
    if(getItemCount()==0) {
      setEnabled(false);
    }
  }
}

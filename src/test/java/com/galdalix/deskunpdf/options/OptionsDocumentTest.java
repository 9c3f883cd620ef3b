package com.galdalix.deskunpdf.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdalix.common.exception.DDException;
import com.galdalix.deskunpdf.DeskUNPDFApplicationWindow;
import com.galdalix.deskunpdf.TestSupport;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.scan2pdfimpl.Dialogs;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.options.PageSelection;
import com.galdalix.swingapp.resources.EnumComboGroup;
import com.galdalix.swingapp.resources.EnumRadioGroup;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Document pane writes output type and page selection into the profile the conversion reads. */
public class OptionsDocumentTest {

    private static Object field(Object o, String name) throws Exception {
        Field f = OptionsDocument.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @BeforeClass
    public static void setUp() throws Exception {
        TestSupport.init();
    }

    private static Controller controller(TestSupport ts, boolean standard) {
        Controller c = new Controller(false);
        c.setStandardOverride(standard);
        c.attach(ts.components());
        return c;
    }

    @Test
    public void chosenOptionsReachTheConversionParams() throws Exception {
        TestSupport ts = new TestSupport();
        Controller c = controller(ts, false);
        OptionsDocument pane = new OptionsDocument(c, new ArrayList());
        pane.init(null);

        ((EnumComboGroup) field(pane, "outputType")).setSelected(ConversionParams.TXT);
        ((EnumRadioGroup) field(pane, "pageSelection")).setSelected(OptionsDocument.pageSelectionRange);
        pane.pageRange.setText("2-3");
        pane.commit();

        ConversionParams params = c.getCurrentParams();
        assertEquals(ConversionParams.TXT, params.getOutputType());
        assertEquals("2-3", params.getPageSelection().getSelection());
        // the conversion works on a copy of the profile: the choice must survive it
        PageSelection ps = c.getEffectiveParams().getPageSelection();
        ps.setMaxPage(5);
        assertFalse(ps.isInSelection(0));
        assertTrue(ps.isInSelection(1));
        assertTrue(ps.isInSelection(2));
        assertFalse(ps.isInSelection(3));
    }

    @Test
    public void rangeTypedInTheWindowIsTakenByConvert() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final DeskUNPDFApplicationWindow w = new DeskUNPDFApplicationWindow(new String[0]);
        final OptionsDocument[] pane = new OptionsDocument[1];
        final CountDownLatch opened = new CountDownLatch(1);
        try {
            SwingUtilities.invokeAndWait(() -> {
                w.init();
                w.setVisible(true);
                pane[0] = Dialogs.find(w.getContentPane(), OptionsDocument.class);
                pane[0].addPropertyChangeListener("collapsed", e -> opened.countDown());
                pane[0].setCollapsed(false);                   // the user opens the Document pane
            });
            assertTrue(opened.await(20, TimeUnit.SECONDS));     // the pane is open once its animation ends
            SwingUtilities.invokeAndWait(() -> {
                pane[0].pageSelection.setSelected(OptionsDocument.pageSelectionRange);
                pane[0].pageRange.setText("2,4");              // typed, then Convert
                pane[0].getController().getAction("convertAll").run();
                assertEquals("2,4", pane[0].getController().getEffectiveParams().getPageSelection().getSelection());
            });
        } finally {
            pane[0].getController().getWorkPool().shutdown();
            SwingUtilities.invokeAndWait(w::dispose);
        }
    }

    @Test
    public void badPageRangeIsRefusedWithAMessage() throws Exception {
        TestSupport ts = new TestSupport();
        Controller c = controller(ts, false);
        OptionsDocument pane = new OptionsDocument(c, new ArrayList());
        pane.init(null);
        ((EnumRadioGroup) field(pane, "pageSelection")).setSelected(OptionsDocument.pageSelectionRange);
        String before = c.getCurrentParams().getPageSelection().getSelection();
        for (String bad : new String[] { "9-3", "two" }) {
            pane.pageRange.setText(bad);
            try {
                pane.doTransfer(DeskUNPDFOptionsDetailBase.TO_PROFILE);
                fail("accepted " + bad);
            } catch (DDException e) {
                assertTrue(e.isSilent());
            }
            assertTrue(ts.called("showMessageDialog 2 Invalid Page Selection"));
            assertEquals(before, c.getCurrentParams().getPageSelection().getSelection());
        }
        // ranges: single pages, open ends, empty tokens
        PageSelection ps = new PageSelection("1, 3-4,,6-");
        ps.setMaxPage(8);
        boolean[] expected = { true, false, true, true, false, true, true, true };
        for (int i = 0; i < expected.length; i++) {
            assertEquals("page " + (i + 1), expected[i], ps.isInSelection(i));
        }
    }

    @Test
    public void professionalTypesOnlyInTheProfessionalEdition() throws Exception {
        for (boolean standard : new boolean[] { true, false }) {
            Controller c = controller(new TestSupport(), standard);
            ArrayList<String> types = new ArrayList<String>();
            collect(new OptionsDocument(c, new ArrayList()), types);
            assertTrue(types.contains(ConversionParams.DOC.toString()));
            assertTrue(types.contains(ConversionParams.TXT.toString()));
            for (ConversionParams.OutputType t : new ConversionParams.OutputType[] { ConversionParams.XLS,
                    ConversionParams.HTML, ConversionParams.CSV, ConversionParams.oPNG }) {
                assertEquals(t + " standard=" + standard, c.isProfessional(), types.contains(t.toString()));
            }
        }
    }

    private static void collect(java.awt.Container c, ArrayList<String> out) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JComboBox) {
                JComboBox cb = (JComboBox) k;
                for (int i = 0; i < cb.getItemCount(); i++) out.add(String.valueOf(cb.getItemAt(i)));
            } else if (k instanceof JPanel || k instanceof java.awt.Container) {
                collect((java.awt.Container) k, out);
            }
        }
    }
}

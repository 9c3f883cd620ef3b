package com.galdalix.deskunpdf.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdalix.common.app.PromptableActionDecision;
import com.galdalix.deskunpdf.TestSupport;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.stingray.options.GlobalOptions;
import com.galdalix.stingray.options.OptionsManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** File > Preferences: what the dialog shows is saved to settings.xml and applied. */
public class PreferencesTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TestSupport.init();
    }

    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static GlobalOptions edit(GlobalOptions in, String... toggles) throws Exception {
        final GlobalOptions[] out = new GlobalOptions[1];
        SwingUtilities.invokeAndWait(() -> {
            GlobalOptionsDialog d = new GlobalOptionsDialog(null, in, null);
            for (String t : toggles) button(d.getContentPane(), t).doClick();
            d.outputFileSameDirAsInputFile.setSelected(false);
            d.defaultOutputFileDirectory.setText("/tmp/converted");
            assertTrue(d.validateAndCollect());
            out[0] = d.getResult();
            d.dispose();
        });
        return out[0];
    }

    @Test
    public void preferencesAreSavedAndApplied() throws Exception {
        TestSupport ts = new TestSupport();
        Controller c = new Controller(false);
        c.attach(ts.components());
        GlobalOptions old = new GlobalOptions(DeskModel.getGlobalOptions());
        old.setPreviewEnabled(true);          // the highlight box is enabled only with the preview
        GlobalOptions changed = edit(new GlobalOptions(old), "Highlight Text Boundaries in Preview Mode",
                "Automatically Open Converted Document", "Allow Galdalix to receive Quality Feedback information",
                "Warn if closing application with multiple documents open");
        ts.answers.put("apply", changed);
        c.applyPreferences();

        GlobalOptions now = DeskModel.getGlobalOptions();
        assertEquals(!old.isDelimitTextBoundariesInPreview(), now.isDelimitTextBoundariesInPreview());
        assertEquals("/tmp/converted", now.getDefaultOutputFileDirectory());
        assertTrue(TestSupport.dataFile("settingsFile").exists());

        // settings round trip: what settings.xml holds comes back at the next start
        OptionsManager.getInstance().getOptions().setGlobalOptions(new GlobalOptions());
        DeskModel.loadGlobalOptions();
        GlobalOptions back = DeskModel.getGlobalOptions();
        assertEquals("/tmp/converted", back.getDefaultOutputFileDirectory());
        assertEquals(now.isDelimitTextBoundariesInPreview(), back.isDelimitTextBoundariesInPreview());
        assertEquals(now.isAutoLaunchAfterConversion(), back.isAutoLaunchAfterConversion());
        assertEquals(now.isQualityFeedbackEnabled(), back.isQualityFeedbackEnabled());
        assertEquals(now.getAllowAppExitWithMultipleDocumentsOpen(), back.getAllowAppExitWithMultipleDocumentsOpen());
        assertEquals(now.getPageDisplayUnit(), back.getPageDisplayUnit());
        assertFalse(ts.called("restart"));
    }

    @Test
    public void rememberedAnswersSurviveTheDialog() throws Exception {
        GlobalOptions old = new GlobalOptions(DeskModel.getGlobalOptions());
        old.setDisablePreviewIfMoreThan10DocsOpen(PromptableActionDecision.NO);
        old.setInterruptConversion(PromptableActionDecision.YES);
        old.setAutoOpenScan2PDFFiles(PromptableActionDecision.NO);
        GlobalOptions changed = edit(old);
        assertEquals(PromptableActionDecision.NO, changed.getDisablePreviewIfMoreThan10DocsOpen());
        assertEquals(PromptableActionDecision.YES, changed.getInterruptConversion());
        assertEquals(PromptableActionDecision.NO, changed.getAutoOpenScan2PDFFiles());
    }

    @Test
    public void turningTheOcrModuleOffAsksToRestart() throws Exception {
        TestSupport ts = new TestSupport();
        Controller c = new Controller(false);
        c.attach(ts.components());
        GlobalOptions old = DeskModel.getGlobalOptions();
        GlobalOptions changed = edit(new GlobalOptions(old), "Disable OCR Functionality");
        ts.answers.put("apply", changed);
        ts.answers.put("askYesNo", Boolean.FALSE);
        c.applyPreferences();                                  // No: the change is discarded
        assertEquals(old.isDisableOCRModuleIfPresent(), DeskModel.getGlobalOptions().isDisableOCRModuleIfPresent());
        assertFalse(ts.called("restart"));

        ts.answers.put("askYesNo", Boolean.TRUE);
        c.applyPreferences();                                  // Yes: saved, then restarted
        assertEquals(!old.isDisableOCRModuleIfPresent(), DeskModel.getGlobalOptions().isDisableOCRModuleIfPresent());
        assertTrue(ts.called("restart"));
        DeskModel.setGlobalOptions(old);
    }
}

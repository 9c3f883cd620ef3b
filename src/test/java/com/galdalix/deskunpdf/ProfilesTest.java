package com.galdalix.deskunpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdalix.common.serial.XmlSerializer;
import com.galdalix.deskunpdf.controller.Controller;
import com.galdalix.deskunpdf.controller.SettingsEntry;
import com.galdalix.deskunpdf.modelfacade.DeskModel;
import com.galdalix.deskunpdf.options.ProfileDialog;
import com.galdalix.options.Profiles;
import com.galdalix.scan2pdfimpl.Dialogs;
import com.galdalix.stingray.docrender.ConversionParams;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** Profile menu: new, select, rename, delete, stored in profiles.xml over the shipped defaults. */
public class ProfilesTest {

    private static File profilesFile;

    @BeforeClass
    public static void setUp() throws Exception {
        TestSupport.init();
        profilesFile = TestSupport.dataFile("profilesFile");
    }

    private static String stored() throws Exception {
        return new String(Files.readAllBytes(profilesFile.toPath()), "UTF-8");
    }

    @Test
    public void newSelectRenameDeleteAreStoredAndReloaded() throws Exception {
        TestSupport ts = new TestSupport();
        Controller c = new Controller(false);
        c.attach(ts.components());

        SettingsEntry entry = new SettingsEntry();
        entry.value = "Quarterly";
        ts.answers.put("getSettingsEntry", entry);
        c.getCurrentParams().setOutputType(ConversionParams.TXT);
        c.applyStoredProfile();                                   // Profile > New
        assertEquals("Quarterly", c.getCurrentProfile());
        assertTrue(stored().contains("Quarterly"));

        c.selectProfile("Word Document");                        // select another, then back
        assertEquals(ConversionParams.DOC, c.getCurrentParams().getOutputType());
        c.selectProfile("Quarterly");
        assertEquals(ConversionParams.TXT, c.getCurrentParams().getOutputType());

        ts.answers.put("getSettingValue", "Yearly");
        c.renameCurrentProfile();                                // Profile > Rename
        assertEquals("Yearly", c.getCurrentProfile());
        DeskModel.loadProfiles();                                // as at the next start
        List<String> names = Arrays.asList(c.getProfileNames());
        assertTrue(names.contains("Yearly"));
        assertFalse(names.contains("Quarterly"));

        ts.answers.put("showMessageDialog", Boolean.TRUE);
        c.deleteCurrentProfile();                                // Profile > Delete
        assertFalse(Arrays.asList(c.getProfileNames()).contains("Yearly"));
        assertFalse(stored().contains("Yearly"));
    }

    @Test
    public void renameShowsTheNewNameInTheComboAndStoresIt() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final DeskUNPDFApplicationWindow w = new DeskUNPDFApplicationWindow(new String[0]);
        try {
            SwingUtilities.invokeAndWait(() -> {
                w.init();
                w.setVisible(true);
            });
            answer(w, "profileNew", "Dump2to3");
            answer(w, "profileRename", "Pages");
            SwingUtilities.invokeAndWait(() -> assertEquals("Pages", w.currentProfile.getCurrentProfileName()));
            String settings = new String(Files.readAllBytes(TestSupport.dataFile("settingsFile").toPath()), "UTF-8");
            assertTrue(settings, settings.contains("<CurrentProfile value=\"Pages\"/>"));
        } finally {
            w.controller.getWorkPool().shutdown();
            SwingUtilities.invokeAndWait(w::dispose);
        }
    }

    /** Runs the Profile menu action, types the name into the dialog it opens and presses OK. */
    private static void answer(DeskUNPDFApplicationWindow w, String action, String name) throws Exception {
        SwingUtilities.invokeLater(w.controller.getAction(action));
        ProfileDialog d = null;
        for (int i = 0; i < 400 && d == null; i++) {
            Thread.sleep(50);
            for (Window k : Window.getWindows()) if (k instanceof ProfileDialog && k.isShowing()) d = (ProfileDialog) k;
        }
        final ProfileDialog dialog = d;
        SwingUtilities.invokeAndWait(() -> {
            Dialogs.find(dialog, JTextField.class).setText(name);
            dialog.getRootPane().getDefaultButton().doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });               // the action ends once its dialog closed
    }

    @Test
    public void storedProfilesAreMergedOverTheShippedOnes() throws Exception {
        Profiles mine = new Profiles();
        ConversionParams p = new ConversionParams();
        p.setOutputType(ConversionParams.CSV);
        mine.put("Invoices", p);
        ConversionParams shadow = new ConversionParams();
        shadow.setOutputType(ConversionParams.CSV);
        mine.put("Plain Text", shadow);                          // same name as a shipped profile
        profilesFile.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(profilesFile);
        XmlSerializer.write(mine, out, new Class[] { Profiles.class, ConversionParams.class });
        out.close();

        DeskModel.loadProfiles();
        List<String> names = Arrays.asList(DeskModel.getProfileNames());
        assertTrue(names.containsAll(Arrays.asList("Invoices", "<select profile>", "Word Document", "Plain Text")));
        assertEquals(ConversionParams.CSV, DeskModel.getProfileParams("Invoices").getOutputType());
        // a stored profile never replaces a shipped (read-only) one
        assertEquals(ConversionParams.TXT, DeskModel.getProfileParams("Plain Text").getOutputType());
        assertTrue(DeskModel.getProfileParams("Plain Text").isReadOnly());
        // shipped ones come first, in their order
        assertEquals("<select profile>", names.get(0));
    }

    @Test
    public void readOnlyProfilesCannotBeSavedRenamedOrDeleted() throws Exception {
        TestSupport ts = new TestSupport();
        Controller c = new Controller(false);
        c.attach(ts.components());
        c.selectProfile("Plain Text");                          // refreshes the Profile menu
        assertTrue(ts.called("setEnabled profileSave false"));
        assertTrue(ts.called("setEnabled profileRename false"));
        assertTrue(ts.called("setEnabled profileDelete false"));

        assertFalse(DeskModel.removeProfile("Plain Text"));
        assertTrue(Arrays.asList(DeskModel.getProfileNames()).contains("Plain Text"));
        DeskModel.saveProfiles();
        assertFalse(stored().contains("Plain Text"));
    }
}

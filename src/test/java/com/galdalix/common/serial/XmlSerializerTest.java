/*
 * Checks that the XML serializer writes a settings object whose two fields survive being written
 * and read back, and that array snapshots compare equal and share an id exactly when their
 * elements match.
 */
package com.galdalix.common.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galdalix.common.app.SuppressedErrorAndWarnings;

import org.junit.Test;

public class XmlSerializerTest {

    @Test
    public void persistableRoundTripsThroughXml() {
        // The keys are one comma-separated string, so the test expects it to appear verbatim in
        // the XML and to come back unchanged.
        SuppressedErrorAndWarnings written = new SuppressedErrorAndWarnings(true, "ocr.missing,trial.limit");
        String xml = XmlSerializer.writeToString(written, new Class[] { SuppressedErrorAndWarnings.class });
        assertTrue(xml, xml.contains("ocr.missing,trial.limit"));

        SuppressedErrorAndWarnings read = (SuppressedErrorAndWarnings) XmlSerializer.roundTrip(written,
                new Class[] { SuppressedErrorAndWarnings.class });
        assertTrue(read.isSuppressAll());
        assertEquals("ocr.missing,trial.limit", read.getSuppressTheseKeys());
    }

    @Test
    public void snapshotsOfTheSameSettingsAreEqualWithTheSameId() {
        // StringBuilder keeps Object's identity equals, so a can equal b only if the snapshot
        // compares its elements by something other than their own equals; c differs from a only in
        // the float.
        Snapshot a = new ArraySnapshot(new Object[] { "text", Float.valueOf(1.5f), new StringBuilder("subst") });
        Snapshot b = new ArraySnapshot(new Object[] { "text", Float.valueOf(1.5f), new StringBuilder("subst") });
        Snapshot c = new ArraySnapshot(new Object[] { "text", Float.valueOf(2f), new StringBuilder("subst") });
        assertEquals(a, b);
        assertEquals(a.getId(), b.getId());
        assertFalse(a.equals(c));
        assertNotEquals(a.getId(), c.getId());
    }
}

package com.galdalix.stingray.ddpdf;

import de.intarsys.pdf.content.CSDeviceBasedInterpreter;
import de.intarsys.pdf.content.ICSDevice;

import java.util.Map;

class PlatformRenderer extends CSDeviceBasedInterpreter {
    /**
     * The owner hands in its own device, which the base interpreter keeps for the whole run.
     */
    public PlatformRenderer(PdfTextExtractor owner, Map resources, ICSDevice device) {
        super(resources, device);
        setInterruptible(true);
        this.owner = owner;
    }

    final PdfTextExtractor owner;
}

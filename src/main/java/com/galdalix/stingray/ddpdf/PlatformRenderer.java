package com.galdalix.stingray.ddpdf;

import de.intarsys.cwt.environment.IGraphicsContext;
import de.intarsys.pdf.content.ICSDevice;
import de.intarsys.pdf.platform.cwt.rendering.CSPlatformRenderer;

import java.util.Map;

class PlatformRenderer extends CSPlatformRenderer {
    public PlatformRenderer(PdfTextExtractor owner, Map resources, IGraphicsContext gc) {
        super(resources, gc);
        this.owner = owner;
    }

    /**
     * Lets the owner install its own device after construction, because the base constructor takes
     * only resources and a context.
     */
    final void setDevice(ICSDevice device) {
        this.device = device;
    }

    final PdfTextExtractor owner;
}

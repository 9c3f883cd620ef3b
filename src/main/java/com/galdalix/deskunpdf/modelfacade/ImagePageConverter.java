/*
 * Renders document pages to raster images and writes them either into one multipage TIFF file or
 * as one image file per page. Each convertPage call renders a single page while holding locks on
 * the page and the document, with the render settings set inside a javolution LocalContext. It
 * then hands the image to a shared TIFF writer or to a per-page stream from the job's renderer.
 * The TIFF writer is created on the first page, committed on the last page or the trial page, and
 * released in finish.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.awt.image.ImageUtils;
import com.galdalix.nativeimage.MultipageTIFFImage;
import com.galdalix.stingray.ddpdf.PageDrawer;
import com.galdalix.stingray.ddpdf.PageRenderService;
import com.galdalix.stingray.ddpdf.PageSequence;
import com.galdalix.stingray.ddpdf.GaldalixMethodsHolder;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.docrender.ConversionParams.OutputType;
import com.galdalix.stingray.docrender.PageOutputFiles;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import javolution.context.LocalContext;

public class ImagePageConverter extends PageConverter {
    
    /**
     * Kept across calls so every non-colour TIFF page goes into one file; it stays null until such
     * a page is converted.
     */
    private MultipageTIFFImage tiffWriter = null;
    /**
     * Index of the most recent real page, used to place the trial page in per-file output.
     */
    private int lastPage;

    public ImagePageConverter(RenderJob context, int mode) {
        super(context, mode);
    }

    @Override
    public void convertPage(int pageIndex) throws IOException {
        RenderJob context = getContext();
        PageSequence ps = null;
        if (isTrialMode() && pageIndex == -2) {
            ps = getTrialDocument();
        } else {
            ps = (PageSequence) getContext().getDocument().getPages().get(pageIndex);
            lastPage = pageIndex;
        }
        BufferedImage image = null;
        // The context settings below are made between enter and exit, and the finally block keeps
        // the two paired even when rendering throws.
        LocalContext.enter();
        try {
            // Locks are taken page first, then document, and both are held for the whole render.
            synchronized (ps) {
                PageRenderService prs = GaldalixMethodsHolder.getInstance();
                PageRenderService.conversionContext.set(getParams());
                PageRenderService.renderContext.set(Boolean.FALSE);
                PageDrawer.drawContext.set(Boolean.FALSE);
                synchronized (context.getDocument()) {
                    // The size is cast to float before dividing, so an image size of 100 gives a
                    // scale of about 1.39 rather than 1, and 144 gives 2.0.
                    float sf = (float) getParams().getImageSize() / 72;
                    image = prs.convertToImage(ps, sf);
                }
            }
        } finally {
            LocalContext.exit();
        }
        // Non-colour TIFF output is collected into one multipage file.
        if (getParams().getOutputType().getDefaultExtension().equals("tif") && getParams().getOutputType() != ConversionParams.oTIF_COLOR) {
            if (tiffWriter == null) {
                PageOutputFiles outputFiles = (PageOutputFiles) context.getRenderer();
                int type = toTiffType(getParams().getOutputType());
                // The writer is sized from the page count captured when the converter was built.
                tiffWriter = new MultipageTIFFImage(outputFiles.getOutputFile(), type, getPageCount());
            }
            tiffWriter.addImage(image, 128);
            // The commit happens only on the trial page in trial mode or on the last index in full
            // mode, so the file is complete only once that page has been converted.
            if ((isTrialMode() && pageIndex == -2)
                    || (!isTrialMode() && pageIndex == getPageCount() - 1)) {
                tiffWriter.commit();
            }            
        } else {
            if (pageIndex == -2) {
                // For example, after page 4 the trial page is written as index 5.
                pageIndex = lastPage + 1;
            }
            OutputStream out = context.getRenderer().openStream(pageIndex);
            try {
                ImageIO.write(image, getParams().getDefaultExtension(), out);
            } finally {
                out.close();
            }
        }
        // Reached in both branches, once the image has been written or added.
        ImageUtils.flush(image, false);
    }

    @Override
    public final void finish() {
        // Only a writer that was actually created is disposed.
        if (tiffWriter != null) {
            tiffWriter.dispose();
        }
        super.finish();
    }

    /**
     * Maps an output type to a MultipageTIFFImage type code and throws IllegalArgumentException
     * for any other type; convertPage never passes oTIF_COLOR.
     */
    private static int toTiffType(OutputType type) {
        if (type == ConversionParams.oTIF_MONO) {
            return 2;
        } else if (type == ConversionParams.oTIF_DITHERED) {
            return 1;
        } else if (type == ConversionParams.oTIF_COLOR) {
            return 3;
        } else {
            throw new IllegalArgumentException(type.toString());
        }
    }
}

/*
 * Use is two-phase: init stores the settings, each addPage renders a PageSequence, writes it as a
 * zero-padded TIFF through OCRImplFree.saveTiff and passes it to GaldalixOCR.prepareImage, and
 * commit does recognition and merging in one call. Pages are rebuilt with deep-copied resources,
 * so the merged file no longer depends on the per-page PDFs, which commit deletes along with the
 * temp directory. A final check that the merged and added page counts agree protects the
 * index-based handover to the sequences.
 */
package com.galdalix.ocr.impl;

import com.galdalix.common.Credentials2;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.FileUtils;
import com.galdalix.ocr.GaldalixOCR;
import com.galdalix.ocr.OcrEngine;
import com.galdalix.stingray.ddpdf.GaldalixMethodsHolder;
import com.galdalix.stingray.ddpdf.PageDrawer;
import com.galdalix.stingray.ddpdf.PageRenderService;
import com.galdalix.stingray.ddpdf.PageSequence;
import com.sun.media.imageio.plugins.tiff.BaselineTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.TIFFDirectory;
import com.sun.media.imageio.plugins.tiff.TIFFField;
import com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam;
import com.sun.media.imageio.plugins.tiff.TIFFTag;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.cos.COSObject;
import de.intarsys.pdf.parser.COSLoadException;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.pd.PDPageNode;
import de.intarsys.pdf.pd.PDPageTree;
import de.intarsys.pdf.pd.PDResources;
import de.intarsys.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

/**
 * OCR engine that writes and prepares each page image in addPage, then on commit merges the
 * per-page output-NNNNNN.pdf files produced by GaldalixOCR.recognize into one PDF. Its pages are
 * handed back to the PageSequences in add order.
 */
public class OCRImplStingray implements OcrEngine {

    private String lang;
    private File outputPDFDir;
    private int binaryThreshhold;
    private int ocrAccuracy;
    private PDDocument document;
    private File baseTempDir;

    public OCRImplStingray() {
        PageDrawer.drawContext.set(Boolean.FALSE);
        baseTempDir = FileUtils.createTempDirectory("ddocr", ".tmp");
    }

    @Override
    public final void init(final File outputPDFDir, final int nbTotalPages,
            final String lang, final int binaryThreshhold, final int ocrAccuracy,
            final PromptDisplayer status) {
        this.outputPDFDir = outputPDFDir;
        this.lang = lang;
        this.binaryThreshhold = binaryThreshhold;
        this.ocrAccuracy = ocrAccuracy;
        this.status = status;
        this.nbTotalPages = nbTotalPages;
    }

    public final File getBaseTempDir() {
        return baseTempDir;
    }

    @Override
    public final void addPage(final PageSequence seq) {

        final Credentials2 options = seq.getOptions();
        final PageRenderService printerSvc;
        // Added before rendering, so the progress counter includes the current page.
        pdfPages.add(seq);
        printerSvc = GaldalixMethodsHolder.getInstance();

        final BufferedImage image;
        try {
            status.show(options, "Imaging Page " + pdfPages.size() + " of "
                    + nbTotalPages);
            image = printerSvc.convertToImage(seq, 2.0f);
            final File imgFile = new File(baseTempDir, "page-"
                    + getNumberString(nbPages++) + ".tif");
            try {
            	// Writes the TIFF with the shared saveTiff of OCRImplFree. prepareImage then
            	// receives the file's absolute path and the same threshold that commit later
            	// passes to recognize.
            	OCRImplFree.saveTiff(imgFile, image);
                GaldalixOCR.prepareImage(imgFile.getAbsolutePath(), binaryThreshhold);
            } catch (IOException e) {
                throw new DDException(5, e);
            }
        } catch (IOException e) {
            throw new DDException(5, e);
        }
    }

    @Override
    public final synchronized boolean commit() {
        // Returns false without running OCR when no page was added.
        if (nbPages == 0) {
            return false;
        }
        try {

        	final Credentials2 options = pdfPages.get(0).getOptions();
        	status.show(options, "Performing OCR");
            // The merge loop below opens output-NNNNNN.pdf for each index from 0 to nbPages-1,
            // using the same numbering as the TIFFs.
            GaldalixOCR.recognize(nbPages, baseTempDir
                    .getAbsolutePath(), lang, binaryThreshhold, ocrAccuracy,
                    new OCRPageCallback(this, options));

            final File out = File.createTempFile("ddocr", ".pdf", outputPDFDir);

            // merged is closed in finally whether or not saving succeeds.
            final PDDocument merged = PDDocument.createNew();
            try {

            for (int i = 0; i < nbPages; i++) {
                // Each per-page PDF may hold several pages, and all of them are copied; tmp is
                // closed in finally after its pages are copied.
                final PDDocument tmp = PDDocument
                        .createFromLocator(new FileLocator(new File(baseTempDir,
                                "output-" + getNumberString(i) + ".pdf")));
                try {
                PDPage page = tmp.getPageTree().getFirstPage();
                while (page != null) {
                    COSObject object;
                    // Pages are rebuilt in merged instead of reusing tmp's page objects, because
                    // tmp is closed right after copying.
                    final PDPage newPage = (PDPage) PDPage.META.createNew();
                    if (page.getResources() != null) {
                        object = page.getResources().cosGetObject();
                        // The resources are deep-copied, so fonts and images stay with the new
                        // page after tmp is closed.
                        object = object.copyDeep();
                        newPage.setResources((PDResources) PDResources.META
                                .createFromCos(object));
                    }
                    // A fresh stream is created from the source page's content and becomes the
                    // content of the new page.
                    newPage.cosPrependContents(page
                            .getContentStream()
                            .createStream());

                    // Crop and media boxes get new normalized rectangles, or null where the source
                    // has none; the rotation is copied as is.
                    newPage.setCropBox(copy(page.getCropBox()));
                    newPage.setMediaBox(copy(page.getMediaBox()));
                    newPage.setRotate(page.getRotate());
                    merged.addPageNode(newPage);
                    page = page.getNextPage();
                }
                } finally {
                    tmp.close();
                }
            }

            merged.save(new FileLocator(out));
            } finally {
                merged.close();
            }

            // clear temp files
            final File[] pages = baseTempDir.listFiles();
            for (File page : pages) {
                page.delete();
            }
            baseTempDir.delete();

            document = PDDocument.createFromLocator(new FileLocator(
                    out));
            final List<PDPage> ocredPages = new ArrayList<PDPage>();
            addPages(ocredPages, document.getPageTree());
            // A count mismatch would give pages to the wrong sequences, so it stops with
            // DDException 5 before any page is handed out.
            if (ocredPages.size() != pdfPages.size()) {
                throw new DDException(5, "Page size mismatch in OCRed pages");
            }
            for (int i = 0; i < pdfPages.size(); i++) {
                pdfPages.get(i).addPage(ocredPages.get(i));
            }
            return true;
        } catch (IOException e) {
            throw new DDException(5, e);
        } catch (COSLoadException e) {
            throw new DDException(5, e);
        }
    }

    @Override
    public final PDDocument getDocument() {
        return document;
    }

    /**
     * Sequences in add order; index i receives page i of the merged document.
     */
    private List<PageSequence> pdfPages = new ArrayList<PageSequence>();
    /**
     * Number of TIFFs written, which is also the next file index and the count of output files
     * that commit merges.
     */
    private int nbPages;
    int nbTotalPages;
    PromptDisplayer status;

    /**
     * Pads to six digits, e.g. 5 becomes "000005", the shared numbering of the TIFF and output
     * files.
     */
    private static String getNumberString(int pageNo) {
        return String.format("%06d", pageNo);
    }

    private static CDSRectangle copy(final CDSRectangle rect) {
        if (rect == null) {
            return null;
        }
        return new CDSRectangle(rect.toNormalizedRectangle());
    }

    /**
     * Returns the TIFF metadata with the X and Y resolution set to 600 DPI.
     * @throws IIOInvalidTreeException */
    private static IIOMetadata setDPIViaAPI(IIOMetadata tiffMetadata) throws IIOInvalidTreeException {
        TIFFDirectory dir = TIFFDirectory.createFromMetadata(tiffMetadata);

        BaselineTIFFTagSet base = BaselineTIFFTagSet.getInstance();
        // 282 and 283 are the baseline XResolution and YResolution tags; both are set to the
        // rational 600/1.
        TIFFTag tag282 = base.getTag(282);
        TIFFTag tag283 = base.getTag(283);

        TIFFField f1 = new TIFFField(tag282, TIFFTag.TIFF_RATIONAL, 1,
                new long[][] {
                    { 600, 1 }
                });
        TIFFField f2 = new TIFFField(tag283, TIFFTag.TIFF_RATIONAL, 1,
                new long[][] {
                    { 600, 1 }
                });

        dir.addTIFFField(f1);
        dir.addTIFFField(f2);

        return dir.getAsMetadata();
    }

    /** Saves an image as a PackBits-compressed TIFF. */
    private static void saveTiff(final File file, final BufferedImage image)
            throws IOException {

        ImageWriter writer = null;
        ImageOutputStream ios = null;

        // get a .tiff writer
        Iterator<ImageWriter> iterator = ImageIO.getImageWritersByFormatName("tif");

        // next() throws NoSuchElementException when no writer handles "tif"; the TIFF-specific
        // parameter and metadata classes used below come from jai-imageio.
        writer = iterator.next();

        // prepare output file
        ios = ImageIO.createImageOutputStream(file);
        writer.setOutput(ios);

        // set compression
        TIFFImageWriteParam writerParams = new TIFFImageWriteParam(Locale.ENGLISH);
        writerParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        writerParams.setCompressionType("PackBits");

        // create metadata
        ImageTypeSpecifier imageTypeSpecifer = ImageTypeSpecifier.createFromRenderedImage(image);
        IIOMetadata tiffMetadata = writer.getDefaultImageMetadata(imageTypeSpecifer, null);

        setDPIViaAPI(tiffMetadata);

        // write to the file
        writer.write(null, new IIOImage(image, null, tiffMetadata), writerParams);
        ios.close();
    }

    /**
     * Depth-first walk that appends leaf pages in document order and recurses into intermediate
     * tree nodes.
     */
    private void addPages(final List<PDPage> list, final PDPageTree node) {
        final List<PDPageNode> tree = node.getKids();
        for (int i = 0; i < tree.size(); i++) {
            PDPageNode pageNode = (PDPageNode) tree.get(i);
            if (pageNode.isPage()) {
                list.add((PDPage) pageNode);
            } else {
                addPages(list, (PDPageTree) pageNode);
            }
        }
    }

}

/*
 * Use is two-phase: init stores the OCR settings and the progress displayer, each addPage renders
 * one PageSequence into the shared temp directory under a zero-padded index, and commit turns
 * those files into a single PDF in outputPDFDir. The counter nbPages and the list pdfPages tie
 * file names, hOCR results and output pages to the order of addPage calls. A page whose hOCR is
 * missing or cannot be parsed is still emitted, empty, so that index keeps a page. commit removes
 * the temp directory, and getDocument then returns the reloaded result.
 */
package com.galdalix.ocr.impl;

import com.galdalix.common.Credentials2;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.FileUtils;
import com.galdalix.free.ocr.GaldalixOCR;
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
import de.intarsys.pdf.content.common.CSCreator;
import de.intarsys.pdf.font.PDFontType1;
import de.intarsys.pdf.parser.COSLoadException;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.pd.PDPageNode;
import de.intarsys.pdf.pd.PDPageTree;
import de.intarsys.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.StartTag;

/**
 * OCR engine that renders each added page to a TIFF in a private temp directory, runs
 * GaldalixOCR.recognize over the whole batch on commit, and builds one PDF page per rendered page
 * from the hOCR output. Each resulting page is handed back to its PageSequence in the order the
 * sequences were added.
 */
public class OCRImplFree implements OcrEngine {

    private String lang;
    private File outputPDFDir;
    /**
     * Passed unchanged to GaldalixOCR.recognize and not used anywhere else in this class.
     */
    private int binaryThreshhold;
    private int ocrAccuracy;
    /**
     * Stays null until commit reloads the saved output from disk; getDocument returns this field.
     */
    private PDDocument document;
    private File baseTempDir;

    /**
     * Sets PageDrawer.drawContext to FALSE and creates this instance's temp directory, which holds
     * the page TIFFs and the OCR output until commit deletes it.
     */
    public OCRImplFree() {
        PageDrawer.drawContext.set(Boolean.FALSE);
        baseTempDir = FileUtils.createTempDirectory("ddocr", ".tmp");
    }

    /**
     * Only stores values; it must run before addPage or commit, because both dereference status.
     */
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

    /**
     * The sequence is added to pdfPages before rendering, so the third call shows "Imaging Page 3
     * of N". A render or write failure is wrapped in DDException with code 5.
     */
    @Override
    public final void addPage(final PageSequence seq) {

        final Credentials2 options = seq.getOptions();
        final PageRenderService printerSvc;
        pdfPages.add(seq);
        printerSvc = GaldalixMethodsHolder.getInstance();

        final BufferedImage image;
        try {
            status.show(options, "Imaging Page " + pdfPages.size() + " of "
                    + nbTotalPages);
            image = printerSvc.convertToImage(seq, 2.0f);
            // nbPages++ numbers files in add order from zero, e.g. the thirteenth page becomes
            // "page-000012.tif". commit reads page-NNNNNN.hocr with the same numbering.
            saveTiff(new File(baseTempDir, "page-" + getNumberString(nbPages++)
                    + ".tif"), image);
        } catch (IOException e) {
            throw new DDException(5, e);
        }
    }

    /**
     * Returns false and does nothing when no page was added. Otherwise it runs OCR, builds and
     * saves the PDF, cleans up and hands out the pages, then returns true.
     */
    @Override
    public final synchronized boolean commit() {
        if (nbPages == 0) {
            return false;
        }
        try {

        	// Progress messages use the options of the first added sequence.
        	final Credentials2 options = pdfPages.get(0).getOptions();
        	status.show(options, "Performing OCR");
            // recognize receives only the page count and the directory; the loop below then looks
            // for page-NNNNNN.hocr for each index from 0 to nbPages-1.
            GaldalixOCR.recognize(nbPages, baseTempDir
                    .getAbsolutePath(), lang, binaryThreshhold, ocrAccuracy,
                    new OCRFreeProgressCallback(this, options));

            // The output file gets a unique name in outputPDFDir, so it survives the deletion of
            // the temp directory.
            final File out = File.createTempFile("ddocr", ".pdf", outputPDFDir);

            final PDDocument document = PDDocument.createNew();

            // bbox matches the keyword followed by exactly four integers, e.g. "bbox 0 0 2480
            // 3508" inside a title attribute. bbox_coordinates splits that text into four groups,
            // and image_order captures the text after "image" up to the next semicolon.
            final Pattern bbox = Pattern.compile("bbox(\\s+\\d+){4}");
            final Pattern bbox_coordinates = Pattern
                    .compile("(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)");
            final Pattern image_order = Pattern
                    .compile("image\\s+([^;]+)");

            for (int pageRef = 0; pageRef < nbPages; pageRef++) {
                File html = null;
                int[] pageBBox = null;
                int img_height = 0;
                String pageImg = null;

                // The page is created before any parsing, so every failure path below can still
                // add it, empty, for this pageRef.
                PDPage page = (PDPage) PDPage.META.createNew();

                try {
                    html = new File(baseTempDir + "/" + "page-"
                            + getNumberString(pageRef) + ".hocr");
                } catch (Exception e) {
                    // page failed to OCR, make dummy page
                    document.addPageNode(page);
                    continue;
                }
                Matcher matcher;
                try {
                    // Jericho parses the hOCR as HTML; a missing file or any other error in this
                    // block is caught by the Throwable handler below.
                    final Source src = new Source(new FileInputStream(html));

                    List<StartTag> pageTags = src.getAllStartTagsByClass("ocr_page");

                    // With no ocr_page element the empty page is added here, and the while loop
                    // below does not run.
                    if (pageTags.size() == 0) {
                        // dummy page
                        document.addPageNode(page);
                    }

                    Iterator<StartTag> itr = pageTags.iterator();

                    while (itr.hasNext()) {
                        StartTag pageTag = itr.next();

                        final Matcher imageMatcher = image_order.matcher(pageTag.getElement().getAttributeValue("title"));
                        if (imageMatcher.find()) {
                        } else {
                            System.out.println("Couldnt parse hOCR page tag.");
                        }


                        matcher = bbox.matcher(pageTag.getElement().getAttributeValue("title"));

                        if (matcher.find()) {
                        } else {
                            System.out.println("Couldnt parse bbox for hOCR page.");
                        }

                        // matcher.group() is the whole "bbox x0 y0 x1 y1" text. If the find above
                        // failed, group() throws IllegalStateException, which reaches the
                        // Throwable handler and leaves the page empty.
                        matcher = bbox_coordinates.matcher(matcher.group());
                        if (matcher.find()) {
                        } else {
                            System.out.println("Couldnt parse bbox coordinates for hOCR page.");
                        }

                        // bbox = { x0, y0, x1, y1 } in image coordinates
                        pageBBox = new int[] { Integer.parseInt(matcher.group(1).trim()),
                        						Integer.parseInt(matcher.group(2).trim()),
                        						Integer.parseInt(matcher.group(3).trim()),
                        						Integer.parseInt(matcher.group(4).trim()) };

                        // full path!
                        pageImg = baseTempDir + "/" + imageMatcher.group(1);
                        // img_height is y1 of the page box, which equals the page height when y0
                        // is 0; it is used below to flip y coordinates.
                        img_height = pageBBox[3];

						// The page box in image pixels becomes both crop box and media box, so one
						// PDF unit is one image pixel; bbox 0 0 2480 3508 gives a 2480 x 3508
						// page.
						final CDSRectangle cropBox = new CDSRectangle(pageBBox[0],
								pageBBox[1], pageBBox[2], pageBBox[3]);

                        page.setCropBox(copy(cropBox));
                        page.setMediaBox(copy(cropBox));

                        // All text operators below go through creator into this page's content
                        // stream until creator.close().
                        final CSCreator creator = CSCreator
                                .createNew(page);

                        // page bbox defined, now get line bboxes
                        final Source pgSrc = pageTag.getSource();
                        // getSource() returns the Source of the whole hOCR file, so this collects
                        // every ocr_line in the file, not only the lines nested in pageTag.
                        List<StartTag> lineTags = pgSrc
                                .getAllStartTagsByClass("ocr_line");

                        Iterator<StartTag> lineItr = lineTags.iterator();

                        while (lineItr.hasNext()) {
                            StartTag lineTag = lineItr.next();

                            final Element el = lineTag.getElement();
                            matcher = bbox.matcher(el.getAttributeValue("title"));

                            if (matcher.find()) {
                            } else {
                                System.out.println("Couldnt parse bbox for hOCR line.");
                            }

                            matcher = bbox_coordinates.matcher(matcher.group());
                            if (matcher.find()) {
                            } else {
                                System.out.println("Couldnt parse bbox coordinates for hOCR text line.");
                            }

                            final int fontHeight;
                            String lineStr;
                            final int[] lineBBox;

							lineBBox = new int[] { Integer.parseInt(matcher.group(1).trim()),
									Integer.parseInt(matcher.group(2).trim()),
									Integer.parseInt(matcher.group(3).trim()),
									Integer.parseInt(matcher.group(4).trim()) };

                            // text content
                            fontHeight = Math
                                    .round((lineBBox[3] - lineBBox[1]) * 0.9f);

                            // These are the direct children of the line, such as word spans, and
                            // each one is placed at its own bbox.
                            final List<Element> lotsTextBlocks = lineTag.getChildElements();

                            for (Element textEl : lotsTextBlocks) {
                                final StartTag textTag = textEl.getFirstStartTag();

                                if (textTag == null)
                                    continue;

                                matcher = bbox.matcher(textTag.getElement()
                                        .getAttributeValue("title"));

                                // Children without a bbox in their title are skipped without a
                                // message.
                                if (matcher.find()) {
                                } else {
                                    continue;
                                }

                                matcher = bbox_coordinates.matcher(matcher.group()
										);
                                if (matcher.find()) {
                                } else {
                                    System.out.println("Couldnt parse bbox coordinates for hOCR text word.");
                                }

								final int[] textBBox = { Integer.parseInt(matcher.group(1).trim()),
                                						Integer.parseInt(matcher.group(2).trim()),
                                						Integer.parseInt(matcher.group(3).trim()),
                                						Integer.parseInt(matcher.group(4).trim()) };

                                lineStr = el.getContent().getTextExtractor()
                                        .toString();

                                // text
                                creator.textSetFont(null, PDFontType1
                                        .createNew(PDFontType1
                                                .FONT_Helvetica), Math
                                        .round(fontHeight));
                                // hOCR y grows downward and PDF y grows upward, so the word's
                                // bottom edge is flipped. With img_height 3508 and a word y1 of
                                // 200, the text starts at y 3308, at the word's left x.
                                creator.textLineMoveTo(textBBox[0],
                                        img_height - textBBox[3]);
                                creator.textShow(lineStr);
                            }
                        }

                        // flush to page
                        creator.close();

                        // add page
                        document.addPageNode(page);
                    }
                }
                catch (Throwable e) {
                    // Any error, such as a missing file, a failed group() or a bad number, leaves
                    // this page empty and does not stop the other pages.
                    System.out.println("Error OCR'ing page: " + pageRef + ".  Skipping...");
                    // page failed to OCR, make dummy page
                    document.addPageNode(page);
                }
            }

            // The document is saved and closed, then reloaded from out below, so the pages handed
            // to the sequences belong to the reloaded document.
            document.save(new FileLocator(out));
            document.close();

            // clear temp files
            final File[] pages = baseTempDir.listFiles();
            for (File page : pages) {
                page.delete();
            }
            baseTempDir.delete();

            this.document = PDDocument.createFromLocator(new FileLocator(
                    out));
            final List<PDPage> ocredPages = new ArrayList<PDPage>();
            // addPages flattens the tree in document order, so page i goes to the i-th added
            // sequence.
            addPages(ocredPages, this.document.getPageTree());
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
     * Sequences in the order they were added; the sequence at index i receives output page i.
     */
    private List<PageSequence> pdfPages = new ArrayList<PageSequence>();
    /**
     * Number of TIFFs written so far, which is also the index of the next file; commit uses it as
     * the page count.
     */
    private int nbPages;
    int nbTotalPages;
    PromptDisplayer status;

    /**
     * Pads to six digits, e.g. 12 becomes "000012", so file names sort in page order.
     */
    private static String getNumberString(int pageNo) {
        return String.format("%06d", pageNo);
    }

    /**
     * Returns a new rectangle built from the normalized corners of rect, or null when rect is
     * null.
     */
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
        // In the baseline TIFF tag set, 282 and 283 are XResolution and YResolution; each field
        // holds one rational value, 600/1.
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
    static void saveTiff(final File file, final BufferedImage image)
            throws IOException {

        ImageWriter writer = null;
        ImageOutputStream ios = null;

        // get a .tiff writer
        Iterator<ImageWriter> iterator = ImageIO.getImageWritersByFormatName("tif");

        // next() throws NoSuchElementException if no jai-imageio TIFF writer is registered. The
        // JDK's own TIFF writer may come first: skip it, the TIFF API used here is jai-imageio's.
        do {
            writer = iterator.next();
        } while (!(writer instanceof com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter));

        // prepare output file
        try {
        // The stream is closed and the writer disposed in finally, even when the write fails.
        ios = ImageIO.createImageOutputStream(file);
        writer.setOutput(ios);

        // set compression
        TIFFImageWriteParam writerParams = new TIFFImageWriteParam(Locale.ENGLISH);
        // setCompressionType only takes effect when the compression mode is MODE_EXPLICIT.
        writerParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        writerParams.setCompressionType("PackBits");

        // create metadata
        ImageTypeSpecifier imageTypeSpecifer = ImageTypeSpecifier.createFromRenderedImage(image);
        // The default metadata for this image's type is the base that the resolution fields are
        // added to.
        IIOMetadata tiffMetadata = writer.getDefaultImageMetadata(imageTypeSpecifer, null);

        setDPIViaAPI(tiffMetadata);

        // write to the file
        writer.write(null, new IIOImage(image, null, tiffMetadata), writerParams);
        } finally {
            if (ios != null) {
                ios.close();
            }
            writer.dispose();
        }
    }

    /**
     * Depth-first walk: leaf pages are appended in order, and intermediate page-tree nodes are
     * descended recursively.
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

/*
 * Renders page sequences onto surfaces or images and turns each page's link annotations into
 * anchor regions in a PageDataStore. preprocess records HREF anchors for URI links. For internal
 * links it records a NAMEREF anchor on the source page and a NAME anchor on the target page.
 * postpreprocess then copies the anchors filed for the page into its selection, so it must run
 * after the preprocessing that fills them. The OCR path checks whether a page has text operators
 * and, when it has none, adds the page to one OCR engine shared through the data store. Generated
 * bookmark names come from static state that all instances share.
 */
package com.galdalix.stingray.ddpdf;

import com.galdalix.awt.util.GeomUtil;
import com.galdalix.common.Credentials2;
import com.galdalix.common.app.PromptDisplayer;
import com.galdalix.common.app.PromptRegistry;
import com.galdalix.common.app.TaskScheduler;
import com.galdalix.common.util.ThreadLists;
import com.galdalix.ocr.OcrAvailability;
import com.galdalix.ocr.OcrEngine;
import com.galdalix.progress.ErrorRecord;
import com.galdalix.stingray.docrender.ConversionParams;

import de.intarsys.pdf.cds.CDSNameTreeNode;
import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.content.CSContent;
import de.intarsys.pdf.content.CSOperation;
import de.intarsys.pdf.cos.COSArray;
import de.intarsys.pdf.cos.COSCatalog;
import de.intarsys.pdf.cos.COSDictionary;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSObject;
import de.intarsys.pdf.cos.COSString;
import de.intarsys.pdf.pd.PDAction;
import de.intarsys.pdf.pd.PDActionGoTo;
import de.intarsys.pdf.pd.PDActionURI;
import de.intarsys.pdf.pd.PDAnnotation;
import de.intarsys.pdf.pd.PDDestination;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDExplicitDestination;
import de.intarsys.pdf.pd.PDForm;
import de.intarsys.pdf.pd.PDLinkAnnotation;
import de.intarsys.pdf.pd.PDNamedDestination;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.pd.PDResources;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javolution.util.FastMap;

/**
 * Renders page sequences to images and turns link annotations and OCR needs into per-page data.
 * Each construction hands this object to GaldalixMethodsHolder.setInstance.
 */
public class StingrayGaldalixMethods implements PageRenderService {
  public StingrayGaldalixMethods() { GaldalixMethodsHolder.setInstance(this); }

  /**
   * Renders onto a fresh BufferedSurface and returns its image. A scale of 0 lets renderPage
   * choose one.
   */
  @Override
  public BufferedImage convertToImage(final PageSequence page, final float scale) {
    final BufferedSurface surface = new BufferedSurface();
    renderPage(surface, page, scale);
    return surface.getImage();
  }

  @Override
  public BufferedImage convertToImage(final PageSequence page) {
    return convertToImage(page, 0);
  }

  @Override
  public void renderPage(final RenderSurface surface, final PageSequence page) {
    renderPage(surface, page, 0);
  }
  
  /**
   * Only the first page's viewport sizes the output. A scale of 0 becomes 2 when both sides are
   * under 1000 and 1 otherwise. For example, 612x792 gets scale 2 and a 1224x1584 surface, while
   * 1200x800 gets scale 1. The float-to-int casts truncate fractional pixels. A new extractor is
   * built on each call from the current conversion params.
   */
  public void renderPage(final RenderSurface surface, final PageSequence page, 
      final float _scale) {
    final PageViewport viewport = page.getPageInfo(0);
    float scale = _scale;
    if (scale == 0) {
      if (viewport.bounds.width < 1000 && viewport.bounds.height < 1000) {
        scale = 2;
      }
      else scale = 1;
    }
    Dimension size = new Dimension(viewport.bounds.width,
        viewport.bounds.height);
    // The surface gets the scaled page size, while size keeps the unscaled one.
    surface.createSurface((int) ((float) viewport.bounds.width * scale),
        (int) ((float) viewport.bounds.height * scale));
    new PdfTextExtractor(getConversionParams()).renderPages(surface, page,
        size, viewport.transform, scale);
    surface.saveState();
  }

  /**
   * Only the annotation pass runs here. OCR is handled separately through ocr.
   */
  @Override
  public final void preprocess(PDDocument document, PageSequence page, PromptRegistry prompts, 
      PromptDisplayer displayer, TaskScheduler conversion, PageDataStore pind) {
    preprocessAnnotations(document, page, conversion, pind);
  }
  
  @Override
  public final void ocr(PDDocument documnet, int index, PageSequence page, PromptRegistry prompts, 
      PromptDisplayer progress, TaskScheduler conversion, PageDataStore pind, String path) {
    preprocessOCR(documnet, index, progress, page, prompts, conversion, pind, path);
  }
  
  /**
   * NAME anchors can be filed against this page while another page's annotations are processed.
   * The selection therefore holds only what was recorded before this call, or an empty list.
   */
  @Override
  public final void postpreprocess(PDDocument document, PageSequence page, boolean lastPage, 
      PromptRegistry prompts, TaskScheduler conversion, PageDataStore pind) {
    List sel = pind.getPageValues(page.getFirstPage(), AnchoredRegion.ANCHOR_KEY);
    if (sel == null) sel = Collections.emptyList();
    page.setSelection(sel);
  }

  /**
   * The id is 1-based into ERRORS, so id 1 gives ERROR_BAD_ENCODING. Any id outside 1 to
   * ERRORS.length throws ArrayIndexOutOfBoundsException.
   */
  @Override
  public final void addThreadError(final int id) {
    ThreadLists.touch(ERRORS[id - 1]);
  }
  
  /**
   * Its id of 1 matches its slot under addThreadError's 1-based lookup.
   */
  private static final Object ERROR_BAD_ENCODING = new ErrorRecord(
      1,
      "BadFontEncoding",
      "Bad or Missing Font Encoding",
      "Characters may appear garbled in the "
          + "output document because the PDF document is missing font "
          + "information.\n\n(This is not a deskUNPDF issue - copying "
          + "and pasting from the PDF document to an external editor "
          + "will yield the same results.)\n\n"
          + "For more information consult the deskUNPDF documentation "
          + "or our FAQ at www.help-center.example.", null);

  private static final Object[] ERRORS = { ERROR_BAD_ENCODING };

  /**
   * Keys read from a named destination's dictionary value: D holds the destination and Rect an
   * optional target rectangle.
   */
  private static final COSName DK_D = COSName.constant("D");

  private static final COSName DK_RECT = COSName.constant("Rect");

  /**
   * Rounds half up, so 12.5 gives 13 and -0.5 gives 0.
   */
  private static int round(final float f) {
    return (int) Math.round(f);
  }

  private ConversionParams getConversionParams() {
    return (ConversionParams) PageRenderService.conversionContext.get();
  }

  /**
   * Shared by every instance and advanced only inside createUniqueName under the class lock,
   * giving bookmark1, bookmark2 and so on.
   */
  private static int uniqueId = 1;

  /**
   * Maps each destination name that had out-of-range characters to its generated name, so the same
   * raw name always gets the same replacement.
   */
  private static Map uniqueIds = new FastMap();

  private static synchronized String createUniqueName() {
    return "bookmark" + uniqueId++;
  }

  /**
   * Drops one leading slash, then keeps the name if every character is in 33..127. Otherwise it
   * returns a cached or newly generated name. For example, "/Intro" becomes "Intro", while
   * "/Chapter 1" contains a space (32) and becomes a bookmark name.
   */
  private static String sanitizeDestinationName(String token) {
    if (token.startsWith("/")) token = token.substring(1);
    for (int i = 0; i < token.length(); i++) {
      final char c = token.charAt(i);
      if (c >= 33 && c <= 127) continue;
      // contains a character outside the accepted range...
      String result = (String) uniqueIds.get(token);
      if (result == null) uniqueIds.put(token, result = createUniqueName());
      return result;
    }
    return token;
  }

  /**
   * Returns the first region filed for the page whose bounds overlap the given bounds and whose
   * contents equal value, or the first overlapping region of any contents when value is null.
   * Returns null when nothing matches or nothing is filed.
   */
  private AnchoredRegion findAnchoredRegion(PageDataStore pind, PDPage sec, Rectangle bounds,
      String value) {
    List regions = pind.getPageValues(sec, AnchoredRegion.ANCHOR_KEY);
    if (regions == null) return null;
    for (int i = 0; i < regions.size(); i++) {
      AnchoredRegion reg = (AnchoredRegion) regions.get(i);
      if (value == null || reg.getContents().equals(value)) if (GeomUtil.overlaps(reg
          .getBounds(), bounds)) return reg;
    }
    return null;
  }

  /**
   * Unless OCR is forced, the page counts as having text if its content stream has a Tj or TJ
   * operator (matched case-insensitively) or a Do that names a form XObject. Only pages without
   * text go on to OCR.
   */
  private void preprocessOCR(PDDocument document, int index, PromptDisplayer progress, 
      PageSequence page, PromptRegistry prompts, TaskScheduler conversion, 
      PageDataStore pind, String path) {
    CSContent content = page.getFirstPage().getContentStream();
    if (content == null) return;
    PDResources re = page.getFirstPage().getResources();
    boolean found = false;
    page.getCachedSize();
    if (!getConversionParams().isForceOCR()) {
      int max = content.size();
      for (int i = 0; !found && i < max; i++) {
        final CSOperation op = content.getOperation(i);
        final String str = new String(op.getOperatorToken());
        found = str.equalsIgnoreCase("tj");
        if (!found && str.equalsIgnoreCase("do")) {
          // a form XObject counts as text content
          found = re.getXObjectResource((COSName) op
              .getOperand(0)) instanceof PDForm;
        }
      }
    }
    if (!found) {
      // When OCR is unavailable, the user is asked about the add-on and the page is skipped.
      if ( ! OcrAvailability.INSTANCE.isReady()) {
        prompts.ask("OCRBuyAddOn", true);
        return;
      }
      com.galdalix.stingray.docrender.ConversionParams.OCRMode mode = 
          getConversionParams().getOCRMode();
      Object[] pv = { page.getOptions() };
      // In ASK mode, result[0] says whether to OCR and result[1] whether to discard the image.
      if (mode == com.galdalix.stingray.docrender.ConversionParams.ASK_OCR) {
        boolean[] result = (boolean[]) prompts.ask("OCRImagePages", 
            false, pv);
        if (result[0]) mode = result[1] ? com.galdalix.stingray.docrender.ConversionParams.OCR_DISCARD_IMAGE
            : com.galdalix.stingray.docrender.ConversionParams.OCR_KEEP_IMAGE;
        else mode = com.galdalix.stingray.docrender.ConversionParams.NO_OCR;
      }
      // The chosen mode replaces ASK_OCR in the shared params before any early return for NO_OCR.
      getConversionParams().setOCRMode(mode);
      if (mode == com.galdalix.stingray.docrender.ConversionParams.NO_OCR) return;
      final Credentials2 dm = page.getOptions();
      String msg = OcrAvailability.INSTANCE.isReady() ? "OCRing "
          + "document" : "Scanning document";
      progress.show(dm, msg);
      doOCR(document, index, mode, page, conversion, pind, path, progress);
    }
  }   

  private void preprocessAnnotations(final PDDocument document, final PageSequence page,
      final TaskScheduler conversion, final PageDataStore pind) {
    PDPage sec = page.getFirstPage();
    List annotations = sec.getAnnotations();
    if (annotations == null) return;
    for (int i = 0; i < annotations.size(); i++) {
      PDAnnotation an = (PDAnnotation) annotations.get(i);
      CDSRectangle bounds = an.getRectangle();
      // Builds an integer rectangle from the Rect in PDF coordinates. For example, lower-left
      // (10.4, 20.6) and upper-right (110.5, 40.2) give x 10, y 21, width 100 and height 20.
      Rectangle z = new Rectangle(round(bounds.getLowerLeftX()),
          round(bounds.getLowerLeftY()), round(bounds
              .getUpperRightX()
              - bounds.getLowerLeftX()), round(bounds
              .getUpperRightY()
              - bounds.getLowerLeftY()));
      if (an instanceof PDLinkAnnotation) {
        PDLinkAnnotation kit = (PDLinkAnnotation) an;
        PDAction action = kit.getAction();
        PDDestination dest = null;
        // A URI action gives an HREF anchor on this page whose contents are the URI.
        if (action instanceof PDActionURI) {
          PDActionURI uri = (PDActionURI) action;
          pind.addPageValue(sec, AnchoredRegion.ANCHOR_KEY,
              AnchoredRegion.create(z, AnchorType.HREF, uri
                  .getURI()));
        }
        else {
          // A Dest entry on the link wins over the destination of a GoTo action.
          if (kit.getDestination() != null) dest = kit
              .getDestination();
          else if (action instanceof PDActionGoTo) {
            PDActionGoTo goto1 = (PDActionGoTo) action;
            dest = goto1.getDestination();
          }
          if (dest != null) {
            String value = null;
            Rectangle c = null;
            // Named destinations are looked up in the catalog's Dests dictionary, or else in
            // Names' Dests tree. dest is cleared first so that an unresolved name yields no anchor.
            if (dest instanceof PDNamedDestination) {
              PDNamedDestination named = (PDNamedDestination) dest;
              dest = null;
              COSDictionary dests = document.getCatalog()
                  .cosGetDests();
              CDSNameTreeNode dnt = null;
              if (dests != null) dnt = CDSNameTreeNode
                  .createFromCos(dests);
              else {
                COSDictionary names = document.getCatalog()
                    .cosGetNames();
                COSObject nameDests = names == null ? null : names
                    .get(COSName.constant("Dests"));
                if (nameDests instanceof COSDictionary) dnt = CDSNameTreeNode
                    .createFromCos((COSDictionary) nameDests);
              }
              // The name is looked up first as a direct key of the tree node's dictionary. A
              // dictionary value supplies the destination from D and, when Rect is an array, the
              // target rectangle.
              if (dnt != null) {
                COSDictionary kids = dnt.cosGetDict();
                if (kids != null) {
                  value = named.getName();
                  if (value != null) {
                    COSObject value2 = kids.get(COSName
                        .constant(value));
                    if (!value2.isNull()) {
                      if (value2 instanceof COSDictionary) {
                        COSDictionary d = (COSDictionary) value2;
                        COSObject d2 = d.get(DK_D);
                        if (d2 != null) dest = (PDDestination) PDDestination.META
                            .createFromCos(d2);
                        COSObject nrect = d.get(DK_RECT);
                        if (nrect != null && nrect instanceof COSArray) {
                          CDSRectangle rect = new GaldalixRectangle(
                              this, (COSArray) nrect);
                          c = new Rectangle(
                              round(rect
                                  .getLowerLeftX()),
                              round(rect
                                  .getLowerLeftY()),
                              round(rect.getWidth()),
                              round(rect.getHeight()));
                        }
                      }
                    }
                    else {
                      // Otherwise the Names array is scanned as name/destination pairs, two slots
                      // at a time, and the first matching name wins.
                      COSObject ntValue;
                      if ((ntValue = kids
                          .get(COSCatalog.DK_Names)) != null
                          && ntValue instanceof COSArray) {
                        COSArray tpl = (COSArray) ntValue;
                        for (int x = 0; x < tpl.size(); x += 2) {
                          COSString names = (COSString) tpl.get(x);
                          if (names.stringValue().equals(value)) {
                            dest = (PDDestination) PDDestination.META
                                .createFromCos(tpl
                                    .get(x + 1));
                            break;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
            // Only explicit destinations that resolve to a page produce anchors. An XYZ
            // destination supplies left and top. Missing coordinates, or ones that round to -1,
            // become x 0 and y at the top of the media box. For example, XYZ 72, 700 gives (72,
            // 700, 1, 1), while a non-XYZ target on a 612x792 page gives (0, 792, 1, 1).
            if (dest != null && dest instanceof PDExplicitDestination) {
              int dx = -1;
              int dy = -1;
              PDExplicitDestination de = (PDExplicitDestination) dest;
              PDPage sec2 = de.getPage(document);
              if (sec2 != null) {
                if (value != null) value = sanitizeDestinationName(value);
                if (de.getDisplayMode().equals(
                    PDExplicitDestination.CN_DISPLAY_MODE_XYZ)) {
                  float[] params = de.getParameters();
                  dx = round(params[0]);
                  dy = round(params[1]);
                }
                int maxy = (int) sec2.getMediaBox()
                    .getUpperRightY();
                if (dx == -1) dx = 0;
                if (dy == -1) dy = maxy;
                if (c == null) c = new Rectangle(dx, dy, 1, 1);
                // An overlapping NAME anchor with the same name (or any name when value is null)
                // is reused. Otherwise a new NAME anchor is added, with a generated bookmark name
                // if there is no name yet.
                final AnchoredRegion reg = findAnchoredRegion(
                    pind, sec2, c, value);
                if (reg == null || !reg.isType(AnchorType.NAME)) {
                  if (value == null) value = createUniqueName();
                  pind.addPageValue(sec2, 
                    AnchoredRegion.ANCHOR_KEY,
                    AnchoredRegion.create(c,
                          AnchorType.NAME, value));
                }
                else {
                  if (value != null) reg.setContents(value);
                  else value = reg.getContents();
                }
                // The NAMEREF anchor covers the link's area on the source page and carries the
                // same name as the NAME anchor on the target page.
                pind
                    .addPageValue(sec,
                      AnchoredRegion.ANCHOR_KEY,
                      AnchoredRegion
                              .create(z,
                                  AnchorType.NAMEREF,
                                  value));
              }
            }
          }
        }
      }
    }
  }

  private void doOCR(PDDocument document, int index, com.galdalix.stingray.docrender.ConversionParams.OCRMode mode, 
      PageSequence page, TaskScheduler conversion, PageDataStore pind, 
      String path, PromptDisplayer progress) {
    // One engine is kept per data store under this key. It is created and initialised on the first
    // OCR page from that call's path, index and params, and later pages are only added to it.
    OcrEngine or = (OcrEngine) pind.get("app.stingray.ocrimpl");
    if (or == null) {
      or = OcrAvailability.INSTANCE.getEngine();
      final com.galdalix.stingray.docrender.ConversionParams sub = getConversionParams();
      or.init(new File(path), index, sub.getOCRLanguageType()
          .getAlias(), sub.getBlackWhiteThreshhold(),
          sub.getOCRAccuracy(), progress);
      pind.put("app.stingray.ocrimpl", or);
    }
    or.addPage(page);
  }
}

/*
 * Renders PDF pages to raster images, keeps the latest ones in memory and writes each one as a PNG
 * into the image cache directory, so later requests can read it from disk. convertPage marks a
 * page pending and renders it under locks on the document model and the page. It then fills
 * waiting slots and queues a PngWriteTask on the work pool, which moves the PNG into place and
 * marks the page done. Readers call takeCachedPage, getScaledImage, getPageState and getPageSize.
 * hotSlot and currentSlot hold recent full-size images, and pendingSlots holds scaled-size
 * requests. pageStates, pendingFiles and missingPageCount are shared with PngWriteTask and guarded
 * by this object's monitor, which also carries the wait/notify between writers and readers.
 */
package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.common.log.Logger;
import com.galdalix.common.util.ThreadLists;
import com.galdalix.awt.image.ImageUtils;
import com.galdalix.items.CacheEntry;
import com.galdalix.progress.SimpleTask;
import com.galdalix.progress.WorkPool;
import com.galdalix.stingray.docrender.ConversionParams;
import com.galdalix.stingray.ddpdf.PageConverterFactory;
import com.galdalix.stingray.ddpdf.PageDrawer;
import com.galdalix.stingray.ddpdf.PageRenderService;
import com.galdalix.stingray.ddpdf.PageSequence;
import com.galdalix.swingapp.imaging.ImageHandle;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javolution.context.LocalContext;
import javolution.text.TextBuilder;

public class PageImageCache extends PageConverter {
	/**
	 * Parallel tables read by sanitizeName: a character found at some index of SOURCE_CHARS
	 * contributes the character at the same index of TARGET_CHARS.
	 */
	private static final String SOURCE_CHARS = "\u2021\u00b7\u201a\u201e\u2030\u00c2\u00ca\u00c1\u00c8\u00cd\u00ce\u00cf\u00cc\u00d3\u00d4\uf8ff\u00d2\u00da\u00db\u00d9\u0131\u02c6\u00af\u02d8\u02d9\u02da\u00b8\u02dd\u02db\u00b0\u00b4\u00aa\u02c7\ufb02";
	private static final String TARGET_CHARS = "aaaaaaaceeeiiiionoooooouuuuyb!\"\"ys";
	
	private static final int MAX_PENDING_SLOTS = 10;
	public static final int STATE_NONE = 0;
	public static final int STATE_PENDING = 1;
	public static final int STATE_READY = 2;
	/**
	 * Private codes stored in pageStates: ABSENT means no file and no render running, PENDING_ALT
	 * means a render or PNG write is in flight, and READY_ALT means the PNG is on disk.
	 */
	private static final int STATE_ABSENT = 0;
	private static final int STATE_PENDING_ALT = 1;
	private static final int STATE_READY_ALT = 2;
	public static final String IMAGE_FORMAT = "png";
	int[] pageStates;
	private Dimension[] pageSizes;
	/**
	 * Pages counted missing by loadProfile; PngWriteTask decrements it after each PNG is written,
	 * and finishIfDone finishes the cache when it reaches zero.
	 */
	int missingPageCount;
	String cacheDir;
	private WorkPool renderQueue;
	private PageSlot hotSlot;
	private PageSlot currentSlot;

	/**
	 * Both arrays are sized once from getPageCount(), so every page index passed to these methods
	 * must stay below that count.
	 */
	public PageImageCache(RenderJob ts, WorkPool renderQueue) {
		super(ts, 1);
		cacheDir = ensureCacheDir();
		this.renderQueue = renderQueue;
		pageStates = new int[getPageCount()];
		pageSizes = new Dimension[getPageCount()];
	}
	
	/**
	 * Rebuilds pageStates from disk after the superclass loads the profile. With flush, each
	 * cached PNG is deleted and its pending mark dropped, so the page counts as missing. All slot
	 * images are released, and finishIfDone may finish at once if nothing is missing.
	 */
	@Override
	public final synchronized void loadProfile(String name, boolean flush, boolean forEditor) {
		super.loadProfile(name, flush, forEditor);
		missingPageCount = 0;
		for (int i = 0; i < pageStates.length; i++) {
			File file = pageFile(i);
			if (flush) {
				pageFile(i).delete();
				pendingFiles.remove(file);
			}
			// A file on disk wins over a pending mark, and a pending mark keeps an in-flight
			// render from being counted as missing.
			if (pageFile(i).exists()) {
				pageStates[i] = STATE_READY_ALT;
			} else if (pendingFiles.contains(file)) {
				pageStates[i] = STATE_PENDING_ALT;
			} else {
				pageStates[i] = STATE_ABSENT;
				missingPageCount++;
			}
		}
		
		if (hotSlot != null) {
			hotSlot.release();
			hotSlot = null;
		}
		
		if (currentSlot != null) {
			currentSlot.release();
			currentSlot = null;
		}
		
		for (int i = 0; i < pendingSlots.size(); i++) {
			PageSlot pendingSlot = (PageSlot) pendingSlots.get(i);
			pendingSlot.release();
		}
		
		pendingSlots.clear();
		
		finishIfDone();
	}
	
	public final void hook() {
		// do nothing
	}

	/**
	 * Renders one page on the calling thread. Returns at once if the page is already marked in
	 * flight, or if getPageState reports anything other than STATE_NONE.
	 */
	@Override
	public final void convertPage(int pageIndex) {
		synchronized (this) {
			if (pageStates[pageIndex] == STATE_PENDING_ALT || getPageState(pageIndex) != PageImageCache.STATE_NONE) {
				return;
			}
		}

		PageSequence page = (PageSequence) getContext().getDocument().getPages().get(pageIndex);
		File file = pageFile(pageIndex);
		Logger.getInstance().log(Level.FINE, "START: generate image for {0}, page ", file.getName(), pageIndex + 1);

		ImageHandle rasterPage;
		List tasks;
		
		// Balanced by the exit in the finally block, so the context is left on every path,
		// including a throw.
		LocalContext.enter();
		
		try {
			// The mark is published before rendering, so a concurrent call for the same page
			// returns early and readers wait instead.
			synchronized (this) { // block out others
				pageStates[pageIndex] = STATE_PENDING_ALT;
				pendingFiles.add(file);
			}
			PdfDocumentModel pdfModel = getContext().getDocument();
			// Locks are taken document model first, then page; bindToCurrentThread runs while the
			// model lock is held.
			synchronized (pdfModel) { // block out others
				pdfModel.bindToCurrentThread();
				synchronized (page) { // block out others
					ConversionParams conversionParams = getParams();
					conversionParams.setSubsettedFontOCRMode(ConversionParams.DONT_OCR_SUBSETTED_FONTS);
					PageRenderService.conversionContext.set(conversionParams);
					
					boolean drawBoxes = getGlobalOptions().isDelimitTextBoundariesInPreview();
					PageDrawer.drawContext.set(Boolean.valueOf(drawBoxes));
					rasterPage = (ImageHandle) PageConverterFactory.instance.convertPage(page);
					
					tasks = ThreadLists.snapshot();
				}
			}
		} catch (RuntimeException e) {
			unmarkPending(pageIndex, file);
			throw e;
		} finally {
			LocalContext.exit();
		}

		for (int i = 0; i < tasks.size(); i++) {
			ThreadLists.touch(tasks.get(i));
		}

		// anything left in the thread's list means the conversion did not complete cleanly
		if (tasks.size() > 0) {
			unmarkPending(pageIndex, file);
			rasterPage.dispose();
			return;
		}
		
		synchronized (this) {
			PageSlot slot;
			CacheEntry imageCopy;
			
			// Each queued request for this page that passes isReadyFor receives a copy scaled to
			// its own width and height.
			for (int i = 0; i < pendingSlots.size(); i++) {
				slot = (PageSlot) pendingSlots.get(i);
				if (isReadyFor(slot, pageIndex)) {
					imageCopy = rasterPage.createScaled(slot.width, slot.height);
					slot.image = imageCopy;
				}
			}
			
			if (currentSlot != null) {
				currentSlot.release();
				currentSlot = null;
			}
			
			// A hotSlot already holding a live image for this page takes the new image and becomes
			// currentSlot. Otherwise a fresh slot is made and also becomes hotSlot when none
			// exists; each assignment takes one retain.
			if (isReadyFor(hotSlot, pageIndex)) {
				hotSlot.image = rasterPage;
				currentSlot = hotSlot;
				currentSlot.retain();
			} else {
				currentSlot = new PageSlot(pageIndex);
				currentSlot.image = rasterPage;
				if (hotSlot == null) {
					hotSlot = currentSlot;
					hotSlot.retain();
				}
			}
			
			// This extra retain belongs to the PngWriteTask, which releases it after moving the
			// PNG into place.
			slot = currentSlot;
			slot.retain();
			Logger.getInstance().log(Level.FINE, "END: generate image for {0}, page ", file.getName(), pageIndex + 1);
			
			// Recorded now, so getPageSize can answer before the PNG exists.
			pageSizes[pageIndex] = rasterPage.getDimension();
			renderQueue.addTask(new SimpleTask(getContext().getId(), "Deferred PNG write", new PngWriteTask(this, slot, file, pageIndex)));
		}
	}
	
	/**
	 * Returns the remembered size, or reads it from the cached PNG and remembers it; returns null
	 * when neither is available.
	 */
	public final synchronized Dimension getPageSize(int pageIndex) {
		Dimension result = pageSizes[pageIndex];
		
		if (result == null) {
			File file = pageFile(pageIndex);
			if (file != null && file.exists()) {
				result =
					pageSizes[pageIndex] =
						ImageUtils.readDimensions(file, IMAGE_FORMAT);
			}
		}
		
		return result;
	}

	/**
	 * Hands the page image to the caller and clears the hotSlot or currentSlot field that held it;
	 * index -1 yields null.
	 */
	public final synchronized CacheEntry takeCachedPage(int pageIndex) {
		if (pageIndex == -1) {
			return null;
		}
		
		CacheEntry cacheEntry;
		
		if (isReadyFor(hotSlot, pageIndex)) {
			cacheEntry = hotSlot.image;
			if (currentSlot == hotSlot) {
				currentSlot.release();
				currentSlot= null;
			}
			hotSlot = null;
			return cacheEntry;
		}
		if (isReadyFor(currentSlot, pageIndex)) {
			cacheEntry = currentSlot.image;
			currentSlot = null;
			return cacheEntry;
		}
		
		// While this page is in flight, waits up to 1000 ms; the monitor is released during the
		// wait so finishIfDone or PngWriteTask can notify, and an interrupt just ends it.
		if (pageStates[pageIndex]  == STATE_PENDING_ALT) {
			try {
				wait(1000);
			} catch (InterruptedException unused) {
			}
		}
		
		ImageHandle loadedImage = loadPageImage(pageIndex);
		if (loadedImage != null) {
			return loadedImage;
		}
		
		// When nothing is found, an imageless slot for this page replaces hotSlot and the caller
		// gets null.
		hotSlot = new PageSlot(pageIndex);
		return null;
	}
	
	/**
	 * Tries, in order: a finished queued request of exactly this size, the cached PNG converted to
	 * this size, or a resize of the hotSlot or currentSlot image using interpolationHint. Failing
	 * all of these, it queues the request and returns null.
	 */
	public final synchronized CacheEntry getScaledImage(int pageIndex, int width, int height, int interpolationHint) {
		PageSlot slot;

		for (int i = 0; i < pendingSlots.size(); i++) {
			slot = (PageSlot) pendingSlots.get(i);
			if (isReadyFor(slot, pageIndex) && slot.width == width && slot.height == height) {
				CacheEntry temp = slot.image;
				pendingSlots.remove(i);
				temp.retain();
				
				return temp;
			}
		}
		
		
		if (pageStates[pageIndex] == STATE_PENDING_ALT) {
			try {
				wait(1000);
			} catch (InterruptedException unused) {
			}
		}

		File file = pageFile(pageIndex);
		if (file.exists()) {
			return PageConverterFactory.instance.convertPathRange(
					file.getAbsolutePath(), width, height);
		}
		else if (isReadyFor(hotSlot, pageIndex)) {
			return
				((ImageHandle) hotSlot.image).createResized(
						width, height, interpolationHint);
		}
		else if (isReadyFor(currentSlot, pageIndex)) {
			return
				((ImageHandle) currentSlot.image).createResized(
						width, height, interpolationHint);
		}
		else {
			// A request with the same page and size is queued only once.
			for (int i = 0; i < pendingSlots.size(); i++) {
				slot = (PageSlot) pendingSlots.get(i);
				if (slot.pageIndex == pageIndex && slot.width == width && slot.height == height) {
					return null;
				}
			}
			// Example: with 10 requests queued, the one at index 0 is dropped before appending, so
			// the size stays at MAX_PENDING_SLOTS.
			if (pendingSlots.size() == MAX_PENDING_SLOTS) {
				pendingSlots.remove(0);
			}
			pendingSlots.add(new PageSlot(pageIndex, width, height));
			return null;
		}
	}

	/**
	 * Returns STATE_PENDING when a slot holds a live image for the page, or when a snapshot exists
	 * and the PNG is present. Returns STATE_READY while pageStates holds STATE_PENDING_ALT, and
	 * STATE_NONE otherwise, including for index -1.
	 */
	public final synchronized int getPageState(int pageIndex) {
		if (pageIndex == -1) {
			return PageImageCache.STATE_NONE;
		}
		if (isReadyFor(hotSlot, pageIndex)) {
			return PageImageCache.STATE_PENDING;
		}
		if (isReadyFor(currentSlot, pageIndex)) {
			return PageImageCache.STATE_PENDING;
		}
		if (this.getSnapshot() != null && pageFile(pageIndex).exists()) {
			return PageImageCache.STATE_PENDING;
		}
		if (pageStates[pageIndex] == STATE_PENDING_ALT) {
			return PageImageCache.STATE_READY;
		}
		return PageImageCache.STATE_NONE;
	}
	
	@Override
	public void finish() {
		if (currentSlot != null) {
			currentSlot.release();
			currentSlot= null;
		}
		if (hotSlot != null) {
			hotSlot.release();
			hotSlot= null;
		}
		super.finish();
	}

	/**
	 * Takes back the pending mark of a page whose render did not complete, so that readers stop
	 * waiting for it and a later request renders it again.
	 */
	private synchronized void unmarkPending(int pageIndex, File file) {
		pageStates[pageIndex] = STATE_ABSENT;
		pendingFiles.remove(file);
	}

	/**
	 * A null slot, a slot for another page, or a missing or disposed image all count as not ready.
	 */
	private static boolean isReadyFor(PageSlot slot, int pageIndex) {
		return
			slot != null &&
			slot.pageIndex == pageIndex &&
			slot.image != null &&
			!slot.image.isDisposed();
	}

	/**
	 * Characters listed in SOURCE_CHARS are mapped through TARGET_CHARS, and characters from space
	 * through U+007F are copied.
	 */
	private static String sanitizeName(String fileName) {
		TextBuilder name = new TextBuilder();
		int limit = fileName.length();
		for (int i = 0; i < limit; i++) {
			char c = fileName.charAt(i);
			
			if (c == '.') {
				name.append('_');
			}
			else {
				int index = SOURCE_CHARS.indexOf(c);
				if (index != -1) {
					name.append(TARGET_CHARS.charAt(index));
				}
			}

			if (c >= ' ' && c <= '\u007f') {
				name.append(c);
			}
		}
		
		return name.toString();
	}

	private List pendingSlots = new ArrayList();
	/**
	 * PngWriteTask publishes a PNG only while its target is still here, so removing the target
	 * cancels that write.
	 */
	Set pendingFiles = new HashSet();

	/**
	 * Creates the configured cache directory, with any missing parents, and returns its absolute
	 * path; the constructor stores the result.
	 */
	private synchronized String ensureCacheDir() {
		File cacheDirFile =
			new File(getGlobalOptions().getImageCacheDirectory());

		if (!cacheDirFile.exists()) {
			cacheDirFile.mkdirs();
		}
		return cacheDirFile.getAbsolutePath();
	}

	/**
	 * The name combines the sanitized output name, the hash of its absolute path, the file size,
	 * the snapshot id and the page index, so changing any of these selects another file. Page
	 * index 3 ends in "_3.png". getSnapshot() must be non-null here.
	 */
	private File pageFile(int pageIndex) {
		TextBuilder name = new TextBuilder(cacheDir);
		name.append('/');
		
		name.append(sanitizeName(getOutputFile().getName()) + "_" + getOutputFile().getAbsolutePath().hashCode());
		name.append("_" + getFileSize());
		name.append("_" + getSnapshot().getId());
		name.append("_" + pageIndex);
		name.append(".");
		name.append(IMAGE_FORMAT);

		return new File(name.toString());
	}

	private ImageHandle loadPageImage(int pageIndex) {
		File file = pageFile(pageIndex);

		if (file.exists()) {
			ImageHandle result = 
				(ImageHandle) PageConverterFactory.instance.convertPath(file.getAbsolutePath());
			
			if (pageSizes[pageIndex] == null) {
				pageSizes[pageIndex] = result.getDimension();
			}
			
			return result;
		}

		return null;
	}
	
	/**
	 * notify requires the caller to hold this monitor, which both loadProfile and PngWriteTask do.
	 */
	final void finishIfDone() {
		if (missingPageCount == 0) {
			Logger.getInstance().log(Level.FINE,
				"File: {0}: all thumbnails generated. Closing up shop.",
				getOutputFile().getName()
			);
			finish();
		}
		notify();
	}
}

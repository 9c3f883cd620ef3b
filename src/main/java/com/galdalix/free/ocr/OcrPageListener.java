/*
 * A callback that receives the zero-based index of each file just before that file is sent to OCR.
 */
package com.galdalix.free.ocr;

public interface OcrPageListener {
    public void onPage(int n);
}

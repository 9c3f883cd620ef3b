/*
 * Invocable OCR options dialog; OCROptionsTask sets its name, invokes it, then reads both flags.
 */
package com.galdalix.deskunpdf.controller;

import com.galdalix.controller.Invocable;

public interface IOCROptionsDialog extends Invocable {
    boolean isOCR();

    boolean isDiscardImages();

    void setName(String name);
}

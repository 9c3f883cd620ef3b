/*
 * nativeimage.c - the project's native image library (libcom.galdalix.nativeimage.so), loaded by
 * com.galdalix.nativeimage.NativeImage. It implements the native methods of NativeImage, ImageUtil
 * and MultipageTIFFImage that the Java code reaches: PNG encoding to a file or to memory (libpng),
 * PNG loading and resizing into packed 24-bit rows, SWT pixel rows to AWT int pixels, and a
 * multipage TIFF writer with colour, thresholded and dithered one-bit pages (libtiff).
 */
#include <jni.h>
#include <png.h>
#include <tiffio.h>
#include <stdlib.h>
#include <string.h>

/* Values of MultipageTIFFImage.DITHERED, THRESSHOLDED and COLOR. */
#define TIFF_DITHERED 1
#define TIFF_THRESHOLDED 2
#define TIFF_COLOR 3

/* ---------------------------------------------------------------- PNG writing */

typedef struct {
    unsigned char *data;
    size_t size, cap;
} membuf;

static void mem_write(png_structp png, png_bytep bytes, png_size_t len) {
    membuf *mb = (membuf *) png_get_io_ptr(png);
    if (mb->size + len > mb->cap) {
        size_t cap = mb->cap ? mb->cap * 2 : 65536;
        while (cap < mb->size + len) cap *= 2;
        unsigned char *p = realloc(mb->data, cap);
        if (!p) png_error(png, "out of memory");
        mb->data = p;
        mb->cap = cap;
    }
    memcpy(mb->data + mb->size, bytes, len);
    mb->size += len;
}

static void mem_flush(png_structp png) { (void) png; }

/* Writes RGB or RGBA rows (8 bits a channel) as a PNG to fp, or to mb when fp is NULL. */
static int write_png(FILE *fp, membuf *mb, unsigned char *rgba, int width, int height, int alpha) {
    png_structp png = png_create_write_struct(PNG_LIBPNG_VER_STRING, NULL, NULL, NULL);
    if (!png) return 0;
    png_infop info = png_create_info_struct(png);
    if (!info || setjmp(png_jmpbuf(png))) {
        png_destroy_write_struct(&png, info ? &info : NULL);
        return 0;
    }
    if (fp) png_init_io(png, fp);
    else png_set_write_fn(png, mb, mem_write, mem_flush);
    png_set_IHDR(png, info, width, height, 8, alpha ? PNG_COLOR_TYPE_RGB_ALPHA : PNG_COLOR_TYPE_RGB,
                 PNG_INTERLACE_NONE, PNG_COMPRESSION_TYPE_DEFAULT, PNG_FILTER_TYPE_DEFAULT);
    png_write_info(png, info);
    int stride = width * (alpha ? 4 : 3);
    for (int y = 0; y < height; y++) png_write_row(png, rgba + (size_t) y * stride);
    png_write_end(png, info);
    png_destroy_write_struct(&png, &info);
    return 1;
}

/* Rows of bpp-byte pixels (R,G,B in the low three bytes, B,G,R when flipRB) and an optional
 * alpha plane to packed RGB or RGBA. */
static unsigned char *pack_bytes(JNIEnv *env, jbyteArray data, jbyteArray aData, int width, int height,
                                 int bpp, int bytesPerLine, int flipRB, int *alpha) {
    if (bpp < 3) return NULL;
    jbyte *src = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *a = aData ? (*env)->GetByteArrayElements(env, aData, NULL) : NULL;
    *alpha = a != NULL;
    int out_bpp = a ? 4 : 3, off = bpp - 3;
    unsigned char *out = malloc((size_t) width * height * out_bpp);
    for (int y = 0; out && y < height; y++) {
        unsigned char *s = (unsigned char *) src + (size_t) y * bytesPerLine;
        unsigned char *d = out + (size_t) y * width * out_bpp;
        for (int x = 0; x < width; x++, s += bpp, d += out_bpp) {
            d[0] = s[off + (flipRB ? 2 : 0)];
            d[1] = s[off + 1];
            d[2] = s[off + (flipRB ? 0 : 2)];
            if (a) d[3] = (unsigned char) a[(size_t) y * width + x];
        }
    }
    if (a) (*env)->ReleaseByteArrayElements(env, aData, a, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, data, src, JNI_ABORT);
    return out;
}

/* Int pixels, 0xAARRGGBB when flipRB (blue in the low byte), else 0xAABBGGRR, to RGB or RGBA. */
static unsigned char *pack_ints(JNIEnv *env, jintArray data, int width, int height, int hasAlpha,
                                int bytesPerLine, int flipRB) {
    jint *src = (*env)->GetIntArrayElements(env, data, NULL);
    int out_bpp = hasAlpha ? 4 : 3, ints_per_line = bytesPerLine / 4;
    unsigned char *out = malloc((size_t) width * height * out_bpp);
    for (int y = 0; out && y < height; y++) {
        jint *s = src + (size_t) y * ints_per_line;
        unsigned char *d = out + (size_t) y * width * out_bpp;
        for (int x = 0; x < width; x++, d += out_bpp) {
            unsigned int p = (unsigned int) s[x];
            d[0] = flipRB ? (p >> 16) & 0xFF : p & 0xFF;
            d[1] = (p >> 8) & 0xFF;
            d[2] = flipRB ? p & 0xFF : (p >> 16) & 0xFF;
            if (hasAlpha) d[3] = (p >> 24) & 0xFF;
        }
    }
    (*env)->ReleaseIntArrayElements(env, data, src, JNI_ABORT);
    return out;
}

static jboolean png_to_file(JNIEnv *env, jstring filename, unsigned char *rgb, int width, int height, int alpha) {
    if (!rgb) return JNI_FALSE;
    const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *fp = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, filename, name);
    int ok = fp && write_png(fp, NULL, rgb, width, height, alpha);
    if (fp) ok = (fclose(fp) == 0) && ok;
    free(rgb);
    return ok ? JNI_TRUE : JNI_FALSE;
}

static jbyteArray png_to_mem(JNIEnv *env, unsigned char *rgb, int width, int height, int alpha) {
    membuf mb = {NULL, 0, 0};
    jbyteArray ret = NULL;
    if (rgb && write_png(NULL, &mb, rgb, width, height, alpha)) {
        ret = (*env)->NewByteArray(env, (jsize) mb.size);
        if (ret) (*env)->SetByteArrayRegion(env, ret, 0, (jsize) mb.size, (jbyte *) mb.data);
    }
    free(mb.data);
    free(rgb);
    return ret;
}

JNIEXPORT jboolean JNICALL Java_com_galdalix_nativeimage_NativeImage_pngSaveImageToFile(
        JNIEnv *env, jclass cls, jstring filename, jbyteArray data, jbyteArray aData, jint width, jint height,
        jint bitDepth, jint bpp, jint bytesPerLine, jboolean flipRB) {
    int alpha;
    unsigned char *rgb = pack_bytes(env, data, aData, width, height, bpp, bytesPerLine, flipRB, &alpha);
    return png_to_file(env, filename, rgb, width, height, alpha);
}

JNIEXPORT jbyteArray JNICALL Java_com_galdalix_nativeimage_NativeImage_pngSaveImageToMem(
        JNIEnv *env, jclass cls, jbyteArray data, jbyteArray aData, jint width, jint height,
        jint bitDepth, jint bpp, jint bytesPerLine, jboolean flipRB) {
    int alpha;
    unsigned char *rgb = pack_bytes(env, data, aData, width, height, bpp, bytesPerLine, flipRB, &alpha);
    return png_to_mem(env, rgb, width, height, alpha);
}

JNIEXPORT jboolean JNICALL Java_com_galdalix_nativeimage_NativeImage_pngSaveImageToFileOneArray(
        JNIEnv *env, jclass cls, jstring filename, jintArray data, jint width, jint height, jint bitDepth,
        jboolean hasAlpha, jint bytesPerLine, jboolean flipRB) {
    unsigned char *rgb = pack_ints(env, data, width, height, hasAlpha, bytesPerLine, flipRB);
    return png_to_file(env, filename, rgb, width, height, hasAlpha);
}

JNIEXPORT jbyteArray JNICALL Java_com_galdalix_nativeimage_NativeImage_pngSaveImageToMemOneArray(
        JNIEnv *env, jclass cls, jintArray data, jint width, jint height, jint bitDepth, jboolean hasAlpha,
        jint bytesPerLine, jboolean flipRB) {
    unsigned char *rgb = pack_ints(env, data, width, height, hasAlpha, bytesPerLine, flipRB);
    return png_to_mem(env, rgb, width, height, hasAlpha);
}

/* ---------------------------------------------------------------- PNG loading and resizing */

/* Reads a PNG from a file or from memory into packed RGB rows (alpha composed over white). */
static unsigned char *read_png(const char *filename, const unsigned char *bytes, size_t len, int *w, int *h) {
    png_image image;
    memset(&image, 0, sizeof image);
    image.version = PNG_IMAGE_VERSION;
    int ok = filename ? png_image_begin_read_from_file(&image, filename)
                      : png_image_begin_read_from_memory(&image, bytes, len);
    if (!ok) return NULL;
    image.format = PNG_FORMAT_RGB;
    png_color white = {255, 255, 255};
    unsigned char *rgb = malloc(PNG_IMAGE_SIZE(image));
    if (!rgb || !png_image_finish_read(&image, &white, rgb, 0, NULL)) {
        png_image_free(&image);
        free(rgb);
        return NULL;
    }
    *w = image.width;
    *h = image.height;
    return rgb;
}

/* Area-averaging resize of packed RGB rows. */
static unsigned char *resize_rgb(const unsigned char *src, int sw, int sh, int dw, int dh) {
    unsigned char *dst = malloc((size_t) dw * dh * 3);
    for (int y = 0; dst && y < dh; y++) {
        int y0 = (int) ((long) y * sh / dh), y1 = (int) ((long) (y + 1) * sh / dh);
        if (y1 <= y0) y1 = y0 + 1;
        for (int x = 0; x < dw; x++) {
            int x0 = (int) ((long) x * sw / dw), x1 = (int) ((long) (x + 1) * sw / dw);
            if (x1 <= x0) x1 = x0 + 1;
            unsigned long sum[3] = {0, 0, 0}, n = 0;
            for (int yy = y0; yy < y1; yy++)
                for (int xx = x0; xx < x1; xx++, n++)
                    for (int c = 0; c < 3; c++) sum[c] += src[((size_t) yy * sw + xx) * 3 + c];
            for (int c = 0; c < 3; c++) dst[((size_t) y * dw + x) * 3 + c] = (unsigned char) (sum[c] / n);
        }
    }
    return dst;
}

/* Loads a PNG (from filename, else from bytes), resizes it to sizeX x sizeY (-1 keeps the size;
 * one side -1 keeps the aspect ratio) and fills params.width, params.height and params.decodedData
 * with packed 24-bit rows in the platform's byte order (red first). */
JNIEXPORT void JNICALL Java_com_galdalix_nativeimage_NativeImage_resizePNG(
        JNIEnv *env, jclass cls, jstring filename, jint sizeX, jint sizeY, jbyteArray bytes, jobject params) {
    int w = 0, h = 0;
    unsigned char *rgb = NULL;
    if (filename) {
        const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
        rgb = read_png(name, NULL, 0, &w, &h);
        (*env)->ReleaseStringUTFChars(env, filename, name);
    } else if (bytes) {
        jsize len = (*env)->GetArrayLength(env, bytes);
        jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
        rgb = read_png(NULL, (unsigned char *) b, (size_t) len, &w, &h);
        (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    }
    if (!rgb) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "Cannot read PNG image");
        return;
    }
    int dw = sizeX, dh = sizeY;
    if (dw <= 0 && dh <= 0) { dw = w; dh = h; }
    else if (dw <= 0) dw = (int) ((long) w * dh / h);
    else if (dh <= 0) dh = (int) ((long) h * dw / w);
    if (dw < 1) dw = 1;
    if (dh < 1) dh = 1;
    if (dw != w || dh != h) {
        unsigned char *r = resize_rgb(rgb, w, h, dw, dh);
        free(rgb);
        rgb = r;
    }
    jclass pc = (*env)->GetObjectClass(env, params);
    jbyteArray out = (*env)->NewByteArray(env, dw * dh * 3);
    if (rgb && out) (*env)->SetByteArrayRegion(env, out, 0, dw * dh * 3, (jbyte *) rgb);
    free(rgb);
    (*env)->SetIntField(env, params, (*env)->GetFieldID(env, pc, "width", "I"), dw);
    (*env)->SetIntField(env, params, (*env)->GetFieldID(env, pc, "height", "I"), dh);
    (*env)->SetObjectField(env, params, (*env)->GetFieldID(env, pc, "decodedData", "[B"), out);
}

/* SWT rows of bpp-byte pixels (red, green, blue in the low three bytes) to TYPE_INT_RGB pixels. */
JNIEXPORT void JNICALL Java_com_galdalix_nativeimage_ImageUtil_toAWTImageFast(
        JNIEnv *env, jclass cls, jintArray dst, jbyteArray src, jint width, jint height, jint bpp, jint bytesPerLine) {
    if (bpp < 3) return;
    jint *d = (*env)->GetIntArrayElements(env, dst, NULL);
    jbyte *s = (*env)->GetByteArrayElements(env, src, NULL);
    int off = bpp - 3;
    for (int y = 0; y < height; y++) {
        unsigned char *row = (unsigned char *) s + (size_t) y * bytesPerLine;
        for (int x = 0; x < width; x++, row += bpp)
            d[(size_t) y * width + x] = (row[off] << 16) | (row[off + 1] << 8) | row[off + 2];
    }
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, dst, d, 0);
}

/* ---------------------------------------------------------------- multipage TIFF */

typedef struct {
    TIFF *tif;
    int type, threshold, xres, yres, oneBit, pages;
} tiffwriter;

JNIEXPORT jlong JNICALL Java_com_galdalix_nativeimage_MultipageTIFFImage_natInit(
        JNIEnv *env, jclass cls, jstring filename, jint toBWType, jint threshold, jint xres, jint yres,
        jboolean oneBitMonochrome) {
    const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
    TIFF *tif = TIFFOpen(name, "w");
    (*env)->ReleaseStringUTFChars(env, filename, name);
    if (!tif) return 0;
    tiffwriter *tw = calloc(1, sizeof *tw);
    tw->tif = tif;
    tw->type = toBWType;
    tw->threshold = threshold;
    tw->xres = xres;
    tw->yres = yres;
    tw->oneBit = oneBitMonochrome && toBWType != TIFF_COLOR;
    return (jlong) (intptr_t) tw;
}

/* Adds one page from rows of RGB bytes (channels bytes a pixel, channelsBmp bytes a row). */
JNIEXPORT void JNICALL Java_com_galdalix_nativeimage_MultipageTIFFImage_natAddImage(
        JNIEnv *env, jclass cls, jlong handle, jint width, jint height, jint channels, jint channelsBmp,
        jbyteArray bmpArr, jint pageAlignment) {
    tiffwriter *tw = (tiffwriter *) (intptr_t) handle;
    TIFF *tif = tw->tif;
    jbyte *src = (*env)->GetByteArrayElements(env, bmpArr, NULL);
    TIFFSetField(tif, TIFFTAG_IMAGEWIDTH, width);
    TIFFSetField(tif, TIFFTAG_IMAGELENGTH, height);
    TIFFSetField(tif, TIFFTAG_PLANARCONFIG, PLANARCONFIG_CONTIG);
    TIFFSetField(tif, TIFFTAG_XRESOLUTION, (float) tw->xres);
    TIFFSetField(tif, TIFFTAG_YRESOLUTION, (float) tw->yres);
    TIFFSetField(tif, TIFFTAG_RESOLUTIONUNIT, RESUNIT_INCH);
    TIFFSetField(tif, TIFFTAG_SUBFILETYPE, FILETYPE_PAGE);
    TIFFSetField(tif, TIFFTAG_PAGENUMBER, tw->pages, 0);
    TIFFSetField(tif, TIFFTAG_ROWSPERSTRIP, height);
    if (tw->type == TIFF_COLOR) {
        TIFFSetField(tif, TIFFTAG_BITSPERSAMPLE, 8);
        TIFFSetField(tif, TIFFTAG_SAMPLESPERPIXEL, 3);
        TIFFSetField(tif, TIFFTAG_PHOTOMETRIC, PHOTOMETRIC_RGB);
        TIFFSetField(tif, TIFFTAG_COMPRESSION, COMPRESSION_LZW);
        unsigned char *row = malloc((size_t) width * 3);
        for (int y = 0; y < height; y++) {
            unsigned char *s = (unsigned char *) src + (size_t) y * channelsBmp;
            for (int x = 0; x < width; x++) memcpy(row + x * 3, s + x * channels, 3);
            TIFFWriteScanline(tif, row, y, 0);
        }
        free(row);
    } else {
        /* Grey levels, then a threshold or Floyd-Steinberg error diffusion to black and white. */
        int *grey = malloc(sizeof(int) * (size_t) width * height);
        for (int y = 0; y < height; y++) {
            unsigned char *s = (unsigned char *) src + (size_t) y * channelsBmp;
            for (int x = 0; x < width; x++, s += channels)
                grey[(size_t) y * width + x] = (299 * s[0] + 587 * s[1] + 114 * s[2]) / 1000;
        }
        if (tw->type == TIFF_DITHERED) {
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    int *p = &grey[(size_t) y * width + x];
                    int v = *p < 128 ? 0 : 255, err = *p - v;
                    *p = v;
                    if (x + 1 < width) p[1] += err * 7 / 16;
                    if (y + 1 < height) {
                        if (x > 0) p[width - 1] += err * 3 / 16;
                        p[width] += err * 5 / 16;
                        if (x + 1 < width) p[width + 1] += err / 16;
                    }
                }
        } else {
            for (size_t i = 0; i < (size_t) width * height; i++) grey[i] = grey[i] < tw->threshold ? 0 : 255;
        }
        TIFFSetField(tif, TIFFTAG_SAMPLESPERPIXEL, 1);
        if (tw->oneBit) {
            TIFFSetField(tif, TIFFTAG_BITSPERSAMPLE, 1);
            TIFFSetField(tif, TIFFTAG_PHOTOMETRIC, PHOTOMETRIC_MINISWHITE);
            TIFFSetField(tif, TIFFTAG_COMPRESSION, COMPRESSION_CCITTFAX4);
        } else {
            TIFFSetField(tif, TIFFTAG_BITSPERSAMPLE, 8);
            TIFFSetField(tif, TIFFTAG_PHOTOMETRIC, PHOTOMETRIC_MINISBLACK);
            TIFFSetField(tif, TIFFTAG_COMPRESSION, COMPRESSION_LZW);
        }
        size_t line = tw->oneBit ? (size_t) (width + 7) / 8 : (size_t) width;
        unsigned char *row = malloc(line);
        for (int y = 0; y < height; y++) {
            memset(row, 0, line);
            for (int x = 0; x < width; x++) {
                int v = grey[(size_t) y * width + x];
                if (!tw->oneBit) row[x] = v;
                else if (v == 0) row[x >> 3] |= 0x80 >> (x & 7);
            }
            TIFFWriteScanline(tif, row, y, 0);
        }
        free(row);
        free(grey);
    }
    TIFFWriteDirectory(tif);
    tw->pages++;
    (*env)->ReleaseByteArrayElements(env, bmpArr, src, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_galdalix_nativeimage_MultipageTIFFImage_natCommit(JNIEnv *env, jclass cls, jlong handle) {
    tiffwriter *tw = (tiffwriter *) (intptr_t) handle;
    if (tw->tif) {
        TIFFClose(tw->tif);
        tw->tif = NULL;
    }
}

JNIEXPORT void JNICALL Java_com_galdalix_nativeimage_MultipageTIFFImage_natDispose(JNIEnv *env, jclass cls, jlong handle) {
    tiffwriter *tw = (tiffwriter *) (intptr_t) handle;
    if (tw->tif) TIFFClose(tw->tif);
    free(tw);
}

/*
 * Declares two separate groups of int constants, anchor kinds and graphic kinds. A number only has
 * meaning together with the group it is read as.
 */
package com.seltenix.api.export;

public interface CallbackConstants {
    public static final int ANCHOR_VECTOR_PICTURE       = 0;
    public static final int ANCHOR_RASTER_PICTURE       = 1;
    public static final int ANCHOR_H1                   = 2;
    public static final int ANCHOR_H2                   = 3;
    public static final int ANCHOR_H3                   = 4;
    public static final int ANCHOR_H4                   = 5;
    public static final int ANCHOR_H5                   = 6;
    public static final int ANCHOR_H6                   = 7;
    public static final int ANCHOR_X                        = 8;
    public static final int ANCHOR_ANIMATED_GIF         = 9;
    public static final int ANCHOR_CSS                  = 10;
    public static final int ANCHOR_XSL                  = 11;
    public static final int ANCHOR_GENERAL              = 12;
    /**
     * 13 is skipped, so anchor values are not contiguous, and code that indexes arrays by them
     * must allow for the gap.
     */
    public static final int ANCHOR_JPEG                 = 14;

    /**
     * Graphic codes restart at 0 and overlap the anchor codes; e.g. GRAPHIC_GIF and
     * ANCHOR_VECTOR_PICTURE both equal 0.
     */
    public static final int GRAPHIC_GIF                 = 0;
    public static final int GRAPHIC_JPEG                = 1;
    public static final int GRAPHIC_PNG                 = 2;
    public static final int GRAPHIC_CGM         = 3;
    public static final int GRAPHIC_WMF         = 4;
    public static final int GRAPHIC_JAVA                = 5;
    public static final int GRAPHIC_HTML                = 6;
}

/*
 * Replacement for picassopicker's PicassoIniter, which no registry serves: marks Picasso as the
 * photo picker's image loader (see PhotoPickUtils).
 */
package com.hss01248.picassopicker;

public class PicassoIniter {
}

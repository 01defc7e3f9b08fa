/*
 * Replacement for the photo picker's PhotoPickUtils, which no registry serves: init keeps the
 * application context and the image loader the picker is set up with.
 */
package me.iwf.photopicker;

import android.content.Context;

public class PhotoPickUtils {

    private static Context context;
    private static Object loader;

    public static void init(Context appContext, Object imageLoader) {
        context = appContext;
        loader = imageLoader;
    }
}

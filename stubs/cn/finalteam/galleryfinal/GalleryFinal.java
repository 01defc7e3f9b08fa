/*
 * Replacement for GalleryFinal, which no registry serves: openGallerySingle picks the newest
 * picture among the device's pictures (external storage Pictures folder) and hands it back.
 */
package cn.finalteam.galleryfinal;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase();
                boolean picture = name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg");
                if (f.isFile() && picture && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        if (newest == null) {
            callback.onHanlderFailure(requestCode, "没有图片");
            return;
        }
        List<PhotoInfo> result = new ArrayList<>();
        result.add(new PhotoInfo(newest.getAbsolutePath()));
        callback.onHanlderSuccess(requestCode, result);
    }
}

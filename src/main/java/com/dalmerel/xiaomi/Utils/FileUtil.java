/*
 * Reads and writes per-book text files in a folder named bookid + "_dalmerel" under the external
 * storage root, and checks whether such files or folders exist. For example, bookid "42" gives the
 * folder "42_dalmerel". save does not create the folder, so callers run createSDCardDir before
 * saving. read returns null on any failure and "" for an empty file.
 */
package com.dalmerel.xiaomi.Utils;

import android.os.Environment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * 写入TXT文本文件
     */
    public static void save(String str, String name, String bookid) {
        // FileWriter replaces any existing content in the file. If the book folder is missing it
        // throws, and the exception is printed and swallowed, so nothing is written.
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(Environment.getExternalStorageDirectory().getPath() + "/"+bookid+"_dalmerel", name));
            writer.write(str);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(writer);
        }
    }
    /**
     * 读取TXT文件，失败时返回null
     */
    public static String read(String name,String bookid) {
        FileReader reader = null;
        String  result = null;
        try {
            reader = new FileReader(new File(Environment.getExternalStorageDirectory().getPath() + "/"+bookid+"_dalmerel", name));
            // This is set to "" only after the file opens. A missing file therefore yields null,
            // while an existing empty file yields "".
            result ="";
            int temp;
            while ((temp = reader.read()) != -1) {
                result += (char) temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            close(reader);
        }
        return result;
    }

    /**
     * Accepts null because the FileReader or FileWriter constructor may throw before any stream
     * exists. A failing close is printed, not rethrown.
     */
    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计sd卡下指定文件目录中txt文件的数量
     * @return txt文件数量
     */
    public static int getTxtFileCount( String bookid) {
        // Counts only the plain files directly inside the book folder. Subfolders are never opened
        // or counted.
        List<String> vecFile = new ArrayList<String>();
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = sdcardDir.getPath() + "/" + bookid + "_dalmerel";
        File path1 = new File(path);
        File[] files = path1.listFiles();
        if (files == null) { // 目录不存在或不可读
            return 0;
        }
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                String filename = files[i].getName();
                // The name is trimmed and lower-cased first, so a name such as "Ch1.TXT " still
                // counts.
                if(filename.trim().toLowerCase().endsWith(".txt")){
                    vecFile.add(filename);
                }
            }
        }
        return vecFile.size();
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExists(String name , String bookid){
        // Checks one named file inside the book folder. Any exception is reported as false.
        try{
            String strFile = Environment.getExternalStorageDirectory().getPath() + "/"+bookid+"_dalmerel";
            File f=new File(strFile,name);
            if(!f.exists()){
                return false;
            }
        }
        catch(Exception e){
            return false;
        }
        return true;
    }
    /**
     * Unlike fileIsExists, the argument is a path relative to the storage root. Passing bookid +
     * "_dalmerel" checks the book folder itself.
     */
    public static boolean fileIsExist(String result){
        try{
            String strFile = Environment.getExternalStorageDirectory().getPath() + "/" + result;
            File f=new File(strFile);
            L.e(f.toString());
            if(!f.exists()){
                L.e(strFile);
                return false;
            }
        }
        catch(Exception e){
            return false;
        }
        return true;
    }

    /**
     * 创建目录，目录原本不存在时返回false
     */
    public static boolean createSDCardDir(String bookid) {
        //判断SDCard是否存在
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        // The result is false only when the folder was missing and mkdirs was called. It is true
        // when the folder already existed, and also when storage is not mounted, in which case
        // nothing is created.
        if (sdCardExist) {
            //获取根目录
            File sdDir = Environment.getExternalStorageDirectory();
                String path = sdDir.getPath() + "/" +bookid+"_dalmerel";
                File path1 = new File(path);
                if (!path1.exists()) {
                    //若不存在，创建目录
                    path1.mkdirs();
                    return false;
                }

        }
        return true;
    }
    /**
     * 判断目录是否存在
     */
    public static boolean hasSDCardDir(String bookid) {
        //判断SDCard是否存在
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            //获取根目录
            File sdDir = Environment.getExternalStorageDirectory();
            String path = sdDir.getPath() + "/" + bookid + "_dalmerel";
            File path1 = new File(path);
            // As in createSDCardDir, unmounted storage falls through to true.
            if (!path1.exists())
                return false;

        }
        return true;
    }

}

/*
 * Checks whether a network is up and posts a report to a fixed endpoint as a form. reportByPost
 * builds a URL-encoded body from the report, the device fields and the version code from
 * CommonUtils, writes it as UTF-8, reads the whole reply as UTF-8 text and returns it. Any
 * exception on the way is printed and turned into a null return. The call blocks on network I/O
 * for as long as the timeouts allow.
 */
package com.dalmerel.xiaomi.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

    private static final String REPORT_URL = "http://api.reader.example/common/report";

    private NetUtils() {
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; that case counts as not connected.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, which also counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * 同步POST提交日志，须在子线程调用；返回服务器的应答，失败时返回null
     */
    public static String reportByPost(String report, String brand, String model, String version, String tm, Context context) {
        HttpURLConnection conn = null;
        try {
            // Each text field goes through Uri.encode, so an & or = inside a value cannot split
            // the form; app_ver is an int and is appended as is.
            String body = "report=" + Uri.encode(report) + "&brand=" + Uri.encode(brand) + "&model=" + Uri.encode(model)
                    + "&version=" + Uri.encode(version) + "&tm=" + Uri.encode(tm)
                    + "&app_ver=" + CommonUtils.getVersionCode(context);
            conn = (HttpURLConnection) new URL(REPORT_URL).openConnection();
            conn.setRequestMethod("POST");
            // Connect and read timeouts are each 10000 ms, so a server that does not answer ends
            // in the catch and a null return after about 10 s per stage.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for HTTP error statuses, which also lands in the catch
            // and returns null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies the reply in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // conn is still null if building the body or opening the connection failed; otherwise
            // disconnect runs on both the success and the failure path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

/*
 * Collects the Wi-Fi MAC address, device ID and subscriber ID in onCreate. registerUser then sends
 * them, together with a phone number, as query parameters to NetConstant.READING_LOGIN and shows
 * the raw reply in a toast. Because registerUser reads those fields, it needs onCreate to have run
 * first.
 */
package com.dalmerel.xiaomi.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dalmerel.xiaomi.constant.NetConstant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MainSmsActivity extends BaseActivity {


    /**
     * Filled in onCreate; a null value is concatenated into the URL as the text "null".
     */
    private String macAddress;
    private String deviceId;
    private String subscriberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        macAddress = info.getMacAddress();
        deviceId = tm.getDeviceId();
        subscriberId = tm.getSubscriberId();


    }

    private void registerUser(String phone_number) {
        // Parameters are appended straight onto READING_LOGIN in the order openid, imei, mac,
        // imsi, so that constant must already end where a query can continue.
        String url = NetConstant.READING_LOGIN + "openid=" + phone_number + "&imei=" + deviceId + "&mac=" + macAddress + "&imsi=" + subscriberId;


        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // onError is empty, so a failed request shows nothing to the user.
                Toast.makeText(MainSmsActivity.this, response, Toast.LENGTH_SHORT).show();

            }
        });

    }

}

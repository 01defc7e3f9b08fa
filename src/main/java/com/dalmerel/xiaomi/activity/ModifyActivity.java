/*
 * Lets a signed-in user edit nickname, password, phone number, sex and, optionally, avatar, then
 * logs in again with the new details and returns to the caller. The save button checks the three
 * text fields and calls editInfo, which posts the form. A result of 1 starts a chain of
 * asynchronous calls: login, then registerUser, then registerUserInfo, where each step sends its
 * request from the previous step's response. The device identifiers read in onCreate are used by
 * both login and registerUser. photoPath is set by the gallery callback, uploaded by editInfo and
 * handed back to the caller when the chain ends.
 */
package com.dalmerel.xiaomi.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.Gson;
import com.hss01248.picassopicker.PicassoIniter;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.DeviceUtil;
import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.bean.LoginBean;
import com.dalmerel.xiaomi.bean.NamePwdLoginBean;
import com.dalmerel.xiaomi.bean.UserInfo;
import com.dalmerel.xiaomi.constant.NetConstant;
import com.dalmerel.xiaomi.view.RoundedImageView;
import com.dalmerel.xiaomi.view.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.PhotoPickUtils;

import okhttp3.Call;

public class ModifyActivity extends BaseActivity {


    /**
     * Local path of the avatar picked in openSingle. It stays null until a picture is chosen,
     * which decides whether editInfo attaches a file, and it is what registerUserInfo returns
     * under the "result" extra.
     */
    private String photoPath;
    private RoundedImageView modify_iv_touxiang;
    /**
     * Value sent as the sex parameter: 1 after tapping modify_iv_nan, 2 after tapping
     * modify_iv_nv. It starts at 1, so saving without tapping either view still sends 1.
     */
    private int nan=1;
    /**
     * These three device identifiers are read once in onCreate and then reused as request
     * parameters by login and registerUser.
     */
    private String macAddress;
    private String deviceId;
    private String subscriberId;
    /**
     * Matched in onRequestPermissionsResult so that the picker opens once camera permission is
     * granted.
     */
    private final int  REQUEST_CODE_ASK_PERMISSIONS = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        initView();
        // The identifiers are read in onCreate, which runs before any click can start the save
        // chain, so login and registerUser see them already set.
        WifiManager wifi = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        macAddress = info.getMacAddress();
        deviceId = tm.getDeviceId();
        subscriberId = tm.getSubscriberId();

        PhotoPickUtils.init(getApplicationContext(),new PicassoIniter());
    }

    private void initView() {
        LinearLayout zhangjiemulu_ll_fanhui = (LinearLayout) findViewById(R.id.zhangjiemulu_ll_fanhui);
        final EditText modify_et_nicheng = (EditText) findViewById(R.id.modify_et_nicheng);
        final EditText modify_et_password = (EditText) findViewById(R.id.modify_et_password);
        final EditText modify_et_phonenumber = (EditText) findViewById(R.id.modify_et_phonenumber);
        final ImageView modify_iv_nan = (ImageView) findViewById(R.id.modify_iv_nan);
        modify_iv_touxiang = (RoundedImageView) findViewById(R.id.modify_iv_touxiang);
        final ImageView modify_iv_nv = (ImageView) findViewById(R.id.modify_iv_nv);
        modify_iv_touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 (API 23) camera access is a runtime permission. If it is
                // missing, the picker opens later from onRequestPermissionsResult. Older versions
                // open the picker directly.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCameraPermission = ContextCompat.checkSelfPermission(ModifyActivity.this,
                            Manifest.permission.CAMERA);
                    if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                    } else {
                        openSingle();
                    }
                }else{
                    openSingle();
                }
            }
        });
        zhangjiemulu_ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The two image views act as a pair of radio buttons: each tap sets nan and moves the
        // highlighted drawable to the tapped view.
        modify_iv_nan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nan=1;
                modify_iv_nan.setImageResource(R.drawable.xingbie_click);
                modify_iv_nv.setImageResource(R.drawable.xingbie);
            }
        });
        modify_iv_nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nan=2;
                modify_iv_nan.setImageResource(R.drawable.xingbie);
                modify_iv_nv.setImageResource(R.drawable.xingbie_click);
            }
        });
        TextView modify_baocun = (TextView) findViewById(R.id.modify_baocun);
        modify_baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order nickname, password, phone, and the first empty
                // one shows its prompt and stops the save. Input is trimmed first, so a field
                // holding only spaces counts as empty. Only when all three are filled is editInfo
                // called, with nan turned into a string such as "2".
                String nicheng = modify_et_nicheng.getText().toString().trim();
                if(TextUtils.isEmpty(nicheng)){
                    Toast.makeText(ModifyActivity.this,"请输入昵称",Toast.LENGTH_SHORT).show();
                }else{
                    String password = modify_et_password.getText().toString().trim();
                    if(TextUtils.isEmpty(password)){
                        Toast.makeText(ModifyActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                    }else{
                        String phonenumber = modify_et_phonenumber.getText().toString().trim();
                        if(TextUtils.isEmpty(phonenumber)){
                            Toast.makeText(ModifyActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                        }else {
                            editInfo(nicheng, password, phonenumber,nan+"");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CODE_ASK_PERMISSIONS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is checked, since a single permission was requested. A
                    // denial leaves the avatar unchanged and shows no message.
                    openSingle();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens a single-choice gallery with request code 22. On success, the first PhotoInfo's path
     * becomes photoPath and Picasso draws it into modify_iv_touxiang as an oval sized to fit the
     * view. On failure, photoPath and the image stay unchanged.
     */
    private void openSingle() {

        GalleryFinal.openGallerySingle(22, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(R.color.light)
                        .oval(true)
                        .build();
                photoPath = resultList.get(0).getPhotoPath();
                Picasso.with(ModifyActivity.this)
                        .load(new File(photoPath))
                        .fit()
                        .transform(transformation)
                        .into(modify_iv_touxiang);
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }
        });
    }

    /**
     * Posts the edited profile as a form, identifying the user by the uid read from the UserInfo
     * JSON stored under "user_info"; that preference must already hold such JSON. The connect
     * timeout is 30000 ms. A response result of 1 shows success and logs in again, using the new
     * phone number as the username and the new password. A result of 2 reports that the phone
     * number is already registered.
     */
    private void editInfo(final String nicheng,final String password, final String phonenumber,final String sex) {
           String url= "http://api.bookapp.example/center/editinfo";
        String val = (String) SPUtils.get(ModifyActivity.this, "user_info", "");
        UserInfo userInfo = new Gson().fromJson(val, UserInfo.class);
        String uid=userInfo.data.uid;
        L.e(uid);
        L.e(nicheng);
        L.e(phonenumber);
        L.e(sex);
        L.e(url);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(url)
                .addParams("openid",uid)
                .addParams("uname",nicheng)
                .addParams("passwd",password)
                .addParams("mobile",phonenumber)
                .addParams("sex" ,sex);
        // 选了新头像才上传，否则保留原头像
        if(photoPath!=null){
            // The form part is always named mFile with the file name splash.png, whatever the
            // picked file is called.
            builder.addFile("mFile", "splash.png", new File(photoPath));
        }
        builder.build()
                .connTimeOut(30000)
            .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("修改失败"+id+e.toString()+"   "+call.toString());
                    Toast.makeText(ModifyActivity.this,"修改失败"+id+e.toString()+"   "+call.toString(),Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {

                    // The response body is parsed into the inner Modify class, whose result field
                    // picks which message to show.
                    Modify modify = new Gson().fromJson(response,Modify.class);
                    if(modify.getResult()==1){
                        Toast.makeText(ModifyActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                        login(phonenumber,password);
                    }if(modify.getResult()==2){
                        Toast.makeText(ModifyActivity.this,"该手机号已被注册",Toast.LENGTH_SHORT).show();
                    }else{
                        L.e(response);
                    }
                }
            });
    }
    /**
     * Logs in with the phone number and password plus a device description. The ua value joins
     * brand, model and build version as brand/model/android/version. tm is the current time in
     * whole seconds, for example 5500 ms becomes 5. Only result 1 continues, passing the response
     * data to registerUser as the openid; any other result does nothing.
     */
    private void login(final String username, String pwd) {
        long l = System.currentTimeMillis() / 1000;
        String phoneBrand = DeviceUtil.getPhoneBrand();
        String phoneModel = DeviceUtil.getPhoneModel();
        String buildVersion = DeviceUtil.getBuildVersion();
        String msg = phoneBrand+"/"+phoneModel+"/android/"+buildVersion;
        String url = "http://api.bookapp.example/user/login";

            OkHttpUtils.post()
                    .url(url)
                    .addParams("username", username)
                    .addParams("passwd", pwd)
                    .addParams("ua", msg )
                    .addParams("channel","21020")
                    .addParams("idfa", "id")
                    .addParams("srv_ver", "1.0")
                    .addParams("app_ver", "1.2" )
                    .addParams("imei", deviceId )
                    .addParams("imsi", subscriberId==null?"id":subscriberId )
                    .addParams("mac", macAddress )
                    .addParams("tm", l+"" )
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(ModifyActivity.this,"请求错误",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            NamePwdLoginBean namePwdLoginBean = new Gson().fromJson(response, NamePwdLoginBean.class);
                            if (namePwdLoginBean.getResult() == 1) {
                                registerUser(namePwdLoginBean.getData());
                            }
                        }
                    });
    }

    /**
     * Requests the reading login endpoint with openid and the device identifiers in the query
     * string, then sets is_login to true. registerUserInfo only starts an asynchronous request, so
     * open_id is stored from the response's weixinid before that request's reply arrives.
     */
    private void registerUser(final String openId) {
        String url = NetConstant.READING_LOGIN + "openid=" + openId + "&imei=" + deviceId + "&mac=" + macAddress + "&imsi=" + subscriberId;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ModifyActivity.this,"请求错误",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                        SPUtils.put(ModifyActivity.this,"is_login",true);
                        registerUserInfo(openId);

                        String openid = loginBean.data.personal_info.weixinid;
                        SPUtils.put(ModifyActivity.this,"open_id",openid);
                    }
                });
    }

    /**
     * Fetches the user's profile and replaces the stored user_info JSON and user_id with the new
     * values. It then closes the screen with result code 11 and photoPath as the "result" extra,
     * which is null when no new avatar was picked.
     */
    private void registerUserInfo(String openId) {
        String url = "http://api.bookapp.example/user/info?openid=" + openId;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ModifyActivity.this,"请求错误",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                        L.e("这个是登录后的数据   "+userInfo.data.img);
                        SPUtils.put(ModifyActivity.this, "user_info", response);
                        String uid = userInfo.data.uid;
                        SPUtils.put(ModifyActivity.this, "user_id", uid);
                        Intent intent = new Intent();
                        intent.putExtra("result",photoPath);
                        setResult(11,intent);
                        finish();
                    }
                });
    }

    /**
     * Gson fills these fields by name from the edit response; editInfo reads only result.
     */
    class Modify{

        private int result;
        private String msg;
        private String data;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

}

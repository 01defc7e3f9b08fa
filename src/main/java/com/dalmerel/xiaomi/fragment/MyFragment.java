/*
 * Shows the user's profile screen: name, a balance grouped by thousands and a round avatar, plus a
 * promotional image fetched over HTTP, and sends taps on its rows to other activities.
 * onCreateView parses the host MainActivity's login result into userInfo, falling back to the
 * "user_info" JSON kept in SPUtils, then binds the views and fills them. onStart runs only while
 * the "is_login" flag is set; it requests the user record again by openid or unionid, depending on
 * "wx_login". It stores the reply under "user_info" and "user_id" and refreshes the text. Logout
 * clears the login keys and starts LoginActivity for a result; onActivityResult swaps the avatar
 * or calls the OnLogin callback.
 */
package com.dalmerel.xiaomi.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.Utils.StartUtils;
import com.dalmerel.xiaomi.activity.ChongzhiActivity;
import com.dalmerel.xiaomi.activity.CustomerServiceActivity;
import com.dalmerel.xiaomi.activity.DashangActivity;
import com.dalmerel.xiaomi.activity.DingyueActivity;
import com.dalmerel.xiaomi.activity.LoginActivity;
import com.dalmerel.xiaomi.activity.MainActivity;
import com.dalmerel.xiaomi.activity.ModifyActivity;
import com.dalmerel.xiaomi.activity.SystemActivity;
import com.dalmerel.xiaomi.activity.TaobaokeActivity;
import com.dalmerel.xiaomi.activity.ZuijinYueduActivity;
import com.dalmerel.xiaomi.bean.ShowBean;
import com.dalmerel.xiaomi.bean.UserInfo;
import com.dalmerel.xiaomi.inter.OnLogin;
import com.dalmerel.xiaomi.view.RoundedImageView;
import com.dalmerel.xiaomi.view.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import okhttp3.Call;

/**
 * The lint suppression is needed because of the one-argument constructor; when the system rebuilds
 * the fragment through the no-argument one, onlogin stays null.
 */
@SuppressLint("ValidFragment")
public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * The root inflated in onCreateView; every findViewById in initView runs against it, so it
     * must be set first.
     */
    private View view;
    private ScrollView my_sv;
    private TextView tv_kubi;
    private RoundedImageView my_iv_touxiang;
    private TextView my_tv_username;
    /**
     * Null when neither the host's login result nor the stored JSON could be parsed.
     */
    private UserInfo userInfo;
    private String result;
    /**
     * The callback used for the back row and for results that come back without data.
     */
    private OnLogin onlogin;
    /**
     * The ad list from the last getTaobaoke reply; the ad click reads element 0, and the ad image
     * is made visible only after this list had at least one entry.
     */
    private List<ShowBean.DataBean> data;
    private ImageView my_iv_ad;


    public MyFragment(OnLogin onLogin) {
        this.onlogin = onLogin;
    }

    public MyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_my, null);
        // Kept in a try because the host may not be a MainActivity, or the JSON may not parse, or
        // userInfo may be null when logged; each case leaves userInfo for initData to fill from
        // storage.
        try{
            String loginResult = ((MainActivity) getActivity()).getLoginResult();
            userInfo = new Gson().fromJson(loginResult, UserInfo.class);
            L.e("myfragment" + userInfo.toString());
        } catch (Exception e){

        }

        // initView must come first because initData writes into the views it binds.
        initView();
        initData();

        // Asynchronous: the ad image shows up later, once its callback runs.
        getTaobaoke();


        return view;
    }

    private void getTaobaoke() {
        OkHttpUtils.get().url("http://api.example/ad/show?channel=21020").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // A failed parse or an empty list is swallowed, so the ad simply stays as laid
                    // out.
                    ShowBean showBean = new Gson().fromJson(response, ShowBean.class);
                    data = showBean.getData();

                    if (data != null && data.size() > 0){
                        // Only the first ad's image is downloaded; its URL is what the click
                        // handler opens.
                        getImage(data.get(0).getImg());
                    }

                } catch (Exception e){

                }
            }
        });
    }

    private void getImage(String img) {
        OkHttpUtils.get().url(img).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Bitmap response, int id) {

                // Made visible only here, after a bitmap arrived.
                my_iv_ad.setVisibility(View.VISIBLE);
                my_iv_ad.setImageBitmap(response);

            }
        });
    }

    private void initView() {
        ImageView fragment_edit = (ImageView) view.findViewById(R.id.fragment_edit);
        my_iv_ad = (ImageView) view.findViewById(R.id.my_iv_ad);
        tv_kubi = (TextView) view.findViewById(R.id.tv_kubi);
        my_iv_touxiang = (RoundedImageView) view.findViewById(R.id.my_iv_touxiang);
        my_tv_username = (TextView) view.findViewById(R.id.my_tv_username);

        LinearLayout my_ll_fanhui = (LinearLayout) view.findViewById(R.id.my_ll_fanhui);
        RelativeLayout my_ll_yuedu = (RelativeLayout) view.findViewById(R.id.my_ll_yuedu);
        RelativeLayout my_rl_chongzhi = (RelativeLayout) view.findViewById(R.id.my_rl_chongzhi);
        RelativeLayout my_rl_dashang = (RelativeLayout) view.findViewById(R.id.my_rl_dashang);
        RelativeLayout my_rl_dingyue = (RelativeLayout) view.findViewById(R.id.my_rl_dingyue);
        RelativeLayout my_rl_xitong = (RelativeLayout) view.findViewById(R.id.my_rl_xitong);
        RelativeLayout my_rl_kefu = (RelativeLayout) view.findViewById(R.id.my_rl_kefu);
        TextView my_logout = (TextView) view.findViewById(R.id.my_logout);
        my_sv = (ScrollView) view.findViewById(R.id.my_sv);

        my_ll_yuedu.setOnClickListener(this);
        my_rl_chongzhi.setOnClickListener(this);
        fragment_edit.setOnClickListener(this);
        my_rl_dashang.setOnClickListener(this);
        my_rl_dingyue.setOnClickListener(this);
        my_iv_ad.setOnClickListener(this);
        my_rl_xitong.setOnClickListener(this);
        my_rl_kefu.setOnClickListener(this);
        my_logout.setOnClickListener(this);
        my_ll_fanhui.setOnClickListener(this);
    }

    private void initData() {


        // Falls back to the JSON stored by the user-info requests when the host gave nothing
        // usable.
        if (userInfo == null) {
            userInfo = new Gson().fromJson((String) SPUtils.get(getActivity(), "user_info", ""), UserInfo.class);
        }

        if (userInfo != null) {

            UserInfo.DataBean data = userInfo.data;
            String wechat_img = data.img;


            // The balance arrives as a string and is grouped by getMoneyType, e.g. "25000" shows
            // as "25,000".
            tv_kubi.setText(getMoneyType(data.egold));

            my_tv_username.setText("欢迎您, "+data.name);

            // Without an image URL the bundled drawable is shown; both branches use the same oval
            // transformation.
            if (wechat_img != null) {
                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(R.color.light)
                        .oval(true)
                        .build();

                Picasso.with(getActivity()).load(wechat_img).fit().transform(transformation).into(my_iv_touxiang);
            } else {
                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(R.color.light)
                        .oval(true)

                        .build();
                Picasso.with(getActivity()).load(R.drawable.touxiang).fit().transform(transformation).into(my_iv_touxiang);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // After logout there is no stored user; the cancelled login's result then shows the city
        // tab.
        if (!(boolean) SPUtils.get(getActivity(), "is_login", false)) {
            return;
        }

        // Both endpoints are queried with the same stored "open_id" value; only the query
        // parameter name differs.
        if ((boolean) SPUtils.get(getActivity(),"wx_login", false)){
            registerUserInfoWX((String) SPUtils.get(getActivity(),"open_id",""));
        } else {
            registerUserInfo((String) SPUtils.get(getActivity(),"open_id",""));
        }

        // Resets the scroll position to the top each time the fragment starts.
        my_sv.fullScroll(ScrollView.FOCUS_UP);


        // The requests above are asynchronous, so this first shows the last stored record; their
        // callbacks repaint the same views when the reply arrives.
        userInfo = new Gson().fromJson((String) SPUtils.get(getActivity(), "user_info", ""), UserInfo.class);

        if (userInfo != null) {
            tv_kubi.setText(getMoneyType(userInfo.data.egold));
            my_tv_username.setText("欢迎您, " + userInfo.data.name);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.my_ll_fanhui:
                // Hands control back to whoever supplied the OnLogin callback.
                onlogin.onLogin();

                break;
            case R.id.fragment_edit:

                Intent intent2 = new Intent(getActivity(), ModifyActivity.class);
                // Request code 23 is the one onActivityResult treats as an avatar change.
                startActivityForResult(intent2, 23);
                break;

            case R.id.my_ll_yuedu:

                StartUtils.startActivity(getActivity(), ZuijinYueduActivity.class);

                break;
            case R.id.my_rl_chongzhi:

                Intent intent1 = new Intent(getActivity(), ChongzhiActivity.class);
                // The "chongzhi" extra tells ChongzhiActivity which caller opened it.
                intent1.putExtra("chongzhi","xiangqing");
                startActivity(intent1);

                break;
            case R.id.my_rl_dashang:

                StartUtils.startActivity(getActivity(), DashangActivity.class);

                break;
            case R.id.my_rl_dingyue:

                StartUtils.startActivity(getActivity(), DingyueActivity.class);

                break;
            case R.id.my_rl_xitong:

                StartUtils.startActivity(getActivity(), SystemActivity.class);
                break;
            case R.id.my_rl_kefu:
                StartUtils.startActivity(getActivity(), CustomerServiceActivity.class);
                break;
            case R.id.my_logout:

                // Removing "is_login" makes onStart return early until a new login stores it
                // again.
                SPUtils.remove(getActivity(), "open_id");
                SPUtils.remove(getActivity(), "user_info");
                SPUtils.remove(getActivity(), "is_login");
                SPUtils.remove(getActivity(), "wx_openid");

                SPUtils.remove(getActivity(), "wx_login");

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("string", 0);
                // Request code 2 has no branch of its own; a return without data goes to the
                // OnLogin callback.
                startActivityForResult(intent, 2);

                break;
            case R.id.my_iv_ad:

                // Reaches here only after the image became visible, which needed a non-empty data
                // list.
                String url = data.get(0).getUrl();
                if (url != null){
                    Intent intent3 = new Intent(getActivity(), TaobaokeActivity.class);
                    intent3.putExtra("url", url);

                    startActivity(intent3);
                }

                break;
        }
    }


    private void registerUserInfo(String open_id) {
        // The id is appended to the URL as it is stored.
        String url = "http://api.example/user/info?openid=" + open_id;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // A reply that comes after the tab was left has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                // The raw response is saved as "user_info" before "user_id" is taken from it.
                SPUtils.put(getActivity(), "user_info", response);

                UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                // Kept separately so other screens can read the uid without parsing the whole
                // record.
                SPUtils.put(getActivity(), "user_id", userInfo.data.uid);
                tv_kubi.setText(getMoneyType(userInfo.data.getEgold()));
                my_tv_username.setText("欢迎您, " + userInfo.data.name);


            }
        });
    }

    private void registerUserInfoWX(String open_id) {
        String url = "http://api.example/user/info?unionid=" + open_id;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // Same guard as the openid request: a reply after the fragment was detached is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                SPUtils.put(getActivity(), "user_info", response);

                // Same handling as registerUserInfo; only the query parameter differs.
                UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                SPUtils.put(getActivity(), "user_id", userInfo.data.uid);
                tv_kubi.setText(getMoneyType(userInfo.data.getEgold()));
                my_tv_username.setText("欢迎您, " + userInfo.data.name);


            }
        });
    }

    /**
     * Formats a whole number with comma grouping: "1234567" becomes "1,234,567" and "0" stays "0".
     * Integer.parseInt throws NumberFormatException for null, decimals, other text, or values
     * beyond the int range.
     */
    private String getMoneyType(String money) {


        NumberFormat nf = new DecimalFormat("#,###");

        final int d = Integer.parseInt(money);
        String str = nf.format(d);

        return str;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After ModifyActivity the "result" extra is a local file path, loaded straight into the
        // avatar.
        if (data != null && requestCode == 23) {

            String result = data.getExtras().getString("result");

            if (result != null) {
                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(R.color.light)
                        .oval(true)
                        .build();

                Picasso.with(getActivity()).load(new File(result)).fit().transform(transformation).into(my_iv_touxiang);
            }
        }


        // Runs for every request code: a returned Intent keeps its "result" extra, while a return
        // with no Intent, such as a cancelled login, calls onLogin.
        if (data != null) {
            this.result = data.getExtras().getString("result");
        } else {
            onlogin.onLogin();
        }

    }


}

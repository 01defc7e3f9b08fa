/*
 * Book search screen where a keyword can come from the caller, the Enter key, the search button or
 * a hot-tag tap, and each path ends in searchBook. That method queries the search endpoint and
 * fills the list with results whose rows open the book detail screen. Hot keywords are fetched
 * once at start and shown as colored tags in the flow layout. initView looks up the views before
 * either request starts, since both response handlers write to those fields.
 */
package com.dalmerel.xiaomi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daidingkang.FlowLayout;
import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.adapter.SousuoAdapter;
import com.dalmerel.xiaomi.bean.SearchHotkeysBean;
import com.dalmerel.xiaomi.bean.SousuoInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class SousuoActivity extends BaseActivity implements View.OnClickListener {
    private EditText sousuo_et_bianji;
    private ListView sousuo_lv;
    private FlowLayout hotFlowLayout;
    /**
     * Hot keyword names in server order, rebuilt on each successful hot-key response.
     */
    private String[] mLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sousuo);
        // Keyword handed over by the caller; an empty string opens the screen without searching.
        String guanjianci = getIntent().getExtras().getString("guanjianci");
        initView();
        getSearchHotkeys();
        if (!guanjianci.equals("")){
            searchBook(guanjianci);
            sousuo_et_bianji.setText(guanjianci);
        }
    }
    private void initView() {
        sousuo_et_bianji = (EditText) findViewById(R.id.sousuo_et_bianji);
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key events arrive here for both key down and key up. Enter is consumed only when
                // the box holds text, so an empty box shows the hint toast and leaves the key to
                // default handling.
                boolean handled = false;
                //监听回车键值
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //第二个参数是隐藏软键盘的方法
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    String str = sousuo_et_bianji.getText().toString().trim();
                    if (TextUtils.isEmpty(str)) {
                        Toast.makeText(SousuoActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                    } else {
                        //判断软键盘是否是激活状态
                        if (imm.isActive()) {
                            // The search starts only when the input method reports active;
                            // otherwise the key is still consumed but no request is sent.
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                            searchBook(str);
                        }
                        handled = true;
                    }
                }
                return handled;
            }
        };
        hotFlowLayout = (FlowLayout) findViewById(R.id.his_flowLayout);
        sousuo_et_bianji.setOnKeyListener(onKeyListener);
        TextView sousuo_sousuo = (TextView) findViewById(R.id.sousuo_sousuo);
        sousuo_lv = (ListView) findViewById(R.id.sousuo_lv);
        sousuo_sousuo.setOnClickListener(this);
    }
    private void initHotTag(String[] mStrings) {
        hotFlowLayout.setColorful(true);
        hotFlowLayout.setData(mStrings);
        // Tapping a tag acts like typing it and searching, and it fills the text box so the box
        // matches the results shown.
        hotFlowLayout.setOnTagClickListener(new FlowLayout.OnTagClickListener() {
            @Override
            public void TagClick(String text) {
                sousuo_et_bianji.setText(text);
                searchBook(text);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sousuo_sousuo:
                String sousuo = sousuo_et_bianji.getText().toString().trim();
                if (TextUtils.isEmpty(sousuo)) {
                    Toast.makeText(SousuoActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    searchBook(sousuo);
                }

                break;
        }
    }

    private void searchBook(String sousuo) {
        // Uri.encode percent-escapes the keyword, so spaces and non-ASCII characters reach the
        // server as one query value.
        String url = "http://api.readerapp.example/search/hotbook?key=" + Uri.encode(sousuo);
        L.e(url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                try {
                    // A parse failure or a missing data list throws into the catch below, which
                    // empties the list and shows the not-found toast.
                    final List<SousuoInfo.DataBean> data = new Gson().fromJson(response, SousuoInfo.class).getData();
                    // A valid but empty result leaves the previous adapter and rows in place.
                    if(data.size()>0){
                 sousuo_lv.setAdapter(new SousuoAdapter(data,SousuoActivity.this));
                 // The listener captures this response's list, so a row position maps to a book
                 // from the same search that built the adapter.
                 sousuo_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     @Override
                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                         String bookid = data.get(position).getBookid();
                         Intent intent = new Intent(SousuoActivity.this, BookInfoActivity.class);
                         intent.putExtra("bookid",bookid);
                         // The id extra carries the literal text id, next to the book id.
                         intent.putExtra("id","id");
                         startActivity(intent);
                     }
                 });
                  }


                } catch (Exception e) {
                    sousuo_lv.setAdapter(null);
                    Toast.makeText(SousuoActivity.this, "暂无该书籍", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }
    private void getSearchHotkeys () {
        String url = "http://api.readerapp.example/search/hotkeys?type=1";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    SearchHotkeysBean searchHotkeysBean = new Gson().fromJson(response, SearchHotkeysBean.class);
                    // Only result code 1 builds tags; any other code leaves the flow layout as it
                    // was.
                    if(searchHotkeysBean.getResult()==1){
                        List<SearchHotkeysBean.DataBean> data = searchHotkeysBean.getData();
                        // The array is as long as the data list, so entry i holds the name of item
                        // i in the same order.
                        mLabels = new String[data.size()];
                        for (int i = 0; i < data.size(); i++) {
                            mLabels[i] = data.get(i).getName();
                        }
                        initHotTag(mLabels);
                    }
                } catch (Exception e) {
                    // 无热门搜索时不显示标签
                }
                 }
        });
    }
}

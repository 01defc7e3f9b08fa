/*
 * Shows the user's bookshelf in one list, and the state chosen when the view is created decides
 * the source. Online and logged in, the shelf comes from the server; online and not logged in, a
 * login or register prompt is shown; offline, the rows come from the local "bookhuancun" table.
 * The stored "wx_login" flag picks getCollectWX or getCollect, which send the account id as
 * "unionid" or "openid". The parsed rows are kept in the field data, which initRackList,
 * startYuedu and the delete dialog all index by list position. A confirmed delete, or a return
 * from login or register, fetches the shelf again.
 */
package com.dalmerel.xiaomi.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.FileUtil;
import com.dalmerel.xiaomi.Utils.MySqliteOpenHelper;
import com.dalmerel.xiaomi.Utils.NetUtils;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.activity.DownloadActivity;
import com.dalmerel.xiaomi.activity.LoginActivity;
import com.dalmerel.xiaomi.activity.PhoneZhuceActivity;
import com.dalmerel.xiaomi.activity.SousuoActivity;
import com.dalmerel.xiaomi.activity.YuedusActivity;
import com.dalmerel.xiaomi.adapter.BookRackAdapter;
import com.dalmerel.xiaomi.adapter.ZuijinAdapter;
import com.dalmerel.xiaomi.bean.DataBeans;
import com.dalmerel.xiaomi.bean.DeleteBookInfo;
import com.dalmerel.xiaomi.bean.Exceptions;
import com.dalmerel.xiaomi.bean.RackBookInfo;
import com.dalmerel.xiaomi.constant.StartActivityConstant;
import com.dalmerel.xiaomi.inter.RackClick;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BookRackFragment extends android.app.Fragment implements View.OnClickListener{
    private View view;
    private BookRackAdapter adapter;
    private ImageView rack_iv_sousuo;
    private LinearLayout rack_ll_weidenglu;
    /**
     * Server shelf rows. Each successful fetch replaces them, and a failed parse sets them to
     * null. The click handlers index them by list position, so they must be the same rows the
     * current adapter shows.
     */
    private List<RackBookInfo.DataBean> data;
    private ListView rack_lv;
    /**
     * Row tapped while storage permission was being requested. It is saved before the request so
     * that onRequestPermissionsResult can open that same book.
     */
    private int positions;
    private TextView rack_tv_denglu,rack_zhuce,rack_login;
    /**
     * Account id read from the stored "open_id" value, with an empty string as default. It is sent
     * as "openid" for phone login or as "unionid" for WeChat login.
     */
    private String openid;

    /**
     * Code matched in onRequestPermissionsResult to resume opening a book.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    private MySqliteOpenHelper mySqliteOpenHelper;

    //离线缓存书籍
    private List<DataBeans> list;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper is created before any branch runs, because the offline branch reads through
        // it during this same call.
        mySqliteOpenHelper = new MySqliteOpenHelper(getActivity());
        view = View.inflate(getActivity(),R.layout.fragment_book_rack,null);
        // Views must be bound before the branches below change their visibility.
        initView();
        //获取sp终端缓存的open_id
        openid = (String) SPUtils.get(getActivity(),"open_id","");

        if(NetUtils.isConnected(getActivity())){//联网状态
            //判断sp缓存中的is_login是否为true
            if(!(Boolean)SPUtils.get(getActivity(),"is_login",false)){//没有登陆
                //隐藏列表和提示
                rack_lv.setVisibility(View.GONE);
                rack_tv_denglu.setVisibility(View.GONE);
                //跳转页面
                rack_zhuce.setOnClickListener(this);
                rack_login.setOnClickListener(this);
            }else{//已登陆
                rack_tv_denglu.setVisibility(View.GONE);
                rack_ll_weidenglu.setVisibility(View.GONE);

                // The stored flag decides which id parameter the server receives.
                if((Boolean) SPUtils.get(getActivity(),"wx_login",false)){//微信登录状态
                    //获取书架
                    getCollectWX(openid);
                }else{//手机号登录
                    //刷新书架
                    getCollect(openid);
                }
            }
        }else{//未联网
            // Offline rows come only from the local table, whatever the login state.
            rack_tv_denglu.setVisibility(View.GONE);
            //读取本地缓存的书籍
            initOfflineBooks();
        }

        return view;
    }

    /**
     * A new list is created so that query fills it from empty.
     */
    private void initOfflineBooks(){
        list = new ArrayList<>();
        query();
    }

    /**
     * Reads every row of "bookhuancun" into DataBeans, closes the cursor and database, then shows
     * the rows through ZuijinAdapter. The query has no filter or order, so rows appear in the
     * order SQLite returns them.
     */
    public void query(){
        SQLiteDatabase db = mySqliteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("bookhuancun",null,null,null,null,null,null);
        while (cursor.moveToNext()){
            DataBeans zuijinYueduBean = new DataBeans();
            String bookid = cursor.getString(cursor.getColumnIndex("bookid"));
            zuijinYueduBean.setBookid(bookid);
            String bookname = cursor.getString(cursor.getColumnIndex("bookname"));
            zuijinYueduBean.setBookname(bookname);
            String lastchapter = cursor.getString(cursor.getColumnIndex("lastchapter"));
            zuijinYueduBean.setLastchapter(lastchapter);
            String lastupdate = cursor.getString(cursor.getColumnIndex("lastupdate"));
            zuijinYueduBean.setLastupdate(lastupdate);
            String author = cursor.getString(cursor.getColumnIndex("author"));
            zuijinYueduBean.setAuthor(author);
            String intro = cursor.getString(cursor.getColumnIndex("intro"));
            zuijinYueduBean.setIntro(intro);
            String progress = cursor.getString(cursor.getColumnIndex("progress"));
            zuijinYueduBean.setProgress(progress);
            String sortname = cursor.getString(cursor.getColumnIndex("sortname"));
            zuijinYueduBean.setSortname(sortname);
            String cover = cursor.getString(cursor.getColumnIndex("cover"));
            zuijinYueduBean.setCover(cover);
            String chid = cursor.getString(cursor.getColumnIndex("chid"));
            zuijinYueduBean.setChid(chid);
            String indexsize = cursor.getString(cursor.getColumnIndex("indexsize"));
            // indexsize is stored as text and parsed with Integer.parseInt. A value such as "12"
            // becomes 12, and a non-numeric value throws NumberFormatException.
            zuijinYueduBean.setIndexsize(Integer.parseInt(indexsize));
            list.add(zuijinYueduBean);
        }
        cursor.close();
        db.close();

        // This local adapter is separate from the BookRackAdapter field, which offline mode leaves
        // untouched.
        ZuijinAdapter adapter = new ZuijinAdapter(list,getActivity());
        rack_lv.setAdapter(adapter);

        rack_lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into list because the adapter was built from that
                // same list.
                DataBeans zuijinYueduBean = list.get(position);

                // A cached row opens only if FileUtil.hasSDCardDir reports its bookid; otherwise
                // the user gets a toast.
                if(FileUtil.hasSDCardDir(zuijinYueduBean.getBookid())){
                    Intent intent = new Intent(getActivity(), YuedusActivity.class);
                    Bundle bundle = new Bundle();
                    String bookid = zuijinYueduBean.getBookid();
                    bundle.putString("bookid",bookid);
                    String bookname = zuijinYueduBean.getBookname();
                    bundle.putString("bookname",bookname);
                    String cover = zuijinYueduBean.getCover();
                    bundle.putString("cover",cover);
                    String chid = zuijinYueduBean.getChid();
                    bundle.putString("chid",chid);
                    String author = zuijinYueduBean.getAuthor();
                    bundle.putString("author",author);
                    String intro = zuijinYueduBean.getIntro();
                    bundle.putString("intro",intro);
                    String progress = zuijinYueduBean.getProgress();
                    bundle.putString("progress",progress);
                    String sortname = zuijinYueduBean.getSortname();
                    bundle.putString("sortname",sortname);
                    int indexsize = zuijinYueduBean.getIndexsize();
                    // Unlike startYuedu, this path also passes chid and indexsize to the reader.
                    bundle.putInt("indexsize",indexsize);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(), "该书籍未下载，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds the views and attaches only the search listener; the register and login buttons are
     * wired in onCreateView.
     */
    private void initView() {
        rack_lv = (ListView) view.findViewById(R.id.rack_lv);
        rack_tv_denglu = (TextView) view.findViewById(R.id.rack_tv_denglu);
        rack_zhuce = (TextView) view.findViewById(R.id.rack_zhuce);
        rack_login = (TextView) view.findViewById(R.id.rack_login);
        rack_iv_sousuo = (ImageView) view.findViewById(R.id.rack_iv_sousuo);
        rack_ll_weidenglu = (LinearLayout) view.findViewById(R.id.rack_ll_weidenglu);
        rack_iv_sousuo.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //初始化书架列表
    private void initRackList() {
        //自定义适配器
        adapter = new BookRackAdapter(data, getActivity(), new RackClick() {
            @Override
            public void rackClick(View v) {
                if (!NetUtils.isConnected(getActivity())) {
                    Toast.makeText(getActivity(), "请检查为网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    int position = (int) v.getTag();
                    intent.putExtra("bookid", data.get(position).bookid);
                    startActivity(intent);
                }
            }
        });
        rack_lv.setAdapter(adapter);
        //setListView的高度，拍扁，解决计算问题
        setListViewHeightBasedOnChildren(rack_lv);

        //ListView的条目跳转页面
        rack_lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                //判断是否联网
                if (!NetUtils.isConnected(getActivity())) {   //未联网
                    //判断是否本地有小说下载
                    if (!FileUtil.hasSDCardDir(data.get(position).bookid)) {
                        Toast.makeText(getActivity(), "该书籍未下载，请检查网络", Toast.LENGTH_SHORT).show();
                        return;//不跳转
                    }
                }

                // Saved before the permission branch because the permission result arrives later
                // through a separate callback.
                positions = position;
                if (Build.VERSION.SDK_INT >= 23) {
                    //检查是否允许此权限
                    int checkReadPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

                    int checkWritePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // Both permissions must be granted. If either is missing, both are requested,
                    // and the book opens later from onRequestPermissionsResult.
                    if (checkReadPermission == PackageManager.PERMISSION_GRANTED && checkWritePermission == PackageManager.PERMISSION_GRANTED) {
                        //允许跳转
                        startYuedu(position);
                    } else {
                        //申请权限
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                        // Nothing opens now; the permission callback picks this up using
                        // positions.
                        return;
                    }
                } else {
                    // Below API 23, permissions are granted at install time, so the book opens
                    // directly.
                    startYuedu(position);
                }
            }
        });

        //长点击删除书籍
        rack_lv.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            // Asks for confirmation, then deletes through the account type. Returning true
            // consumes the long press, so the normal item click does not also fire.
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, final int position, long id) {
                //删除书架
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // 设置参数
                builder.setTitle("温馨提示");
                builder.setMessage("是否删除该书籍");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The login type is read when the user confirms, not when the dialog
                        // opens.
                        if((Boolean)SPUtils.get(getActivity(),"wx_login",false)){
                            //微信删除
                            deleteBookWX(data.get(position).bookid);
                        }else{
                            //手机号删除
                            deleteBook(data.get(position).bookid);
                        }
                    }
                });
                // A null listener just dismisses the dialog and deletes nothing.
                builder.setNegativeButton("取消", null);
                // 显示
                builder.show();
                return true;
            }
        });
    }

    //跳转到阅读页面，传值
    private void startYuedu(int position) {
        // Passes the row's book fields to the reader. Unlike the offline path, chid and indexsize
        // are not put in the bundle.
        Intent intent = new Intent(getActivity(),YuedusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bookid",data.get(position).bookid);
        bundle.putString("bookname",data.get(position).bookname);
        bundle.putString("cover",data.get(position).cover);
        bundle.putString("author",data.get(position).author);
        bundle.putString("intro",data.get(position).intro);
        bundle.putString("progress",data.get(position).progress);
        bundle.putString("sortname",data.get(position).sortname);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //删除对应的书籍（手机号登录）
    private void deleteBook(String bookid) {
        // Phone accounts send their id as "openid"; deleteBookWX sends the same request with
        // "unionid".
        String url = "http://api.bookrack.example/book/removebookcase";
        OkHttpUtils.post()
                .url(url)
                .addParams("openid",openid)
                .addParams("bookid",bookid)
                .addParams("idfa","id")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        DeleteBookInfo deleteBookInfo = gson.fromJson(response, DeleteBookInfo.class);
                        // Only result 1 counts as success; any other value leaves the list
                        // unchanged with no message.
                        if(deleteBookInfo.result == 1){
                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                            // The list is rebuilt by fetching again instead of removing the row
                            // locally, so it matches the server's shelf.
                            getCollect(openid);
                        }
                    }
                });
    }

    //删除对应的书籍（微信登录）
    private void deleteBookWX(String bookid) {
        String url = "http://api.bookrack.example/book/removebookcase";
        OkHttpUtils.post()
                .url(url)
                .addParams("unionid",openid)
                .addParams("bookid",bookid)
                .addParams("idfa","id")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        DeleteBookInfo deleteBookInfo = gson.fromJson(response, DeleteBookInfo.class);
                        if(deleteBookInfo.result == 1){
                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                            // Same refetch as in deleteBook, but through the WeChat endpoint.
                            getCollectWX(openid);
                        }
                    }
                });
    }

    //获取书架（手机号登录）
    private void getCollect(String openid) {
        // Only null stops the request. The empty default from stored preferences passes this check
        // and is sent as is.
        if (openid == null) {
            return;
        }
        // The id goes into the query string as "openid"; getCollectWX uses "unionid" instead.
        String url = "http://api.bookrack.example/book/bookcaselist?openid=" + openid;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //请求书籍数据
                        try {
                            final Gson gson = new Gson();
                            // If parsing fails, or anything thrown while building the list,
                            // control goes to the catch block, which shows the shelf as empty.
                            RackBookInfo info = gson.fromJson(response, RackBookInfo.class);
                            data = info.getData();
                            //初始化适配器
                            initRackList();
                        } catch (Exception e) {
                            //隐藏listView
                            rack_lv.setVisibility(View.GONE);
                            //回收内存
                            data = null;
                            //改文字
                            rack_tv_denglu.setText("书架为空");
                            //设置文本框不可点击
                            rack_tv_denglu.setEnabled(false);
                            rack_tv_denglu.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    //获取书架（微信登录）
    private void getCollectWX(String openid) {
        if (openid == null) {
            return;
        }
        // WeChat accounts send the same stored id under "unionid".
        String url = "http://api.bookrack.example/book/bookcaselist?unionid=" + openid;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //请求书籍数据
                        try {
                            final Gson gson = new Gson();
                            RackBookInfo info = gson.fromJson(response, RackBookInfo.class);
                            data = info.getData();
                            //初始化适配器
                            initRackList();
                        } catch (Exception e) {
                            //隐藏listView
                            rack_lv.setVisibility(View.GONE);
                            //回收内存
                            data = null;
                            //改文字
                            Gson gson = new Gson();
                            try {
                                Exceptions errorBookCase = gson.fromJson(response, Exceptions.class);
                            } catch (Exception e1) {
                                // 非JSON应答同样按书架为空显示
                            }
                            rack_tv_denglu.setText("书架为空");
                            rack_tv_denglu.setEnabled(false);
                            rack_tv_denglu.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /*
   处理申请权限结果
   */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the book-opening request is handled here; any other code goes to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS://条目
                // Only the first result is checked; since WRITE_EXTERNAL_STORAGE was requested
                // first, its grant decides whether the book in positions opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startYuedu(positions);
                } else {
                    Toast.makeText(getActivity(), "SD卡状态异常，部分功能暂时无法开启", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //设置ListView的高度，拍扁
    private void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a new view for each row, so every row is
            // measured separately.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0 for both axes, so each row
            // reports its natural size.
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rack_iv_sousuo:
                Intent intent = new Intent(getActivity(),SousuoActivity.class);
                //传值，搜索关键词（开始为空）
                intent.putExtra("guanjianci", "");
                startActivity(intent);
                break;
            case R.id.rack_zhuce:       //注册按钮
                Intent intent2 = new Intent(getActivity(),PhoneZhuceActivity.class);
                // Register and login both start for a result, with different request codes (the
                // constant and 2). onActivityResult handles them the same way.
                startActivityForResult(intent2, StartActivityConstant.RACK_TO_ZHUCE);
                break;
            case R.id.rack_login:
                Intent intent3 = new Intent(getActivity(),LoginActivity.class);
                intent3.putExtra("string",0);
                startActivityForResult(intent3,2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data!=null){//不是异常退出
            //隐藏textview
            rack_tv_denglu.setVisibility(View.GONE);
            //获取sp中保存的openid
            openid = (String) SPUtils.get(getActivity(),"open_id","");
            //显示listView
            rack_lv.setVisibility(View.VISIBLE);
            //隐藏注册登录
            rack_ll_weidenglu.setVisibility(View.GONE);


            if((Boolean)SPUtils.get(getActivity(),"wx_login",false)){//微信登录状态
                //调用书架接口（微信登录状态）
                getCollectWX(openid);
            }else{
                //调用书架接口（手机号登录状态）
                getCollect(openid);
            }
        }
    }
}

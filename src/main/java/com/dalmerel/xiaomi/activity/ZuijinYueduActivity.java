/*
 * Shows every row of the local SQLite table "bookhuancun" as a list of recently read books.
 * Tapping a row opens YuedusActivity with that row's fields, and a long press asks before deleting
 * the row. onCreate only wires the back button and creates the database helper. onStart makes a
 * fresh list and calls query(), which fills the list, builds the adapter and installs both
 * listeners, so the screen is rebuilt from the table each time it comes to the front. On delete
 * the row is removed from both the table and the shared list, so the two stay in step.
 */
package com.dalmerel.xiaomi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.MySqliteOpenHelper;
import com.dalmerel.xiaomi.adapter.ZuijinAdapter;
import com.dalmerel.xiaomi.bean.DataBeans;

import java.util.ArrayList;
import java.util.List;

public class ZuijinYueduActivity extends BaseActivity {
    /**
     * Shared by query(), the adapter and both listeners; a ListView position is used directly as
     * an index into it.
     */
    List<DataBeans> list ;
    private MySqliteOpenHelper mySqliteOpenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zuijin_yuedu);
        LinearLayout zuijin_ll_fanhui = (LinearLayout) findViewById(R.id.zuijin_ll_fanhui);
        zuijin_ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created once; query() and deleteSqlite() each open their own database handle from it and
        // close it when done.
        mySqliteOpenHelper = new MySqliteOpenHelper(this);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // query() only appends, so without a new list each return to this screen would add every
        // row again, e.g. 3 stored books would show as 6.
        list = new ArrayList<>();
        initRecentBooks();
    }

    private void initRecentBooks() {
        query();
    }

    public void query() {
        //调用getReadableDatabase()或者getWritableDatabase()创建或者打开一个已经存在的数据库
        SQLiteDatabase db = mySqliteOpenHelper.getReadableDatabase();

        // All-null arguments select every column of every row with no ORDER BY, so rows appear in
        // whatever order SQLite returns them.
        Cursor cursor = db.query("bookhuancun", null, null, null, null, null, null);
        while (cursor.moveToNext()) {

            DataBeans zuijinYueduBean = new DataBeans();
            // Columns are looked up by name on each row, so their order in the table does not
            // matter.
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

            list.add(zuijinYueduBean);

        }
        // The cursor is closed before its database. Everything after this works only on the
        // in-memory list.
        cursor.close();
        db.close();
        ListView rack_lv= (ListView) findViewById(R.id.rv);
       // The adapter receives this same list object, so later removals from list followed by
       // notifyDataSetChanged() are reflected on screen.
       ZuijinAdapter adapter = new ZuijinAdapter(list,this);
        rack_lv.setAdapter(adapter);
        rack_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ZuijinYueduActivity.this,YuedusActivity.class);
                Bundle bundle = new Bundle();

                // The tapped position picks the bean from the list, and its fields are copied into
                // the Bundle under the same keys used as column names.
                DataBeans zuijinYueduBean = list.get(position);

                bundle.putString("bookid",zuijinYueduBean.getBookid());
                bundle.putString("bookname",zuijinYueduBean.getBookname());
                bundle.putString("cover",zuijinYueduBean.getCover());
                bundle.putString("chid",zuijinYueduBean.getChid());
                bundle.putString("author",zuijinYueduBean.getAuthor());
                bundle.putString("intro",zuijinYueduBean.getIntro());
                bundle.putString("progress",zuijinYueduBean.getProgress());
                bundle.putString("sortname",zuijinYueduBean.getSortname());
                bundle.putInt("indexsize",zuijinYueduBean.getIndexsize());


                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        rack_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ZuijinYueduActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage("是否删除该记录");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is deleted by bookid, so only this book's row leaves the table.
                        deleteSqlite(list.get(position).getBookid());
                        // 用于实现ListView数据的更新
                        list.remove(position);
                        // The bean was already removed from the shared list, so redrawing now
                        // drops its row without rereading the table.
                        adapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
                // Returning true marks the long press as handled, so the item click that opens the
                // reader does not also fire.
                return true;
            }
        });


    }

    /**
     * 删除
     */
    private void deleteSqlite(String bookid) {
        //调用getReadableDatabase()或者getWritableDatabase()创建或者打开一个已经存在的数据库
        SQLiteDatabase db = mySqliteOpenHelper.getWritableDatabase();
        // 第一个参数是表名，第二个参数是WHERE条件语句，第三个参数是占位符中填充的值
        db.delete("bookhuancun", "bookid=?", new String[]{bookid});
        // Closing here means the next query() gets a fresh handle from the helper.
        db.close();
    }


}

package com.dalmerel.xiaomi.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class BuilderUtils {

    public static void showSingleChoiceDialog(final Context context, final String[] list, final TextView tv,final String spName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(list, getBook_rack_name(context,spName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SPUtils.put(context, spName, which);
                String book_rack_name = list[which];
                if(tv!=null){
                    tv.setText(book_rack_name);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static Integer getBook_rack_name(Context context,String spName) {
        int type = (int) SPUtils.get(context, spName, 0);
        return type;
    }
}

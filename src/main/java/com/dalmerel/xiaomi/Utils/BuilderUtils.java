/*
 * Shows a single-choice list dialog and stores the chosen index with SPUtils under a key the
 * caller gives; the same key is read back to pre-check an item when the dialog opens.
 */
package com.dalmerel.xiaomi.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class BuilderUtils {

    public static void showSingleChoiceDialog(final Context context, final String[] list, final TextView tv,final String spName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(list, getCheckedItem(context,spName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is saved before the label is updated, so the choice is kept even when
                // tv is null.
                SPUtils.put(context, spName, which);
                String checkedName = list[which];
                if(tv!=null){
                    tv.setText(checkedName);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * With the default of 0, the first entry is pre-checked when no index is stored under spName.
     */
    public static Integer getCheckedItem(Context context,String spName) {
        return (int) SPUtils.get(context, spName, 0);
    }
}

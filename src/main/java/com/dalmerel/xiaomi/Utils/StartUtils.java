/*
 * Starts an activity of the given class through an explicit intent; the private constructor blocks
 * instantiation.
 */
package com.dalmerel.xiaomi.Utils;

import android.content.Context;
import android.content.Intent;

public class StartUtils {

    private StartUtils(){
    };
    public static void startActivity(Context context,Class clazz){
        Intent intent = new Intent(context,clazz);
        context.startActivity(intent);
    }

}

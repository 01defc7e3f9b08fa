/*
 * One-method callback interface that receives the clicked View.
 */
package com.dalmerel.xiaomi.inter;

import android.view.View;

public interface RackClick {
    void rackClick(View v);
}

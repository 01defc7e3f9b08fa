/*
 * Holds one RecyclerView cell's views in public fields, which the constructor leaves null.
 */
package me.iwf.photopicker.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivPhoto;
    public View vSelected;
    public View cover;

    public PhotoViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Empty here, so calling it assigns no field.
     */
    public void assingViews() {

    }
}

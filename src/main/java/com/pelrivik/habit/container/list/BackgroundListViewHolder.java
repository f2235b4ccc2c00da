/*
 * Shows one background thumbnail and reports taps. setData loads the image with Glide by resource
 * name, and a tap on the whole item is passed to MainListClickListener together with the holder's
 * adapter position.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.model.Common.BackgroundData;
import com.pelrivik.habit.view.custom.SquareImageView;

public class BackgroundListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    SquareImageView imgContents;
    public MainListClickListener clickListener;


    public BackgroundListViewHolder(@NonNull View itemView, MainListClickListener clickListener) {
        super(itemView);

        this.clickListener = clickListener;
        itemView.setOnClickListener(this);

        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view) {
        imgContents = (SquareImageView) view.findViewById(R.id.imgContents);
    }

    public void setData(BackgroundData data, Context mContext) {
        // Builds an android.resource URI from the package string and bg_name, so data.bg_name must
        // match the name of a drawable resource.
        Uri imgUrl = Uri.parse("android.resource://" + mContext.getString(R.string.app_package) + "/drawable/" + data.bg_name);

        // Glide first shows a copy at half resolution, then the full image, center-cropped to fill
        // the square view.
        Glide.with(mContext).load(imgUrl).thumbnail(0.5f).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgContents);
    }

    public void setBtnClickListener() {
    }

    @Override
    public void onClick(View v) {
        // If the item was removed and the layout has not caught up, this position can be
        // RecyclerView.NO_POSITION (-1). It is passed on to the listener unchanged.
        int pos = getAdapterPosition();
        clickListener.onItemClick(pos, v);
    }

}

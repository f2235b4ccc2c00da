/*
 * Feeds a ViewPager from an array of image resource ids. instantiateItem creates a
 * DynamicImageView for each page, has Glide load the id into it, adds it to the container and
 * returns the view itself as the page key. isViewFromObject therefore compares by identity, and
 * destroyItem removes that same view and clears its drawable.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pelrivik.habit.view.custom.DynamicImageView;

public class ImageAdapter extends PagerAdapter
{
    Context mContext;
    private int imageList[];

    public ImageAdapter(Context context, int[] imageList)
    {
        mContext = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount()
    {
        return imageList.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        DynamicImageView imageView = new DynamicImageView(mContext, null);

        Glide.with(mContext).load(imageList[position]).into(imageView);
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        DynamicImageView dynamicImage = (DynamicImageView)object;
        container.removeView(dynamicImage);
        dynamicImage.setImageDrawable(null);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}

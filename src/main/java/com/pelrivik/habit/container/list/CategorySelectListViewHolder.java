/*
 * Shows one selectable category row with its name and a small colour swatch, and reports taps on
 * the whole row to a MainListClickListener. The constructor makes the holder the item view's click
 * handler and looks up the child views once. setData then fills them for whichever CategoryData
 * the adapter binds.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.model.Common.CategoryData;

public class CategorySelectListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public MainListClickListener clickListener;

    TextView textContents;
    ImageView imgCategoryColor;
    RelativeLayout layoutCategoryList;



    public CategorySelectListViewHolder(View v, MainListClickListener clickListener){
        super(v);
        this.clickListener = clickListener;
        // Setting the listener on v, the row's root view, makes the whole row tappable rather than
        // a single child.
        v.setOnClickListener(this);

        initView(v);
        setBtnClickListener();
    }
    public  void initView( View v){
        textContents = v.findViewById(R.id.textContents);
        imgCategoryColor = v.findViewById(R.id.imgCategoryColor);
        layoutCategoryList = v.findViewById(R.id.layoutCategoryList);

        // The font is set once at creation, since the same TextView is reused across binds.
        MApp.getMAppContext().setNormalFontToView(textContents);
    }
    /**
     * Only category_name and category_color are read from data.
     */
    public void  setData(CategoryData data, Context mContext) {
        textContents.setText(data.category_name);

        changeColor(data.category_color);
    }

    /**
     * Indices 0–14 each choose the small _selected swatch of one colour. Other values leave the
     * image as it was, which on a recycled row is the previous item's swatch.
     */
    private void changeColor(int colorPosition){
        switch(colorPosition){
            case 0:
                imgCategoryColor.setImageResource(R.drawable.category_btn_red_small_selected);
                break;
            case 1:
                imgCategoryColor.setImageResource(R.drawable.category_btn_yellow_small_selected);
                break;
            case 2:
                imgCategoryColor.setImageResource(R.drawable.category_btn_green_small_selected);
                break;
            case 3:
                imgCategoryColor.setImageResource(R.drawable.category_btn_blue_small_selected);
                break;
            case 4:
                imgCategoryColor.setImageResource(R.drawable.category_btn_gray_small_selected);
                break;
            case 5:
                imgCategoryColor.setImageResource(R.drawable.category_btn_dark_pink_small_selected);
                break;
            case 6:
                imgCategoryColor.setImageResource(R.drawable.category_btn_orange_small_selected);
                break;
            case 7:
                imgCategoryColor.setImageResource(R.drawable.category_btn_light_green_small_selected);
                break;
            case 8:
                imgCategoryColor.setImageResource(R.drawable.category_btn_purple_small_selected);
                break;
            case 9:
                imgCategoryColor.setImageResource(R.drawable.category_btn_light_gray_small_selected);
                break;
            case 10:
                imgCategoryColor.setImageResource(R.drawable.category_btn_light_red_small_selected);
                break;
            case 11:
                imgCategoryColor.setImageResource(R.drawable.category_btn_light_yellow_small_selected);
                break;
            case 12:
                imgCategoryColor.setImageResource(R.drawable.category_btn_pink_small_selected);
                break;
            case 13:
                imgCategoryColor.setImageResource(R.drawable.category_btn_sky_small_selected);
                break;
            case 14:
                imgCategoryColor.setImageResource(R.drawable.category_btn_white_small_selected);
                break;
        }
    }

    @Override
    public void  onClick(View v){
        // The position is looked up at tap time because the holder may have been rebound. It is
        // RecyclerView.NO_POSITION (-1) if the row has no adapter position.
        clickListener.onItemClick(getAdapterPosition(),v);
    }

    public  void setBtnClickListener(){}
}

/*
 * Holds one row of the category edit list: a name, a colour swatch, a sort handle and a delete
 * button. Row taps and delete taps go to the CategoryClickListener with the row's adapter
 * position. The sort button's touch handling is attached by the adapter. setData stores the bound
 * CategoryData, writes its name and maps its colour index to a small swatch drawable.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.CategoryClickListener;
import com.pelrivik.habit.model.Common.CategoryData;

public class CategoryEditListViewHolder extends RecyclerView.ViewHolder {

    public CategoryClickListener clickListener;
    /**
     * Item from the most recent setData call.
     */
    public CategoryData categoryData;

    TextView textContents;
    RelativeLayout layoutCategoryList;
    ImageView imgCategoryColor;
    Button btnSort;
    Button btnDelete;

    public CategoryEditListViewHolder(View v, CategoryClickListener clickListener){
        super(v);
        this.clickListener = clickListener;

        initView(v);
        setBtnClickListener();
    }
    public  void initView( View v){
        textContents = v.findViewById(R.id.textContents);
        layoutCategoryList = v.findViewById(R.id.layoutCategoryList);
        imgCategoryColor = v.findViewById(R.id.imgCategoryColor);
        btnSort = v.findViewById(R.id.btnSort);
        btnDelete = v.findViewById(R.id.btnDelete);

        // The bold font is applied once when the row is created, not on each bind.
        MApp.getMAppContext().setBoldFontToView(textContents);

        // The position is read at click time rather than at creation, because the holder is reused
        // for different items. It may be NO_POSITION (-1) if the row is not bound.
        layoutCategoryList.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                clickListener.onItemClick(getAdapterPosition(),v);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Only the position reaches the listener, not the CategoryData.
                clickListener.onItemDelete(getAdapterPosition());
            }
        });
    }
    public void  setData(CategoryData data, boolean onClickedMenustatus, Context mContext){
        categoryData     = data;

        // A true flag hides both buttons. A false flag does not set them to VISIBLE, so they keep
        // the visibility they already had.
        if(onClickedMenustatus){
            btnSort.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }

        textContents.setText(data.category_name);


        changeColor(data.category_color);
    }

    /**
     * Indices 0–14 map to the small _selected swatches. Any other index matches no case, and the
     * image view keeps its previous drawable.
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


    public  void setBtnClickListener(){
    }


}

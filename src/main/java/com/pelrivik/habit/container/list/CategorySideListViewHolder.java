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
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.model.Common.CategoryData;

/**
 * Row of the category side list. The row shows the category name, a count beside it and a small
 * color mark. Clicks on the whole row go to clickListener together with the adapter position.
 */
public class CategorySideListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    //아이템 클릭 해올리스너
    public MainListClickListener clickListener;

    //뷰 선언
    TextView textContents;
    TextView textNum;
    ImageView imgCategoryColor;

    RelativeLayout layoutCategoryList;

    public void setBtnClickListener(){
    }


    /** 카테고리 아이템 뷰 홀더 */
    public CategorySideListViewHolder(View itemView, MainListClickListener clickListener) {
        super(itemView);

        // 클릭 리스너 설정
        this.clickListener = clickListener;
        // The holder itself receives the click so that onClick can report the position that is
        // current at the moment of the click, not the one seen at bind time.
        itemView.setOnClickListener(this);

        // View 초기화
        initView(itemView);

        // 버튼 클릭 리스너 설정
        setBtnClickListener();
    }

    //뷰 초기화
    public void initView(View view) {
        textContents = (TextView) view.findViewById(R.id.textContents);
        textNum = (TextView) view.findViewById(R.id.textNum);
        imgCategoryColor = (ImageView) view.findViewById(R.id.imgCategoryColor);
        layoutCategoryList = (RelativeLayout) view.findViewById(R.id.layoutCategoryList);

        //폰트 설정
        MApp.getMAppContext().setNormalFontToView(textContents, textNum);
    }

    //데이터 세팅
    public void setData(CategoryData data, int menuWhere, Context mContext){
        //뷰에 값 세팅
        textContents.setText(data.category_name);
        //0이면 뷰를 보이지 않음
        if(menuWhere==0){
            // menuWhere 0 never shows a count. Its text is not reset here, so a recycled row keeps
            // whatever text it last had, hidden.
            textNum.setVisibility(View.GONE);
        }
        else{
            //현재 카테고리에 있는 토탈 리스트 및 완성한 리스트 불러옴
            int numTotalComplete = MApp.getMAppContext().getDatabase().numTotalCompleteFromDate(data.category_id, DataManager.selectedDate);
            int numComplete = MApp.getMAppContext().getDatabase().numCompleteFromDate(data.category_id, DataManager.selectedDate);
            // The shown count is total minus completed for DataManager.selectedDate. For example,
            // a total of 5 with 2 complete shows 3. Both values come from two separate database
            // queries on every bind.
            int num = numTotalComplete - numComplete;
            // textNum is never set back to VISIBLE in this branch. If a holder was bound with
            // menuWhere 0 and is then bound with another value, its count stays GONE.
            textNum.setText(String.valueOf(num));
        }
        //카테고리 컬러
        changeColor(data.category_color);
    }

    //카테고리 색깔 변화
    private void changeColor(int index) {
        // Color indexes 0 to 14 map to the selected small drawables. Any other value leaves the
        // previous image in place, which a recycled holder may still show.
        switch (index) {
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
    public void onClick(View v) {
        // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the adapter is updating.
        // The listener receives that value unchanged.
        clickListener.onItemClick(getAdapterPosition(),v);
    }
}

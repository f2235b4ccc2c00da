/*
 * Holds one row of the alarm list. It finds its two text views, applies the app's normal font, and
 * on each bind shows the event name and sets whether the label is visible.
 */
package com.pelrivik.habit.container.list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.model.Common.EventData;

public class AlarmListViewHolder extends RecyclerView.ViewHolder {

    TextView textContents, textLabel;


    public AlarmListViewHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view) {
        textContents = (TextView) view.findViewById(R.id.textContents);
        textLabel = (TextView) view.findViewById(R.id.textLabel);

        MApp.getMAppContext().setNormalFontToView(textContents, textLabel);
    }

    public void setData(EventData data) {
        textContents.setText(data.eventName);

        // event 999 hides the label
        if(data.eventID == 999) textLabel.setVisibility(View.INVISIBLE);
        else textLabel.setVisibility(View.VISIBLE);
    }

    public void setBtnClickListener() {
    }

}

package com.pelrivik.habit.container.listener;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row taps for a RecyclerView. A single tap is reported only once the double-tap timeout has
 * passed without a second tap on the same row; a second tap in time is reported as a double tap.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);

        void onItemDoubleClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The main looper, so the delayed single tap runs on the UI thread like the clicks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mPendingView;

    /**
     * The position is looked up only when this fires, so it follows any move made during the wait.
     */
    private final Runnable mSingleClick = new Runnable() {
        @Override
        public void run() {
            View v = mPendingView;
            mPendingView = null;
            mOnItemClickListener.onItemClicked(mRecyclerView, mRecyclerView.getChildAdapterPosition(v), v);
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any tap cancels the pending single tap, so a tap on another row drops the first
            // row's single tap and starts its own wait.
            mHandler.removeCallbacks(mSingleClick);
            // The same view again within the timeout is a double tap, and neither tap is reported
            // as a single tap.
            if (mPendingView == v) {
                mPendingView = null;
                mOnItemClickListener.onItemDoubleClicked(mRecyclerView, mRecyclerView.getChildAdapterPosition(v), v);
            } else {
                mPendingView = v;
                mHandler.postDelayed(mSingleClick, ViewConfiguration.getDoubleTapTimeout());
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Each row gets the click listener when it is attached, replacing any set by its holder.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}

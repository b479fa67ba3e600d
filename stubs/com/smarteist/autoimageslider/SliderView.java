// Stand-in for the autoimageslider library, which no registry serves here, with only the
// members the app calls. It shows one page at a time, draws no indicator or animation, and does
// not cycle by itself (the app turns auto cycling off and moves the pages with its own timer).
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SliderView extends FrameLayout {

    private SliderViewAdapter adapter;
    private SliderViewAdapter.ViewHolder holder;
    private int position;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        adapter.setSliderView(this);
        removeAllViews();
        holder = null;
        position = 0;
        showCurrentPage();
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setAutoCycleDirection(int direction) {
    }

    public void setIndicatorSelectedColor(int color) {
    }

    public void setIndicatorUnselectedColor(int color) {
    }

    public void setScrollTimeInSec(int time) {
    }

    public void setAutoCycle(boolean autoCycle) {
    }

    public void slideToNextPosition() {
        if (adapter != null && adapter.getCount() > 0) {
            position = (position + 1) % adapter.getCount();
            showCurrentPage();
        }
    }

    void showCurrentPage() {
        if (adapter == null || adapter.getCount() == 0) {
            removeAllViews();
            holder = null;
            return;
        }
        if (position >= adapter.getCount()) {
            position = 0;
        }
        if (holder == null) {
            holder = adapter.onCreateViewHolder(this);
            addView(holder.itemView);
        }
        adapter.onBindViewHolder(holder, position);
    }
}

/*
 * Builds a month grid of TextViews inside this vertical LinearLayout: a weekday header row, then
 * week rows starting on Sunday, padded with blank cells before the first day and after the last.
 * Days whose yyyy-MM-dd string appears in the data list are highlighted. The month is the current
 * one at construction, and setData only stores the list, so setCalendarDate must run again to show
 * the new marks.
 */
package sq.com.aizhuang.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import sq.com.aizhuang.R;

/**
 * 签到日历：显示当月日期，已签到的日子（"yyyy-MM-dd"）选中标出
 */
public class SignCalendar extends LinearLayout {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final Calendar month = Calendar.getInstance();
    /**
     * Matched by exact string equality, so zero padding and separators must follow the same
     * yyyy-MM-dd pattern used below.
     */
    private List<String> data = new ArrayList<>();

    public SignCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setCalendarDate();
    }

    public void setTextView(TextView textView) {
        textView.setText(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(month.getTime()));
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setCalendarDate() {
        // Clearing first means repeated calls replace the grid instead of stacking more rows.
        removeAllViews();
        LinearLayout row = newRow();
        for (String w : WEEK) {
            row.addView(newCell(w));
        }
        // Works on a clone so stepping through the days never moves the stored month.
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        row = newRow();
        // DAY_OF_WEEK is 1 for Sunday. A month starting on a Wednesday (4) therefore gets three
        // blank cells, lining up with the Sunday-first header.
        for (int i = 1; i < day.get(Calendar.DAY_OF_WEEK); i++) {
            row.addView(newCell(""));
        }
        int max = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= max; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // Starts a new row once the current one holds seven cells.
            if (row.getChildCount() == WEEK.length) {
                row = newRow();
            }
            TextView cell = newCell(String.valueOf(d));
            if (data.contains(format.format(day.getTime()))) {
                cell.setSelected(true);
                cell.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
                cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_EB003B));
            }
            row.addView(cell);
        }
        // Pads the last week to seven cells so every weight-1 cell keeps the same width.
        while (row.getChildCount() < WEEK.length) {
            row.addView(newCell(""));
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setText(text);
        // A zero width with weight 1 splits each row evenly into seven columns.
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }
}

/*
 * Shows a year wheel and a month wheel and tells a listener when either settles on a value. The
 * constructors build the label lists and the indexes of today's year and month. onFinishInflate
 * then inflates the layout, gives those lists and indexes to the wheels and attaches selection
 * listeners. A finished selection posts a message whose handler calls the listener. The getters
 * read the wheels' current text, so they work only after inflation.
 */
package com.jalberen.jft.widget.datapicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalberen.jft.R;

import java.util.ArrayList;
import java.util.Calendar;

public class YearMonthPicker extends LinearLayout {


    // 被选中的年的 id
    private int selectedYearId = -1;
    // 被选中的月的 id
    private int selectedMonthId = -1;
    private int selectedIndex = -1;

    private OnSelectingListener listener;
    private Context context;

    private ScrollerNumberPicker yearPicker;
    private ScrollerNumberPicker monthPicker;
    private String selectedText;
    //表记年份、月份
    private ArrayList<String> yearList = new ArrayList<>();
    private ArrayList<String> monthList = new ArrayList<>();

    //表记当前年月及其在列表中的下标
    private int currentYear = 0, yearIndex = 0, currentMonth = 0, monthIndex = 0;
    private int yearOffset = 0, monthOffset = 0;

    private static final int UPDATE_MESSAGE=1;
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_MESSAGE){
                if (listener != null) {
                    listener.onDateChanged(true);
                }
            }
        }
    } ;

    /**
     * 选择的年月变化时的回调接口
     */
    public interface OnSelectingListener {
        void onDateChanged(boolean needClear);
    }

    public YearMonthPicker(Context context) {
        super(context);
        this.context = context;
        initDate();
    }

    public YearMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDate();
    }

    /**
     * Must run before onFinishInflate, which reads the lists and indexes built here.
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);//得到的是上个月
        int i = 0;
        // Years 2000 to 2098 give 99 entries, and yearIndex is the current year minus 2000, e.g.
        // 2024 gives 24; a year outside that range leaves the index at 0.
        for (int j =  2000; j < 2099; j++) {
            if (currentYear == j) {
                yearIndex = i;
            }
            i++;
            yearList.add(String.valueOf(j) + "年");
        }
        i = 0;
        // Calendar.MONTH counts from 0 and i is raised before the test, so monthIndex ends equal
        // to currentMonth: in March MONTH is 2, giving index 2, the entry "3月". In January no j
        // matches and the index stays 0, which is also "1月".
        for (int j = 1; j < 13; j++) {
            i++;
            if (currentMonth == j) {
                monthIndex = i;
            }
            monthList.add(String.valueOf(j) + "月");
        }
        System.out.println("year-month-day = " + yearList.get(yearIndex) + "-" + monthList.get(monthIndex) );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_date_year_month_picker, this);
        yearPicker = findViewById(R.id.year);
        yearPicker.setData(yearList);
        yearPicker.setDefault(yearIndex);
        monthPicker = findViewById(R.id.month);
        monthPicker.setData(monthList);
        monthPicker.setDefault(monthIndex);

        yearPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                System.out.println("id-->" + id + "text----->" + text);
                // Empty text returns without notifying the listener.
                if (text.equals("") || text == null)
                    return;
                selectedYearId = id;
                // The listener is reached through the handler's message queue rather than called
                // directly.
                Message msg = new Message();
                msg.what = UPDATE_MESSAGE;
                handler.sendMessage(msg);
            }
        });
        monthPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                System.out.println("id-->" + id + "text----->" + text);
                if (text.equals("") || text == null)
                    return;
                selectedMonthId = id;
                Message msg = new Message();
                msg.what = UPDATE_MESSAGE;
                handler.sendMessage(msg);
            }
        });
    }

    public void setOnSelectingListener(OnSelectingListener listener) {
        this.listener = listener;
    }
    /**
     * Joins year and month text with no separator; both wheels are null until onFinishInflate has
     * run.
     */
    public String getDateString()
    {
        return getYearString()+getMonthString();
    }
    public String getYearString()
    {
        return yearPicker.getSelectedText();
    }

    public String getMonthString()
    {
        return monthPicker.getSelectedText();
    }
}

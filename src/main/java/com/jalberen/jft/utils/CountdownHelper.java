package com.jalberen.jft.utils;

import android.os.CountDownTimer;

/**
 * 可重复启动的倒计时
 */
public class CountdownHelper {

    public interface TickListener {
        void onTick2(long millisUntilFinished);

        void onFinish2();
    }

    private final CountDownTimer timer;
    private TickListener listener;

    private CountdownHelper(long millisInFuture, int intervalMillis) {
        timer = new CountDownTimer(millisInFuture, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) listener.onTick2(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (listener != null) listener.onFinish2();
            }
        };
    }

    /**
     * Each call makes a new countdown.
     */
    public static CountdownHelper getInstance(long millisInFuture, int intervalMillis) {
        return new CountdownHelper(millisInFuture, intervalMillis);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the full time again.
     */
    public void start4() {
        timer.start();
    }

    public void cancel2() {
        timer.cancel();
    }
}

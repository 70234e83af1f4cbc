package com.jalberen.jft.widget;

import android.os.CountDownTimer;

/**
 * 秒级倒计时，按秒回报剩余时间
 */
public class CountdownTicker {

    public interface CountdownCallback {
        void onSecondsRemaining(int seconds);

        void onCountdownFinished();
    }

    private final CountDownTimer timer;
    private CountdownCallback callback;

    public CountdownTicker(int millisInFuture, int intervalMillis) {
        timer = new CountDownTimer(millisInFuture, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callback != null) callback.onSecondsRemaining((int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                if (callback != null) callback.onCountdownFinished();
            }
        };
    }

    public void setCallback(CountdownCallback callback) {
        this.callback = callback;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}

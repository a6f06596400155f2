/*
 * Calls a listener repeatedly on a java.util.Timer background thread, with startTimer beginning
 * the schedule and exit cancelling it. The listener is read on every tick, so it can be set or
 * replaced after starting.
 */
package com.lantetia.tirisfirebasesdk.module.utils.socket;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTimer {
    private Timer timer = new Timer();
    private TimerTask task;
    private OnScheduleListener mListener;

    /**
     * Both values are in milliseconds and use fixed-delay timing. For example, (0, 5000) runs at
     * once and then about 5 s after each run begins. After exit the Timer is cancelled, so
     * Timer.schedule throws IllegalStateException here.
     */
    public void startTimer(long initialDelay, long delay) {
        task = new TimerTask() {
            public void run() {
                if (mListener != null) {
                    mListener.onSchedule();
                }
            }
        };
        timer.schedule(task, initialDelay, delay);
    }

    public void exit() {
        if (timer != null) {
            // Cancelling the Timer drops every task scheduled on it and ends its thread.
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
    }

    public interface OnScheduleListener {
        public void onSchedule();
    }

    public void setOnScheduleListener(OnScheduleListener mListener) {
        this.mListener = mListener;
    }
}

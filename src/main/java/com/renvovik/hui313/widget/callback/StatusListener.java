/*
 * Three callbacks: start, a result with two ints and a string, stop.
 */
package com.renvovik.hui313.widget.callback;

/**
 *
 * 状态回调
 */

public interface StatusListener {

    void onStart();

    void onResult(int total, int current, String end);

    void onStop();
}

/*
 * Counts down once per second from a given number of seconds and pushes each remaining value to
 * the given observer on the main thread.
 */
package com.renvovik.hui313.utils.http;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 倒计时，每1秒执行一次
 */
public class CountdownTimer {

    /**
     * 倒计时
     * @param time 倒计时，单位秒
     * @param subscriber 结果接收者
     * @return Subscriber
     */
    public static DisposableObserver<Long> countdown(final long time, DisposableObserver<Long> subscriber) {
        // interval emits 0, 1, 2… starting at once, take(time) stops after time values, and map
        // turns each value n into time - n. So time 3 yields 3, 2, 1 and then completes, and time
        // 0 completes with no tick.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) {
                        return (time - aLong);
                    }
                })
                .subscribe(subscriber);
        return subscriber;
    }
}

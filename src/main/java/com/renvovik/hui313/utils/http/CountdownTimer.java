package com.renvovik.hui313.utils.http;

import b.a.ab;
import b.a.f.h;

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
    public static b.a.i.e<Long> countdown(final long time, b.a.i.e<Long> subscriber) {
        // Emits at once and then every second. take(time) stops after time values, and map turns
        // 0, 1, 2… into time, time-1… For example, time 3 gives 3, 2, 1, then completion, and 0 is
        // never emitted.
        ab.interval(0, 1, TimeUnit.SECONDS)
                .take(time)
                .subscribeOn(b.a.m.b_2.b())
                .observeOn(b.a.a.b.a_2.a())
                .map(new h<Long, Long>() {
                    @Override
                    public Long a(Long aLong) {
                        return (time - aLong);
                    }
                })
                .subscribe(subscriber);
        return subscriber;
    }
}

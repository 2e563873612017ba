/*
 * Receives CountdownTimer's remaining-second values: each one reaches onTick through dispatchTick,
 * completion calls onFinish, and errors are swallowed by the empty final onError.
 */
package com.renvovik.hui313.utils.http;

import io.reactivex.observers.DisposableObserver;

/** 倒计时订阅
 */
public abstract class CountdownObserver extends DisposableObserver<Long> {

    protected abstract void onTick(Long progress);

    protected abstract void onFinish();

    @Override
    public final void onComplete() {
        onFinish();
    }

    @Override
    public void onNext(Long value) {
        dispatchTick(value);
    }

    @Override
    public final void onError(Throwable e) {

    }

    public final void dispatchTick(Long tick) {
        onTick(tick);
    }
}

/* Stand-in for the unserved RxLife library: an Observable bound to a lifecycle owner, subscribed
 * with next and error consumers, a next consumer only, or an observer. */
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public void subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        RxLife.bind(owner, upstream.subscribe(onNext, onError));
    }

    public void subscribe(Consumer<? super T> onNext) {
        subscribe(onNext, Throwable::printStackTrace);
    }

    public void subscribe(DisposableObserver<T> observer) {
        RxLife.bind(owner, upstream.subscribeWith(observer));
    }
}

/*
 * Wraps an Observer in a weak reference and forwards each update to it; the first update after the
 * target has been collected removes the wrapper from the observable instead.
 */
package com.syreto.cycledroid;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * Passes updates on to an observer held weakly, so observing does not keep it alive. Once the
 * observer is gone, the next update removes this from the observable.
 */
public class WeakObserver implements Observer {

	private final WeakReference<Observer> observer;

	public WeakObserver(Observer observer) {
		this.observer = new WeakReference<Observer>(observer);
	}

	@Override
	public void update(Observable observable, Object data) {
		Observer target = observer.get();
		if (target == null) {
			// java.util.Observable notifies from a copy of its observer list, so removing this
			// wrapper during a notification is allowed.
			observable.deleteObserver(this);
		} else {
			target.update(observable, data);
		}
	}
}

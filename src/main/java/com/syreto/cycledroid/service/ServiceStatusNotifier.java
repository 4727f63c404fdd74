package com.syreto.cycledroid.service;

import java.util.Observable;

public class ServiceStatusNotifier extends Observable {

	/**
	 * Only this package and subclasses can construct it; TripService holds the one shared
	 * instance.
	 */
	protected ServiceStatusNotifier() {
	}

	/**
	 * Made accessible within the package, so the service can mark a change before notifyObservers()
	 */
	@Override
	protected void setChanged() {
		super.setChanged();
	}

}

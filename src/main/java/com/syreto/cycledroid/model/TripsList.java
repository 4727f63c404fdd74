/*
 * A plain ArrayList of trips that gets observer support by composition: it cannot also extend
 * Observable, so it holds one and forwards add, delete and notify to it.
 */
package com.syreto.cycledroid.model;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The trips of the store. Observers are told, with this list as the argument, when the list or
 * its order changes.
 */
public class TripsList extends ArrayList<Trip> {

	/**
	 * Subclassed because setChanged is protected; marking the object changed before each send
	 * makes every notifyObservers call reach the observers.
	 */
	private final Observable observable = new Observable() {
		@Override
		public void notifyObservers() {
			setChanged();
			super.notifyObservers(TripsList.this);
		}
	};

	/**
	 * @return the trip with the given id, or null when none has it
	 */
	public Trip getById(long id) {
		for (Trip trip : this) {
			// getId() is unboxed for this comparison, so a trip with a null id throws
			// NullPointerException.
			if (trip.getId() == id) {
				return trip;
			}
		}
		return null;
	}

	public void addObserver(Observer observer) {
		observable.addObserver(observer);
	}

	public void deleteObserver(Observer observer) {
		observable.deleteObserver(observer);
	}

	public void notifyObservers() {
		observable.notifyObservers();
	}
}

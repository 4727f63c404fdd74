package com.syreto.cycledroid.service;

public class ServiceState {

	public enum State {
		/** tracking service is not running */
		SERVICE_DISABLED,
		/** system GPS is disabled */
		GPS_DISABLED,
		/** no fix */
		NO_FIX,
		/** system GPS has a fix, but our points are not recorded yet (trip paused) */
		ACQUIRING,
		/** fix */
		FIX
	};
	/**
	 * TripService mutates these fields in place, so every reader of the shared instance sees the
	 * same changing object, not a snapshot.
	 */
	protected State state;
	protected int satellitesCount;

	public ServiceState(State state, int satellitesCount) {
		this.state = state;
		this.satellitesCount = satellitesCount;
	}

	public State getState() {
		return state;
	}

	public int getSatellitesCount() {
		return satellitesCount;
	}

}

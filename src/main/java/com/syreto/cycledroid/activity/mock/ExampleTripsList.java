package com.syreto.cycledroid.activity.mock;

import android.content.Context;

import com.syreto.cycledroid.model.Trip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists give trips which are published as a part of application
 * 
 */
public class ExampleTripsList {
	private static List<Trip> tripsList = null;

	private ExampleTripsList() {
	};

	/**
	 * Returns list of trips which are created as a part of application
	 * 
	 * @param context
	 *            - needed context
	 * 
	 * @return list of predefined trips
	 */
	public static List<Trip> getTripsList(Context context) {
		// The list is built on the first call and kept for the process, so the context of later
		// calls is ignored.
		if (tripsList == null) {
			tripsList = new ArrayList<Trip>();
			tripsList.add(new ExampleTripCity(context));
			tripsList.add(new ExampleTripLakes(context));
			tripsList.add(new ExampleTripTraining(context));
			tripsList.add(new ExampleTripWeekend(context));
		}

		// A read-only view, so callers cannot change the shared cached list.
		return Collections.unmodifiableList(tripsList);
	}
}

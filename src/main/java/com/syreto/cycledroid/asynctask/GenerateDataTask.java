/*
 * Runs a graph data generator over one trip as a background task and keeps the resulting array for
 * callers to read afterwards.
 */
package com.syreto.cycledroid.asynctask;

import com.jjoe64.graphview.GraphViewData;
import com.syreto.cycledroid.graph.GraphDataGenerator;
import com.syreto.cycledroid.model.Trip;

/**
 * AsyncTask for generating graph data.
 */
public class GenerateDataTask extends ExtendedAsyncTask
{
	// Data
	private final Trip trip;
	private final GraphDataGenerator generator;
	// Result
	private GraphViewData[] data;

	public GenerateDataTask(AsyncTaskActivity activity, Trip trip, GraphDataGenerator generator)
	{
		super(activity);
		this.trip = trip;
		this.generator = generator;
		this.data = null;
	}

	@Override
	protected void executeTask()
	{
		data = generator.generateData(trip, this);
	}

	/**
	 * Stays null until executeTask has stored the generator's result.
	 */
	public GraphViewData[] getData()
	{
		return data;
	}
}

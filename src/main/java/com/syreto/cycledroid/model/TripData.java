package com.syreto.cycledroid.model;

import android.location.Location;

import com.jjoe64.graphview.GraphViewData;

/**
 * A point source for graphs with no identity of its own. Name, description and id calls throw, and
 * points are added only through newPoint.
 */
public abstract class TripData extends TripSingle
{
    /**
     * Exception message if invoke getId, getName, setName, setDescription or getDescription methods
     */
    private final static String EXCEPTION_USE_TRIP = "Use class Trip instead.";
    /**
     * Exception message if invoke addPoint method
     */
    private final static String EXCEPTION_USE_NEWPOINT = "Use method newPoint instead.";

    public TripData()
    {
        super(null, null);
    }


    @Override
    public Long getId()
    {
        throw new UnsupportedOperationException(EXCEPTION_USE_TRIP);
    }

    @Override
    public String getName()
    {
        throw new UnsupportedOperationException(EXCEPTION_USE_TRIP);
    }

    @Override
    public String getDescription()
    {
        throw new UnsupportedOperationException(EXCEPTION_USE_TRIP);
    }

    @Override
    public void setName(String name)
    {
        throw new UnsupportedOperationException(EXCEPTION_USE_TRIP);
    }

    @Override
    public void setDescription(String description)
    {
        throw new UnsupportedOperationException(EXCEPTION_USE_TRIP);
    }

    /**
     * Adds new point to trip and generates new GraphViewData point.
     * @param location new point to be added
     * @return point GraphViewData point
     */
    public GraphViewData newPoint(Location location)
    {
        // Calls the parent directly because this class's addPoint throws. The point is added first
        // so generatePair sees it.
        super.addPoint(location);
        return generatePair();
    }

    /**
     * Called once after each point is appended, to build the graph point for the updated trip.
     */
    protected abstract GraphViewData generatePair();

    @Override
    public void addPoint(Location location)
    {
        throw new UnsupportedOperationException(EXCEPTION_USE_NEWPOINT);
    }
}

/*
 * Keeps one shared registry of observers for five kinds of change and relays each notification to
 * every object registered for that kind. An object is filed by the listener interfaces it
 * implements, so a single register call puts an object that implements several interfaces into
 * several lists, and unregister takes it out of all of them. Each on... method calls the
 * registered listeners in order of registration and passes along the changed setting or service
 * state where there is one.
 */
package com.syreto.cycledroid.global;

import com.syreto.cycledroid.service.ServiceState;

import java.util.List;
import java.util.Vector;

public class Listener {
    /**
     * Created on the first getInstance call and then returned to every later caller.
     */
    private static Listener instance = null;
    private final List<TripsListChangeListener> tripsList;
    private final List<TripChangeListener> trip;
    private final List<TripValuesChangeListener> tripValues;
    private final List<SettingsChangeListener> settings;
    private final List<ServiceStateChangeListener> serviceState;

    /**
     * Vector synchronizes each add, remove and get on the list itself.
     */
    private Listener() {
        this.tripsList = new Vector<>();
        this.trip = new Vector<>();
        this.tripValues = new Vector<>();
        this.settings = new Vector<>();
        this.serviceState = new Vector<>();
    }
    public static Listener getInstance() {
        if (instance == null)
            instance = new Listener();
        return instance;
    }
    /**
     * Each interface is checked separately rather than with else-if, so an object implementing
     * several lands in each matching list. Registering the same object twice adds it twice, and it
     * is then notified twice.
     */
    public void register(Object object) {
        if (object instanceof TripsListChangeListener)
            tripsList.add((TripsListChangeListener) object);
        if (object instanceof TripChangeListener)
            trip.add((TripChangeListener) object);
        if (object instanceof TripValuesChangeListener)
            tripValues.add((TripValuesChangeListener) object);
        if (object instanceof SettingsChangeListener)
            settings.add((SettingsChangeListener) object);
        if (object instanceof ServiceStateChangeListener)
            serviceState.add((ServiceStateChangeListener) object);
    }
    /**
     * List.remove drops only the first occurrence, so an object registered twice needs two
     * unregister calls. An object that was never registered is ignored.
     */
    public void unregister(Object object) {
        if (object instanceof TripsListChangeListener)
            tripsList.remove((TripsListChangeListener) object);
        if (object instanceof TripChangeListener)
            trip.remove((TripChangeListener) object);
        if (object instanceof TripValuesChangeListener)
            tripValues.remove((TripValuesChangeListener) object);
        if (object instanceof SettingsChangeListener)
            settings.remove((SettingsChangeListener) object);
        if (object instanceof ServiceStateChangeListener)
            serviceState.remove((ServiceStateChangeListener) object);
    }
    public void onTripsListChanged() {
        for (TripsListChangeListener tripsListChangeListener : tripsList)
            tripsListChangeListener.onTripsListChanged();
    }
    public void onTripChanged() {
        for (TripChangeListener tripChangeListener : trip)
            tripChangeListener.onTripChanged();
    }
    public void onTripValuesChanged() {
        for (TripValuesChangeListener tripValuesChangeListener : tripValues)
            tripValuesChangeListener.onTripValuesChanged();
    }
    public void onSettingsChanged(Settings.Setting changedSetting) {
        for (SettingsChangeListener settingsChangeListener : settings)
            settingsChangeListener.onSettingsChanged(changedSetting);
    }
    /**
     * The parameter shadows the field, hence this.serviceState for the list of listeners.
     */
    public void onServiceStateChanged(ServiceState serviceState) {
        for (ServiceStateChangeListener serviceStateChangeListener : this.serviceState)
            serviceStateChangeListener.onServiceStateChanged(serviceState);
    }

    public interface TripsListChangeListener {
        void onTripsListChanged();
    }
    public interface TripChangeListener {
        void onTripChanged();
    }
    public interface TripValuesChangeListener {
        void onTripValuesChanged();
    }
    public interface SettingsChangeListener {
        void onSettingsChanged(Settings.Setting changedSetting);
    }
    public interface ServiceStateChangeListener {
        void onServiceStateChanged(ServiceState serviceState);
    }
}

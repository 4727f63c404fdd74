/*
 * A CustomOpenGraphObject of type "fitness.bikes", with setters for its course, sharing flag and
 * start and end times, each stored under its own property name.
 */
package com.syreto.cycledroid.activity.facebook;

import com.facebook.model.OpenGraphAction;

import java.util.Date;

/**
 * A Facebook OpenGraph "bikes" action on a course.
 */
class OpenGraphActionBikes extends CustomOpenGraphObject implements OpenGraphAction {

    public static final String TYPE = "fitness.bikes";

    public OpenGraphActionBikes() {
        super(TYPE);
    }

    public void setCourse(OpenGraphObjectCourse course) {
        setProperty("course", course);
    }

    public void setExplicitlyShared(boolean explicitlyShared) {
        setProperty("fb:explicitly_shared", explicitlyShared);
    }

    public void setStartTime(long startTime) {
        // The long is taken as milliseconds since the epoch, as the Date constructor expects.
        setProperty("start_time", new Date(startTime));
    }

    public void setEndTime(long endTime) {
        setProperty("end_time", new Date(endTime));
    }
}

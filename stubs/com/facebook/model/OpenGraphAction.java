/*
 * Stand-in for the Facebook SDK's Open Graph action (see README): the share service is not rebuilt
 * here. An action is whatever the app hands to the share dialog; the dialog logs it.
 */
package com.facebook.model;

/**
 * Empty here, while the SDK's interface extends GraphObject with typed accessors.
 */
public interface OpenGraphAction {
}

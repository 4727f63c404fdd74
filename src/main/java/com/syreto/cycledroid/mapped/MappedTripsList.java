/*
 * Presents a TripsList as a read-only List of MappedTrip, so each trip can be looked up by index
 * and then by key. Only get, size and isEmpty work; they delegate to the wrapped list, and get
 * wraps the chosen trip with the shared FormatterSettings. Every other List method, including
 * iterator, throws UnsupportedOperationException. Callers must therefore walk the list by index
 * from zero to size minus one rather than with a for-each loop.
 */
package com.syreto.cycledroid.mapped;

import com.syreto.cycledroid.activity.FormatterSettings;
import com.syreto.cycledroid.model.TripsList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class wraps the {@link TripsList} class as a list of {@link MappedTrip} objects.
 *
 */
public class MappedTripsList implements List<MappedTrip> {
    /**
     * Shared message for every method that throws.
     */
    private static final String EXCEPTION_UNSUPPORTED = "Only get and size operations are supported.";
    private final TripsList list;
    /**
     * Passed unchanged into every MappedTrip that get creates, so all rows are formatted with the
     * same settings.
     */
    private final FormatterSettings formatter;

    /**
     * @param list The {@link TripsList} to be wrapped.
     * @param formatter The {@link FormatterSettings} to be used by the created instance.
     */
    public MappedTripsList(final TripsList list, final FormatterSettings formatter) {
        this.list = list;
        this.formatter = formatter;
    }

    @Override
    public boolean add(final MappedTrip object) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public void add(final int location, final MappedTrip object) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public boolean addAll(final Collection<? extends MappedTrip> collection) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public boolean addAll(final int location, final Collection<? extends MappedTrip> collection) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public boolean contains(final Object object) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public boolean containsAll(final Collection<?> collection) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    /**
     * A new MappedTrip is made on every call and none are kept, so two calls with the same index
     * return different objects over the same trip. Formatting happens only later, when a key is
     * asked for through MappedTrip.get.
     */
    @Override
    public MappedTrip get(final int location) {
        return new MappedTrip(list.get(location), formatter);
    }

    @Override
    public int indexOf(final Object object) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    /**
     * Delegates to the wrapped list rather than throwing, so emptiness checks work alongside size.
     */
    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * Throws like the other unsupported methods, so a for-each loop over this list fails at once;
     * use get with an index instead.
     */
    @Override
    public Iterator<MappedTrip> iterator() {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public int lastIndexOf(final Object object) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public ListIterator<MappedTrip> listIterator() {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public ListIterator<MappedTrip> listIterator(final int location) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public MappedTrip remove(final int location) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public boolean remove(final Object object) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public boolean removeAll(final Collection<?> collection) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public boolean retainAll(final Collection<?> collection) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public MappedTrip set(final int location, final MappedTrip object) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    /**
     * The size reflects the wrapped TripsList at the time of the call, since the constructor keeps
     * only a reference to it.
     */
    @Override
    public int size() {
        return list.size();
    }

    @Override
    public List<MappedTrip> subList(final int start, final int end) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    /**
     * Array conversion is not supported either, so any bulk copy must also go through get.
     */
    @Override
    public Object[] toArray() {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }

    @Override
    public <T extends Object> T[] toArray(final T[] array) {
        throw new UnsupportedOperationException(EXCEPTION_UNSUPPORTED);
    }
}

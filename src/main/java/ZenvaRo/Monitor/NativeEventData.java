/*
 * Describes one event filter: its id, the event name it listens for, the attribute containers to
 * match, and flags for synchronous and child matching. Equality and hash code use only the id, so
 * two filters with the same id but different tags count as equal.
 * NativeEventsProcessor.removeSyncMatchingFilter relies on this through Vector.remove.
 */
package ZenvaRo.Monitor;

import ZenvaRo.Search.AttributeValue.AttributesContainer;

/**
 * Contains native event data
 */
public class NativeEventData {

    /**
     * Filter id.
     */
    private int id;

    /**
     * Event name
     */
    private String eventName;

    /**
     * Flag that indicates that the filter must be matched synchronously
     */
    private boolean matchSync;

    /**
     * Filter
     */
    private AttributesContainer[] nativeTags;

    /**
     * Flag that indicates whether the children can be matched as well
     */
    private boolean matchChildren;

    public NativeEventData(int id, String eventName, boolean matchSync, AttributesContainer[] nativeTags, boolean matchChildren) {
        this.id = id;
        this.eventName = eventName;
        this.matchSync = matchSync;
        this.nativeTags = nativeTags;
        this.matchChildren = matchChildren;
    }

    public int getId() {
        return id;
    }

    public String getEventName() {
        return eventName;
    }

    public boolean matchSync() {
        return matchSync;
    }

    public AttributesContainer[] getNativeTags() {
        return nativeTags;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NativeEventData that = (NativeEventData) o;

        // Past the class check, equality and hashCode use only the id, so two filters of one class
        // with the same id count as one in sets and maps.
        if (id != that.id) return false;

        return true;
    }

    public boolean isMatchChildren() {
        return matchChildren;
    }

    /**
     * Returns the id itself so that hashing agrees with the id-only equals.
     */
    public int hashCode() {
        return id;
    }
}

/*
 * Receives accessibility events and forwards them to the bridge in two steps. First the event is
 * checked against the registered synchronous filters and any hits are raised as matched events;
 * then the event itself is raised for its element. Both raise paths look up the top-level window
 * handle through the bridge's AccessibleContextUtils and do not raise when it is 0. The filter
 * list is the only state: the add and remove methods edit it and every event reads it. Failures
 * are logged, not thrown.
 */
package ZenvaRo.Monitor;

import ZenvaRo.AccessibleUtils.AccessibleContextUtils;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.NativeMatching.MatchedEventFilters;
import ZenvaRo.NativeMatching.NativeMatchingRequest;
import ZenvaRo.UiPathBridgeImpl;

import java.util.Locale;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

/*
    Receives raised native events and takes appropriate action: raises the event, matches it against filters etc.
 */

public class NativeEventsProcessor {

    private static final UiPathLogger logger = UiPathLoggerManager.getLogger();

    /**
     * Raw Vector holding NativeEventData. addSyncMatchingFilter keeps at most one entry per id.
     */
    private Vector syncMatchingFilters;

    public NativeEventsProcessor() {
        syncMatchingFilters = new Vector();
    }

    /**
     * Scans the whole list for the same id and adds only if none is found. Re-adding an existing
     * id keeps the earlier filter and ignores the new event name and tags.
     */
    void addSyncMatchingFilter(NativeEventData filter) {
        boolean contains = false;
        for (int index = 0; index < syncMatchingFilters.size(); index++) {
            NativeEventData savedFilter = (NativeEventData) syncMatchingFilters.get(index);
            if (savedFilter.getId() == filter.getId()) {
                contains = true;
            }
        }
        if (!contains) {
            syncMatchingFilters.add(filter);
        }
    }

    /**
     * Vector.remove uses NativeEventData.equals, which compares only ids, so any object with the
     * same id removes the stored filter. Removing an id that is not present does nothing.
     */
    void removeSyncMatchingFilter(NativeEventData filter) {
        syncMatchingFilters.remove(filter);
    }

    public void processNativeEvent(AccessibleContext accessibleContext, String eventName, String virtualEventName) {
        // Any null argument stops processing before the filters are read, so nothing is raised.
        if (virtualEventName == null || eventName == null || accessibleContext == null) {
            logger.warning("EventSource is null");
            return;
        }

        try {
            // Synchronous matches are raised before the plain event. Both calls share one try, so
            // an exception during matching also skips raiseNativeEvent.
            matchAgainstSyncFilters(accessibleContext, eventName, virtualEventName);
            raiseNativeEvent(accessibleContext, eventName, virtualEventName);
        }
        catch(Exception exception) {
            logger.exception("Exception", exception);
        }
    }


    public void matchAgainstSyncFilters(final AccessibleContext accessibleContext, String eventName, String virtualEventName) {
        // Filters are chosen by the concrete event name, not the virtual one.
        Vector relevant = getRelevantSyncMatchingFilters(eventName);

        if (relevant == null) {
            logger.warning("Could not retrieve relevant sync matching filters");
            return;
        }
        // When no filter listens for this event, no matching work is done at all.
        if (relevant.size() == 0) return;

        NativeMatchingRequest[] requests = buildNativeMatchingRequests(relevant);
        if (requests == null) {
            logger.warning("Could not build partial search requests.");
            return;
        }

        // The results are copied into an EventTargetDetails array below, so every element must be
        // an EventTargetDetails.
        MatchedEventFilters matchedEventFilters = new MatchedEventFilters(requests, accessibleContext);
        Vector results = matchedEventFilters.getResults();
        if (results == null || results.size() == 0) return;

        raiseNativeEventMatchedSync((EventTargetDetails[]) results.toArray(new EventTargetDetails[results.size()]),
                    eventName, virtualEventName);
    }



    private Vector getRelevantSyncMatchingFilters(String eventName) {
        if (eventName == null) return null;

        Vector returnVector = new Vector();
        for (int index = 0; index < syncMatchingFilters.size(); index++) {
            NativeEventData filter = (NativeEventData) syncMatchingFilters.get(index);
            // A filter with null tags is never matched, even when its event name fits.
            if (filter.getEventName().equals(eventName) && filter.getNativeTags() != null) {
                returnVector.add(filter);
            }
        }
        return returnVector;
    }

    /**
     * Builds one request per filter, in list order, with the filter's tags, id and child-matching
     * flag. For example, two relevant filters give an array of length 2. It never returns null.
     */
    private NativeMatchingRequest[] buildNativeMatchingRequests(Vector filters) {

        Vector returnVector = new Vector();
        for (int index = 0; index < filters.size(); index++) {
            NativeEventData filter = (NativeEventData) filters.get(index);
            NativeMatchingRequest partialSearchRequest =
                    new NativeMatchingRequest(filter.getNativeTags(), filter.getId(), filter.isMatchChildren());

            returnVector.add(partialSearchRequest);
        }

        NativeMatchingRequest[] requests = new NativeMatchingRequest
                        [returnVector.size()];

        returnVector.toArray(requests);
        return requests;
    }

    public void raiseNativeEventMatchedSync(EventTargetDetails[] eventTargetDetails, String eventName, String virtualEventName) {
        try {
            if (eventTargetDetails.length == 0) return;

            // All matched details are reported against the window of the first entry's topElement.
            AccessibleContext accessibleContext = eventTargetDetails[0].topElement;

            AccessibleContextUtils accessibleContextUtils = UiPathBridgeImpl.theAccessBridge.getAccContextUtils();

            int windowHandle = accessibleContextUtils.getTopLevelWindowHandleFromAccessibleContext(accessibleContext);

            // A handle of 0 means the window could not be found, so the event is dropped with a
            // warning.
            if (windowHandle != 0) {
                UiPathBridgeImpl.theAccessBridge.raiseNativeEventMatchedSync(eventTargetDetails, windowHandle, eventName, virtualEventName);
            }
            else {
                logger.warning("Could not extract top level window for event " + eventName);
            }
        }
        catch(Exception exception) {
            logger.exception("Exception", exception);
        }
    }

    public void raiseNativeEvent(final AccessibleContext accessibleContext, String eventName, String virtualEventName) {
        try {
            AccessibleContextUtils accessibleContextUtils = UiPathBridgeImpl.theAccessBridge.getAccContextUtils();

            int windowHandle = accessibleContextUtils.getTopLevelWindowHandleFromAccessibleContext(accessibleContext);

            if (windowHandle != 0) {
                AccessibleRole accessibleRole = accessibleContext.getAccessibleRole();
                if (accessibleRole != null) {

                    // The role is sent as its display string in Locale.US, so the name does not
                    // depend on the JVM's default locale.
                    UiPathBridgeImpl.theAccessBridge.raiseNativeEvent(
                        accessibleContext, windowHandle, accessibleRole.toDisplayString(Locale.US),
                        eventName, virtualEventName);
                }
                else {
                    logger.warning("Could not accessibleRole from accessibleContext");
                }
            }
            else {
                logger.warning("Could not extract top level window for event " + eventName);
            }
        }
        catch(Exception exception) {
            logger.exception("Exception", exception);
        }
    }



}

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
import ZenvaRo.NativeMatching.ElementMatchedEventFilters;
import ZenvaRo.NativeMatching.ElementNativeMatchingRequest;
import ZenvaRo.NativeMatching.SelectorMatchedEventFilters;
import ZenvaRo.NativeMatching.SelectorNativeMatchingRequest;
import ZenvaRo.UiPathBridgeImpl;

import java.util.Locale;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

//TODO: every event is processed even if we did not register for it
public class NativeEventsProcessor
{
	private static final UiPathLogger logger = UiPathLoggerManager.getLogger();

	/**
	 * Sync filters kept across calls. Entries are unique by getId(), compared with ==, and are
	 * added and removed through NativeEventsService.
	 */
	private Vector syncMatchingFilters = new Vector();

	/**
	 * The first filter with a given id wins. A later one with the same id is logged and dropped,
	 * so registering twice never yields two matches per event.
	 */
	void addSyncMatchingFilter(NativeEventData eventFilter)
	{
		for(int i = 0; i < syncMatchingFilters.size(); i++)
		{
			NativeEventData filterI = (NativeEventData)syncMatchingFilters.get(i);
			if(filterI.getId() == eventFilter.getId())
			{
				logger.error("We should not try to add the same sync matched filter multiple times.");
				return;
			}
		}
		
		syncMatchingFilters.add(eventFilter);
	}

	void removeSyncMatchingFilter(NativeEventData eventFilter)
	{
		// Vector.remove goes by equals() and drops only the first equal entry, unlike the id check
		// in addSyncMatchingFilter. NativeEventData.equals compares the class and the id, so any
		// object of the same class with the same id removes the stored filter. Removing an id that
		// is not present does nothing.
		syncMatchingFilters.remove(eventFilter);
	}

	public void processNativeEvent(AccessibleContext eventSource, String eventName, String properties)
	{
		// A null in any of the three arguments skips both matching and raising, and the same
		// warning is logged in every case.
		if (eventName == null || properties == null || eventSource == null)
		{
			logger.warning("EventSource is null");
		}
		else
		{
			// Sync matches are raised before the plain native event. Both share one try, so an
			// exception while matching also suppresses raiseNativeEvent.
			try
			{
				matchAgainstSyncFilters(eventSource, eventName, properties);
				
				raiseNativeEvent(eventSource, eventName, properties);
			}
			catch (Exception e)
			{
				logger.exception("Exception", e);
			}

		}
	}

	public void matchAgainstSyncFilters(AccessibleContext eventSource, String eventName, String properties)
	{
		// Filters are chosen by the event name alone, not by the properties.
		Vector relevantSyncMatchingFilters = getRelevantSyncMatchingFilters(eventName);
		// Null only for a null event name, which processNativeEvent already excludes. The check
		// covers direct calls to this public method.
		if(relevantSyncMatchingFilters == null)
		{
			logger.warning("Could not retrieve relevant sync matching filters");
			return;
		}
				
		// No filters with tags or an element registered for this event name, so neither matcher
		// is built and nothing sync is raised.
		if(relevantSyncMatchingFilters.size() == 0)
			return;

		Vector selectorMatchingFilters = new Vector();
		Vector elementMatchingFilters = new Vector();
		// Element filters go by their element; any other filter with tags, also a plain
		// NativeEventData as the native caller builds it, is a selector filter. One with neither
		// never gets here: getRelevantSyncMatchingFilters leaves it out.
		for(int i = 0; i < relevantSyncMatchingFilters.size(); i++)
		{			
			NativeEventData eventData = (NativeEventData)relevantSyncMatchingFilters.get(i);

			if(eventData instanceof ElementNativeEventData)
			{
				elementMatchingFilters.add(eventData);
			}
			else if(eventData.getNativeTags() != null)
			{
				selectorMatchingFilters.add(eventData);
			}
			else
			{
				logger.error("Invalid native event data");
			}
		}

		// Both matchers run even when their request array is empty. Selector results come before
		// element results in the combined array.
		Vector selectorMatchingResults = matchAgainstSyncSelectorFilters(eventSource, selectorMatchingFilters);
		
		Vector elementMatchingResults = matchAgainstSyncElementFilters(eventSource, elementMatchingFilters);
		
		Vector allMatchingResults = new Vector();
		if(selectorMatchingResults != null)
			allMatchingResults.addAll(selectorMatchingResults);
		if(elementMatchingResults != null)
			allMatchingResults.addAll(elementMatchingResults);
		
		// The sync event is raised only when at least one filter matched. The results are copied
		// into an EventTargetDetails array, so every element must be an EventTargetDetails.
		if(allMatchingResults.size() != 0)
		{
			raiseNativeEventMatchedSync((EventTargetDetails[])allMatchingResults.toArray(new EventTargetDetails[allMatchingResults.size()]), eventName, properties);
		}
	}

	private Vector getRelevantSyncMatchingFilters (String eventName)
	{
		if(eventName == null)
			return null;
		
		Vector relevantSyncMatchingFilters = new Vector();
		
		for (int i = 0; i < syncMatchingFilters.size(); i++)
		{
			NativeEventData eventFilter = (NativeEventData)syncMatchingFilters.get(i);
			
			// A filter with null tags is never matched, even when its event name fits, unless it
			// is an element filter, which matches by its element.
			if(eventFilter.getNativeTags() == null && !(eventFilter instanceof ElementNativeEventData))
				continue;
			// Exact, case-sensitive comparison. A stored filter never has a null name, since
			// addListenerForEvent returns early on one.
			if(eventFilter.getEventName().equals(eventName))
			{
				relevantSyncMatchingFilters.add(eventFilter);
			}
		}

		return relevantSyncMatchingFilters;
	}

	Vector matchAgainstSyncSelectorFilters(AccessibleContext eventSource, Vector selectorMatchingFilters)
	{
		SelectorNativeMatchingRequest[] selectorMatchingRequests = buildSelectorNativeMatchingRequests(selectorMatchingFilters);		
		
		SelectorMatchedEventFilters selectorMatchedFilters = new SelectorMatchedEventFilters(selectorMatchingRequests, eventSource);
		
		return selectorMatchedFilters.getResults();
	}

	/**
	 * Builds one request per filter, in list order, with the filter's tags, id and child-matching
	 * flag. For example, two relevant filters give an array of length 2. It never returns null.
	 */
	private SelectorNativeMatchingRequest[] buildSelectorNativeMatchingRequests(Vector selectorMatchingFilters)
	{
		Vector selectorMatchingRequests = new Vector();
		
		for(int i = 0; i < selectorMatchingFilters.size(); i++)
		{
			NativeEventData selectorFilter = (NativeEventData)selectorMatchingFilters.get(i);
			
			SelectorNativeMatchingRequest selectorNativeMatchingRequest = new SelectorNativeMatchingRequest(selectorFilter.getNativeTags(), selectorFilter.getId(), selectorFilter.isMatchChildren());
			
			selectorMatchingRequests.add(selectorNativeMatchingRequest);
		}
				
		return (SelectorNativeMatchingRequest[]) selectorMatchingRequests.toArray(new SelectorNativeMatchingRequest[selectorMatchingRequests.size()]);
	}

	Vector matchAgainstSyncElementFilters(AccessibleContext eventSource, Vector syncElementMatchingFilters)
	{	
		ElementNativeMatchingRequest[] elementMatchingRequests = buildElementNativeMatchingRequests(syncElementMatchingFilters);

		ElementMatchedEventFilters elementMatchedFilters = new ElementMatchedEventFilters(elementMatchingRequests, eventSource);		
		
		return elementMatchedFilters.getResults();
	}

	private ElementNativeMatchingRequest[] buildElementNativeMatchingRequests(Vector elementMatchingFilters)
	{
		Vector elementMatchingRequests = new Vector();
		
		for(int i = 0; i < elementMatchingFilters.size(); i++)
		{
			ElementNativeEventData elementFilter = (ElementNativeEventData)elementMatchingFilters.get(i);
			
			ElementNativeMatchingRequest elementNativeMatchingRequest = new ElementNativeMatchingRequest(elementFilter.getElement(), elementFilter.getId(), elementFilter.isMatchChildren());
			
			elementMatchingRequests.add(elementNativeMatchingRequest);
		}

		return (ElementNativeMatchingRequest[]) elementMatchingRequests.toArray(new ElementNativeMatchingRequest[elementMatchingRequests.size()]);
	}

	public void raiseNativeEventMatchedSync(EventTargetDetails[] eventTargetDetails, String eventName, String properties)
	{
		try
		{
			// An empty array raises nothing. A null array throws inside the try and is only
			// logged.
			if(eventTargetDetails.length == 0)
				return;
			
			// The window handle comes from the first result's topElement and is used for the whole
			// batch.
			final AccessibleContext topElement = eventTargetDetails[0].topElement;
			UiPathBridgeImpl.theAccessBridge.getAccContextUtils();
			
			int hwndTLW = AccessibleContextUtils.getTopLevelWindowHandleFromAccessibleContext(topElement);
			// A handle of 0 means no top-level window was found, and the batch is dropped with a
			// warning.
			if (hwndTLW != 0)
			{
				UiPathBridgeImpl.theAccessBridge.raiseNativeEventMatchedSync(eventTargetDetails, hwndTLW, eventName, properties);
			}
			else
				logger.warning("Could not extract top level window for event " + eventName);
		}
		catch (Exception e)
		{
			logger.exception("Exception", e);
		}
	}

	public void raiseNativeEvent(AccessibleContext eventSource, String eventName, String properties)
	{
		try
		{
			UiPathBridgeImpl.theAccessBridge.getAccContextUtils();
			int hwndTLW = AccessibleContextUtils.getTopLevelWindowHandleFromAccessibleContext(eventSource);
			if (hwndTLW != 0)
			{
				AccessibleRole accessibleRole = eventSource.getAccessibleRole();
				if (accessibleRole != null)
				{
					// Locale.US keeps the role name the same whatever the JVM default locale is.
					UiPathBridgeImpl.theAccessBridge.raiseNativeEvent(eventSource, hwndTLW, accessibleRole.toDisplayString(Locale.US), eventName, properties);
				}
				else
					logger.warning("Could not accessibleRole from accessibleContext");
			}
			else
				logger.warning("Could not extract top level window for event " + eventName);
		}
		catch (Exception e)
		{
			logger.exception("Exception", e);
		}
	}
}

/*
 * Keeps a fixed set of native event handlers, one per event name, built once in the constructor,
 * and switches them on or off on request. refreshMonitoredEvents handles all removals first, then
 * all additions. Each entry's name is mapped to its virtual name, and the handler found under that
 * name is started or stopped. Entries flagged for sync matching also add or remove a filter in the
 * shared NativeEventsProcessor, which receives every incoming native event. Mutation reactions go
 * to the static bridge, and refreshAppComponents re-sends window activation to every frame.
 */
package ZenvaRo.Monitor;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Monitor.NativeEventHandler.AbstractNativeEventHandler;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.accessibility.AccessibleContext;

/**
 * Owns one handler per supported event name and the processor holding sync filters. It starts and
 * stops handlers and registers filters as monitored events change.
 */
public class NativeEventsService 
{
	private static final UiPathLogger logger = UiPathLoggerManager.getLogger();

	/**
	 * Raw Vector of AbstractNativeEventHandler, filled only by registerNativeEventHandlers and
	 * never changed afterwards, so lookups always scan the same list.
	 */
	private final Vector nativeEventHandlers = new Vector();
	private NativeEventsProcessor nativeEventsProcessor;

	/**
	 * Handlers are created eagerly, so only names listed in registerNativeEventHandlers can ever
	 * be monitored.
	 */
	public NativeEventsService()
	{
		// The processor is created here and kept for the service's life, so sync filters added and
		// removed later all land in this one instance.
		nativeEventsProcessor = new NativeEventsProcessor();
		registerNativeEventHandlers();
	}

	/**
	 * Instantiates and stores in a vector all the native event handlers available
	 */
	private void registerNativeEventHandlers()
	{
		// Each handler is built by the factory from its name constant, and getMonitoredEvent later
		// finds it again by the name the handler reports. A name missing here makes add and remove
		// requests only trace-log and return.
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.TEXT_CHANGED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.MOUSE_CLICKED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.FOCUS_GAINED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.FOCUS_LOST_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.KEY_PRESSED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.MOUSE_MOVED_EVENT_NAME));            
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.ELEMENT_MUTATED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.SELECTION_CHANGED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.ENABLED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.DISABLED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.CELL_VALUE_CHANGED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.CELL_SELECTED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.MOUSE_ENTERED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.MOUSE_EXITED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.MOUSE_PRESSED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.MOUSE_RELEASED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.MENU_SELECTED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.MENU_DESELECTED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.MENU_CANCELED_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.POPUP_MENU_VISIBLE_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.POPUP_MENU_INVISIBLE_EVENT_NAME));
		nativeEventHandlers.add(NativeEventsFactory.createNativeEventForEventName(NativeEventNames.POPUP_MENU_CANCELED_EVENT_NAME));
	}

	/**
	 * Removes listener for event defined by eventData
	 */
	private void removeListenerForEvent(NativeEventData eventData)
	{
		// Null entries or entries without a name are skipped silently, so one bad element never
		// stops the rest of a refresh.
		if(eventData == null || eventData.getEventName() == null) return;
		
		// Requests are matched against handlers by virtual name, not by the raw name the caller
		// passed, so handler names must match that form.
		String eventName = NativeEventNames.getVirtualNativeEventName(eventData.getEventName());
		AbstractNativeEventHandler nativeEvent = getMonitoredEvent(eventName);

		// An unknown name is only traced, and the sync filter is left untouched because the method
		// returns first.
		if(nativeEvent == null){logger.trace("Event " + eventName + " is not registered."); return;}
		
		// The handler is stopped before its sync filter is dropped.
		nativeEvent.stopListening();
		// if the event is a matching event
		if(eventData.matchSync()) nativeEventsProcessor.removeSyncMatchingFilter(eventData);
	}

	/**
	 * Adds listener for event defined by eventData
	 */
	private void addListenerForEvent(NativeEventData eventData)
	{
		// Because refreshMonitoredEvents runs every removal before any addition, an event listed
		// in both arrays ends up listening with its sync filter added again.
		if(eventData == null || eventData.getEventName() == null) return;

		String eventName = NativeEventNames.getVirtualNativeEventName(eventData.getEventName());
		AbstractNativeEventHandler nativeEvent = getMonitoredEvent(eventName);

		if(nativeEvent == null){logger.trace("Event " + eventName + " is not registered."); return;}

		// The filter is registered only after a handler was found for the name.
		nativeEvent.startListening();
		// if the event is a matching event
		if(eventData.matchSync()) nativeEventsProcessor.addSyncMatchingFilter(eventData);
	}

	/**
	 * Searches in the vector nativeEventHandlers the event with the name eventName
	 */
	private AbstractNativeEventHandler getMonitoredEvent(String eventName)
	{
		// Linear scan with case-sensitive String.equals; the first handler whose name matches is
		// returned, and null means no match.
		for(int i=0; i < nativeEventHandlers.size(); i++)
		{           
			AbstractNativeEventHandler nativeEvent = (AbstractNativeEventHandler)nativeEventHandlers.get(i);
			if(eventName.equals(nativeEvent.getEventName())) return nativeEvent;
		}

		return null;
	}

	/**
	 * Refresh the list of events that should be monitored. Adds/Removes the listeners
	 * accordingly to the eventsToAdd/eventsToRemove
	 * Removals run before additions, so an event present in both arrays ends up listening with its
	 * sync filter registered. Null arrays throw here uncaught; null elements are skipped.
	 */
	public void refreshMonitoredEvents(NativeEventData[] eventsToAdd, 
			NativeEventData[] eventsToRemove)
	{
		// remove listeners for the eventsToRemove
		for(int i=0; i < eventsToRemove.length; i++)
			removeListenerForEvent(eventsToRemove[i]);

		// add listeners for the eventsToAdd            
		for(int i=0; i < eventsToAdd.length; i++)
			addListenerForEvent(eventsToAdd[i]);
	}

	/**
	 * Sends WINDOW_DEACTIVATED and WINDOW_ACTIVATED events to
	 * all known application top-level windows. 
	 */
	public void refreshAppComponents()
	{
		// Any exception is logged and swallowed, so a failure on one frame skips the frames after
		// it.
		try
		{
			// Frame.getFrames lists every Frame the application created, visible or not.
			Frame[] frames = Frame.getFrames();
			if(frames == null) return;

			for(int i=0; i < frames.length; i++)
			{
				// Sends WINDOW_DEACTIVATED and then WINDOW_ACTIVATED events to the frame
				frames[i].dispatchEvent(new WindowEvent(frames[i], WindowEvent.WINDOW_DEACTIVATED));
				// Events go out in pairs, deactivated then activated, through dispatchEvent; with
				// two frames that makes four events, sent one frame at a time.
				frames[i].dispatchEvent(new WindowEvent(frames[i], WindowEvent.WINDOW_ACTIVATED));
			}
		} catch(Exception e){logger.exception("Exception", e);}
	}
	
	/**
	 * Passes events straight to the processor, which holds the sync filters set up by the listener
	 * methods above.
	 */
	public void processNativeEvent(AccessibleContext accessibleContext, String eventName, String eventData)
	{
		nativeEventsProcessor.processNativeEvent(accessibleContext, eventName, eventData);
	}
	
	public void raiseMutationEvent(int reactionId)
	{
		// The reaction id goes unchanged to the shared static bridge instance.
		UiPathBridgeImpl.theAccessBridge.raiseMutationEvent(reactionId);
	}
}

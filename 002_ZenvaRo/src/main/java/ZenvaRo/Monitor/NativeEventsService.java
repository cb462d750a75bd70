package ZenvaRo.Monitor;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Monitor.NativeEventData.NativeEventData;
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

 	private final Vector nativeEventHandlers = new Vector();

 	private NativeEventsProcessor nativeEventsProcessor = new NativeEventsProcessor();
	
 	/**
 	 * Handlers are created eagerly, so only names listed in registerNativeEventHandlers can ever
 	 * be monitored.
 	 */
 	public NativeEventsService()
	{  	
 		registerNativeEventHandlers();
	}

	private void registerNativeEventHandlers()
	{
		// Lookup later compares against each handler's getEventName(). A name missing here makes
		// add and remove requests only trace-log and return.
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

    private void removeListenerForEvent(NativeEventData nativeEventData)
    {
    	if(nativeEventData == null || nativeEventData.getEventName() == null )
    		return;
    	
    	// Incoming names are mapped to their virtual form before lookup, so handler names must
    	// match that form.
    	String nativeEventName = NativeEventNames.getVirtualNativeEventName(nativeEventData.getEventName());
    	
        AbstractNativeEventHandler nativeEventHandler = getMonitoredEvent(nativeEventName);
        
        if(nativeEventHandler == null)
        {
        	logger.trace(new StringBuffer().append("Event ").append(nativeEventName).append(" is not registered.").toString());
			return;
        }
        
   		nativeEventHandler.stopListening();
   		
   		// The filter is touched only for matchSync requests. Unregistered names return earlier and
   		// leave the filter list unchanged.
   		if(nativeEventData.matchSync())
   		{
   			nativeEventsProcessor.removeSyncMatchingFilter(nativeEventData);
   		}
    }
       
    private void addListenerForEvent(NativeEventData nativeEventData)
    {
    	if(nativeEventData == null || nativeEventData.getEventName() == null )
    		return;

    	String nativeEventName = NativeEventNames.getVirtualNativeEventName(nativeEventData.getEventName());
    	
    	AbstractNativeEventHandler nativeEventHandler = getMonitoredEvent(nativeEventName);
        if (nativeEventHandler == null)
        {
        	logger.trace(new StringBuffer().append("Event ").append(nativeEventName).append(" is not registered.").toString());
        	return;
        }
        
    	// The filter is registered only after a handler was found for the name.
    	nativeEventHandler.startListening();
    	
   		if(nativeEventData.matchSync())
   		{
   			nativeEventsProcessor.addSyncMatchingFilter(nativeEventData);
   		}
    }

    private AbstractNativeEventHandler getMonitoredEvent(String eventName)
	{
		for(int i = 0; i < nativeEventHandlers.size(); i++)
		{
			AbstractNativeEventHandler nativeEventHandler = (AbstractNativeEventHandler)nativeEventHandlers.get(i);
			
			// Linear search. The first handler with an equal name is returned.
			if(eventName.equals(nativeEventHandler.getEventName()))
				return nativeEventHandler;
		}

		return null;
	}

    /**
     * Removals run before additions, so an event present in both arrays ends up listening with its
     * sync filter registered. Null arrays throw here uncaught; null elements are skipped.
     */
    public void refreshMonitoredEvents(NativeEventData[] monitoredEventsToAdd, NativeEventData[] monitoredEventsToRemove)
    {
// remove old monitored events
    	for (int i = 0; i < monitoredEventsToRemove.length; i++)
    	{
    		removeListenerForEvent(monitoredEventsToRemove[i]);
    	}
    	
// add new monitored events
    	for (int i = 0; i < monitoredEventsToAdd.length; i++)
    	{        	
    		addListenerForEvent(monitoredEventsToAdd[i]);
    	}
    }

// deactivate and activate all the application windows
	public void refreshAppComponents()
	{
		try
		{
			// Frame.getFrames returns every frame this application created, including ones not
			// currently visible.
			Frame frames[] = Frame.getFrames();
			if(frames == null)
				return;
			
			for (int i = 0; i < frames.length; i++)
			{
				// Deactivate then activate, in this order, so each frame ends in the activated
				// state. dispatchEvent delivers synchronously on the calling thread.
				frames[i].dispatchEvent(new WindowEvent(frames[i], WindowEvent.WINDOW_DEACTIVATED));
				frames[i].dispatchEvent(new WindowEvent(frames[i], WindowEvent.WINDOW_ACTIVATED));
			}
		}
		catch (Exception e)
		{
			logger.exception("Exception", e);
		}
	}

	public void processNativeEvent(AccessibleContext eventSource, String eventName, String properties)
	{
		nativeEventsProcessor.processNativeEvent(eventSource, eventName, properties);
	}
	
	public void raiseMutationEvent(int mutationType)
	{
		UiPathBridgeImpl.theAccessBridge.raiseMutationEvent(mutationType);
	}
}

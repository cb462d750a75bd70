/*
 * Counts subscriptions to one named native event so that listeners are installed and removed only
 * once. The first startListening call installs the concrete listeners through startListeningImpl
 * and asks the native events service to refresh app components. The matching last stopListening
 * call removes them through stopListeningImpl. Both paths hold the same monitor, so the count and
 * the install/remove steps never interleave.
 */
package ZenvaRo.Monitor.NativeEventHandler;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.UiPathBridgeImpl;

public abstract class AbstractNativeEventHandler {
					
    protected static UiPathLogger logger = UiPathLoggerManager.getLogger();
    
    private final String eventName;
		
    /**
     * Placeholder for event data, an empty JSON object.
     */
    protected static final String EMPTY_EVENT_DATA = "{}";
    
    /**
     * Number of startListening calls not yet balanced by stopListening; read and written only
     * under monitor.
     */
    private int referenceCount = 0;
    private final Object monitor = new Object();
    
    public AbstractNativeEventHandler(String eventName) {
    	this.eventName = eventName;
    }

    public String getEventName() {
    	return eventName;
    }
    
    public void startListening() {
    	synchronized(monitor) {
    		if (referenceCount == 0) {
    			logger.info("Start monitoring for " + eventName + " event.");
    			// The component refresh runs only on the first subscription, after the listeners
    			// are already in place.
    			startListeningImpl();
    			//refresh list of components
    			UiPathBridgeImpl.theAccessBridge.getNativeEventsService().refreshAppComponents();
    		} 
    		referenceCount++;
    	}
    }
    
    public void stopListening() {
    	synchronized(monitor) {
    		// A stop without an earlier start leaves the count at 0, so a later start still listens.
    		if (referenceCount == 0) return;
    		referenceCount--;
    		if (referenceCount == 0) {
    			logger.info("Stop monitoring for " + eventName + " event.");
    			stopListeningImpl();
    		}
    	}
    }
    
    protected abstract void startListeningImpl();
    protected abstract void stopListeningImpl();
}

/*
 * Turns AWT and Swing structure changes into mutation events for the top-level native window. The
 * changes covered are a component removed from a container, a window opened or closed, a
 * JTabbedPane switching tabs, and a component's showing state changing. All four listener kinds
 * lead into raiseHierarchyChangedEvent. That method maps the event source to its accessible
 * context, gets its top-level window handle, and raises a mutation event with that handle.
 * startListeningImpl and stopListeningImpl register and unregister this same object with
 * UiPathEventMonitor and the global Toolkit listener, so the two must stay symmetric.
 */
package ZenvaRo.Monitor.NativeEventHandler.MutationEventHandler;

import ZenvaRo.Monitor.NativeEventHandler.AbstractNativeEventHandler;
import ZenvaRo.Monitor.UiPathEventMonitor;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.accessibility.AccessibleContext;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HierarchyChangedEventHandler extends AbstractNativeEventHandler
	implements ContainerListener, WindowListener, ChangeListener , AWTEventListener {
	
	public HierarchyChangedEventHandler(String eventName) {
		super(eventName);
	}
	
    protected void startListeningImpl() {
    	UiPathEventMonitor.addContainerListener(this);
    	UiPathEventMonitor.addWindowListener(this);
    	UiPathEventMonitor.addChangeListener(this);
    	
    	/*
    	 * Add global listener that monitors HierarchyEvent.
    	 */
    	Toolkit.getDefaultToolkit().addAWTEventListener(this, 
    			AWTEvent.HIERARCHY_EVENT_MASK);
    }
    
    protected void stopListeningImpl() {
    	UiPathEventMonitor.removeContainerListener(this);
    	UiPathEventMonitor.removeWindowListener(this);
    	UiPathEventMonitor.removeChangeListener(this);
    	
    	//remove global listener for HierarchyEvent
    	Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }
	
	/*
	 * ContainerListener
	 */
	public void componentAdded(ContainerEvent e) {
	}
	
    public void componentRemoved(ContainerEvent e) {
    	raiseHierarchyChangedEvent(e.getSource());
    }
    
	/*
	 * WindowListener
	 */
    public void windowOpened(WindowEvent e) {
    	raiseHierarchyChangedEvent(e.getSource());
    }
    
    public void windowClosing(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {
        raiseHierarchyChangedEvent(e.getSource());
    }
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}

	
	/*
	 * ChangeListener
	 */
    public void stateChanged(ChangeEvent e) {
    	// Only JTabbedPane state changes count as hierarchy changes here; other ChangeEvent
    	// sources are dropped.
    	if (!(e.getSource() instanceof JTabbedPane)) {
    		return;
    	}
    	
        raiseHierarchyChangedEvent(e.getSource());
    }
	
    
	/*
	 * AWTEventListener
	 */
	public void eventDispatched(AWTEvent e) {
		//not sure we'll get only HierarchyEvents here, check
		if (!(e instanceof HierarchyEvent)) {
			return;
		}
		
		HierarchyEvent he = (HierarchyEvent)e;
		if (he.getID() != HierarchyEvent.HIERARCHY_CHANGED) {
			return;
		}
		
		// The flags must equal SHOWING_CHANGED exactly. An event that also carries PARENT_CHANGED
		// or DISPLAYABILITY_CHANGED bits fails this equality test and is dropped, as is one with
		// no changed component.
		if ((he.getChangeFlags() != HierarchyEvent.SHOWING_CHANGED)
				|| (he.getChanged() == null)) {
			return;
		}
		
        raiseHierarchyChangedEvent(e.getSource());
	}
	
    
	private void raiseHierarchyChangedEvent(Object source) {
        // Non-component sources, and components without an accessible context, give no event.
        if (!(source instanceof Component)) {
            return;
        }
    	AccessibleContext accCtx = ((Component)source).getAccessibleContext();
    	if (accCtx == null) {
    		return;
    	}
    	int hWnd = UiPathBridgeImpl.theAccessBridge.getAccContextUtils().getTopLevelWindowHandleFromAccessibleContext(accCtx);
    	// A handle of 0 is treated as no window found, so nothing is raised.
    	if (hWnd == 0) {
    		logger.info("Invalid hWnd for accCtx");
    		return;
    	}
    	UiPathBridgeImpl.theAccessBridge.getNativeEventsService().raiseMutationEvent(hWnd);
	}
}

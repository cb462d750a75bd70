/*
 * Raises cell-value-changed events for tables from two sources. An UPDATE TableModelEvent from an
 * AbstractTableModel is raised on the first Component listening to that model and carries the
 * event itself. A stopped DefaultCellEditor is raised on the component held by a
 * UiPathEventHandlerWrapper among the editor's listeners and carries the editor's on-screen
 * position. getEventsForTransientTarget turns the model event into one event per updated row in
 * the reported column. It turns the position into the single OverridenAccessibleJTableCell found
 * at that point. Each event includes the cell's current value.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler;

import ZenvaRo.CustomAccessible.Override.Swing.OverridenAccessibleJTable;
import ZenvaRo.Monitor.NativeEventNames;
import ZenvaRo.Monitor.UiPathEventHandlerWrapper;
import ZenvaRo.Monitor.UiPathEventMonitor;
import ZenvaRo.UiPathBridgeImpl;
import ZenvaRo.Utils.StackTraceUtils;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleTable;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class CellValueChangedEventHandler extends TargetedEventHandler 
    implements TableModelListener, CellEditorListener {

    /**
     * This is the stack depth searched to decide whether an editing stop came from inside
     * JTable.prepareEditor.
     */
    private static final int MAX_DEPTH_FOR_VALIDATING_CHANGE_EVENTS = 20;
    private static final String PREPARE_EDITOR_JTABLE_METHOD_NAME = "prepareEditor";
	
    public CellValueChangedEventHandler() {
        super(NativeEventNames.CELL_VALUE_CHANGED_EVENT_NAME);
    }
    
    protected void startListeningImpl() {
    	UiPathEventMonitor.addTableModelListener(this);
        UiPathEventMonitor.addCellEditorListener(this);
    }
    
    protected void stopListeningImpl() {
    	UiPathEventMonitor.removeTableModelListener(this);
        UiPathEventMonitor.removeCellEditorListener(this);
    }
    
    /*
     * TableModelListener interface.
     */
    public void tableChanged(TableModelEvent tme) {
    	String eventName = getEventName();
    	Object eventData = new TableModelEventData(tme);
    	
    	Component source = getSourceFromTableModelEvent(tme);
    	if (source == null) {
    		return;
    	}
    	
    	raiseTargetedEvent(source, eventName, eventData);
    }
    
    private Component getSourceFromTableModelEvent(TableModelEvent tme) {
        if (!(tme.getSource() instanceof AbstractTableModel)) {
            return null;
        }
        AbstractTableModel atm = (AbstractTableModel)tme.getSource();
        // Only UPDATE changes are reported; insert and delete events give no source and are
        // dropped.
        if (tme.getType() != TableModelEvent.UPDATE) {
        	return null;
        }

        TableModelListener listeners[] = atm.getListeners(TableModelListener.class);
        if (listeners == null) {
        	return null;
        }
        // The first listener that is a Component is taken, such as a JTable showing the model. A
        // model with no component listener raises nothing.
        for (int i = 0; i < listeners.length; i++) {
        	if (listeners[i] instanceof Component) {
        		return (Component)listeners[i];
        	}
        }
        
        return null;
    }
    
    
    /*
     * CellEditorListener interface.
     */
	public void editingStopped(ChangeEvent e) {
        if (!(e.getSource() instanceof DefaultCellEditor)) {
            return;	
        }
		DefaultCellEditor dce = (DefaultCellEditor)e.getSource();
		
		Component source = getComponentFromDefaultCellEditor(dce);
		if (source == null) {
			return;
		}
		
		// The skip check runs before the editor location is read, so skipped events never touch
		// screen coordinates.
		if (skipRaisingCellEvent(source)) {
			return;
		}
		
    	Component cellEditorComponent = dce.getComponent();
        if (cellEditorComponent == null) {
        	return;
        }
        
        Point p = cellEditorComponent.getLocation();
        if (p == null) {
        	return;
        }
        
        Point sourceLocationOnScreen = source.getLocationOnScreen();
        if (sourceLocationOnScreen == null) {
        	return;
        }
        
    	// The editor location is in its parent's coordinates. Translating by the source's screen
    	// origin gives a screen point when the source is that parent; for example, (40, 16) in a
    	// table at (200, 300) becomes (240, 316).
    	p.translate(sourceLocationOnScreen.x, sourceLocationOnScreen.y);
        
        Object eventData = new ChangeEventData(p);
        raiseTargetedEvent(source, getEventName(), eventData);
	}
	
	private boolean skipRaisingCellEvent(Component source) {
		//prevent raising rows changes for a JTable with a default
		//model.
		if (isJTableWithDefaultTableModel(source)) {
			return true;
		}
		//don't raise cell value changed events when this event 
		//is called from javax.swing.JTable.prepareEditor implementation
		if (eventIsRaisedOnPrepareEditor()) {
			return true;
		}
		
		return false;
	}
	
	private boolean isJTableWithDefaultTableModel(Component source) {
		// Edits to a DefaultTableModel already fire an UPDATE TableModelEvent that tableChanged
		// reports, so the editor path is skipped for such tables.
		return ((source instanceof JTable) && (((JTable)source).getModel() instanceof DefaultTableModel));
	}
	
	private boolean eventIsRaisedOnPrepareEditor() {
		StackTraceUtils stackTraceUtils = new StackTraceUtils();
		// When no stack trace is available, the check answers false and the event is not skipped.
		if (!stackTraceUtils.isStackTraceAvailable()) {
			return false;
		}
		
		// Only the JTable class's name is used for the stack match.
		if (stackTraceUtils.checkFunctionWasCalled(
				MAX_DEPTH_FOR_VALIDATING_CHANGE_EVENTS, 
				JTable.class.getName(),
				PREPARE_EDITOR_JTABLE_METHOD_NAME)) {
			return true;
		}
		
		return false;
	}
	
	public void editingCanceled(ChangeEvent e) {
	}
	
	private Component getComponentFromDefaultCellEditor(DefaultCellEditor dce) {
		if (!UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre4()) {
	    	logger.warning("AbstractCellEditor::getCellEditorListeners available from Java 1.4");
	    	return null;
		}

    	// The first UiPathEventHandlerWrapper among the editor's listeners supplies the edited
    	// component. Its source is cast to Component.
    	CellEditorListener listeners[] = dce.getCellEditorListeners();
    	if (listeners == null) {
    		return null;
    	}
    	for (int i = 0; i < listeners.length; ++i) {
    		if (listeners[i] instanceof UiPathEventHandlerWrapper) {
    			UiPathEventHandlerWrapper upehw = (UiPathEventHandlerWrapper)listeners[i];
    			return (Component)upehw.getSource();
    		}
    	}
    	return null;
    }
	
    
    /**
     * Dispatches on the two data kinds this class builds; any other object yields an empty Vector.
     */
    protected Vector getEventsForTransientTarget(AccessibleContext transientTarget, Object eventData) {
    	
    	if (eventData instanceof TableModelEventData) {
    		return getEventsFromTableModelEventData(transientTarget, (TableModelEventData)eventData);
    	}
    	
    	if (eventData instanceof ChangeEventData) {
    		return getEventsFromChangeEventData(transientTarget, (ChangeEventData)eventData);
    	}
    	
    	return new Vector();
    }
    
    private Vector getEventsFromTableModelEventData(AccessibleContext transientTarget, TableModelEventData eventData) {
    	Vector events = new Vector();
    	
    	int c = eventData.tableModelEvent.getColumn();
		int rfrom = eventData.tableModelEvent.getFirstRow();
		int rto = eventData.tableModelEvent.getLastRow();
		AccessibleTable accTable = transientTarget.getAccessibleTable();
		if (accTable == null) {
			return events;
		}
		int frameRowCount = accTable.getAccessibleRowCount();
		int frameColCount = accTable.getAccessibleColumnCount();
		// The whole event is rejected if the column or either end of the row range is outside the
		// accessible table. For example, a whole-table update with column ALL_COLUMNS (-1), or
		// lastRow Integer.MAX_VALUE, yields no events.
		if ((c < 0) || (c >= frameColCount) || (rfrom < 0) || (rto >= frameRowCount)) {
			return events;
		}
		
		for (int r = rfrom; r <= rto; ++r) {
			// Each row is tried separately, so a failing cell is logged and skipped without losing
			// the other rows.
			try {
				AccessibleContext accCtx = 
				    UiPathBridgeImpl.theAccessBridge.getAccTableUtils().getAccessibleTableCellAccessibleContext(accTable, r, c);
				if (accCtx == null) {
					continue;
				}
				String value = UiPathBridgeImpl.theAccessBridge.getElementValue(accCtx);
				events.add(new EventToRaise(accCtx,
						getEventName(),
						new CellValueChangedEventData(r, c, value)));
			} catch (Exception e) {
				logger.exception("getEventsForTransientTarget exception", e);
			}
		}
		
		return events;
    }
    
    private Vector getEventsFromChangeEventData(AccessibleContext transientTarget, ChangeEventData eventData) {
		Vector events = new Vector();
		
    	try{
    		Point location = eventData.editorLocationOnScreen;
    		if (location == null) return null;
    		// Resolves the cell under the screen point. Only an OverridenAccessibleJTableCell
    		// yields an event, using that cell's own row and column.
    		AccessibleContext accessibleContext = getAccessibleContextFromPoint(location, transientTarget);
    		if (accessibleContext instanceof OverridenAccessibleJTable.OverridenAccessibleJTableCell) {
    			OverridenAccessibleJTable.OverridenAccessibleJTableCell ojtCell =
    					(OverridenAccessibleJTable.OverridenAccessibleJTableCell)accessibleContext;
    			String value = UiPathBridgeImpl.theAccessBridge.getElementValue(ojtCell);
        		events.add(new EventToRaise(ojtCell,
	    				getEventName(),
	    				new CellValueChangedEventData(ojtCell.getRow(), ojtCell.getColumn(), value)));
    		}
    	}catch(Exception ex){
    		logger.exception("getEventsFromChangeEventData", ex);
    	}
    	
		return events;
    }
    
	private class TableModelEventData {
    	private final TableModelEvent tableModelEvent;
    	
    	private TableModelEventData(TableModelEvent tme) {
    		this.tableModelEvent = tme;
    	}
    }
	
	private class ChangeEventData {
    	private final Point editorLocationOnScreen;
    	
    	private ChangeEventData(Point editorLocationOnScreen) {
    		this.editorLocationOnScreen = editorLocationOnScreen;
    	}
    }
    
	private class CellValueChangedEventData { 
		private final int row;
		private final int column;
		private final String value;
		
    	public CellValueChangedEventData(int row, int column, String value) {
    		this.row = row;
    		this.column = column;
    		this.value = value;
    	}
    	
    	/**
    	 * For row 1, column 0 and value abc this produces {row: "1", column: "0", value: "abc"}. A
    	 * null value is written as null inside the quotes.
    	 */
    	public String toString() {
    		StringBuffer sb = new StringBuffer();
    		sb.append("{");
    		
    		sb.append("row: ");
			sb.append("\"");
			sb.append(this.row);
			sb.append("\"");
			sb.append(", ");
    		
    		sb.append("column: ");
			sb.append("\"");
			sb.append(this.column);
			sb.append("\"");
			sb.append(", ");
    		
    		sb.append("value: ");
			sb.append("\"");
			sb.append(this.value);
			sb.append("\"");
			
			sb.append("}");
    		return sb.toString();
    	}
    }
    
}

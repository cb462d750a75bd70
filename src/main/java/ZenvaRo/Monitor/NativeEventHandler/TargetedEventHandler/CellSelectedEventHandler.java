/*
 * Raises cell-selected events for JTable cells. Row selection changes reach valueChanged, and
 * column selection changes reach columnSelectionChanged, both from a DefaultListSelectionModel.
 * The owning JTable is found by scanning that model's listeners, and a targeted event is raised on
 * the table carrying ValueChangedEventData or ColumnSelectionChangedEventData. For a
 * CustomAccessible whose source is that table, getEventsForTransientTarget turns the data into one
 * EventToRaise per currently selected cell. The row range comes from the data or the selection
 * model, and the columns always span the whole table. Events still marked as adjusting are ignored
 * in both listeners.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler;

import ZenvaRo.CustomAccessible.CustomAccessible;
import ZenvaRo.CustomAccessible.ReflectionHelpers;
import ZenvaRo.Monitor.NativeEventNames;
import ZenvaRo.Monitor.UiPathEventMonitor;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.Component;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleTable;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;

public class CellSelectedEventHandler extends TargetedEventHandler
	implements ListSelectionListener, TableColumnModelListener {
	
	public CellSelectedEventHandler() {
		super(NativeEventNames.CELL_SELECTED_EVENT_NAME);
	}
	
    protected void startListeningImpl() {
    	UiPathEventMonitor.addListSelectionListener(this);
    	UiPathEventMonitor.addColumnModelListener(this);
    }
    
    protected void stopListeningImpl() {
    	UiPathEventMonitor.removeListSelectionListener(this);
    	UiPathEventMonitor.removeColumnModelListener(this);
    }
    
    /*
     * ListSelectionListener
     */
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events of a drag or multi-step selection are skipped, so only the settled
		// change is reported.
		if (e.getValueIsAdjusting()) {
			return;
		}
        if (!(e.getSource() instanceof DefaultListSelectionModel)) {
            return;	
        }
        
		JTable table = getTableFromDefaultListSelectionModel((DefaultListSelectionModel)e.getSource());
		if (table == null) {
			return;
		}
		
		// Skipping here keeps a row event from being reported while the table is still adjusting
		// its column selection.
		if (skipRaisingValueChangedCellEvent(table)) {
			return;
		}
		
		raiseTargetedEvent(table, getEventName(), 
				new ValueChangedEventData(e.getFirstIndex(), e.getLastIndex()));
	}

	/*
	 * 1.4+ specific code. not available in 1.3
	 */
	// get JTable from DefaultListSelectionModel
	private JTable getTableFromDefaultListSelectionModel(DefaultListSelectionModel dlsm) {
		// Without Java 1.4 the listener getters used below are unavailable, so no table is found
		// and both callers return early.
		if (!UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre4()) {
	    	logger.warning("DefaultListSelectionModel::getListSelectionListeners available from Java 1.4");
	    	logger.warning("DefaultTableColumnModel::getColumnModelListeners available from Java 1.4");
	    	return null;
		}
		
		ListSelectionListener listeners[] = dlsm.getListSelectionListeners();
		if (listeners == null) {
			return null;
		}
		// A JTable listens to its own row selection model directly. A column selection model is
		// listened to by its DefaultTableColumnModel, whose own listeners include the JTable, so
		// one level of indirection is searched. The first match wins.
		for (int i = 0; i < listeners.length; ++i) {
			if (listeners[i] instanceof JTable) {
				return (JTable)listeners[i];
			}
			if (listeners[i] instanceof DefaultTableColumnModel) {
				TableColumnModelListener cmListeners[] = ((DefaultTableColumnModel)listeners[i]).getColumnModelListeners();
				for (int j = 0; j < cmListeners.length; ++j) {
					if (cmListeners[j] instanceof JTable) {
						return (JTable)cmListeners[j];
					}
				}
			}

		}
		
		return null;
	}
	
	//returns true if value changed event of JTable should be skipped 
	private boolean skipRaisingValueChangedCellEvent(JTable table) {
		// Reads JTable's private columnSelectionAdjusting field by reflection. A null result means
		// the row event is not skipped.
		Boolean columnSelectionAdjusting = (Boolean)ReflectionHelpers.getDeclaredField(table, "columnSelectionAdjusting");
		if ((columnSelectionAdjusting != null) && columnSelectionAdjusting.booleanValue()) {
			return true;
		}
		
		return false;
	}
	
    /**
     * Only a CustomAccessible whose source is a JTable yields events; anything else gets an empty
     * Vector. The type of the data object picks how the row range is derived.
     */
    protected Vector getEventsForTransientTarget(AccessibleContext transientTarget, Object eventData) {
    	Vector events = new Vector();
    	
    	if (!(transientTarget instanceof CustomAccessible)) {
    		return events;
    	}
    	
    	Component component = (Component)((CustomAccessible)transientTarget).getSource();
    	if (!(component instanceof JTable)) {
    		return events;
    	}
    	JTable table = (JTable)component;
    	
    	if (eventData instanceof ValueChangedEventData) {
    		return getEventsFromValueChangedEventData(transientTarget, table, (ValueChangedEventData)eventData);
    	}
    	
    	if (eventData instanceof ColumnSelectionChangedEventData) {
    		return getEventsFromColumnSelectionChangedEventData(transientTarget, table, (ColumnSelectionChangedEventData)eventData);
    	}
    	
    	return events;
    }
    
	private Vector getEventsFromValueChangedEventData(AccessibleContext transientTarget, JTable table, ValueChangedEventData data) {
		int tableRowCount = table.getRowCount();
		int tableColCount = table.getColumnCount();
		if ((tableRowCount < 0) || (tableColCount < 0)) {
			return new Vector();
		}
		
		int rowFrom = data.getFirstIndex();
		int rowTo = data.getLastIndex();
		int colFrom = 0;
		int colTo = tableColCount - 1;
		
		// Event indices are clamped into the table's rows. For example, with 5 rows an event for
		// 3..9 scans rows 3..4. All columns are scanned because a row change can affect cells in
		// any column.
		rowFrom = limit(rowFrom, 0, tableRowCount - 1);
		rowTo = limit(rowTo, 0, tableRowCount - 1);
		
		return getCellEventsFromTableCoordinates(transientTarget, table, rowFrom, colFrom, rowTo, colTo);
	}
	
	private Vector getEventsFromColumnSelectionChangedEventData(AccessibleContext transientTarget, JTable table, ColumnSelectionChangedEventData data) {
		int tableRowCount = table.getRowCount();
		int tableColCount = table.getColumnCount();
		if ((tableRowCount < 0) || (tableColCount < 0)) {
			return new Vector();
		}

		// When row selection is not allowed, every row is scanned and isCellSelected filters the
		// result.
		int rowFrom = 0;
		int rowTo = tableRowCount - 1;
		if (table.getRowSelectionAllowed()) {
			rowFrom = table.getSelectionModel().getMinSelectionIndex();
			rowTo = table.getSelectionModel().getMaxSelectionIndex();
			int leadSelectionIndex = table.getSelectionModel().getLeadSelectionIndex();
			//it is possible for leadSelectionIndex to get selection even though
			//selection was cleared, check not to get selection part of the cell
			//with this code.
			if (leadSelectionIndex >= tableRowCount) {
				leadSelectionIndex = -1;
			}
			
			//selection in the model was cleared consider cell on selected part
			if ((rowFrom == -1) || (rowTo == -1)) {
				//selection was cleared, look for lead index 
				if (leadSelectionIndex == -1) {
					//selection and lead cleared
					return new Vector();
				}
				rowFrom = rowTo = leadSelectionIndex;
			} else if (leadSelectionIndex != -1) {
				//get highest range possible for selected screen part
				rowFrom = Math.min(rowFrom, leadSelectionIndex);
				// The range is widened to include the lead row. For example, a selection of 2..4
				// with lead 6 scans rows 2..6.
				rowTo = Math.max(rowTo, leadSelectionIndex);
			}
		}

		// The indices carried in ColumnSelectionChangedEventData are not read; the scan always
		// spans columns 0 to count-1.
		return getCellEventsFromTableCoordinates(transientTarget, table, rowFrom, 0, rowTo, tableColCount - 1);
	}
	
	private Vector getCellEventsFromTableCoordinates(AccessibleContext transientTarget, 
		JTable table, int rfrom, int cfrom, int rto, int cto) {
		Vector events = new Vector();
		AccessibleTable accTable = transientTarget.getAccessibleTable();
		if (accTable == null) {
			return events;
		}
		
		// Walks the inclusive rectangle row by row and adds an event only for cells the table
		// reports as selected. Each event pairs the cell's accessible context with its row and
		// column.
		for (int r = rfrom; r <= rto; r++) {
			for (int c = cfrom; c <= cto; c++) {
				if (!table.isCellSelected(r, c)) {
					continue;
				}
				AccessibleContext accCtx = 
				    UiPathBridgeImpl.theAccessBridge.getAccTableUtils().getAccessibleTableCellAccessibleContext(accTable, r, c);
				events.add(new EventToRaise(accCtx,
						getEventName(),
						new CellSelectedEventData(r, c)));
			}
		}
		return events;
	}

	/**
	 * Inclusive index range copied from a ListSelectionEvent. The two subclasses only mark which
	 * listener produced it, which selects the range strategy.
	 */
	protected class ListSelectionEventData {
    	private final int firstIndex;
    	private final int lastIndex;
    	
    	public ListSelectionEventData(int firstIndex, int lastIndex) {
    		this.firstIndex = firstIndex;
    		this.lastIndex = lastIndex;
    	}
    	
    	public int getFirstIndex() {
    		return this.firstIndex;
    	}
    	
    	public int getLastIndex() {
    		return this.lastIndex;
    	}
    }
    
    protected class ValueChangedEventData extends ListSelectionEventData {
    	public ValueChangedEventData(int firstIndex, int lastIndex) {
    		super(firstIndex, lastIndex);
    	}
    }
    
    protected class ColumnSelectionChangedEventData extends ListSelectionEventData {
    	public ColumnSelectionChangedEventData(int firstIndex, int lastIndex) {
    		super(firstIndex, lastIndex);
    	}
    }
    
    protected class CellSelectedEventData { 
		private final int row;
		private final int column;
		
    	public CellSelectedEventData(int row, int column) {
    		this.row = row;
    		this.column = column;
    	}
    	
    	/**
    	 * For row 2 and column 5 this produces {row: "2", column: "5"}, with unquoted keys and
    	 * quoted numbers.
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
			
			sb.append("}");
    		return sb.toString();
    	}
    }

    /*
     * TableColumnModelListener
     */
	public void columnAdded(TableColumnModelEvent e) {
	}

	public void columnRemoved(TableColumnModelEvent e) {
	}

	public void columnMoved(TableColumnModelEvent e) {
	}

	public void columnMarginChanged(ChangeEvent e) {
	}

	public void columnSelectionChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		if (!(e.getSource() instanceof DefaultListSelectionModel)) {
            return;
		}
		
		// Uses the same lookup as for rows; here the table is reached through the
		// DefaultTableColumnModel listener.
		JTable table = getTableFromDefaultListSelectionModel((DefaultListSelectionModel)e.getSource());
		if (table == null) {
			return;
		}
		
		/*
		 * Raise columnSelectionChanged to the table and determine
		 * which cell has been clicked or selected from there.
		 */
		raiseTargetedEvent(table, getEventName(), 
			new ColumnSelectionChangedEventData(e.getFirstIndex(), e.getLastIndex()));
	}
	
	/**
	 * Clamps value into [minBoundary, maxBoundary]. If max is below min, the result is max; for
	 * example, limit(3, 0, -1) is -1.
	 */
	private int limit(int value, int minBoundary, int maxBoundary) {
		return Math.min(maxBoundary, Math.max(value, minBoundary));
	}
}

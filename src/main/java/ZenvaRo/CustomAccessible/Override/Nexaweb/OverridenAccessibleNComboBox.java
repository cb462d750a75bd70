/*
 * Adapts a combo box whose items are rows of a tree table. The child count comes from the base
 * context's getItemCount. Each child is an AccessibleComboBoxCell built over the root row's i-th
 * child and the tree table. The wrapper acts as its own AccessibleSelection: reads delegate to the
 * base selection, while adding a selection changes the rows directly. Everything is reached by
 * reflection, and the tree table is looked up again on each call.
 */
package ZenvaRo.CustomAccessible.Override.Nexaweb;

import ZenvaRo.CustomAccessible.Override.OverridableAccessible;
import ZenvaRo.CustomAccessible.ReflectionHelpers;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleSelection;

public class OverridenAccessibleNComboBox extends OverridableAccessible implements AccessibleSelection {
	
	private AccessibleSelection baseAccessibleSelection;

	public OverridenAccessibleNComboBox(Object source)
	{
		super(source);
		// Calling super avoids the override below, which returns this, so the captured object is
		// the base selection and delegation does not loop back into this wrapper.
		this.baseAccessibleSelection = super.getAccessibleSelection();
	}
	
	/// Accessible
	
	@Override
	public AccessibleSelection getAccessibleSelection()
	{
		// Returning this sends selection calls through the overrides in this class.
		return this;
	}
	
	/// Accessible children
	
	@Override
	public int getAccessibleChildrenCount() {
		
		// A null result from the reflective call gives a count of zero.
		Number baseCount = (Number) ReflectionHelpers.callDeclaredMethod(baseAccessibleContext, "getItemCount");
		if (baseCount != null) {
			return baseCount.intValue();
		} else {
			return 0;
		}

	}

	@Override
	public Accessible getAccessibleChild(int i) {
		
		Object treeTable = getTreeTable();
		Object rowObject = getRowObjectAt(i);
		
		if (treeTable != null && rowObject != null) {
				
			try {
				// The cell class is loaded through the source's class loader, so it resolves
				// alongside the combo box class. The constructor arguments are the row object
				// first, then the tree table.
				Object cell = ReflectionHelpers.callDeclaredConstructor(source.getClass().getClassLoader().loadClass("com.nexaweb.client.component.accessible.treetable.AccessibleComboBoxCell"), new Object[] {rowObject, treeTable});
				// A null or non-Accessible result falls through to the "Not found" log and returns
				// null.
				if (cell instanceof Accessible) {
					AccessibleContext ac = ((Accessible) cell).getAccessibleContext();
					if (ac != null)
						ac.setAccessibleParent(this);
					logger.trace("Cell built using class loader");
					return (Accessible) cell;
				}
		
			} catch (ClassNotFoundException e1) {
				logger.exception("Exception", e1);
			}
		}

		logger.error("Not found");
		return null;
	}
	
	
	//// Accessible selection
		@Override
		public int getAccessibleSelectionCount() {
			return baseAccessibleSelection.getAccessibleSelectionCount();
		}
		
		@Override
		public Accessible getAccessibleSelection(int j) {
			return baseAccessibleSelection.getAccessibleSelection(j);
		}
		
		@Override
		public boolean isAccessibleChildSelected(int j) {
			return baseAccessibleSelection.isAccessibleChildSelected(j);
		}
		
		@Override 
		public void addAccessibleSelection(int j)
		{
			Object treeTable = getTreeTable();
			Object rowObject = getRowObjectAt(j);
			
			// Without either the tree table or the row, the selection is left unchanged and only
			// an error is logged.
			if (treeTable != null && rowObject != null) {
				// The previously selected row is cleared before the new one is set, so only one
				// row stays marked.
				Object selectedRow = getSelectedTreeRow();
				if (selectedRow != null)
					ReflectionHelpers.callDeclaredMethod(selectedRow, "setSelected", new Object[]{Boolean.FALSE});
						
						ReflectionHelpers.callDeclaredMethod(rowObject, "setSelected", new Object[]{Boolean.TRUE});

			}
			else
			{
				logger.error("Failed to get treeTable and row objects");
			}
			
		}
		
		@Override
		public void removeAccessibleSelection(int i)
		{
		}
		
		@Override
		public void clearAccessibleSelection() {
		}
		
		@Override
		public void selectAllAccessibleSelection() {
		}
		
		
		//// Helper
		
		private Object getRowObjectAt(int i)
		{
			// getTreeTable can return null, and then getRootRowData has no target and the row
			// lookup gives null.
			Object treeRowData = ReflectionHelpers.callMethod(getTreeTable(), "getRootRowData");
			if (treeRowData != null) {
				// The index is passed as a boxed Integer to the row data's getChild method.
				return ReflectionHelpers.callMethod(treeRowData, "getChild", new Object[] {i});
			}
			else
				return null;
		}
		
		private Object getTreeTable()
		{
			return ReflectionHelpers.callMethod(source, "getSelectionComponent");
		}
		
		private Object getSelectedTreeRow() {
			return ReflectionHelpers.callDeclaredMethod(source, "getSelectedTreeRow");
		}
}

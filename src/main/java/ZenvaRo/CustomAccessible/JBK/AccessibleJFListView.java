/*
 * Exposes a list-view object, reached only through reflection on source, to the Java Accessibility
 * API as a list whose rows are its children. The container wraps reflective calls such as
 * getRowCount, isSelected and selectOne, turning null results into defaults, and maps the
 * AccessibleSelection methods onto them. Each child is a fresh AccessibleJFListViewItem holding
 * just the parent and a row index, so every query on it reads live state back through the parent's
 * private helpers. A row's text joins the text of all its cells, and its bounds are computed from
 * the top index, row height and header height.
 */
package ZenvaRo.CustomAccessible.JBK;

import ZenvaRo.CustomAccessible.ReflectionHelpers;

import java.text.BreakIterator;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;

// ----------------------------------------------------------------------------
public class AccessibleJFListView extends AccessibleJFContainer implements AccessibleSelection 
{
	public AccessibleJFListView(Object listView) {
		super(listView);
 	}
	
	public AccessibleRole getAccessibleRole() {
		return AccessibleRole.LIST;
	}

	public void addAccessibleSelection(int i) {
		// Out-of-range indexes are dropped here, so selectOne is never called for a negative row
		// or one at or past the row count.
		if (i >= 0 && i < getAccessibleChildrenCount()) {
			this.select(i);
		}
	}

	public void clearAccessibleSelection() {
		this.deselectAll();
	}

	public Accessible getAccessibleSelection(int i) {
		// Here i counts selected rows, not table rows: with selected indexes {2, 5}, i = 1 returns
		// the item for row 5. When getSelectedCount falls back to -1, no i passes this check.
		if (i >= 0 && i < this.getAccessibleSelectionCount()) {
			int[] selectedIndexes = this.getSelectedIndexes();
			// The array is checked again because the count and the array come from two separate
			// reflective calls.
			if (selectedIndexes != null && i < selectedIndexes.length) {
				return new AccessibleJFListViewItem(this, selectedIndexes[i]);
			}
		}
		return null;
	}

	public int getAccessibleSelectionCount() {
		return this.getSelectedCount();
	}

	/**
	 * Unlike getAccessibleSelection, i is a row index here.
	 */
	public boolean isAccessibleChildSelected(int i) {
		return this.isSelected(i);
	}

	public void removeAccessibleSelection(int i) {
		this.deselect(i);
	}

	public void selectAllAccessibleSelection() {
	}

	public Accessible getAccessibleChild(int i) {
		if (i >= 0 && i < getAccessibleChildrenCount()) {
			// A new item object is built on every call; it keeps no state beyond the parent and
			// the row index.
			return new AccessibleJFListViewItem(this, i);
		}
		return null;
	}
	
	public int getAccessibleChildrenCount() {
		int count = getRowCount();
		logger.trace("Count: " + count);
		return count;
	}

    // ------------------------------------------------------------------------
	private int getRowCount() {
		Number number = (Number)ReflectionHelpers.callMethod(source, "getRowCount");
		// A null result is treated as zero rows, so the list then reports no children.
		if (number != null) {
			logger.trace("rowCount: " + number.intValue());
			return number.intValue();
		} else {
			logger.trace("rowCount: 0");
			return 0;
		}
	}
	
	private int getColumnCount() {
		Number number = (Number)ReflectionHelpers.callMethod(source, "getColumnCount");
		if (number != null) {
			logger.trace("columnCount: " + number.intValue());
			return number.intValue();
		} else {
			logger.trace("columnCount: 0");
			return 0;
		}
	}

	private void select(int index) {
		ReflectionHelpers.callDeclaredMethod(source, "selectOne", new Object[]{index});
	}

	private boolean isSelected(int index) {
		// the Boolean cast is REALLY WEIRD to handle 'primitive' boolean return values
		Boolean selected = (Boolean)ReflectionHelpers.callMethod(source, "isSelected", new Object[]{ Integer.valueOf(index)});
		// A null result, as when no value comes back, counts as not selected rather than failing
		// on unboxing.
		if (selected != null) {
			return selected;
		} else {
			return false;
		}
	}
	// ------------------------------------------------------------------------
	private String getString(int rowIndex) {
		// Joins non-null cell texts with single spaces: cells "a", null, "b" give "a b". A failure
		// part way through returns whatever was joined so far.
		String sEntry = "";
		try {
			int count = this.getColumnCount();
			for (int i = 0; i < count; i++) {
				String s = this.getString(rowIndex, i);
				if (s != null) {
					// The space goes in only once some text is present, so an empty first cell
					// followed by "x" gives "x" with no leading space.
					if (!sEntry.equals(""))
						sEntry += " ";
					sEntry += s;
				}
			}
		} catch (Exception e) {
			logger.exception("Exception ", e);
		} catch (Error e) {
			logger.error("Error " + e.toString());
		}

		return sEntry;
	}
	
	private String getString(int rowIndex, int columnIndex) {
		return (String)ReflectionHelpers.callMethod(source, "getString", new Object[]{ rowIndex, columnIndex});
	}

	// ------------------------------------------------------------------------
	public int[] getSelectedIndexes() {
		return (int[])ReflectionHelpers.callMethod(source, "getSelectedIndexes");
	}
	
	private int getSelectedCount() {
		Number count = (Number)ReflectionHelpers.callMethod(source, "getSelectedCount");
		if (count != null) {
			return count.intValue();
		} else {
			// Unlike the other getters, this one falls back to -1, not 0, and that value makes
			// getAccessibleSelection reject every index.
			return -1;
		}
	}

	private int getTopIndex() {
		Number index = (Number)ReflectionHelpers.callMethod(source, "getTopIndex");
		if (index != null) {
			return index.intValue();
		} else {
			return 0;
		}
	}

	private int getRowHeight() {
		Number height = (Number)ReflectionHelpers.callMethod(source, "getRowHeight");
		if (height != null) {
			return height.intValue();
		} else {
			return 0;
		}
	}

	private int getHeaderHeight() {
		Number height = (Number)ReflectionHelpers.callMethod(source, "getHeaderHeight");
		if (height != null) {
			return height.intValue();
		} else {
			return 0;
		}
	}

	private int getVisibleRows() {
		Number rows = (Number)ReflectionHelpers.callMethod(source, "getRows");
		if (rows != null) {
			return rows.intValue();
		} else {
			return 0;
		}
	}

	private int getCellPosX(int column) {
		// Gives the x offset of a column. The item's bounds use column 0 as the row's left edge.
		Number posX = (Number)ReflectionHelpers.callDeclaredMethod(source, "getCellPosX", new Object[] { column });
		if (posX != null) {
			return posX.intValue();
		} else {
			return 0;
		}
	}

	private void setCursorIndex(int index) {
		ReflectionHelpers.callDeclaredMethod(source, "setCursorIndex", new Object[] { index });
	}

    // ------------------------------------------------------------------------
	private void deselect(int index) {
		ReflectionHelpers.callMethod(source, "deselect", new Object[]{ index });
	}

	private void deselectAll() {
		ReflectionHelpers.callDeclaredMethod(source, "deselectAll");
	}

	// ------------------------------------------------------------------------
    protected static class AccessibleJFListViewItem extends AccessibleJFComponent implements javax.accessibility.AccessibleText, AccessibleAction {
    	/**
    	 * indexInParent is the row index. All text, state and geometry are read through listView
    	 * using it.
    	 */
    	final private AccessibleJFListView listView;
    	int indexInParent;
    	
		public AccessibleJFListViewItem(AccessibleJFListView listView, int index) {
			// No source object is passed, so the item holds no data of its own and answers every
			// query through listView.
			super(null);
			this.listView = listView;
			this.indexInParent = index;
		}
		
// --Accessible
		public String getAccessibleName() {
			return listView.getString(indexInParent);
		}
		
		public Accessible getAccessibleParent() {
			return listView;
		}
		
		public Accessible getAccessibleChild(int i) {
			return null;
		}
		
		public int getAccessibleChildrenCount() {
			return 0;
		}
		
		public int getAccessibleIndexInParent() {
			return this.indexInParent;
		}
		
		public AccessibleRole getAccessibleRole() {
			return AccessibleRole.LABEL;
		}

// --Accessible Context
		public AccessibleStateSet getAccessibleStateSet() {
			// Starts from the list's own states, adds SELECTABLE, and adds SELECTED only when the
			// row is selected.
			AccessibleStateSet stateSet = listView.getAccessibleStateSet();
			stateSet.add(AccessibleState.SELECTABLE);
			if (listView.isSelected(this.indexInParent)) {
				stateSet.add(AccessibleState.SELECTED);
			}
			return stateSet;
		}

		public java.awt.Rectangle getBounds() {
			java.awt.Rectangle rect = listView.getBounds();
			if (rect != null) {
				rect.x = listView.getCellPosX(0);
				// Rows are placed below the header, relative to the first visible row: index 7,
				// top index 3, row height 20 and header 25 give y = (7 - 3) * 20 + 25 = 105. Rows
				// above the top index get a negative y.
				rect.y = (this.indexInParent - listView.getTopIndex()) * listView.getRowHeight() + listView.getHeaderHeight();
				// The width stays that of the list, so each row spans the list's full width.
				rect.height = listView.getRowHeight();
				logger.trace("indexInParent: " + this.indexInParent + "; getBounds: rect = " + rect);
				return rect;
			} else {
				logger.trace("indexInParent: " + this.indexInParent + "; getBounds: rect = null");
				return null;
			}
		}

		public java.awt.Point getLocation() {
			java.awt.Rectangle rect = getBounds();
			if( rect != null) {
				return rect.getLocation();
			} else {
				return null;
			}
		}
		
		public java.awt.Point getLocationOnScreen() {
			if (listView != null && listView.isShowing()) {
				java.awt.Point point = listView.getLocationOnScreen();
				java.awt.Point p2 = getLocation();
				if (point != null && p2 != null) {
					// Adds the row's offset within the list to the list's screen position to give
					// the row's screen point.
					point.translate(p2.x, p2.y);
					logger.trace("indexInParent: " + this.indexInParent + "; getLocationOnScreen: locationOnScreen = " + point);
					return point;
				} else {
					logger.trace("indexInParent: " + this.indexInParent + "; getLocationOnScreen: locationOnScreen = null");
					return null;
				}
			} else {
				logger.trace("indexInParent: " + this.indexInParent + "; getLocationOnScreen: locationOnScreen = null");
				return null;
			}
		}
		
		public java.awt.Dimension getSize() {
			java.awt.Rectangle rect = getBounds();
			if( rect != null) {
				return new java.awt.Dimension(rect.width, rect.height);
			} else {
				return null;
			}
		}
		
		public boolean isShowing() {
			    return listView.isShowing();
		}
		
		public boolean isEnabled() {
			    return listView.isEnabled();
		}
		
		public boolean isVisible() {
			int topVisible = listView.getTopIndex();
			int visibleRows = listView.getVisibleRows();
			// The visible range is half-open: top index 3 and 10 rows make rows 3 to 12 visible.
			return (indexInParent >= topVisible && indexInParent < topVisible + visibleRows);
		}
		
// --Accessible TEXT
		public java.lang.String getAfterIndex(int part, int index) {
			throw new UnsupportedOperationException("Not implemented yet");
		}
		
		public java.lang.String getAtIndex(int part, int index) {
			String sString = listView.getString(this.indexInParent);
			// A negative index, or one at or past the text length, returns null before part is
			// looked at.
			if (sString != null && index >= 0 && index < sString.length()){
				switch(part) {
				case AccessibleText.CHARACTER:
				{
					Character c = Character.valueOf(sString.charAt(index));
					return c.toString();
				}
				case AccessibleText.WORD:
				case AccessibleText.SENTENCE: {
					BreakIterator bounds = (part == AccessibleText.WORD) ? BreakIterator.getWordInstance() : BreakIterator.getSentenceInstance();
					bounds.setText(sString);
					int end = bounds.following(index);
					return sString.substring(bounds.previous(), end);
				}
				default:
					return null;
				}
			} else {
				return null;
			}
		}
		
		public java.lang.String getBeforeIndex(int part, int index) {
			throw new UnsupportedOperationException("Not implemented yet");
		}

		public int getCaretPosition() {
			return -1;
		}
		
		public int getCharCount() {
			// The joined row text is never null, since getString(int) starts from an empty string,
			// so a row that cannot be read counts 0 characters.
			return listView.getString(this.indexInParent).length();
		}

		public javax.swing.text.AttributeSet getCharacterAttribute(int i) {
			return null;
		}
		
		public java.awt.Rectangle getCharacterBounds(int i) {
			return null;
		}

		public int getIndexAtPoint(java.awt.Point p) {
			return 0;
		}
		
		public java.lang.String getSelectedText() {
			return null;
		}
		
		public int getSelectionEnd() {
			return -1;
		}
   
		public int getSelectionStart() {
			return -1;
		}
		
// --Accessible Action
		public boolean doAccessibleAction(int i) {
			// The action index is not checked: any i selects this row and reports success.
			listView.select(this.indexInParent);
			return true;
		}
		
		public int getAccessibleActionCount() {
			return 1;
		}

		public void requestFocus(){
			// Moves the list's cursor to this row and does nothing else.
			listView.setCursorIndex(this.indexInParent);
		}

		public java.lang.String getAccessibleActionDescription(int i) {
			switch(i) {
			case 0:
				// Only action 0 has a description, which matches the count of one action.
				return "click";
			}
			return null;
		}
    }
}
// ----------------------------------------------------------------------------

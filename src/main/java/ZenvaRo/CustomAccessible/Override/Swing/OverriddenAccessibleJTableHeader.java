/*
 * Exposes a Swing table header to accessibility clients as a TABLE_HEADER whose children are each
 * wrapped as a HEADER_CELL entry. The outer object keeps the JTableHeader so that entries can ask
 * it for column rectangles. Each entry remembers its column index and its header wrapper, and
 * takes the base context's getCurrentComponent result as its source. Geometry flows from
 * getBounds, which is relative to the header, to getLocation and getSize, while
 * getLocationOnScreen adds the header's screen origin.
 */
package ZenvaRo.CustomAccessible.Override.Swing;

import ZenvaRo.CustomAccessible.CustomAccessibleRole;
import ZenvaRo.CustomAccessible.Override.OverridableAccessible;
import ZenvaRo.CustomAccessible.Override.OverridableAccessibleWithComponent;
import ZenvaRo.CustomAccessible.ReflectionHelpers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.swing.table.JTableHeader;

public class OverriddenAccessibleJTableHeader extends OverridableAccessible {

	/**
	 * Set only when the wrapped object is a JTableHeader; entries read it through their header
	 * field to compute column rectangles and the screen origin.
	 */
	JTableHeader jTableHeader;
	
	public OverriddenAccessibleJTableHeader (Object obj) {
		super(obj);
		if (obj instanceof JTableHeader)
			jTableHeader=(JTableHeader)obj;
		else 
			logger.error("Obj not an instance oj JTableHeader");
	}
	
	@Override
	public AccessibleRole getAccessibleRole() {
		return CustomAccessibleRole.TABLE_HEADER;
	}
	
	@Override
	public Accessible getAccessibleChild(int i) {
		// The base child is wrapped with its index i, because the entry needs the column number to
		// ask the header for its rectangle.
		Accessible a= super.getAccessibleChild(i);
		if (a != null) 
			return new OverriddenAccessibleJTableHeaderEntry(this, a, i);
		return null;
	}
	
	
	protected static class OverriddenAccessibleJTableHeaderEntry extends OverridableAccessibleWithComponent {
		int indexInParent;
		private final OverriddenAccessibleJTableHeader header;
		
		public OverriddenAccessibleJTableHeaderEntry (OverriddenAccessibleJTableHeader ojth, Object obj,int indexInParent){
			super(obj);
			header=ojth;
			// The rendering component becomes source, which isVisible consults; a null source
			// makes the entry report itself invisible and have no bounds.
			source=getCellComponent();
			this.indexInParent=indexInParent;
		}

		
		/***
		  * Finds the component that is handling the rendering of the table cell
		  * @return cell component
		  */	
		public Component getCellComponent(){
			return (Component)ReflectionHelpers.callDeclaredMethod(baseAccessibleContext, "getCurrentComponent");
		}
		
		@Override
		public int getAccessibleIndexInParent() {
			return indexInParent;
		}
		
		@Override
		public AccessibleRole getAccessibleRole() {
			return CustomAccessibleRole.HEADER_CELL;
		}
		
		@Override
		public Accessible getAccessibleParent(){
			return header;
		}
		
		public boolean isVisible () {
			if (source != null && source instanceof Component)
				return ((Component)source).isVisible();
			else
				return false;
		}
		
		@Override
		public Rectangle getBounds () {
			// Bounds come from getHeaderRect for the stored column index and are in the header's
			// coordinate space, not the screen's; an invisible entry yields null, which
			// getLocation and getSize pass on.
			if (isVisible())
				return header.jTableHeader.getHeaderRect(indexInParent);
			else
				return null;
		}
		
		@Override
		public Point getLocationOnScreen () {
			Point pHeader=header.jTableHeader.isShowing() ? header.jTableHeader.getLocationOnScreen() : null;
			Point pEntry=(pHeader != null) ? getLocation() : null;
			if (pEntry != null && pHeader != null) {
				// Example: a header at screen (100, 200) and an entry rectangle at (80, 0) give
				// (180, 200); the Point changed here is the fresh one that Rectangle.getLocation
				// returned.
				pEntry.translate(pHeader.x,pHeader.y);
			}
			return pEntry;
		}
		
		@Override
		public Point getLocation (){
			Rectangle b= getBounds();
			if (b!=null)
				return b.getLocation();
			else
				return null;
		}
		
		@Override
		public Dimension getSize(){
			Rectangle b= getBounds();
			if (b!=null)
				return b.getSize();
			else
				return null;
		}


		@Override
		public boolean equals(Object obj) {
			if (obj==this)
				return true;
			
			if (!(obj instanceof OverriddenAccessibleJTableHeaderEntry))
				return false;
			
			OverriddenAccessibleJTableHeaderEntry ojthe=(OverriddenAccessibleJTableHeaderEntry)obj;
			// Two entries are equal when they share the column index and the parent, compared by
			// identity first and then by equals; another entry whose parent is null never matches.
			return ojthe.getAccessibleParent() != null 
					&& ojthe.indexInParent == indexInParent 
					&& (ojthe.getAccessibleParent() == getAccessibleParent() || ojthe.getAccessibleParent().equals(getAccessibleParent()));
		}

		@Override
		public int hashCode() {
			return indexInParent;
		}
	
	}

}

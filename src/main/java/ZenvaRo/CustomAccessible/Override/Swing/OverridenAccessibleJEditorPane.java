/*
 * Wraps a JEditorPane so that, when its editor kit is an HTMLEditorKit, accessible children come
 * from the kit's private element-info children list, read through reflection, with the base
 * implementation as fallback. Several steps detach listeners. The constructor removes the base
 * context from the document and caret listeners, getElementInfo removes a property change listener
 * and clears the kit's accessibleContext field, and getAccessibleText strips the listeners that
 * the returned text object registered. Children found this way are wrapped with their index and
 * this pane as parent. Each query repeats the reflective lookups, because no element info is
 * cached.
 */
package ZenvaRo.CustomAccessible.Override.Swing;

import ZenvaRo.CustomAccessible.Override.OverridableAccessible;
import ZenvaRo.CustomAccessible.ReflectionHelpers;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleText;
import javax.swing.JEditorPane;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;

public class OverridenAccessibleJEditorPane extends OverridableAccessible {
	
	JEditorPane jEditorPane;
	
	public OverridenAccessibleJEditorPane(Object obj) {
		super(obj);
		if (obj instanceof JEditorPane) {
			jEditorPane=(JEditorPane)obj;
		}
		else
			logger.error("Obj is not javax.swing.JEditorPane");
		
		// free the document and caret listeners
		HTMLEditorKit editorKit=getHtmlEditorKit();
		// Listeners are removed only for an HTML editor kit; for other kits the base context stays
		// registered on the document and the caret.
		if (editorKit != null) {
			// remove listeners to getAccessibleText object holding a reference to the source object
			if (baseAccessibleContext instanceof DocumentListener)
				jEditorPane.getDocument().removeDocumentListener((DocumentListener)baseAccessibleContext);
			
			if (baseAccessibleContext instanceof CaretListener)
				jEditorPane.removeCaretListener((CaretListener)baseAccessibleContext);
			
		}
	}

	/***
	 *  an abstraction over the jEditorPane getEditorKit method, cast return object to HTMLEditorKit
	 * @return HTMLEditorKit if available, null otherwise
	 */
	private HTMLEditorKit getHtmlEditorKit(){
		EditorKit editorKit= jEditorPane.getEditorKit();		
		// Any kit that is not an HTMLEditorKit, including null, yields null, which every
		// HTML-specific path treats as a signal to use the base implementation.
		if (editorKit instanceof HTMLEditorKit)
			return (HTMLEditorKit) editorKit;
		return null;
	}
	
	/***
	 *  tells if the accessible object instance is handled by a HTMLEditorKit.AccessibleContext
	 * @return true if source is handled by HTMLEditorKit.AccessibleContext, false otherwise
	 */
	private boolean isHTMLAccCtx () {
		if (getHtmlEditorKit() != null)
			return true;
		return false;
	}
	
	/***
	 * returns instance of HTMLEditorKit.HTMLTextAction.ElementInfo if source's AccessibleContext is (instance of) HTMLEditorKit.AccessibleContext, otherwise returns null 
	 * @return instance of HTMLEditorKit.HTMLTextAction.ElementInfo (or null)
	 */
	private Object getElementInfo() {
		HTMLEditorKit k= getHtmlEditorKit();
		if (k != null) {
			try {
				// 1. access the property change listener and remove it, so that the EditorKit won't hold a reference to it 
				AccessibleContext htmlAC = (AccessibleContext) ReflectionHelpers.getDeclaredField(k, "accessibleContext");
				if (htmlAC != null) {
					Accessible htmlCtx = (Accessible) ReflectionHelpers.getDeclaredField(htmlAC, "this$0"); // reference to the owner JEditorPane
					if (htmlCtx!= null) {
						PropertyChangeListener propChange= (PropertyChangeListener) ReflectionHelpers.getDeclaredField(htmlCtx, "propChangeListener");	
						if (propChange != null)
							jEditorPane.removePropertyChangeListener(propChange);
					}
					// 2. set declared field accessibleContext to null
					Field accField = k.getClass().getDeclaredField("accessibleContext");
					accField.setAccessible(true);
					accField.set(k, null);
					accField.setAccessible(false);
				}
			} catch (NoSuchFieldException e) {
				logger.exception("Exception", e);
			} catch (IllegalArgumentException e) {
				logger.exception("Exception", e);
			} catch (IllegalAccessException e) {
				logger.exception("Exception", e);
			} 
			// Reached even when the reflective steps failed; if the kit returns no context the
			// method returns null.
			AccessibleContext ac=k.getAccessibleContext();
			if (ac != null)
				return ReflectionHelpers.getDeclaredField(ac, "elementInfo"); // field declared in private inner class HTMLEditorKit.HTMLTextAction.ElementInfo of base type BaseElementInfo
		}
		return null;
	}
	
	/***
	 * returns value in inner field ElementInfo of class HTMLEditorKit.HTMLTextAction
	 * @return values in field HTMLEditorKit.HTMLTextAction.ElementInfo.children, if it's of type ArrayList otherwise return null
	 */
	private ArrayList getChildrenList() {
		if (isHTMLAccCtx()) {
			Object elemInfo=getElementInfo();
			if (elemInfo == null)
				return null;
			// Only an ArrayList counts; any other value, or a missing element info, gives null,
			// which callers read as not loaded or unavailable.
			Object children =  ReflectionHelpers.getDeclaredField(elemInfo, "children");
			if (children instanceof ArrayList)
				return (ArrayList) children;
		}
		return null;
	}
	
	/**
	 * If the getChildrenList method returns null call the loadChildren private method on elementInfo to load the children list
	 * @return the children list of that elementInfo after the load, if it's of type ArrayList otherwise null
	 */
	private ArrayList tryLoadChildren () {
		if (isHTMLAccCtx()) {
			Object elementInfo=getElementInfo();
			if (elementInfo != null) {
				Object el = ReflectionHelpers.getDeclaredField(elementInfo, "element");
				if (el != null) {
					// loadChildren is invoked with the element info's own element, and the list
					// is read from that same element info, since the next lookup builds a new one.
					ReflectionHelpers.callDeclaredMethod(
							elementInfo
							, "loadChildren"
							, new Object[] { 
								el
							});
					Object children = ReflectionHelpers.getDeclaredField(elementInfo, "children");
					if (children instanceof ArrayList)
						return (ArrayList) children;
				}
			}
		}
		return null;
	}
	
	// when the children list is null, load the children and read the list again
	private Integer tryGetAccChildrenCountFromElementInfo() {
		ArrayList children = getChildrenList();
		// The load attempt gives the list it loaded; if that is still null, the count falls back
		// to the base implementation.
		if (children == null) { 
			children = tryLoadChildren();
		}
		if (children != null)
			return new Integer(children.size());
		return null;
	}
	
	private Accessible tryGetAccChildFromElementInfo(int index) {
		// returns null or ArrayList, the customized jdk:HTMLEditorKit.HTMLTextAction.ElementInfo keeping a list of javax.accessibility.AccessibleContext --- an handle to its children
		ArrayList children = getChildrenList();
		// Out-of-range indices, a missing list and entries that are not Accessible all give null,
		// which sends getAccessibleChild to the base implementation; with three entries, index 3
		// or -1 returns null.
		if (children != null && index >= 0 && index < children.size()
				&& children.get(index) instanceof Accessible) {
			return (Accessible) children.get(index);
		}
		return null;
	}
	
	@Override
	public int getAccessibleChildrenCount () {
		// try to pull children from elementInfo children list, if this is not available fall back to the jdk implementation
		Integer childCount=tryGetAccChildrenCountFromElementInfo();
		if (childCount != null)
			return childCount.intValue();
		
		// Reached for non-HTML kits and whenever the children list could not be read or loaded.
		return super.getAccessibleChildrenCount();

	}

	@Override
	public Accessible getAccessibleChild (int i) {
		// try to pull child from elementInfo children list, if this is not available fall back to the jdk implementation
		Accessible a=tryGetAccChildFromElementInfo(i);
		// Unlike the count, this path never calls tryLoadChildren, so it finds a child only if the
		// list already exists; a found child is wrapped with index i so that it reports this pane
		// as its parent.
		if (a != null) {
			return new OverridenAccessibleHTMLElementInfo(this,a, i);
		}
		return super.getAccessibleChild(i);
	}
	
	@Override
	public AccessibleText getAccessibleText() {
		try {
			AccessibleText at=super.getAccessibleText();
			// The text object is cleaned before it is returned; any exception from the base call
			// or the cleanup is logged and null is returned.
			if (at != null)
				cleanAccessibleTextObject(at);
			
			return at;
		} catch (Exception e) {
			logger.exception("Exception", e);
		}
		return null;
	}

	/***
	 * internal method invoked after a instance of the private inner class javax.swing.text.html.HTMLDocument.HTMLAccessibleContext.getAccessibleText()
	 * 
	 * It's purpose is to remove the document and caret listeners on the caller javax.accessibility.AccessibleText
	 * 
	 * @param at javax.accessibility.AccessibleText instance returned by HTMLDocument.HTMLAccessibleContext.getAccessibleText()
	 */
	private void cleanAccessibleTextObject(AccessibleText at) {
		Document doc=jEditorPane.getDocument();
		if (doc instanceof AbstractDocument) {
			// Listeners are matched by class name: any listener whose class name contains the text
			// object's class name is removed, which also catches its nested classes, so Foo$Bar
			// matches a text object of class Foo.
			Vector toRemove=new Vector();
			DocumentListener [] dl= ((AbstractDocument)doc).getDocumentListeners();
			if (dl != null) {
				for (int i=0; i < dl.length; i++) {
					if (dl[i] instanceof DocumentListener)
						if (dl[i].getClass().getName().indexOf(at.getClass().getName()) != -1)
							toRemove.add(dl[i]);
				}
			}
			for (int i=0; i< toRemove.size(); i++)
				doc.removeDocumentListener((DocumentListener)toRemove.get(i));
		}
		// The text object itself is cast to CaretListener, so it must implement that interface;
		// otherwise the cast throws, and getAccessibleText logs the exception and returns null.
		jEditorPane.removeCaretListener((CaretListener)at);
	}
	
	// wrapper around javax.swing.text.html.HTMLDocument.HTMLAccessibleContext.ElementInfo, adds the parent component instance
	protected static class OverridenAccessibleHTMLElementInfo extends OverridableAccessible {
		
		/**
		 * Position in the pane's element-info children list, reported as the index in parent and
		 * used for equality.
		 */
		int index;
		private final OverridenAccessibleJEditorPane pane;
		
		public OverridenAccessibleHTMLElementInfo(OverridenAccessibleJEditorPane accessibleJEditorPane, Accessible obj, int index){
			super(obj);
			pane=accessibleJEditorPane;
			this.index=index;
		}
		
		@Override
		public int getAccessibleIndexInParent(){
			return index;
		}

		@Override
		public Accessible getAccessibleParent(){
			return pane;
		}
		
		@Override
		public boolean equals(Object obj) {
			// Equality looks only at the index, so wrappers of the same position compare equal
			// whatever pane they came from.
			if (obj == null)
				return false;
			
			if (!(obj instanceof OverridenAccessibleHTMLElementInfo))
				return false;
			
			OverridenAccessibleHTMLElementInfo oahei =(OverridenAccessibleHTMLElementInfo)obj;
			if (index != oahei.index)
				return false;
			
			
			return true;
		}
		
	}
	
}

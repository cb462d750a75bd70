/*
 * Gives a JSplitPane at most two accessible children, its left component first and its right
 * second, each turned into an Accessible by CustomTranslator. A missing side is left out rather
 * than reported as null, so with only a right component that component is child 0. The count
 * checks only whether each side exists. getAccessibleChild rebuilds the list from the translated
 * components on every call.
 */
package ZenvaRo.CustomAccessible.Override.Swing;

import ZenvaRo.CustomAccessible.CustomTranslator;
import ZenvaRo.CustomAccessible.Override.OverridableAccessible;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.accessibility.Accessible;
import javax.swing.JSplitPane;

public class OverridenAccessibleJSplitPane extends OverridableAccessible {

	private JSplitPane jSplitPane;

	public OverridenAccessibleJSplitPane(Object obj){
		super(obj);
		if (obj instanceof JSplitPane){
			jSplitPane=(JSplitPane)obj;
		}
		else
			logger.error("Obj is not a JCheckBox");
	}

	private Accessible getAccessibleLeftComponent() {
		Component c=jSplitPane.getLeftComponent();
		if (c!=null)
			return CustomTranslator.getAccessible(c);
		else
			return null;
	}

	private Accessible getAccessibleRightComponent() {
		Component c = jSplitPane.getRightComponent();
		if (c!=null)
			return CustomTranslator.getAccessible(c);
		else
			return null;
	}

	private boolean hasLeftComponent() {
		Component c=jSplitPane.getLeftComponent();
		if (c!=null)
			return true;
		else
			return false;
	}

	private boolean hasRightComponent() {
		Component c = jSplitPane.getRightComponent();
		if (c!=null)
			return true;
		else
			return false;
	}


	private Accessible[] getAccessibleChildren(){
		Accessible comp1 = getAccessibleLeftComponent();
		Accessible comp2 = getAccessibleRightComponent();
		List result = new ArrayList();
		if (comp1 != null) {
			result.add(comp1);
		}
		if (comp2 != null) {
			result.add(comp2);
		}
		// The array order, left then right, defines the child indices.
		return (Accessible[]) result.toArray(new Accessible[result.size()]);
	}

	@Override
	public int getAccessibleChildrenCount () {
		int count=0;
		if (hasLeftComponent())
			count++;
		if (hasRightComponent())
			count++;
		return count;
	}

	@Override
	public Accessible getAccessibleChild(int i){
		Accessible accesibleChildrenArray[]=getAccessibleChildren();

		// Indices outside the array, such as 1 when only one side is present, return null.
		if (i>=0 && i<accesibleChildrenArray.length)
			return accesibleChildrenArray[i];

		return null;
	}

}

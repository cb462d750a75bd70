/*
 * Lists a layered pane's children as the base accessible children followed by those components
 * that are not Accessible but translate through CustomTranslator into a CustomAccessible. The
 * combined array is rebuilt on every count or child query, so indices follow the pane's current
 * components.
 */
package ZenvaRo.CustomAccessible.Override.Swing;

import ZenvaRo.CustomAccessible.CustomAccessible;
import ZenvaRo.CustomAccessible.CustomTranslator;
import ZenvaRo.CustomAccessible.Override.OverridableAccessible;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.accessibility.Accessible;

// extends the default children of the layered pane with its components that are not Accessible themselves but have a CustomAccessible translation
public class OverridenJLayeredPane extends OverridableAccessible {
	
	public OverridenJLayeredPane (Object obj){
		super(obj);	
	}
	
	private Accessible[] getAccessibleChildren () {		
		Vector v =new Vector();
		
		for (int i=0; i< super.getAccessibleChildrenCount(); i++ ) {
			v.add(super.getAccessibleChild(i));
		}

		try {
			Component [] comps =((Container)source).getComponents();
			for (int i=0; i< comps.length; i++) {
				// Accessible components are skipped, so only translated ones are appended after
				// the base children; two base children and one translated component give that
				// component index 2.
				if (!(comps[i] instanceof Accessible)) {
					Accessible a=CustomTranslator.getAccessible(comps[i]);
					if (a instanceof CustomAccessible)
						v.add(a);
				}
			}
		} catch (Exception e) {
			// A failure here, such as source not being a Container, still returns whatever base
			// children were gathered.
			logger.exception("Exception ",e);
		}
		return (Accessible[])v.toArray(new Accessible [ v.size()]); 

	}
	
	@Override
	public Accessible getAccessibleChild(int i) {
		Accessible [] accChildren=getAccessibleChildren();
		
		if (i>=0 && i<accChildren.length)
			return accChildren[i];
		
		return null;
	}

	@Override
	public int getAccessibleChildrenCount() {
		return getAccessibleChildren().length;
	}


}

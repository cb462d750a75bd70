/*
 * Wraps a JTree and every accessible node reached through it, so that each node is an
 * OverriddenAccessibleJTreeNode that knows the tree wrapper. Children fetched by index receive
 * their parent when they are created. Nodes returned by getAccessibleAt have none and work it out
 * lazily in getAccessibleParent, caching the answer in the parent field. The cached parent is the
 * JTree itself when the tree is the direct parent, or when it is the grandparent and the root is
 * hidden; otherwise it is a new node wrapping the base parent.
 */
package ZenvaRo.CustomAccessible.Override.Swing;

import ZenvaRo.CustomAccessible.Override.OverridableAccessible;
import ZenvaRo.CustomAccessible.Override.OverridableAccessibleWithComponent;

import java.awt.Point;

import javax.accessibility.Accessible;
import javax.swing.JTree;

public class OverriddenAccessibleJTree extends OverridableAccessibleWithComponent{

	private JTree jTree;
	
	public OverriddenAccessibleJTree(Object obj) {
		super(obj);
		if (obj instanceof JTree)
			jTree=(JTree)obj;
		else
			logger.warning("Object is not a JTree.");
	}
	
	@Override
	public Accessible getAccessibleAt(Point p) {
		Accessible a=super.getAccessibleAt(p);
		if (a == null)
			return null;
		// Hit-tested nodes are created without a parent, since the point gives none to record;
		// getAccessibleParent derives it later.
		return new OverriddenAccessibleJTreeNode(this,a);
	}
	
	@Override
	public Accessible getAccessibleChild(int i) {
		Accessible a= super.getAccessibleChild(i);
		if (a != null) 
			return new OverriddenAccessibleJTreeNode(this, a, this);
		return null;
	}
	
	protected static class OverriddenAccessibleJTreeNode extends OverridableAccessible {
		
		Accessible parent;
		private final OverriddenAccessibleJTree tree;
		
		public OverriddenAccessibleJTreeNode(OverriddenAccessibleJTree jTreeObj, Object traversableObj, Accessible parent){
			super(traversableObj);
			tree=jTreeObj;
			this.parent=parent;
		}
		
		public OverriddenAccessibleJTreeNode(OverriddenAccessibleJTree jTreeObj, Object traversableObj){
			super(traversableObj);
			tree=jTreeObj;
		}
	
		@Override
		public Accessible getAccessibleParent() {
			try {
				if (parent ==null) {
					Accessible a= super.getAccessibleParent();
					// The comparison is by identity against the tree this wrapper was built for,
					// so a different JTree instance falls through to the other branches.
					if (a instanceof JTree && a == tree.jTree) {
						logger.trace("JTree is immediate parent");
						parent= a;
					}
					else {
						// When a is null this throws, and the catch below returns the unwrapped
						// base parent instead.
						Accessible p= a.getAccessibleContext().getAccessibleParent();
						// A level is skipped only while the root is hidden: a is then the
						// invisible root, so the node reports the JTree as its parent and the root
						// gets no wrapper.
						if (p instanceof JTree && p == tree.jTree && !tree.jTree.isRootVisible()) { 
							logger.trace("JTree is secondary parent and root is invisible");
							parent=p; // jTree is the secondary parent and the child is the root, tree root is invisible no node is derived
						}
						else {
							logger.trace("Returning tree node parent");
							// Every later call returns this same cached wrapper; it is built
							// without a parent, so it resolves its own parent on demand.
							parent=new OverriddenAccessibleJTreeNode(tree, a);
						}
					}
				}
			}
			catch (Exception e) {
				logger.warning("Exception occurred, using default getAccessibleParent");
				return super.getAccessibleParent();
			}
			return parent;
		}
		
		@Override
		public Accessible getAccessibleChild (int i) {
			Accessible a=super.getAccessibleChild(i);
			if (a!=null)
				return new OverriddenAccessibleJTreeNode(tree, a, this);
			return null;
		}
	}
}

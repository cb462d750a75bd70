/*
 * Presents a tree-map view to accessibility clients as a tree of labelled nodes, reading
 * everything by reflection from the wrapped component. The view exposes at most one child, the
 * model's current root. Each node wrapper asks its tree-map node for its name, bounds and
 * children, and creates new wrappers for those children when asked. Showing and visible states and
 * screen coordinates come from the enclosing view. Each node's text is a description built from
 * the model's tooltip fields; most other AccessibleText queries return fixed values.
 */
package ZenvaRo.CustomAccessible.Kinaxis;

import ZenvaRo.CustomAccessible.AccessibleCustomComponent;
import ZenvaRo.CustomAccessible.ReflectionHelpers;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.swing.text.AttributeSet;

public class AccessibleDefaultTreeMapView extends AccessibleCustomComponent {

    /**
     * The constructor only logs which class the current root has, or that there is none; it keeps
     * no root, so every later query reads the model again.
     */
    public AccessibleDefaultTreeMapView(Object c) {
        super(c);
        Object root = getCurrentRoot();
        if (root != null)
        {
            logger.info("Current root is " + root.getClass().getName());
        }
        else
        {
            logger.info("Current root is null");
        }
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.TREE;
    }

    /**
     * The count is 1 when the model has a current root and 0 otherwise, including when the model
     * or the reflective calls fail.
     */
    public int getAccessibleChildrenCount() {
        Object currentRoot = getCurrentRoot();
        if (currentRoot != null)
            return 1;
        else
            return 0;        
    }

    /**
     * Only index 0 can yield a child. Each call builds a new wrapper with a null parent node, so
     * that wrapper's getAccessibleParent resolves back to this view. Any other index, or a missing
     * root, gives null.
     */
    public Accessible getAccessibleChild(int i) {
        if (i ==0)
        {
            Object currentRoot = getCurrentRoot();
            if (currentRoot != null)
                return new AccessibleDefaultTreeMapViewNode(this, currentRoot, null, i);    
        }
        return null;
    }

    /**
     * Any exception from the reflective getModel call is logged and turned into null, so callers
     * treat a failed lookup the same as an absent model. The nested node class also calls this to
     * build its description.
     */
    private Object getTreeMapModel()     
    {
        try
        {
            if (source == null) return null;                        
            return ReflectionHelpers.callMethod(source, "getModel");

        } catch(Exception e)
        {
            logger.exception("Exception: ", e);
            return null;
        }
    }

    /**
     * Chains getModel and getCurrentRoot; a null or failing step at either level yields null.
     */
    private Object getCurrentRoot()
    {
        try
        {
            Object treeMapModel = getTreeMapModel();
            if (treeMapModel == null) return null;
            
            return ReflectionHelpers.callMethod(treeMapModel, "getCurrentRoot");
        } catch (Exception e)
        {
            logger.exception("Exception: ", e);
            return null;
        }
    }


    /**
     * Wraps one tree-map node object; the indexInParent it is given is the child index used to
     * create it.
     */
    protected static class AccessibleDefaultTreeMapViewNode extends AccessibleCustomComponent implements AccessibleText {
        
        private final AccessibleDefaultTreeMapView treeMapView;
        Object node;
        AccessibleDefaultTreeMapViewNode parentNode;
        int indexInParent;
        public AccessibleDefaultTreeMapViewNode(AccessibleDefaultTreeMapView treeMapView, Object node, AccessibleDefaultTreeMapViewNode parentNode, int indexInParent) {
            // A null source means the node has no component of its own. Its geometry comes from
            // the node's reflected getBounds, and its state comes from treeMapView.
            super(null);
            this.treeMapView = treeMapView;
            this.node = node;
            this.parentNode = parentNode;
            this.indexInParent = indexInParent;
        }

        /**
         * Equality depends only on the wrapped node object, by identity or equals. Two wrappers
         * created by separate getAccessibleChild calls for the same node therefore compare equal.
         * A wrapper whose node is null equals only itself.
         */
        public boolean equals(Object comparedObject)
        {
            if (comparedObject == this) return true;
            if (!(comparedObject instanceof AccessibleDefaultTreeMapViewNode)) return false;

            AccessibleDefaultTreeMapViewNode accessibleNode = (AccessibleDefaultTreeMapViewNode)comparedObject;
            return accessibleNode.node != null && (accessibleNode.node == this.node || accessibleNode.node.equals(this.node));
        }

        public int hashCode()
        {
            return node != null ? node.hashCode() : System.identityHashCode(this);
        }
                
        /**
         * Uses the node's getNodeName; a null name or any exception gives an empty string rather
         * than null.
         */
        public String getAccessibleName() {            
            try
            {
                Object name = ReflectionHelpers.callMethod(node, "getNodeName");
                if (name == null) return "";
                return name.toString();
            } catch(Exception e)
            {
                logger.exception("Exception ", e);
            }
            return "";
        }

        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.LABEL;
        }

        /**
         * A top-level node, created with a null parentNode, reports the view itself as its parent.
         */
        public Accessible getAccessibleParent() {
            if (parentNode != null) return parentNode;
            return treeMapView;
        }

        public int getAccessibleIndexInParent() {
            return indexInParent;
        }
        
        /**
         * Starts from the view's state set and sets SHOWING and VISIBLE to match the view's own
         * flags, since isShowing and isVisible below delegate to treeMapView.
         */
        public AccessibleStateSet getAccessibleStateSet() {            
            AccessibleStateSet accessibleStateSet = treeMapView.getAccessibleStateSet();
            
            if (this.isShowing())
                accessibleStateSet.add(AccessibleState.SHOWING);
            else
            if (accessibleStateSet.contains(AccessibleState.SHOWING))
                accessibleStateSet.remove(AccessibleState.SHOWING);
            
            if (this.isVisible())
              accessibleStateSet.add(AccessibleState.VISIBLE);
            else
            if (accessibleStateSet.contains(AccessibleState.VISIBLE))
                accessibleStateSet.remove(AccessibleState.VISIBLE);
            
            return accessibleStateSet;            
        }                                       
                
        public boolean isShowing() {
            return treeMapView.isShowing();
        }

        public boolean isVisible() {
            return treeMapView.isVisible();
        }

        /**
         * Any non-Integer result, such as null, counts as zero children, and so does an exception.
         */
        public int getAccessibleChildrenCount() {
            try
            {
                Object childrenCount = ReflectionHelpers.callMethod(node, "getChildCount");
                if (!(childrenCount instanceof Integer)) return 0;                                
                return ((Integer)childrenCount).intValue();
            } catch (Exception e)
            {
                logger.exception("Exception: ", e);
                return 0;
            }            
        }

        /**
         * The index is checked against getChildCount before getChildren is walked, so an index
         * past the reported count is rejected even if the iterable holds more items.
         */
        public Accessible getAccessibleChild(int i) {
            if (i < 0 || i >= getAccessibleChildrenCount()) return null;
            Object child = getChild(i);
            if (child == null)  return null;                        
            return new AccessibleDefaultTreeMapViewNode(this.treeMapView, child, this, i);
        }

        /**
         * The node's Rectangle2D is widened to the smallest enclosing integer Rectangle. For
         * example, x 1.5, y 2.5, width 3, height 3 becomes x 1, y 2, width 4, height 4. A null
         * result or any exception gives null.
         */
        public Rectangle getBounds() {
            try
            {
                Rectangle2D bounds = (Rectangle2D)ReflectionHelpers.callMethod(node, "getBounds");
                if (bounds == null) return null;
                
                return bounds.getBounds();
                
            } catch (Exception  e)
            {
                logger.exception("Exception ", e);
            }
            return null;                                    
        }

        public Point getLocation() {
            Rectangle rect = getBounds();
            if (rect != null)
            {
                return rect.getLocation();
            }
            return null;
        }

        /**
         * Treats the node's bounds as offsets from the view's origin. With the view on screen at
         * (100,200) and node bounds at (10,20), the result is (110,220). The result is null when
         * the view is not showing or either point is missing.
         */
        public Point getLocationOnScreen() {
            if (treeMapView.isShowing())
            {
                Point treeMapViewPoint = treeMapView.getLocationOnScreen();
                Point nodePoint = getLocation();               
                if(treeMapViewPoint != null && nodePoint != null)
                {
                    treeMapViewPoint.translate(nodePoint.x, nodePoint.y);
                    return treeMapViewPoint;
                }                
            }
            return null;
        }

        public Dimension getSize() {
            Rectangle rect = getBounds();
            if (rect != null)
            {
                return rect.getSize();
            }
            return null;                
        }

        /**
         * Walks the getChildren iterable up to position index. A non-Iterable result, an index
         * past the end, or an exception gives null.
         */
        private Object getChild(int index)
        {
            try
            {
                Object childrenObj = ReflectionHelpers.callMethod(node, "getChildren");
                if (!(childrenObj instanceof Iterable)) return null;
                
                Iterable children = (Iterable)childrenObj;
                int i = 0;

                for(Iterator it = children.iterator(); it.hasNext();)
                {
                    Object child = it.next();                
                    if (i == index) return child;
                    i++;
                }            
            }catch(Exception e)
            {
                logger.exception("Exception: ", e);
            }
            return null;
        }
                
        /**
         * Builds text from the model settings' tooltip fields, one line per field in array order.
         * Each line is "name: value" when the field's label is shown, otherwise just the value,
         * and each ends with a newline. For example, a labelled field Name with value A and an
         * unlabelled Qty with 5 give "Name: A\n5\n". A missing model, settings or field array
         * gives null.
         */
        private String getDescription()
        {   
            StringBuffer description = new StringBuffer();
            
            try
            {
                Object treeMapModel = treeMapView.getTreeMapModel();
                if (treeMapModel == null)
                {
                    logger.info("exit treeMapModel");
                    return null;
                }

                Object treeMapModelSettings = ReflectionHelpers.callDeclaredMethod(treeMapModel, "getSettings");
                if (treeMapModelSettings == null)
                {
                    logger.info("exit treeMapModelSettings");
                    return null;
                }

                Object[] treeMapFieldArray = (Object[])ReflectionHelpers.callDeclaredMethod(treeMapModelSettings, "getToolTipTreeMapFields");
                if (treeMapFieldArray == null)
                {
                    logger.info("exit treeMapFieldArray");
                    return null;
                }

                for (int i = 0; i < treeMapFieldArray.length; i++)
                {
                    Object treeMapField = treeMapFieldArray[i];
                    if (treeMapField == null)
                    {
                        logger.info("exit treeMapFieldArray");
                        continue;
                    }

                    Boolean isValid = (Boolean)ReflectionHelpers.callDeclaredMethod(treeMapField, "isValid");
                    // Fields that are null, invalid or missing settings, a showLabel flag, a name
                    // or a value are skipped. This leaves out that field's line only and does not
                    // stop the loop.
                    if(isValid == null || !isValid) continue;

                    Object fieldSettings = ReflectionHelpers.callDeclaredMethod(treeMapModelSettings,"getFieldSettings", new Object[] { treeMapField });
                    if(fieldSettings == null) continue;

                    Boolean showLabel = (Boolean)ReflectionHelpers.callDeclaredMethod(fieldSettings, "getShowLabel");
                    if(showLabel == null) continue;

                    String fieldName = (String)ReflectionHelpers.callDeclaredMethod(treeMapField, "getName");
                    if(fieldName == null) continue;

                    String fieldValue = (String)ReflectionHelpers.callDeclaredMethod(treeMapModel, "getStringValue", new Object[] {node, treeMapField });                
                    if(fieldValue == null) continue;

                    if(showLabel)
                    {
                        description.append(fieldName);
                        description.append(": ");
                    }
                    description.append(fieldValue);
                    description.append("\n");
                }

                return description.toString();
            } catch(Exception e)
            {
                logger.exception("Exception: ", e);
                return null;
            }            
        }

        /**
         * Apart from getCharCount and getAtIndex, the AccessibleText methods here return fixed
         * values: index 0, no character bounds, caret at 0, an empty selection and no attributes.
         */
        public int getIndexAtPoint(Point point) {
            return 0;
        }

        public Rectangle getCharacterBounds(int i) {
            return null;
        }

        /**
         * Rebuilds the description on each call, so the count follows the current model; a null
         * description counts as 0.
         */
        public int getCharCount() {
            String description = getDescription();
            if (description != null)
                return description.length();
            else
                return 0;
        }

        public int getCaretPosition() {
            return 0;
        }

        /**
         * The index must fall inside a freshly built description. CHARACTER returns the single
         * character at index. WORD and SENTENCE both return the whole remainder from index onward;
         * for "Qty: 5\n" at index 5 that is "5\n". Other parts give null.
         */
        public String getAtIndex(int part, int index) {
            String description = getDescription();
            if (description == null || index < 0 || index >= description.length()) return null;
            
            switch (part)
            {
                case AccessibleText.CHARACTER:
                    return Character.toString(description.charAt(index));
                    
                case AccessibleText.WORD:
                case AccessibleText.SENTENCE:
                    return description.substring(index);
            }
                        
            return null;
        }

        public String getAfterIndex(int part, int i) {
            return null;
        }

        public String getBeforeIndex(int part, int i) {
            return null;
        }

        public AttributeSet getCharacterAttribute(int i) {
            return null;
        }

        public int getSelectionStart() {
            return 0;
        }

        public int getSelectionEnd() {
            return 0;
        }

        public String getSelectedText() {
            return null;
        }        
    }    
}

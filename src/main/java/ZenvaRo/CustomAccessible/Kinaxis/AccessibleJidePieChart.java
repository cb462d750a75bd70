/*
 * Exposes a pie chart component to accessibility clients as a chart whose children are its data
 * points, reading everything through reflection because the chart types are only reached at run
 * time. The constructor caches the component's model, and the child count and point lookup go
 * through that model. Click actions and label text come from a second chart model, reached through
 * the component's enclosing instance. Each child wraps one point and its segment index, takes its
 * click actions when it is built, and borrows the parent's state set and geometry. Any reflective
 * failure is logged and turned into null, zero or no actions.
 */
package ZenvaRo.CustomAccessible.Kinaxis;

import ZenvaRo.CustomAccessible.AccessibleCustomComponent;
import ZenvaRo.CustomAccessible.CustomAccessibleRole;
import ZenvaRo.CustomAccessible.ReflectionHelpers;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.swing.Action;

public class AccessibleJidePieChart extends AccessibleCustomComponent
{
    /**
     * Model returned by the component's getModel, cached once in the constructor; it stays null
     * when the source is null or the call fails, and then the chart reports no children.
     */
    Object model;

    public AccessibleJidePieChart(Object component)
    {
        super(component);
        if (source != null)
        {
            model = getChartModel();
        }
    }

    @Override
    public int getAccessibleChildrenCount()
    {
        return getPointCount();
    }

    @Override
    public Accessible getAccessibleChild(final int i)
    {
        // Bounds are checked here and again in getPoint, so an index outside the point count
        // yields null rather than an exception.
        if (i < 0 || i >= getAccessibleChildrenCount())
        {
            return null;
        }

        Object point = getPoint(i);
        if (point != null)
        {
            // The segment index is read from the point itself rather than taken from i, and falls
            // back to 0 when the field is missing or is not an Integer.
            int index = getSegmentIndex(point);
            return new AccessibleChartChild(this, point, index);
        }
        return null;
    }

    private Object getJideChartParent()
    {
        try
        {
            // this$0 is the field through which a Java inner-class instance refers to its
            // enclosing instance, so this returns the object the source component belongs to.
            return ReflectionHelpers.getDeclaredField(source, "this$0");
        } catch (Exception ex)
        {
            logger.exception("Exception: ", ex);
            return null;
        }
    }

    private Object getSuperPieChartModel()
    {
        try
        {
            Object parent = getJideChartParent();
            if (parent == null)
            {
                return null;
            }
            // The model used for click actions and labels is this enclosing object's chartModel
            // field, read separately from the model cached from getModel.
            return ReflectionHelpers.getDeclaredField(parent, "chartModel");
        } catch (Exception ex)
        {
            logger.exception("Exception: ", ex);
            return null;
        }
    }

    private Action[] getClickActions(int index)
    {
        try
        {
            Object chartModel = getSuperPieChartModel();
            if (chartModel == null)
            {
                return null;
            }
            // Both calls box the index as an Integer; a null or false answer from hasClickActions
            // means no actions, so getClickActions is only asked when the model says some exist.
            Boolean hasClick = (Boolean)ReflectionHelpers.callDeclaredMethod(chartModel, "hasClickActions", new Object[]{new Integer(index)});
            if (hasClick == null || !hasClick.booleanValue())
            {
                return null;
            }
            return (Action[])ReflectionHelpers.callDeclaredMethod(chartModel, "getClickActions", new Object[]{new Integer(index)});
        } catch (Exception ex)
        {
            logger.exception("Exception: ", ex);
            return null;
        }
    }

    private String getDisplayText(Object point)
    {
        try
        {
            //Get the class FormatValuePointLabeler
            Class clazz = this.source.getClass().getClassLoader().loadClass("com.kinaxis.web.chart.FormatValuePointLabeler");
            // A new labeler is built on every call, so the label text is computed against the
            // chart model as it is now; a null model ends the lookup with null.
            Object chartModel = getSuperPieChartModel();
            if (chartModel == null)
            {
                return null;
            }
            //Create a FormatValuePointLabeler for the chart model
            Object instance = ReflectionHelpers.callDeclaredConstructor(clazz, new Object[]{chartModel});
            return (String)ReflectionHelpers.callDeclaredMethod(instance, "getDisplayText", new Object[]{point});
        } catch (Exception ex)
        {
            logger.exception("Exception: ", ex);
        }
        return null;
    }

    private int getSegmentIndex(Object point)
    {
        Object segmentIndex;
        try
        {
            segmentIndex = ReflectionHelpers.getDeclaredField(point, "segmentIndex");

            // Anything other than an Integer, including null, drops through to the default index
            // 0.
            if (segmentIndex instanceof Integer)
            {
                return ((Integer)segmentIndex).intValue();
            }
        } catch (Exception ex)
        {
            logger.exception("Exception: ", ex);
        }
        return 0;
    }

    //Get the point of the chart's model.
    private Object getPoint(int i)
    {
        int count = getPointCount();
        if (i < 0 || i >= count)
        {
            return null;
        }
        try
        {
            // The index is autoboxed; a failing call is logged and yields null, which
            // getAccessibleChild turns into a null child.
            return ReflectionHelpers.callMethod(model, "getPoint", new Object[]{i});
        } catch (Exception ex)
        {
            logger.exception("Exception ", ex);
        }
        return null;
    }

    private int getPointCount()
    {
        if (model != null)
        {
            try
            {
                // A non-Integer result, an exception or a null model all give a count of 0, so the
                // chart then shows as empty.
                Object count = ReflectionHelpers.callMethod(model, "getPointCount");
                if (count instanceof Integer)
                {
                    return ((Integer)count).intValue();
                }
            } catch (Exception ex)
            {
                logger.exception("Exception ", ex);
            }
        }
        return 0;
    }

    private Object getChartModel()
    {
        try
        {
            return ReflectionHelpers.callMethod(source, "getModel");
        } catch (Exception ex)
        {
            logger.exception("Exception ", ex);
        }
        return null;
    }

    public AccessibleRole getAccessibleRole()
    {
        return CustomAccessibleRole.CHART;
    }

    /**
     * One pie point shown as a label child; it holds the point, its segment index and the click
     * actions looked up once at construction, so an existing child does not see later changes to
     * the chart's actions.
     */
    protected static class AccessibleChartChild extends AccessibleCustomComponent implements AccessibleAction
    {

        public AccessibleChartChild(AccessibleJidePieChart parent, Object point, int i)
        {
            // Built with no source component, so its geometry and state are taken from the parent
            // chart.
            super(null);
            this.parent = parent;
            this.segmentIndex = i;
            this.point = point;
            this.actions = parent.getClickActions(i);
        }

        int segmentIndex;
        Object point;
        Action[] actions;
        private final AccessibleJidePieChart parent;

        public Accessible getAccessibleParent()
        {
            return parent;
        }

        public String getAccessibleName()
        {
            return this.parent.getDisplayText(point);
        }

        public AccessibleRole getAccessibleRole()
        {
            return AccessibleRole.LABEL;
        }

        private boolean isEditable()
        {
            return true;
        }

        public boolean isVisible()
        {
            return true;
        }

        public AccessibleStateSet getAccessibleStateSet()
        {
            // Starts from the parent's state set and adjusts it; because isEditable and isVisible
            // always return true, the result always gains EDITABLE, ENABLED, VISIBLE and
            // TRANSIENT.
            AccessibleStateSet states = parent.getAccessibleStateSet();

            if (isEditable())
            {
                states.add(AccessibleState.EDITABLE);
            } else if (states.contains(AccessibleState.EDITABLE))
            {
                states.remove(AccessibleState.EDITABLE);
            }

            // ENABLED follows EDITABLE, so this step relies on the EDITABLE step above having run
            // first.
            if (states.contains(AccessibleState.EDITABLE))
            {
                states.add(AccessibleState.ENABLED);
            } else if (states.contains(AccessibleState.ENABLED))
            {
                states.remove(AccessibleState.ENABLED);
            }

            if (isVisible())
            {
                states.add(AccessibleState.VISIBLE);
            } else if (states.contains(AccessibleState.VISIBLE))
            {
                states.remove(AccessibleState.VISIBLE);
            }

            states.add(AccessibleState.TRANSIENT);

            return states;
        }


        @Override
        public boolean equals(Object o)
        {
            if (o == null)
            {
                return false;
            }
            if (this == o)
            {
                return true;
            }
            if (getClass() != o.getClass())
            {
                return false;
            }
            AccessibleChartChild other = (AccessibleChartChild)o;
            // Two children are equal when they share a segment index and their display text
            // matches; the text is fetched through reflection on each comparison.
            return segmentIndex == other.segmentIndex &&
                    Objects.equals(getAccessibleName(), other.getAccessibleName());
        }

        @Override
        public int hashCode()
        {
            return segmentIndex;
        }


        public int getAccessibleActionCount()
        {
            // An action is offered only when exactly one click action exists; none or several give
            // a count of 0.
            return (actions != null && actions.length == 1) ? 1 : 0;
        }

        public String getAccessibleActionDescription(int i)
        {
            return (actions != null && actions.length == 1) ? "click" : null;
        }

        public boolean doAccessibleAction(int i)
        {
            if (actions != null && actions.length == 1)
            {
                // The index argument is not consulted; the single action is fired with this child
                // as the event source and an empty command string.
                actions[0].actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
                return true;
            }

            return false;
        }

        @Override
        public Rectangle getBounds()
        {
            // Every slice reports the whole chart's bounds, location and size, since no
            // per-segment geometry is read.
            return parent.getBounds();
        }

        @Override
        public Point getLocation()
        {
            return parent.getLocation();
        }

        @Override
        public Point getLocationOnScreen()
        {
            return parent.getLocationOnScreen();
        }

        @Override
        public Dimension getSize()
        {
            return parent.getSize();
        }
    }

}

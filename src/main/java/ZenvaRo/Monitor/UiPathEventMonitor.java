/*
 * Forwards cell-editor and table-column-model events from Swing components in all top-level
 * windows to listeners registered through the static add and remove methods. Those listeners live
 * in one shared EventListenerList. When the first listener of a kind arrives, the nested
 * UiPathEventListener walks every window's component tree and attaches itself to the matching
 * editors and column models. Removing the last listener of that kind walks the trees again to
 * detach it. Between those points, new windows and newly added components are handled by the
 * window and container callbacks, which attach only the kinds that currently have listeners. Each
 * event that reaches UiPathEventListener is passed on to every registered listener of the matching
 * kind.
 */
package ZenvaRo.Monitor;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;

import com.sun.java.accessibility.util.EventQueueMonitor;
import com.sun.java.accessibility.util.SwingEventMonitor;
import com.sun.java.accessibility.util.TopLevelWindowListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

public class UiPathEventMonitor extends SwingEventMonitor{
/**
 * Holds both kinds of listeners, keyed by their interface class. Each per-kind count decides
 * whether the trees must be walked, and the whole list is read back in the event callbacks.
 */
protected static final EventListenerList uiPathListenerList= new EventListenerList();
/**
 * Created during static initialisation, after the list above, so both kind counts are still zero
 * when its constructor scans the windows. That first scan therefore attaches nothing.
 */
protected static final UiPathEventListener uiPathEventListener = new UiPathEventListener();
/**
 * Assigned after the field above, so it is not yet set while that field's constructor runs.
 */
protected static UiPathLogger logger = UiPathLoggerManager.getLogger();

// listener type ids passed to installListeners / removeListeners
private static final int TYPE_CELL_EDITOR = 14;
/**
 * Both ids are the only values handled by the switch in installListeners and removeListeners. Any
 * other value logs an error and stops before the walk into child components.
 */
private static final int TYPE_TABLE_COLUMNMODEL = 16;

	/**
     * Adds the specified CellEditorListener. Adding the first one installs
     * the cell editor listeners on all top level windows.
     */
    public static void addCellEditorListener(CellEditorListener l) {
        // The count is checked before the add, so a count of zero means this is the first
        // listener. The tree walk goes through installListeners(Component, int), which does not
        // check counts, so it attaches even though the list is still empty at that moment.
        if(uiPathListenerList.getListenerCount(CellEditorListener.class) == 0) {
            // this is addition of first listener
        	uiPathEventListener.installListeners(TYPE_CELL_EDITOR);
        }
        // EventListenerList keeps duplicates, so adding the same listener twice makes it receive
        // every event twice.
        uiPathListenerList.add(CellEditorListener.class, l);
    }

    /**
     * Removes the specified instance of CellEditorListener
     */
    public static void removeCellEditorListener(CellEditorListener l) {
        // The remove comes first, so a count of zero afterwards means the last listener is gone.
        // Removing a listener that was never added leaves the list unchanged.
        uiPathListenerList.remove(CellEditorListener.class, l);
        // When the count reaches zero, every tree is walked to detach the cell editor callbacks.
        // If listeners remain, the existing registrations stay in place.
        if(uiPathListenerList.getListenerCount(CellEditorListener.class) == 0) {
            // this is removal of last listener
        	uiPathEventListener.removeListeners(TYPE_CELL_EDITOR);
        }
    }

    /**
     * Adds the specified TableColumnModelListener. Adding the first one installs
     * the column model listeners on all top level windows.
     */
    public static void addColumnModelListener(TableColumnModelListener l) {
        // Works the same way as the cell editor version. The first listener triggers a walk that
        // attaches the shared listener to every reachable TableColumnModel.
        if(uiPathListenerList.getListenerCount(TableColumnModelListener.class) == 0) {
            // this is addition of first listener
        	uiPathEventListener.installListeners(TYPE_TABLE_COLUMNMODEL);
        }
        // The listener is added only after the install walk has finished, so it receives no events
        // raised during that walk.
        uiPathListenerList.add(TableColumnModelListener.class, l);
       
    }

    /**
     * Removes the specified instance of TableColumnModelListener
     */
    public static void removeColumnModelListener(TableColumnModelListener l) {
        // The listener is removed before the count check, matching removeCellEditorListener.
        uiPathListenerList.remove(TableColumnModelListener.class, l);
        // At zero, every tree is walked to detach the shared listener from each column model.
        if(uiPathListenerList.getListenerCount(TableColumnModelListener.class) == 0) {
            // this is removal of last listener
        	uiPathEventListener.removeListeners(TYPE_TABLE_COLUMNMODEL);
        }
    }

    /**
     * Listens on both newly created windows and components added to any container
     * and installs all necessary listeners on the components of these windows.
     */
    static class UiPathEventListener implements CellEditorListener, TopLevelWindowListener, ContainerListener, TableColumnModelListener {
    	//cell editor reflection stuff

        private Class[] cellEditorListeners;	
        /**
         * The reflective Method fields are shared scratch values, reassigned on every lookup. Each
         * one holds only the method of the component processed most recently, and is used right
         * after it is set.
         */
        private Method removeCellEditorMethod;
        private Method addCellEditorMethod;
        /**
         * Single-element argument array holding this listener, passed to reflective add and remove
         * calls on components.
         */
        private Object[] cellEditorArgs;
        private Method getCellEditorMethod;
        private Method getColumnModelMethod;
        /**
         * Empty parameter-type and argument arrays, used for reflective calls to the no-argument
         * getters getCellEditor and getColumnModel.
         */
        private Class[] nullClass;
        private Object[] nullArgs;

        /**
         * The reflection arrays must be built before any walk, because the walks read them.
         * Registering with the window and container monitors last means later windows and added
         * components reach the callbacks below.
         */
        public UiPathEventListener() {
        	initializeIntrospection();
            installListeners();
            EventQueueMonitor.addTopLevelWindowListener(this);
            SwingEventMonitor.addContainerListener(this);
        }


        private void initializeIntrospection() {
                        	
            try {
                cellEditorListeners = new Class[1];
                cellEditorArgs = new Object[1];
                // The lookup fills the parameter-type array that getMethod needs to find
                // addCellEditorListener and removeCellEditorListener with a CellEditorListener
                // argument.
                cellEditorListeners[0] = Class.forName( "javax.swing.event.CellEditorListener" );
                cellEditorArgs[0] = this ;
                nullClass = new Class[0];
        		nullArgs = new Object[0];            	
            } catch (ClassNotFoundException e) {
                logger.exception("initializeIntrospection exception" , e);
            }
        }

        /**
         * installs all needed listeners on all the components of all top windows
         */
        protected void installListeners() {
            // If there are no windows, or the result is null, nothing is installed.
            Window windows[] = EventQueueMonitor.getTopLevelWindows();
            if(windows != null) {
                for(int i = 0; i < windows.length; i++) {
                    installListeners(windows[i]);
                }
            }
        }

        /**
         * installs listeners of specified type on all the components of all top windows
         */
        protected void installListeners(int type) {
            // Walks every current window for one kind, without checking whether that kind has
            // listeners. The static add method relies on this before its first add.
            Window windows[] = EventQueueMonitor.getTopLevelWindows();
            if(windows != null) {
                for(int i = 0; i < windows.length; i++) {
                    installListeners(windows[i], type);
                }
            }
        }

        /**
         * removes listeners of specified type on all the components of all top windows
         */
        protected void removeListeners(int type) {
            // Walks every current window for one kind and detaches the shared listener from each
            // component.
            Window windows[] = EventQueueMonitor.getTopLevelWindows();
            if(windows != null) {
                for(int i = 0; i < windows.length; i++) {
                    removeListeners(windows[i], type);
                }
            }
        }

        /**
         * installs the needed listeners on the specified component and
         * all its child components
         */
        protected void installListeners(Component comp) {
            // Only kinds with at least one registered listener are attached. For example, with one
            // column model listener and no cell editor listeners, only the column model branch
            // runs.
            if( uiPathListenerList.getListenerCount(CellEditorListener.class) > 0) {
                installListeners(comp, TYPE_CELL_EDITOR);
            }

           // Checked independently of the cell editor count, so both kinds may be attached in the
           // same call.
           if( uiPathListenerList.getListenerCount(TableColumnModelListener.class) > 0) {
                installListeners(comp, TYPE_TABLE_COLUMNMODEL);
            }
        }

        /**
         * removes the needed listeners from the specified component and
         * all its child components
         */
        protected void removeListeners(Component comp) {
            // Used when a component leaves a container. Kinds with a count of zero are skipped,
            // because their walk-out already ran when the last listener was removed.
            if( uiPathListenerList.getListenerCount(CellEditorListener.class) > 0) {
                removeListeners(comp, TYPE_CELL_EDITOR);
            }

            if( uiPathListenerList.getListenerCount(TableColumnModelListener.class) > 0) {
                removeListeners(comp, TYPE_TABLE_COLUMNMODEL);
            }
        }

        /**
         * installs the needed listener of specified type on the specified component and
         * all its child components
         */
        protected void installListeners(Component comp, int type) {
                
        	// Attaches the shared listener to this one component, then recurses into its children.
        	// The default case returns early, so an unknown type never recurses.
        	switch(type) {
			case TYPE_CELL_EDITOR: {
				try {
					// cellEditor listeners
					Vector editors = getCellEditorsFromComponent(comp);
					// An exception on any editor ends this loop, but the reflective step below
					// still runs.
					for (int i = 0; i < editors.size(); i++) {
						CellEditor editor = (CellEditor) editors.get(i);
						// A new wrapper is built around the component for every editor on every
						// walk.
						UiPathEventHandlerWrapper eventHandlerWrapper = new UiPathEventHandlerWrapper(
								comp);
						// remove first so no listener is registered twice
						editor.removeCellEditorListener(this);
						// Removing before adding keeps this listener registered only once per
						// editor when a subtree is walked again, for example after it is re-added
						// to a container. The wrapper is added before this listener.
						editor.removeCellEditorListener(eventHandlerWrapper);
						editor.addCellEditorListener(eventHandlerWrapper);
						editor.addCellEditorListener(this);
					}
				   } catch (Exception e) {
				        	logger.exception( "installListeners exception" , e);
				   }
				// Covers components that expose their own add and remove methods for
				// CellEditorListener. For most components the lookup throws NoSuchMethodException,
				// and that case is silent.
				try {
					// components that accept CellEditorListeners themselves, found by reflection
					removeCellEditorMethod = comp.getClass().getMethod(
							"removeCellEditorListener", cellEditorListeners);
					addCellEditorMethod = comp.getClass().getMethod(
							"addCellEditorListener", cellEditorListeners);
					// Removing before adding keeps a single registration on repeated walks.
					removeCellEditorMethod.invoke(comp, cellEditorArgs);
					addCellEditorMethod.invoke(comp, cellEditorArgs);

				} catch (NoSuchMethodException e) {
					// ok, not a generic cellEditor
				} catch (Exception e) {
					logger.exception("installListeners exception" , e);
				}
			}
				break;

			case TYPE_TABLE_COLUMNMODEL:
				// Any component with a public no-argument getColumnModel is handled, not only
				// JTable.
				try {
					// getColumnModel is looked up by reflection
					getColumnModelMethod = comp.getClass().getMethod(
					"getColumnModel", nullClass);
					// Invoked with the empty argument array. A null result fails the instanceof
					// check below, so it is skipped.
					Object obj = getColumnModelMethod.invoke(comp, nullArgs);
					// Results that are not TableColumnModel are ignored. Otherwise the listener is
					// removed and added again, so repeated walks never register it twice.
					if ((obj != null) && (obj instanceof TableColumnModel)) {
						((TableColumnModel) obj)
								.removeColumnModelListener(this);
						((TableColumnModel) obj).addColumnModelListener(this);
					}
				} catch (NoSuchMethodException e) {
					// ok, no column model
				} catch (Exception e) {
				      logger.exception( "installListeners exception" , e);
				}
				break;
			default:
				 logger.error( "Unrecognized eventId" );
				return;
	      }

         	// Recursion is depth-first over Container children. The child count is read once, so
         	// children added during the walk are not visited here; the componentAdded callback
         	// reaches them instead.
         	if(comp instanceof Container) {
                int num = ((Container)comp).getComponentCount();
                for(int i = 0; i < num; i++) {
                    installListeners(((Container)comp).getComponent(i), type);
                }
            }

        }

        // removes the needed listener of specified type from the specified component and
        // all its child components
        protected void removeListeners(Component comp, int type) {            
            // Mirrors the install walk for the same types. The unknown-type default likewise
            // returns before recursing.
            switch(type) {
            case TYPE_CELL_EDITOR: {
              try {
                    // cellEditor listeners
                    Vector editors = getCellEditorsFromComponent(comp);
                    for(int i=0; i<editors.size(); i++) {
                        CellEditor editor = (CellEditor)editors.get(i);
                        // Only the shared listener is removed from each editor here.
                        editor.removeCellEditorListener(this );
                    }
              	}catch (Exception e) {
              		 logger.exception( "removeListeners exception" , e);
              	}
              	
              	// Detaches this listener from components that expose removeCellEditorListener
              	// themselves. Components without that method are skipped silently.
              	try {
                    // components that accept CellEditorListeners themselves, found by reflection
               		removeCellEditorMethod = comp.getClass().getMethod("removeCellEditorListener",
               								cellEditorListeners);
               		removeCellEditorMethod.invoke(comp, cellEditorArgs);

                } catch (NoSuchMethodException e) {
                    // ok, not a generic cellEditor
                } catch (Exception e) {
                    logger.exception( "exception" , e);
                }
              	break;}
            case TYPE_TABLE_COLUMNMODEL:
                try {
                    // getColumnModel is looked up by reflection
               		getColumnModelMethod = comp.getClass().getMethod("getColumnModel", nullClass);
               			Object obj = getColumnModelMethod.invoke(comp, nullArgs);
               			// The same instanceof test as on install ensures only real column models
               			// are touched.
               			if((obj != null) &&(obj instanceof TableColumnModel)) {
               				((TableColumnModel)obj).removeColumnModelListener(this);
               			}
                } catch (NoSuchMethodException e) {
                    // ok, no column model
                } catch (Exception e) {
                    logger.exception( "installListeners exception" , e);
                }
              	break;
            default:
                logger.error( "Unrecognized eventId" );
                return;
            }

            // Children are visited recursively, so detaching a container also detaches everything
            // beneath it.
            if(comp instanceof Container) {
                int num = ((Container)comp).getComponentCount();
                for(int i = 0; i < num; i++) {
                	removeListeners(((Container)comp).getComponent(i), type);
                }
            }
        }
        
        // get all cellEditors for a component and put them in a vector
        private Vector getCellEditorsFromComponent(Component comp) {
        	// Always returns a non-null Vector, which may be empty. The callers iterate it without
        	// a null check.
        	Vector ret = new Vector();
        	CellEditor cellEditor = getGenericCellEditor(comp);
			if (cellEditor != null)
				ret.add(cellEditor);
        	// A JTable can contribute two sources of editors: whatever its own getCellEditor()
        	// returns, plus the per-column editors of its first row.
        	if (comp instanceof JTable) {
        		ret.addAll(getCellEditorsForJTable((JTable) comp));
        	}
        	return ret;
        }
        
        /**
         * Returns null when the component has no public getCellEditor(), when it returns a value
         * that is not a CellEditor (null included), or when the call fails.
         */
        private CellEditor getGenericCellEditor(Component comp) {
                	try {
                    // getCellEditor is looked up by reflection
               		getCellEditorMethod = comp.getClass().getMethod("getCellEditor", nullClass);
               			Object obj = getCellEditorMethod.invoke(comp, nullArgs);
               			if(!(obj instanceof CellEditor)) {
               				return null;
               			}
               		return (CellEditor) obj;
                } catch (NoSuchMethodException e) {
                    // ok, not a generic cellEditor
                	return null;
                } catch (Exception e) {
                    logger.exception( "getGenericCellEditor" , e);
                    return null;
                }
            }

            // get the cellEditors of the first row of a JTable
        	private Vector getCellEditorsForJTable(JTable table) {
        		// Only row 0 is examined, so an editor that is used only in later rows is not
        		// collected.
        		Vector ret = new Vector();
    	    	try {
    					// A table with no rows at walk time gives an empty result. Its column
    					// editors are not attached until the table is walked again.
    					if (table.getRowCount()<1) {
    					return ret;
    				}
    				CellEditor cellEditor;
    				int numColumns = table.getColumnCount();
    				for(int columnIndex=0;columnIndex<numColumns;columnIndex++) {
    					// For example, with three columns and no editor for column 1, the result
    					// holds the editors for columns 0 and 2.
    					cellEditor=table.getCellEditor(0,columnIndex);
    					if(cellEditor==null) { continue; }
    					ret.add(cellEditor);
    				}				
    			 } catch(Exception exc) {
    				 logger.exception( "getCellEditorsForJTable" , exc);
    			 }
                 return ret;
    	}
        
        /**
         * implementation of TopLevelWindowListener.topLevelWindowCreated().
         */
        public void topLevelWindowCreated(Window w) {
            // Walks the new window for every kind that currently has listeners.
            installListeners(w);
        }

        /**
         * implementation of TopLevelWindowListener.topLevelWindowDestroyed().
         */
        public void topLevelWindowDestroyed(Window w) {
        }

        /**
         * implementation of ContainerListener.componentAdded()
         */
        public void componentAdded(ContainerEvent event) {
            // The added child and its whole subtree are walked, which also covers components added
            // after the first walk.
            installListeners(event.getChild());
        }

        /**
         * implementation of ContainerListener.componentRemoved()
         */
        public void componentRemoved(ContainerEvent event) {
            // Detaches the removed child's subtree for every kind that still has listeners.
            removeListeners(event.getChild());
        }

        public void editingStopped(final ChangeEvent e) {
            // getListenerList returns pairs laid out as class, listener, class, listener. The loop
            // steps back two at a time from the last pair, so the listener added most recently is
            // called first. For a list of length 4, i takes the values 2 and then 0.
            Object[] listeners =  uiPathListenerList.getListenerList();
            // An empty list gives a starting i of -2, so the loop body never runs.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellEditorListener.class) {
            	((CellEditorListener)listeners[i+1]).editingStopped(e);
                }
            }
        }

        /**
         * Uses the same reverse walk over the pairs as editingStopped, calling only entries keyed
         * by the CellEditorListener class.
         */
        public void editingCanceled(final ChangeEvent e) {
            Object[] listeners =  uiPathListenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellEditorListener.class) {
                ((CellEditorListener)listeners[i+1]).editingCanceled(e);
                }
            }
        }
//
// implementation of TableColumnModelListener
//
        /**
         * Invoked when a column is added to the table column model.
         */
        public void columnAdded(final TableColumnModelEvent e) {
            // Forwards the column-added event through the same reverse pair walk. Entries of the
            // other kind are skipped by the class comparison.
            Object[] listeners =  uiPathListenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TableColumnModelListener.class) {
                    ((TableColumnModelListener)listeners[i+1]).columnAdded(e);
                }
            }
        }

        /**
         * Invoked when a column is removed from the table column model.
         */
        public void columnRemoved(final TableColumnModelEvent e) {
            // Forwards the column-removed event in the same reverse order to column model
            // listeners only.
            Object[] listeners =  uiPathListenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TableColumnModelListener.class) {
                    ((TableColumnModelListener)listeners[i+1]).columnRemoved(e);
                }
            }
        }

        /**
         * Invoked when a column is repositioned.
         */
        public void columnMoved(final TableColumnModelEvent e) {
            // Forwards the column-moved event. The class test uses identity, which works because
            // the key is the same Class object that was used when adding.
            Object[] listeners =  uiPathListenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TableColumnModelListener.class) {
                    ((TableColumnModelListener)listeners[i+1]).columnMoved(e);
                }
            }
        }

        /**
         * Invoked when a column is moved due to a margin change.
         */
        public void columnMarginChanged(final ChangeEvent e) {
            // Forwards the margin change to each column model listener, most recently added first.
            Object[] listeners =  uiPathListenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TableColumnModelListener.class) {
                    ((TableColumnModelListener)listeners[i+1]).columnMarginChanged(e);
                }
            }
        }

        /**
         * Invoked when the selection model of the TableColumnModel is changed.
         */
        public void columnSelectionChanged(final ListSelectionEvent e) {
            // Forwards the selection change to each column model listener, most recently added
            // first.
            Object[] listeners =  uiPathListenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TableColumnModelListener.class) {
                    ((TableColumnModelListener)listeners[i+1]).columnSelectionChanged(e);
                }
            }
        }
    }
    
    
}

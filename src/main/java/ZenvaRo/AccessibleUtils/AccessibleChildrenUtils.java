/*
 * Walks the children of accessible elements for hit-testing, element search and value collection.
 * forEachChild does the walking: it iterates either the AWT children of a component or the
 * accessible children of a context, forward or backward, and hands each to an IChildProcessor that
 * can stop the walk. getChildFromPoint uses it forward with a point processor after trying
 * role-specific lookups. pushChildren uses it backward to fill a stack in search order. All
 * helpers come from the static UiPathBridgeImpl instance, so it must exist before these methods
 * run.
 */
package ZenvaRo.AccessibleUtils;

import ZenvaRo.CustomAccessible.CustomAccessible;
import ZenvaRo.CustomAccessible.CustomAccessibleRole;
import ZenvaRo.CustomAccessible.CustomTranslator;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Processor.FromPointChildProcessor;
import ZenvaRo.Processor.IChildProcessor;
import ZenvaRo.Processor.PushOnStackChildProcessor;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Stack;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleTable;
import javax.swing.JTable;

public class AccessibleChildrenUtils {
	private UiPathLogger logger;

	public AccessibleChildrenUtils() {
		this.logger = UiPathLoggerManager.getLogger();
	}

	/**
	 * Returns null when the parent is null, or when its screen bounds are unknown or miss the
	 * point; page tabs skip that bounds test. Otherwise it tries tree, desktop-pane and table
	 * lookups by role, then falls back to scanning children in forward order.
	 */
	public AccessibleContext getChildFromPoint(Point location, AccessibleContext parentContext) {
		AccessibleContextUtils accContextUtils = getAccessibleContextUtils();
		AccessibleComponentUtils accCompUtils = getAccessibleComponentUtils();

		if (parentContext == null) {
			logger.error("accParent is null in getChildFromPoint");
			return null;
		}

		Rectangle bounds = accCompUtils.getAccessibleBoundsOnScreenFromContext(parentContext);
		if ((parentContext.getAccessibleRole() != AccessibleRole.PAGE_TAB)
				&& (bounds == null || !bounds.contains(location))) {
			logger.error("accParent does not contain pt in getChildFromPoint");
			return null;
		}
		if (parentContext.getAccessibleRole() == AccessibleRole.TREE) {
			AccessibleContext foundChild = accContextUtils.getChildFromTree(location, parentContext);
			if (foundChild != null) {
				return foundChild;
			}
		}
		if ((parentContext.getAccessibleRole() == AccessibleRole.DESKTOP_PANE)
			&& (!isSpecialDesktopPaneCase(parentContext))) {
			AccessibleContext foundChild = accCompUtils.getChildInternalFrame(
					location, parentContext);
			if (foundChild != null)
				return foundChild;
		}
		if ((parentContext.getAccessibleRole() == AccessibleRole.TABLE)
				|| ((CustomAccessibleRole.TABLE_ROW_HEADER == parentContext
						.getAccessibleRole()))) {
			AccessibleTableUtils accTableUtils = getAccessibleTableUtils();
			AccessibleContext foundChild = accTableUtils.getChildFromTable(
					location, parentContext);
			if (foundChild != null) {
				return foundChild;
			}
		}
		FromPointChildProcessor processor = new FromPointChildProcessor(location);
		forEachChild(parentContext, 0, processor);
		// return the child found by the processor
		return processor.getResult();
	}

	/**
	 * Walks the component's class and its superclasses, comparing Class.toString() output, which
	 * carries the "class " prefix, with one fixed name. A match makes getChildFromPoint skip the
	 * internal-frame lookup for that desktop pane. A NoClassDefFoundError during the walk is
	 * logged, and the result so far is returned.
	 */
	public boolean isSpecialDesktopPaneCase(AccessibleContext accContext) {
		boolean isJClass = false;

		Class componentClass = null;

		AccessibleComponentUtils accCompUtils = getAccessibleComponentUtils();
		Component component = accCompUtils.getComponentFromAccessibleContext(accContext);
		if (component == null) {
			logger.info("Comp is null");
			return false;
		}
		try {
			componentClass = component.getClass();

			String classToTest = "class com.klg.jclass.swing.JCMDIPane";

			while (componentClass != null) {
				logger.info("Checking " + componentClass);

				if (componentClass.toString().equals(classToTest)) {
					logger.info("Found " + classToTest);
					isJClass = true;
					break;
				}

				componentClass = componentClass.getSuperclass();
			}
		} catch (NoClassDefFoundError  e) {
			logger.exception("Exception: ", e);
		}

		return isJClass;
	}

	/**
	 * When the parent is a table and both row and col are set (not -1), only the cell at that
	 * row and column is pushed. Otherwise, or if that fails, all children are pushed.
	 */
	public void pushChildrenForElementSearch(AccessibleContext parentContext, Stack stack, int row, int col) {
		try {
			if (parentContext == null) {
				logger.error("Invalid argument, crntCtx can't be null");

			} else {
				boolean ret = false;

				if (this.isPushChildrenTableEscapeCase(parentContext, row, col)) {
					AccessibleTable tbl = parentContext.getAccessibleTable();
					if (tbl != null) {
						ret = this.pushTableCell(stack, parentContext,
								row, col);
					}
				}

				if (!ret)
					this.pushChildren(parentContext, stack);
			}
		} catch (Exception ex1) {
			logger.exception("Exception ", ex1);
		}
	}

	public boolean pushTableCell(Stack stack, AccessibleContext parentContext, int row,
			int col) {
		boolean result;

		try {
			AccessibleTable tbl = parentContext.getAccessibleTable();
			Accessible cellAt = tbl.getAccessibleAt(row, col);
			if (cellAt != null) {
				if (cellAt.getAccessibleContext() != null) {
					AccessibleContext cellContext = cellAt
							.getAccessibleContext();
					if (cellContext != null) {
						stack.push(cellContext);
					}
				}
			}
			// The result is true even when no cell exists at that position; nothing is pushed
			// then, and the caller does not fall back to pushing children. Only an exception gives
			// false.
			result = true;
		} catch (Exception ex) {
			logger.exception("Failed to get cell using getAccessibleAt for row " + row + ", col " + col, ex);
			result = false;
		}

		return result;
	}

	public boolean isPushChildrenTableEscapeCase(AccessibleContext crtCtx, int row,
			int col) {
		boolean ret = false;

		try {
			ret = ((col != UiPathBridgeImpl.DEFAULT_TABLE_COL_VALUE)
					&& (row != UiPathBridgeImpl.DEFAULT_TABLE_ROW_VALUE) && (crtCtx.getAccessibleRole().equals(AccessibleRole.TABLE)));
		} catch (Exception ex1) {
			logger.exception("Exception ", ex1);
			ret = false;
		}

		return ret;
	}

	/**
	 * Children are visited from last to first, so a caller popping the stack gets the first child
	 * first.
	 */
	public void pushChildren(AccessibleContext parentContext, Stack stack) {
		PushOnStackChildProcessor processor = new PushOnStackChildProcessor(stack);
		forEachChild(parentContext, 1, processor);
	}

	/**
	 * The start argument chooses the direction: 0 walks forward from the first child, and any
	 * other value walks backward from the last. A processor result of 1 ends the walk. Exceptions
	 * are logged and end the walk without being rethrown.
	 */
	public void forEachChild(AccessibleContext parentContext, int start, IChildProcessor childProcessor) {
		logger.trace("Start. Accessible context is: " + parentContext);

		try {
			AccessibleRole crntCtxRole = parentContext.getAccessibleRole();
			AccessibleContextUtils accContextUtils = getAccessibleContextUtils();

			// Collapsed labels and unknown elements are skipped
			if ((crntCtxRole == AccessibleRole.LABEL || crntCtxRole == AccessibleRole.UNKNOWN) &&
					accContextUtils.hasAccessibleState(parentContext, AccessibleState.COLLAPSED)) return;

			Component comp = null;
			// The AWT component tree is used only for roles the bridge lists, and only when the
			// component is both Accessible and a Container. Every other case goes through the
			// accessible children.
			boolean tryGetComponent = getAccessBridge().getUseComponentChildrenSearchRoles().contains(parentContext.getAccessibleRole());

			if (tryGetComponent) {
				AccessibleComponentUtils accCompUtils = getAccessibleComponentUtils();
				comp = accCompUtils.getComponentFromAccessibleContext(parentContext);
			}

			if (comp instanceof Accessible && comp instanceof Container) {
				Container container = (Container) comp;
				Component children[] = container.getComponents();

				int lastIndex = children.length-1;
				if (lastIndex>= 0) {
					logger.trace("Component side: Will iterate through " + (lastIndex+1) + " elements");
				}

				// each child is examined until the processor asks to stop
				for (int i = (start == 0? 0 : lastIndex); i >= 0 && i <= lastIndex; i += (start == 0? +1 : -1)) {
					if(comp != children[i]) {   // checking to avoid infinite recursion

						Accessible accessible = CustomTranslator
								.getAccessible(children[i]);
						if (accessible != null) {
							AccessibleContext result = accessible
									.getAccessibleContext();
							AccessibleContext colHeader = null;
							AccessibleContext rowHeader = null;
							if ((result != null) && (result != parentContext)) {

								try {
									// Only tables not backed by JTable get their header tables
									// visited, and only when those headers are CustomAccessible,
									// since they are then cast to AccessibleContext. A failure
									// here is logged, and the table itself is still processed.
									if ((result.getAccessibleRole() == AccessibleRole.TABLE)
											&& (!(children[i] instanceof JTable))) {
										AccessibleTable tbl = result
												.getAccessibleTable();
										if (tbl != null) {
											AccessibleTable colTbl = tbl
													.getAccessibleColumnHeader();
											if ((colTbl instanceof CustomAccessible)) {
												colHeader = ((AccessibleContext) colTbl);
											}
											AccessibleTable rowTbl = tbl
													.getAccessibleRowHeader();
											if ((rowTbl instanceof CustomAccessible)) {
												rowHeader = ((AccessibleContext) rowTbl);
											}
										}
									}
								} catch (Exception ex) {
									logger.exception(
											"Table header exception. ", ex);
								}

								// Headers come before the table going forward and after it going
								// backward. A stack filled backward therefore still pops column
								// header, row header, then table, the same order as a forward
								// walk.
								if (start == 0) {
									if (colHeader != null && childProcessor.process(colHeader) == 1) break;
									if (rowHeader != null && childProcessor.process(rowHeader) == 1) break;
								}

								if (childProcessor.process(result) == 1) break;

								if (start == 1) {
									if (rowHeader != null && childProcessor.process(rowHeader) == 1) break;
									if (colHeader != null && childProcessor.process(colHeader) == 1) break;
								}
							}
						}
					}
				}
			} else {
				boolean childContextOverridable = CustomTranslator.isChildContextOverridable(crntCtxRole);
				int lastIndex = accContextUtils.getAccessibleChildrenCountFromContext(parentContext)-1;
				if (lastIndex >= 0) logger.trace("Accessible side: Will iterate through " + (lastIndex+1) + " elements");

				accContextUtils.calculateCacheIfNecessary(parentContext);
				int i = (start == 0 ? 0: lastIndex);
				while (0 <= i && i <= lastIndex) {
					AccessibleContext child = accContextUtils.getChildFromContextSafe(parentContext, i);
					if(child != null && child != parentContext) {   // checking to avoid infinite recursion
						// For roles whose children may be overridden, a child that is not already
						// CustomAccessible is replaced by the accessible CustomTranslator gives
						// for its component, if there is one.
						if (childContextOverridable && !(child instanceof CustomAccessible)) {
							AccessibleComponentUtils accCompUtils = getAccessibleComponentUtils();
							Component component = accCompUtils.getComponentFromAccessibleContext(child);
							if(component != null) {
								Accessible accOverride = CustomTranslator.getAccessible(component);
								if(accOverride != null) {
								    child = accOverride.getAccessibleContext();
								}
							}
						}
						if(childProcessor.process(child) == 1) break;
					}
					i += (start == 0 ? +1 : -1);
				}
				accContextUtils.resetCacheIfNecessary(parentContext);
			}
		} catch (Exception ex) {
			logger.exception("Failed to parse all children, an exception occured. ", ex);
		}
	}

	/**
	 * Collects the values of all descendants of a panel, depth first, joined with "; ". Other
	 * roles and null give an empty string, and the panel's own value is not included.
	 */
	public String getValueOfElementDescendents(AccessibleContext parentContext) {
		String result = "";

		try {
			if (parentContext == null) {
				logger.error("Invalid argument");
			} else {
				AccessibleRole crtRole = parentContext.getAccessibleRole();
				if (crtRole != AccessibleRole.PANEL)
					return result;
				if ((crtRole == AccessibleRole.PANEL)) {
					Stack desc = new Stack();
					pushChildren(parentContext, desc);
					// Each popped element has its children pushed on top, so the walk is preorder.
					// With a first child valued "a" whose child is "b", and a second child "c",
					// the result is "a; b; c"; null values are left out of the join.
					while (!desc.isEmpty()) {
						AccessibleContext crtCtx = (AccessibleContext) desc
								.pop();
						String crtValue = getAccessBridge()
								.getElementValue(crtCtx);
						if (crtValue != null) {
							if (result.length() != 0)
								result = result + "; " + crtValue;
							else
								result = result + crtValue;
						}

						pushChildren(crtCtx, desc);
					}
				}
			}
		} catch (Exception ex) {
			logger.exception("Exception: ", ex);
		}

		return result;
	}

	/**
	 * Descends from acParent one child at a time until no deeper child is found. Returns the
	 * deepest one, or acParent itself when the first lookup finds nothing.
	 */
	public AccessibleContext getDescendantFromPointWithTimeout(Point pt,
			AccessibleContext acParent, long startTimeMillis, int timeout) {
		AccessibleContext lastFoundChild = acParent;
		AccessibleContext crtParent = lastFoundChild;

		while (true) {
			AccessibleContext childAcc = getChildFromPoint(pt, crtParent);
			if (childAcc == null || childAcc == crtParent || childAcc.equals(crtParent)) {
				break;
			}
			crtParent = childAcc;
			lastFoundChild = childAcc;
			// Elapsed time is measured from the caller's startTimeMillis, so time spent before
			// this call counts. For a start of 1000, a timeout of 500 and a clock of 1600, 600
			// exceeds 500, and null is returned instead of the partial result.
			if (System.currentTimeMillis() - startTimeMillis > timeout) {
				logger.error("Timeout");
				return null;
			}
		}

		logger.trace("Exit loop");
		return lastFoundChild;
	}

	public UiPathBridgeImpl getAccessBridge() {
		return UiPathBridgeImpl.theAccessBridge;
	}

	public AccessibleComponentUtils getAccessibleComponentUtils() {
		return getAccessBridge().getAccComponentUtils();
	}

	public AccessibleContextUtils getAccessibleContextUtils() {
		return getAccessBridge().getAccContextUtils();
	}

	public AccessibleTableUtils getAccessibleTableUtils() {
		return getAccessBridge().getAccTableUtils();
	}
}

/*
 * Runs or checks a named accessibility action on an AccessibleContext. Both public methods find
 * the action by the same case-insensitive scan of the action descriptions. Before an action is
 * run, the nearest OverridenExtendedFrame ancestor is given focus. The helper for walking parents
 * comes from the static UiPathBridgeImpl instance, which must be set before either method is
 * called.
 */
package ZenvaRo.AccessibleUtils;

import ZenvaRo.CustomAccessible.Override.Oracle.OverridenExtendedFrame;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.UiPathBridgeImpl;

import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleContext;

public class AccessibleActionUtils {
	private UiPathLogger logger;

	public AccessibleActionUtils() {
		logger = UiPathLoggerManager.getLogger();
	}

	/**
	 * Returns 1 when the action ran and reported success. Returns 2 for null arguments or a false
	 * result, and 3 when the context has no AccessibleAction or no action matches the name.
	 */
	public int doAccessibleActions(AccessibleContext accCtx, String action) {
		logger.debug("Action name = " + action);

		if (accCtx == null || action == null) {
			return 2;
		}

		// Focus is requested before the action is looked up, so it happens even when the name
		// turns out not to match.
		focusParentIfNeeded(accCtx);

		AccessibleAction accAction = accCtx.getAccessibleAction();
		if (accAction == null) {
			return 3;
		}

		int actionIndex = getActionIndex(accAction, action);

		if (actionIndex == -1) {
			logger.debug("No such action: " + action);
			return 3;
		}

		logger.debug("Doing action #" + actionIndex + ": " + action);
		boolean result = accAction.doAccessibleAction(actionIndex);
		logger.debug("Action " + action + " execution response: " + result);

		if (result) {
			return 1;
		} else {
			return 2;
		}

	}

	private int getActionIndex(AccessibleAction accAction, String action) {
		int actionCount = accAction.getAccessibleActionCount();
		for (int x = 0; x < actionCount; x++) {
			String name = accAction.getAccessibleActionDescription(x);
			logger.debug("Comparing available action name = " + name);
			// The first matching description wins; for example "click" matches an action described
			// as "Click" and returns that action's index.
			if (action.compareToIgnoreCase(name) == 0) {
				return x;
			}
		}
		return -1;
	}

	/**
	 * Uses the same lookup as doAccessibleActions but neither focuses a parent nor runs the
	 * action.
	 */
	public boolean checkActionIsSupported(AccessibleContext crtCtx, String action) {
		logger.debug("Action name = " + action);

		if (crtCtx == null || action == null) {
			return false;
		}

		AccessibleAction accAction = crtCtx.getAccessibleAction();
		if (accAction == null) {
			return false;
		}

		int actionIndex = getActionIndex(accAction, action);
		if (actionIndex == -1) {
			logger.debug("No such action: " + action);
			return false;
		}
		return true;
	}

	/**
	 * Walks up through all ancestors and stops at the first OverridenExtendedFrame; if none is
	 * found, nothing is focused.
	 */
	private void focusParentIfNeeded(AccessibleContext accCtx) {
		AccessibleContextUtils accContextUtils = getAccessibleContextUtils();
		AccessibleContext parent = accContextUtils.getAccessibleParentFromContext(accCtx);

		while (parent != null) {
			if (parent instanceof OverridenExtendedFrame) {
				logger.trace("Requesting focus on parent internal frame");
				((OverridenExtendedFrame) parent).requestFocus();
				break;
			}

			parent = accContextUtils.getAccessibleParentFromContext(parent);
		}
	}

	private UiPathBridgeImpl getAccessBridge() {
		return UiPathBridgeImpl.theAccessBridge;
	}

	public AccessibleContextUtils getAccessibleContextUtils() {
		return getAccessBridge().getAccContextUtils();
	}
}

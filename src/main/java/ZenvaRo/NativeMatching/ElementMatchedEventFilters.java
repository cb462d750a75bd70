package ZenvaRo.NativeMatching;

import ZenvaRo.Monitor.EventTargetDetails;
import ZenvaRo.UiPathBridgeImpl;

import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

/**
 * Matches one event target against element requests. A request matches when its element is the
 * target or, if children of the target may match, one of the target's ancestors up to its window.
 * Each match adds one EventTargetDetails whose top element is the request's element.
 */
public class ElementMatchedEventFilters
{
    private final AccessibleContext targetElement;
    private final ElementNativeMatchingRequest[] requests;

    public ElementMatchedEventFilters(ElementNativeMatchingRequest[] requests, AccessibleContext targetElement)
    {
        this.targetElement = targetElement;
        this.requests = requests;
    }

    public Vector getResults()
    {
        Vector results = new Vector();

        for (int requestIndex = 0; requestIndex < requests.length; requestIndex++)
        {
            ElementNativeMatchingRequest request = requests[requestIndex];
            if (request.element == null)
                continue;

            // Climbs from the target, up to and including its window, while children may match.
            for (AccessibleContext candidate = targetElement; candidate != null; candidate = getParent(candidate))
            {
                if (UiPathBridgeImpl.theAccessBridge.isSameObject(request.element, candidate))
                {
                    results.add(new EventTargetDetails(request.getFilterId(), request.element, targetElement));
                    break;
                }
                AccessibleRole role = candidate.getAccessibleRole();
                if (!request.canMatchChildrenOfTarget() || role == AccessibleRole.FRAME || role == AccessibleRole.DIALOG)
                    break;
            }
        }

        return results;
    }

    private AccessibleContext getParent(AccessibleContext context)
    {
        return UiPathBridgeImpl.theAccessBridge.getAccContextUtils().getAccessibleParentFromContext(context);
    }
}

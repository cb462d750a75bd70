/*
 * Wraps a java.awt.Dialog with the inherited OverridableAccessible behaviour, keeping a typed
 * reference when the object is a Dialog and logging an error otherwise.
 */
package ZenvaRo.CustomAccessible.Override.AWT;

import ZenvaRo.CustomAccessible.Override.OverridableAccessible;

import java.awt.Dialog;

public class OverridenAccessibleAwtDialog extends OverridableAccessible {
    Dialog dialog = null;

    public OverridenAccessibleAwtDialog(Object obj) {
        super(obj);
        if (obj instanceof Dialog) {
            dialog = (Dialog) obj;
        } else {
            logger.error("Obj is not java.awt.Dialog");
        }
    }
}

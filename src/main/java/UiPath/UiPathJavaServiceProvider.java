/*
 * Plugs into the Java accessibility framework as a named provider, and when activated creates a
 * bridge object and logs the result to the console.
 */
package UiPath;

import javax.accessibility.AccessibilityProvider;

import ZenvaRo.UiPathBridgeImpl;

public class UiPathJavaServiceProvider extends AccessibilityProvider {
    private UiPathBridgeImpl uiPathBridge;
    private static final String SERVICE_PROVIDER_NAME = "UiPathJavaServiceProvider";

    public UiPathJavaServiceProvider(){}

    @Override
    public String getName() {
        // The accessibility framework selects providers by matching this name against the
        // configured assistive technologies.
        return SERVICE_PROVIDER_NAME;
    }

    @Override
    public void activate() {
        try {
            // If construction throws, the exception is only printed, so uiPathBridge stays null.
            this.uiPathBridge = new UiPathBridgeImpl();
        } catch (Exception e) {
            System.err.println(SERVICE_PROVIDER_NAME + "::Unable to instantiate UiPathBridge " + e);
        }
        System.out.println(SERVICE_PROVIDER_NAME + "::UiPathBridge instantiated");
    }
}

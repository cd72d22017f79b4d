/*
 * Hands the AIR runtime a new EnhanceAirExtensionContext on every createContext call, whatever
 * context type is asked for, while initialize and dispose do nothing.
 */
package co.dorlerio;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's initializer: the AIR runtime starts the extension here and asks it for the
 * context whose functions ActionScript calls.
 */
public class EnhanceAirExtension implements FREExtension {
    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String contextType) {
        return new EnhanceAirExtensionContext();
    }

    @Override
    public void dispose() {
    }
}

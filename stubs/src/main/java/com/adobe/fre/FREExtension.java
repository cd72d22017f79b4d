/* Stand-in for the AIR runtime: the interface through which the runtime starts a native extension. */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}

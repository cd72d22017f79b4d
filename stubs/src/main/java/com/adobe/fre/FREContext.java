/*
 * Stand-in for the AIR runtime: an extension context. The status events it dispatches are kept in
 * order, as "code(level)", where the example prints them and tests read them.
 */
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    public final List<String> statusEvents = new ArrayList<String>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /**
     * Only records the event here; the AIR runtime sends ActionScript a StatusEvent.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        statusEvents.add(code + "(" + level + ")");
    }
}

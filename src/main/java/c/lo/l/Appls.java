/*
 * Finds the app now in the foreground by scanning recent usage events, which needs the usage
 * access permission.
 */
package c.lo.l;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

public class Appls {
    /**
     * The package of the app in the foreground, from the usage events of the last minute; "" when
     * there is none or usage access is missing.
     */
    public static String getTopPackage(Context context) {
        // Stays empty unless a foreground event is read, and is returned as is when the query
        // throws.
        String top = "";
        try {
            UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // The window reaches 60 * 1000 = 60000 ms back from now, so an app that came forward
            // more than a minute ago is not found.
            UsageEvents events = usage.queryEvents(now - 60 * 1000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                    top = event.getPackageName();
            }
        } catch (Throwable ignored) {
        }
        return top;
    }
}

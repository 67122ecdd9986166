/* Stand-in (stubs/) for j$.util.DesugarTimeZone, the name Android's core-library desugaring gives
   java.util.TimeZone's static lookup in the compiled app; hands on to java.util.TimeZone. */
package j$.util;

import java.util.TimeZone;

public final class DesugarTimeZone {
    private DesugarTimeZone() {}

    public static TimeZone getTimeZone(String id) {
        return TimeZone.getTimeZone(id);
    }
}

/*
 * Holds one process-wide Context, set through configure, for code that has no Context of its own.
 */
package dv.rollerschool.service.locator;

import android.content.Context;

public class ServiceLocator {
    public static Context context;
    public static void configure(Context context){
        ServiceLocator.context = context;
    }
}

/*
 * Converts a dp value to whole pixels with the system display density, dropping any fraction.
 */
package dv.rollerschool.view;

import android.content.res.Resources;

public class DP {
    public static int from(int value){
        return (int) (value * Resources.getSystem().getDisplayMetrics().density);
    }
}

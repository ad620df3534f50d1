/*
 * Orders Bundles by their int "priority" in ascending order, so lower values sort first; a missing
 * key reads as 0.
 */
package app.syrotix.util;

import android.os.Bundle;

import java.util.Comparator;

public class PriorityComparator implements Comparator<Bundle> {
    @Override
    public int compare(Bundle o1, Bundle o2) {
        if (o1.getInt("priority") > o2.getInt("priority")) {
            return 1;
        }
        if (o1.getInt("priority") < (o2.getInt("priority"))) {
            return -1;
        }
        return 0;
    }
}

/*
 * Round-trips an ExtendableSavedState through a Parcel. The test checks that its states map, which
 * holds Bundles keyed by name, comes back with both entries and their values.
 */
package app.state;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExtendableSavedStateTest {

    @Test
    public void statesSurviveTheParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle fab = new Bundle();
        fab.putBoolean("expanded", true);
        Bundle sheet = new Bundle();
        sheet.putInt("state", 3);
        state.states.put("fab", fab);
        state.states.put("sheet", sheet);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, CREATOR would start reading at the end of what was
        // written.
        parcel.setDataPosition(0);
        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        // Recycles the parcel only after createFromParcel has returned, because reading needs the
        // parcel's data.
        parcel.recycle();

        assertEquals(2, read.states.size());
        assertEquals(true, read.states.get("fab").getBoolean("expanded"));
        assertEquals(3, read.states.get("sheet").getInt("state"));
    }
}

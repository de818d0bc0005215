/*
 * Checks that a Parameter copy is independent of its source, that isParameterReallyChanged flags a
 * changed field but not an unchanged copy, and that a Parameter comes back equal after a Parcel
 * round trip.
 */
package com.bramerel.frame.collageFunction.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParameterTest {

    @Test
    public void copyIsIndependentAndChangesAreDetected() {
        Parameter original = new Parameter();
        original.selectedTextureIndex = 3;
        original.selectedOverlayIndex = 5;
        // The copy constructor; the later change to the original leaves the copy's overlay index
        // at 5.
        Parameter backup = new Parameter(original);
        assertFalse(original.isParameterReallyChanged(backup));

        original.selectedOverlayIndex = 6;
        assertTrue(original.isParameterReallyChanged(backup));
        assertEquals(5, backup.selectedOverlayIndex);
        original.set(backup);
        assertFalse(original.isParameterReallyChanged(backup));
        // reset is expected to set the texture index back to 0, which differs from the backup's 3,
        // so a change is reported.
        original.reset();
        assertTrue(original.isParameterReallyChanged(backup));
        assertEquals(0, original.selectedTextureIndex);

        // The filter panel keeps it in its saved state.
        Bundle bundle = new Bundle();
        // Parcelled, written, rewound and read back, so the comparison runs against a rebuilt
        // instance.
        bundle.putParcelable("p", backup);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        assertFalse(backup.isParameterReallyChanged(read.getParcelable("p")));
    }
}

/*
 * Holds the filter panel's texture and overlay choices and carries them between Android components
 * as a Parcelable. The set method copies both fields, reset clears them, and the change test
 * compares them.
 */
package com.bramerel.frame.collageFunction.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The effect settings of the filter panel: the chosen texture and overlay (0 = none).
 */
public class Parameter implements Parcelable {
    public int selectedTextureIndex;
    public int selectedOverlayIndex;

    public Parameter() {
    }

    public Parameter(Parameter other) {
        set(other);
    }

    /**
     * Reads the two ints in the order writeToParcel writes them; any change to one order must also
     * be made to the other.
     */
    public Parameter(Parcel in) {
        selectedTextureIndex = in.readInt();
        selectedOverlayIndex = in.readInt();
    }

    public void set(Parameter other) {
        selectedTextureIndex = other.selectedTextureIndex;
        selectedOverlayIndex = other.selectedOverlayIndex;
    }

    public void reset() {
        selectedTextureIndex = 0;
        selectedOverlayIndex = 0;
    }

    /** True when other holds different settings from this one. */
    public boolean isParameterReallyChanged(Parameter other) {
        // Compares only the two indices, so objects with equal indices count as unchanged.
        return selectedTextureIndex != other.selectedTextureIndex
                || selectedOverlayIndex != other.selectedOverlayIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedTextureIndex);
        dest.writeInt(selectedOverlayIndex);
    }

    /**
     * Android uses this to rebuild a Parameter from a parcel and to make typed arrays of them.
     */
    public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}

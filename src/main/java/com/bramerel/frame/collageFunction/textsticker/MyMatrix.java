/*
 * Lets an android.graphics.Matrix be stored through both Parcelable and Java serialization by
 * carrying its nine float values, because Matrix itself implements neither interface.
 * writeToParcel and writeObject copy the values out with getValues. The Parcel constructor and
 * readObject put them back with setValues, so both paths share the same nine-float layout. compare
 * checks two matrices entry by entry.
 */
package com.bramerel.frame.collageFunction.textsticker;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MyMatrix extends Matrix implements Serializable, Parcelable {
    public MyMatrix() {
    }

    /**
     * Rebuilds a matrix from a parcel filled by writeToParcel, so the writer and the reader must
     * both use a nine-element array in the same order.
     */
    public MyMatrix(Parcel parcel) {
        float[] fArr = new float[9];
        parcel.readFloatArray(fArr);
        super.setValues(fArr);
    }

    public MyMatrix(Matrix matrix) {
        super(matrix);
    }

    public static final Parcelable.Creator<MyMatrix> CREATOR = new Parcelable.Creator<MyMatrix>() {
        @Override
        public MyMatrix createFromParcel(Parcel parcel) {
            return new MyMatrix(parcel);
        }

        @Override
        public MyMatrix[] newArray(int i) {
            return new MyMatrix[i];
        }
    };

    /**
     * Pins the serialized form, so streams written earlier still read after the class is
     * recompiled.
     */
    private static final long serialVersionUID = 6346371585195628612L;

    //custom Serialization

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        float[] fArr = new float[9];
        super.getValues(fArr);
        parcel.writeFloatArray(fArr);
    }

    /**
     * defaultReadObject runs first to mirror writeObject, which writes the default fields before
     * the float array that holds the matrix.
     */
    private void readObject(ObjectInputStream inputStream)
            throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();
        super.setValues((float[]) inputStream.readObject());
    }

    private void writeObject(ObjectOutputStream outputStream)
            throws IOException {
        outputStream.defaultWriteObject();
        float[] m = new float[9];
        super.getValues(m);
        outputStream.writeObject(m);
    }

    //custom comparison

    public boolean compare(MyMatrix myMatrix) {
        float[] m1 = new float[9];
        float[] m2 = new float[9];
        this.getValues(m1);
        myMatrix.getValues(m2);
        for (int i = 0; i < 9; i++) {
            if (m1[i] != m2[i]) {
                return false;
            }
        }
        return true;
    }

}

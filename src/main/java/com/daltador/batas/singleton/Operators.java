/*
 * Pairs a drawable resource ID with an operator name and carries the pair through a Parcel,
 * writing and reading the int first and the string second.
 */
package com.daltador.batas.singleton;

import android.os.Parcel;
import android.os.Parcelable;

public class Operators implements Parcelable {

    public static final String TAG = "Operators";

    /**
     * Android drawable resource ID, which is 0 after the no-argument constructor.
     */
    int drawable;
    String operatorName;

    public static final Creator<Operators> CREATOR = new Creator<Operators>() {
        @Override
        public Operators createFromParcel(Parcel in) {
            return new Operators(in);
        }

        @Override
        public Operators[] newArray(int size) {
            return new Operators[size];
        }
    };

    public Operators() {

    }

    public Operators(int drawable, String operatorName) {
        this.drawable = drawable;
        this.operatorName = operatorName;
    }

    /**
     * Values must be read in writeToParcel's order, int then string, or they come back mismatched.
     */
    protected Operators(Parcel in) {
        this.drawable = in.readInt();
        this.operatorName = in.readString();
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(drawable);
        dest.writeString(operatorName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }
}

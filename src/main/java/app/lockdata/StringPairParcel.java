/*
 * Carries two strings across a Parcel in the SafeParcel format, as fields 1 and 2 inside an object
 * header, and the CREATOR rebuilds instances.
 */
package app.lockdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StringPairParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StringPairParcel> CREATOR = new StringPairCreator();

    private final String firstValue;
    private final String secondValue;

    public StringPairParcel(String firstValue, String secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(dest);
        // Passing false for the last argument means a null value adds no field at all.
        SafeParcelWriter.writeString(dest, 1, this.firstValue, false);
        SafeParcelWriter.writeString(dest, 2, this.secondValue, false);
        // finishObjectHeader writes the total size at the header's position, so this must come
        // after every field.
        SafeParcelWriter.finishObjectHeader(dest, position);
    }
}

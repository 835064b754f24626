/*
 * Rebuilds a LabeledCountParcel by walking the safe-parcel fields between the object header and
 * the end position it gives. Fields may arrive in any order, and a later field with the same id
 * overwrites an earlier one. A missing label stays null and a missing count stays 0.
 */
package app.lockdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads what LabeledCountParcel.writeToParcel wrote: the label under id 1, the count under id 2;
 * fields with other ids are skipped.
 */
final class LabeledCountCreator implements Parcelable.Creator<LabeledCountParcel> {
    @Override
    public LabeledCountParcel createFromParcel(Parcel parcel) {
        // Reads the object header and returns the position where this object's data ends; the loop
        // reads up to that position.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String label = null;
        int count = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    label = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // A field with another id is skipped by the length in its header, so extra
                    // fields do not stop the read.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LabeledCountParcel(label, count);
    }

    @Override
    public LabeledCountParcel[] newArray(int size) {
        return new LabeledCountParcel[size];
    }
}

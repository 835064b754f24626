/*
 * Rebuilds a StringPairParcel by walking the safe-parcel fields between the object header and the
 * end position it gives. The two strings may arrive in either order, and either one stays null if
 * its field is missing. When an id appears twice, the last value read wins.
 */
package app.lockdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads what StringPairParcel.writeToParcel wrote: the first string under id 1, the second under id 2;
 * fields with other ids are skipped.
 */
final class StringPairCreator implements Parcelable.Creator<StringPairParcel> {
    @Override
    public StringPairParcel createFromParcel(Parcel parcel) {
        // The returned end position bounds the loop, so reading never runs into data that comes
        // after this object.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String firstValue = null;
        String secondValue = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    firstValue = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    secondValue = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // A field with any other id is skipped by the length in its header, so extra
                    // fields are passed over without breaking the read.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Checks that the position landed exactly on the end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringPairParcel(firstValue, secondValue);
    }

    @Override
    public StringPairParcel[] newArray(int size) {
        return new StringPairParcel[size];
    }
}

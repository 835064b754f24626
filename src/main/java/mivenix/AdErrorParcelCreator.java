/*
 * Rebuilds an AdErrorParcel from SafeParcel data. It reads the object header to learn where the
 * object ends, reads field headers until that position, and dispatches each field by id. It then
 * checks that reading stopped at the end.
 */
package mivenix;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads what AdErrorParcel.writeToParcel wrote: the message under id 1, the code under id 2;
 * fields with other ids are skipped.
 */
final class AdErrorParcelCreator implements Parcelable.Creator<AdErrorParcel> {
    @Override
    public AdErrorParcel createFromParcel(Parcel parcel) {
        // Reads the object header and returns the parcel position where this object's data ends.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field that is absent leaves its default, so a missing message stays null and a missing
        // code stays 0.
        String message = null;
        int code = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    message = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    code = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Moves past the body of a field with an unknown id, so the fields after it
                    // still line up.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Checks that the position is exactly at the object's end after the loop.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AdErrorParcel(message, code);
    }

    @Override
    public AdErrorParcel[] newArray(int size) {
        return new AdErrorParcel[size];
    }
}

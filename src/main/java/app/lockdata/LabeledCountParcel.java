/*
 * Carries a string label and an int count across a Parcel in the SafeParcel format, inside an
 * object header, with the label as field 1 and the count as field 2; the CREATOR rebuilds
 * instances.
 */
package app.lockdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LabeledCountParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LabeledCountParcel> CREATOR = new LabeledCountCreator();

    private final String label;
    private final int count;

    public LabeledCountParcel(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public final int getCount() {
        return count;
    }

    public final String getLabel() {
        return label;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(dest);
        // With the last argument false, a null label writes no field rather than a null marker.
        SafeParcelWriter.writeString(dest, 1, this.label, false);
        // Reading is by field id, not by position, so ids 1 and 2 must stay as the CREATOR expects
        // them.
        SafeParcelWriter.writeInt(dest, 2, this.count);
        SafeParcelWriter.finishObjectHeader(dest, position);
    }
}

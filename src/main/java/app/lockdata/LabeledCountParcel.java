package app.lockdata;

import android.os.Parcel;
import android.os.Parcelable;

public final class LabeledCountParcel extends p6.a_2 {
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
        // This uses the same layout as StringPairParcel: the opening position is closed at the
        // end, the label goes under id 1, and the count is written as an int under id 2.
        int position = p6.c_2.a(dest);
        p6.c_2.m(dest, 1, this.label, false);
        p6.c_2.h(dest, 2, this.count);
        p6.c_2.b(dest, position);
    }
}

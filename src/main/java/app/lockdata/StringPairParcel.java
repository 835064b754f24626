package app.lockdata;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringPairParcel extends p6.a_2 {
    public static final Parcelable.Creator<StringPairParcel> CREATOR = new StringPairCreator();

    private final String firstValue;
    private final String secondValue;

    public StringPairParcel(String firstValue, String secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The position from the opening call is handed to the closing call at the end, and both
        // strings go between under ids 1 and 2.
        int position = p6.c_2.a(dest);
        p6.c_2.m(dest, 1, this.firstValue, false);
        p6.c_2.m(dest, 2, this.secondValue, false);
        p6.c_2.b(dest, position);
    }
}

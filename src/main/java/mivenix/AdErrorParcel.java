/*
 * Carries an ad error code and message through a Parcel and converts it to an AdError. The message
 * is written under safe-parcel field id 1 and the code under id 2, so the CREATOR must read them
 * with the same ids. fromThrowable gets a code and a default message from pp2.a and keeps the
 * throwable's own message unless k43.d returns true for it.
 */
package mivenix;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.k43;
import com.google.android.gms.internal.ads.pp2;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import v5.ErrorInfo;

public final class AdErrorParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AdErrorParcel> CREATOR = new AdErrorParcelCreator();
    public final int code;
    public final String message;

    AdErrorParcel(String message, int code) {
        // A null message is stored as an empty string, so message is never null.
        this.message = message == null ? "" : message;
        this.code = code;
    }

    public final AdError toAdError() {
        return new AdError(this.message, this.code);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned position lets finishObjectHeader write the object's total length after both
        // fields are written.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.message, false);
        SafeParcelWriter.writeInt(parcel, 2, this.code);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    public static AdErrorParcel fromThrowable(Throwable throwable) {
        ErrorInfo errorInfo = pp2.a(throwable);
        // Falls back to the mapped error's message when the throwable carries none
        return new AdErrorParcel(k43.d(throwable.getMessage()) ? errorInfo.message : throwable.getMessage(), errorInfo.code);
    }
}

/*
 * Carries battery readings and a worked-out remaining time between components as a Parcelable. The
 * fields are public and filled by whoever builds the object. writeToParcel and the Parcel
 * constructor handle the fields in the same order, nine ints and then technology. They must stay
 * in step: a new field has to go in the same place in both, or every later field is read wrongly.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The battery's state as the service relays it, with the time left it worked out.
 */
public class BatteryInfo implements Parcelable {
    public int level;
    public int scale;
    public int temperature;
    public int voltage;
    public int health;
    public int status;
    public int plugged;
    public int remainingHours;
    public int remainingMinutes;
    public String technology;

    public BatteryInfo() {
    }

    protected BatteryInfo(Parcel in) {
        level = in.readInt();
        scale = in.readInt();
        temperature = in.readInt();
        voltage = in.readInt();
        health = in.readInt();
        status = in.readInt();
        plugged = in.readInt();
        remainingHours = in.readInt();
        remainingMinutes = in.readInt();
        technology = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(level);
        out.writeInt(scale);
        out.writeInt(temperature);
        out.writeInt(voltage);
        out.writeInt(health);
        out.writeInt(status);
        out.writeInt(plugged);
        out.writeInt(remainingHours);
        out.writeInt(remainingMinutes);
        out.writeString(technology);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing here is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild a BatteryInfo from a Parcel, and it
     * uses the constructor above to do so.
     */
    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
        @Override
        public BatteryInfo createFromParcel(Parcel in) {
            return new BatteryInfo(in);
        }

        @Override
        public BatteryInfo[] newArray(int size) {
            return new BatteryInfo[size];
        }
    };
}

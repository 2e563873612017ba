// Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushMessage (not served here): the result of an
// alias operation, handed to JPushMessageReceiver.
package cn.jpush.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public class JPushMessage implements Parcelable {
    private int sequence;
    private int errorCode;
    private String alias;
    private Set<String> tags;

    JPushMessage(int sequence, int errorCode, String alias) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.alias = alias;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    // Null: this stand-in sets no tags.
    public Set<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias='" + alias + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sequence);
        dest.writeInt(errorCode);
        dest.writeString(alias);
    }

    public static final Creator<JPushMessage> CREATOR = new Creator<JPushMessage>() {
        @Override
        public JPushMessage createFromParcel(Parcel in) {
            return new JPushMessage(in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public JPushMessage[] newArray(int size) {
            return new JPushMessage[size];
        }
    };
}

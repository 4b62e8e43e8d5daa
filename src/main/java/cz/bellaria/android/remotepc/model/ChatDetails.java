/*
 * Immutable chat message record that can travel between components either by Java serialization or
 * as an Android Parcel. The four-argument constructor leaves sender null. The Parcel constructor
 * and writeToParcel must keep the same field order (id, date, content, fromMe as an int, sender),
 * because a Parcel is read back by position rather than by name.
 */
package cz.bellaria.android.remotepc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ChatDetails implements Serializable, Parcelable {

    private long id;
    private String date;
    private String content;
    private boolean fromMe;

    private String sender;


    public ChatDetails(long id, String date, String content, boolean fromMe) {
        this(id, date, content, fromMe, null);
    }

    public ChatDetails(long id, String date, String content, boolean fromMe, String sender) {
        this.id = id;
        this.date = date;
        this.content = content;
        this.fromMe = fromMe;
        this.sender = sender;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; fromMe arrives as an int,
     * and any nonzero value means true.
     */
    public ChatDetails(Parcel in) {
        this.id = in.readLong();
        this.date = in.readString();
        this.content = in.readString();
        this.fromMe = in.readInt() != 0;
        this.sender  = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public String getSender() {
        return sender;
    }

    @Override
    public String toString() {
        // sender is left out of this text even when it is set.
        return new StringBuilder()
                .append("ChatDetails{")
                .append("id=").append(id)
                .append(", date='").append(date).append('\'')
                .append(", content='").append(content).append('\'')
                .append(", fromMe=").append(fromMe)
                .append('}').toString();
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.date);
        dest.writeString(this.content);
        dest.writeInt(this.fromMe?1:0);
        dest.writeString(this.sender);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ChatDetails> CREATOR = new Parcelable.Creator<ChatDetails>() {
        @Override
        public ChatDetails createFromParcel(Parcel in) {
            return new ChatDetails(in);
        }

        @Override
        public ChatDetails[] newArray(int size) {
            return new ChatDetails[size];
        }
    };

}

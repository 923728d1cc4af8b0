/*
 * A Parcelable handle for one posted action, identified by a random UUID string. writeToParcel and
 * CREATOR carry only that string. So a request rebuilt from a saved page equals and hashes like
 * the first one, and it still finds its entries in RequestManager's maps.
 */
package com.nd.hy.android.hermes.frame.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * One posted action. Requests are equal by their id, which survives saving and restoring the page.
 */
public class Request implements Parcelable {

    private final String mId;

    public Request() {
        this(UUID.randomUUID().toString());
    }

    /**
     * Private, so a request gets its id either from a fresh UUID or from a parcel.
     */
    private Request(String id) {
        mId = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Request && mId.equals(((Request) o).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source.readString());
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}

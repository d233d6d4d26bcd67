package com.telsavan.batterysaver.ui.appwall;

import android.os.Parcel;
import android.os.Parcelable;

import taltelio.ads.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled page of ads. The ads travel in a Parcel with their own classes, so any Parcelable Ad
 * subclass with a CREATOR fits.
 */
public class AppWall implements Parcelable {
    private final String title;
    private final List<Ad> ads;

    public AppWall(String title, List<Ad> ads) {
        this.title = title;
        this.ads = ads;
    }

    public String getTitle() {
        return title;
    }

    public List<Ad> getAds() {
        return ads;
    }

    private AppWall(Parcel in) {
        title = in.readString();
        ads = new ArrayList<Ad>();
        in.readList(ads, Ad.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeList(ads);
    }

    public static final Parcelable.Creator<AppWall> CREATOR = new Parcelable.Creator<AppWall>() {
        public AppWall createFromParcel(Parcel in) {
            return new AppWall(in);
        }

        public AppWall[] newArray(int size) {
            return new AppWall[size];
        }
    };
}

/*
 * Holds the app wall's appearance options; they are built through a Builder and passed in fragment
 * arguments as a Parcelable. The values are final once built. writeToParcel and the Parcel
 * constructor move the same five ints in the same order, and that order must stay matched or
 * fields are read into one another.
 */
package com.telsavan.batterysaver.ui.appwall;

import android.os.Parcel;
import android.os.Parcelable;

import com.telsavan.batterysaver.R;

public class AppWallUiConfigurator implements Parcelable {

    /**
     * This is the layout for each ad row; a value of -1 makes the fragment fall back to the
     * pager's default row layout.
     */
    public final int listItemLayoutId;

    public final int slidingTabColor;

    /**
     * These are a custom tab layout and the TextView id inside it; -1 in either one disables the
     * custom tab view.
     */
    public final int slidingTabItemLayoutId;
    public final int slidingTabItemTextViewId;

    /**
     * This is the image resource given to the image loader, copied from the Builder's
     * iconDefImageRes.
     */
    public final int iconPreLoadImageRes;

    private AppWallUiConfigurator(Builder builder) {
        this.listItemLayoutId = builder.listItemLayoutId;
        this.slidingTabColor = builder.slidingTabColor;

        this.slidingTabItemLayoutId = builder.slidingTabItemLayoutId;
        this.slidingTabItemTextViewId = builder.slidingTabItemTextViewId;

        this.iconPreLoadImageRes = builder.iconDefImageRes;
    }

    public static class Builder {
        private int slidingTabColor;

        private int listItemLayoutId;

        private int iconDefImageRes;

        private int slidingTabItemLayoutId;
        private int slidingTabItemTextViewId;

        /**
         * These defaults give a usable configuration without any setter: a fixed tab color, the
         * default row layout, the launcher icon for images and no custom tab view.
         */
        public Builder() {
            // ARGB color value, not a resource id
            this.slidingTabColor = 0xFF33B5E5;
            this.listItemLayoutId = R.layout.item_app_wall_list_def;
            this.iconDefImageRes = R.drawable.ic_launcher;

            this.slidingTabItemLayoutId = -1;
            this.slidingTabItemTextViewId = -1;
        }

        public Builder setListItemLayoutId(int listItemLayoutId) {
            this.listItemLayoutId = listItemLayoutId;
            return this;
        }

        public Builder setSlidingTabColor(int slidingTabColor) {
            this.slidingTabColor = slidingTabColor;
            return this;
        }

        public Builder setSlidingTabItemLayoutId(int slidingTabItemLayoutId) {
            this.slidingTabItemLayoutId = slidingTabItemLayoutId;
            return this;
        }

        public Builder setSlidingTabItemTextViewId(int slidingTabItemTextViewId) {
            this.slidingTabItemTextViewId = slidingTabItemTextViewId;
            return this;
        }

        /**
         * Unlike the other setters, this one returns nothing, so it cannot be chained and must be
         * called as its own statement before build.
         */
        public void setIconDefImageRes(int iconDefImageRes) {
            this.iconDefImageRes = iconDefImageRes;
        }

        public AppWallUiConfigurator build() {
            return new AppWallUiConfigurator(this);
        }
    }

    private AppWallUiConfigurator(Parcel in) {
        // The read order matches writeToParcel: row layout, tab color, tab layout, tab text id,
        // then icon image.
        listItemLayoutId = in.readInt();
        slidingTabColor = in.readInt();

        slidingTabItemLayoutId = in.readInt();
        slidingTabItemTextViewId = in.readInt();

        iconPreLoadImageRes = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(listItemLayoutId);
        dest.writeInt(slidingTabColor);
        dest.writeInt(slidingTabItemLayoutId);
        dest.writeInt(slidingTabItemTextViewId);

        dest.writeInt(iconPreLoadImageRes);
    }

    /**
     * Lets Bundle.getParcelable rebuild the configurator from the parcel written above.
     */
    public static final Parcelable.Creator<AppWallUiConfigurator> CREATOR = new Parcelable.Creator<AppWallUiConfigurator>() {
        public AppWallUiConfigurator createFromParcel(Parcel in) {
            return new AppWallUiConfigurator(in);
        }

        public AppWallUiConfigurator[] newArray(int size) {
            return new AppWallUiConfigurator[size];
        }
    };
}

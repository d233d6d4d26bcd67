/*
 * Holds one ad that Gson fills from the feed by field name, and carries it between Android
 * components as a Parcelable. After parsing, AppiaAPI calls resolveLinks with the feed address, so
 * the icon, click and impression links are absolute before the ad is handed out. notifyImpression
 * then sends the impression request through AppiaAPI's shared client. The Parcel constructor and
 * writeToParcel must keep the same field order, or fields are read into the wrong slots.
 */
package taltelio.ads.appiasdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import taltelio.ads.Ad;

import java.io.IOException;

/**
 * One ad of the Appia feed; its fields are read from the feed by name.
 */
public class AppiaAd extends Ad {
    private String tag;
    private String appId;
    private String name;
    private String description;
    private String iconUrl;
    private float storeRating;
    private String clickUrl;
    private String impressionUrl;
    private Category category;

    /**
     * Makes the feed's relative links absolute; absolute ones and other schemes stay as they are.
     */
    void resolveLinks(HttpUrl feedUrl) {
        iconUrl = resolve(feedUrl, iconUrl);
        clickUrl = resolve(feedUrl, clickUrl);
        impressionUrl = resolve(feedUrl, impressionUrl);
    }

    private static String resolve(HttpUrl feedUrl, String link) {
        HttpUrl url = feedUrl.resolve(link);
        return url != null ? url.toString() : link;
    }

    /**
     * Requests the impression URL on the calling thread.
     */
    @Override
    public void notifyImpression() {
        try {
            // Only the request matters, so the body is closed at once to free the connection; the
            // call blocks, so callers keep it off the main thread, where Android rejects network
            // calls.
            AppiaAPI.httpClient.newCall(new Request.Builder().url(impressionUrl).build()).execute().body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public float getStoreRating() {
        return storeRating;
    }

    @Override
    public String getClickUrl() {
        return clickUrl;
    }

    @Override
    public String getImpressionUrl() {
        return impressionUrl;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    private AppiaAd(Parcel in) {
        tag = in.readString();
        appId = in.readString();
        name = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        storeRating = in.readFloat();
        clickUrl = in.readString();
        impressionUrl = in.readString();
        // valueOf throws when the string is not a Category name; the category must be set before
        // parcelling, because writeToParcel calls its name().
        category = Category.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in this same order.
        dest.writeString(tag);
        dest.writeString(appId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeFloat(storeRating);
        dest.writeString(clickUrl);
        dest.writeString(impressionUrl);
        dest.writeString(category.name());
    }

    /**
     * Android uses CREATOR to rebuild AppiaAd objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AppiaAd> CREATOR = new Parcelable.Creator<AppiaAd>() {
        public AppiaAd createFromParcel(Parcel in) {
            return new AppiaAd(in);
        }

        public AppiaAd[] newArray(int size) {
            return new AppiaAd[size];
        }
    };
}

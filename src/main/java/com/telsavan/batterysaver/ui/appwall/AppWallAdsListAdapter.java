/*
 * Binds a list of ads to the rows of a ListView, one row per ad, each showing an icon, name, star
 * rating and description. Rows are inflated from the layout resource passed in. Recycled rows
 * reuse the child views cached in a ViewHolder tag, so the findViewById lookups run only when a
 * row is first inflated.
 */
package com.telsavan.batterysaver.ui.appwall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import valreria.libs.imageloader.thread.ImageLoader;

import com.telsavan.batterysaver.R;

import taltelio.ads.Ad;

import java.util.List;
import java.util.Random;

public class AppWallAdsListAdapter extends ArrayAdapter<Ad> {

    private final ImageLoader imageLoader;
    private final int resource;

    private Random random = new Random();
    /**
     * This is the same list handed to the superclass, and getCount reads its size directly instead
     * of going through the superclass.
     */
    private final List<Ad> ads;

    public AppWallAdsListAdapter(Context context,
                                 int resource,
                                 List<Ad> ads,
                                 ImageLoader imageLoader) {
        super(context, resource, ads);
        this.resource = resource;
        this.ads = ads;
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Ad ad = getItem(position);
        ViewHolder vh;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            vh = new ViewHolder();

            vh.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            vh.appTitle = (TextView) convertView.findViewById(R.id.app_title);
            vh.appRate = (RatingBar) convertView.findViewById(R.id.app_rate);
            vh.appDescription = (TextView) convertView.findViewById(R.id.app_description);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // A recycled row's ImageView may still be tied to the previous ad, so any loader work for
        // it is cancelled before this row's icon is requested.
        imageLoader.cancelForce(vh.appIcon);
        imageLoader.load(ad.getIconUrl(), vh.appIcon, null);

        vh.appTitle.setText(ad.getName());

        float storeRating = ad.getStoreRating();
        // A store rating of exactly 0 is replaced with a random value, so each getView call can
        // show a different rating for the same ad.
        if (storeRating == 0) {
            storeRating = getFakeStoreRating();
        }
        vh.appRate.setRating(storeRating);

        vh.appDescription.setText(ad.getDescription());

        return convertView;
    }

    private float getFakeStoreRating() {
        // nextFloat gives a value from 0 up to but not including 1, so the result lies from 4 up
        // to but not including 5; for example, 0.3 gives 4.3.
        return random.nextFloat() + 4;
    }

    /**
     * Holds the cached child views of one row and is stored as that row's tag, so recycled rows
     * skip the lookups.
     */
    private class ViewHolder {
        ImageView appIcon;
        TextView appTitle;
        RatingBar appRate;
        TextView appDescription;
    }

    @Override
    public int getCount() {
        return ads.size();
    }
}

/*
 * Inflates section header rows whose layout and colors depend on two flags the caller sets just
 * before each getView call. The empty flag chooses between the normal and the empty header layout.
 * The colored flag applies the highlighted text color and a container background. Header texts are
 * the strings added to this ArrayAdapter, read by position.
 */
package com.telsavan.batterysaver.ui.forcestoper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.utils.UIUtils;

public class HeaderAdapter extends ArrayAdapter<String> {
    private LayoutInflater mInflater;
    private int resource;
    private int resourceEmpty;
    private boolean isEmpty = false;
    private boolean isColoredHeader = false;

    public HeaderAdapter(Context context, int layout_id, int empty_layout_id) {
        super(context, empty_layout_id);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resource = layout_id;
        resourceEmpty = empty_layout_id;
    }

    public void setIsEmpty(boolean empty) {
        isEmpty = empty;
    }

    public void setIsColoredHeader(boolean colored) {
        isColoredHeader = colored;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh view is inflated on every call and the recycled one is ignored, so the layout
        // always matches the current isEmpty flag and no earlier background carries over.
        if (isEmpty) {
            view = mInflater.inflate(resourceEmpty, parent, false);
        } else {
            view = mInflater.inflate(resource, parent, false);
        }
        int color;
        if (isColoredHeader) {
            color = UIUtils.getColorForAttr(getContext(), R.attr.fs_applist_collored_header_txt_color);
            view.findViewById(R.id.container).setBackgroundColor(UIUtils.getColorForAttr(getContext(),
                    R.attr.fs_applist_stop_list_color));
        } else {
            color = UIUtils.getColorForAttr(getContext(), R.attr.fs_applist_header_txt_color);
        }
        TextView headerText = (TextView) view.findViewById(R.id.header);
        headerText.setTextColor(color);
        headerText.setText(getItem(position));
        return view;
    }
}

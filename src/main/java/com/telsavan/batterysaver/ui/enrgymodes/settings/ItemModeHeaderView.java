/*
 * Header row for the mode settings: inflates a layout holding a title text and a separator, and
 * offers setters for the title and for the separator's visibility. Every constructor runs init, so
 * both child views are found before any setter is used.
 */
package com.telsavan.batterysaver.ui.enrgymodes.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavan.batterysaver.R;

public class ItemModeHeaderView extends RelativeLayout {
    TextView header;
    View headerSeparator;

    public ItemModeHeaderView(Context context) {
        super(context);
        init();
    }

    public ItemModeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemModeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemModeHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        // Inflating with this as the root attaches the layout as children, so thisView is this
        // view and the lookups search those children.
        View thisView = inflate(getContext(), R.layout.layout_item_header, this);
        header = (TextView) thisView.findViewById(R.id.tvHeader);
        headerSeparator = thisView.findViewById(R.id.header_separator);
    }

    public void setHeaderTitle(CharSequence title) {
        header.setText(title);
    }

    /**
     * Expects a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setHeaderSeparatorVisibility(int visibility) {
        headerSeparator.setVisibility(visibility);
    }
}

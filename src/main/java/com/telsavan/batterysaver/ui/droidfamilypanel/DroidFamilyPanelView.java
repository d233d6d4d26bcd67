/*
 * Hosts a titled panel that stacks DroidFamilyItem rows in a LinearLayout. Construction inflates
 * the panel layout and sets its header string, and addItem appends each row in call order.
 */
package com.telsavan.batterysaver.ui.droidfamilypanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavan.batterysaver.R;

public class DroidFamilyPanelView extends RelativeLayout {
    View rootView;
    TextView tvTitle;
    LinearLayout itemsContainer;

    public DroidFamilyPanelView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(getContext(), R.layout.droid_family_toolbox_panel, this);
        tvTitle = (TextView) rootView.findViewById(R.id.panel_title);
        // Called on this rather than rootView; both reach the same tree because inflate attached
        // the layout here.
        itemsContainer = (LinearLayout) findViewById(R.id.item_container);
        tvTitle.setText(getResources().getString(R.string.item_drawer_header_family));
    }

    /**
     * A weight of 1 on every row makes the rows share the container's leftover space evenly. Each
     * call appends after the rows already added.
     */
    public void addItem(DroidFamilyItem view) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        view.setLayoutParams(linearParams);
        itemsContainer.addView(view);
    }
}

/*
 * Merges several ApplicationAdapter sections into one list, drawing each as a header row followed
 * by that section's rows. Sections keep insertion order in a LinkedHashMap. Each method walks
 * them, subtracting every section's size (its rows plus one header) from the position until the
 * position falls inside a section. Headers are drawn by a shared HeaderAdapter whose flags getView
 * sets before each header; without a Context, headers stays null.
 */
package com.telsavan.batterysaver.ui.forcestoper.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.telsavan.batterysaver.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

    public static final int TYPE_SECTION_HEADER = 0;

    public final Map<String, ApplicationAdapter> sections = new LinkedHashMap<>();
    public HeaderAdapter headers = null;

    public SeparatedListAdapter(Context context) {
        if (context != null) {
            headers = new HeaderAdapter(context, R.layout.item_header_app_stoper, R.layout.item_emptyview_stopper);
        }
    }

    /**
     * The header string goes into HeaderAdapter in the same order as the map key, so header index
     * n matches the nth section.
     */
    public void addSection(String section, ApplicationAdapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    @Override
    public Object getItem(int position) {
        for (String section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // Example: with sections A of 2 rows and B of 3, position 4 passes A (size 3, position
            // becomes 1) and returns B's item 0; a section's position 0 returns its name.
            if (position == 0) {
                return section;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : this.sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // There is one type for headers plus each section's own types, so ListView never hands a
        // header's view to a row for recycling, nor one section's view to another section.
        int total = 1;
        for (Adapter adapter : this.sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                // Types are offset by the types of earlier sections: with two single-type
                // sections, A's rows get 1 and B's rows get 2. Past the end the method returns -1.
                return type + adapter.getItemViewType(position - 1);
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public int getSection(int position) {
        int num = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return num;
            }
            if (position < size) {
                // ApplicationAdapter keeps BaseAdapter's item view type of 0, so a row yields its
                // section's index.
                return num + adapter.getItemViewType(position - 1);
            }
            position -= size;
            num++;
        }
        return num;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            ApplicationAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                if (adapter.getItemsSize() != 0) {
                    headers.setIsEmpty(false);
                } else {
                    headers.setIsEmpty(true);
                }
                // The first key in insertion order gets the colored header style; every other
                // section gets the plain style.
                if (sections.keySet().toArray()[0].equals(section)) {
                    headers.setIsColoredHeader(true);
                } else {
                    headers.setIsColoredHeader(false);
                }
                // sectionnum indexes the header strings, which were added in the same order as the
                // sections.
                return headers.getView(sectionnum, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

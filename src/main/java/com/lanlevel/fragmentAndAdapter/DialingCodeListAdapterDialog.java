/*
 * Backs a selectable list of countries with their dialing codes and narrows it as the user types.
 * getView fills a recycled row from listData, and getSelectedItem reads the same list so a
 * position maps to the row on screen. The filter builds its matches from the full list in
 * UIUtil.getDialingCodes, not from the list on screen. publishResults then swaps listData for the
 * matches and redraws, so later positions refer to the filtered list.
 */
package com.lanlevel.fragmentAndAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanlevel.android.R;
import com.lanlevel.model.DialingCode;
import com.lanlevel.util.UIUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter listing countries with their dialing codes, filterable by country name or code.
 */
public class DialingCodeListAdapterDialog extends BaseAdapter implements Filterable {

    /**
     * Starts as the list passed in and is replaced by each filter result, so its size and order
     * change after filtering.
     */
    private ArrayList<DialingCode> listData;
    private LayoutInflater layoutInflater;

    public DialingCodeListAdapterDialog(Context context, ArrayList<DialingCode> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    public DialingCode getSelectedItem(int position) {
        return listData.get(position);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A null parent inflates the row without parent layout params, so the row's root
            // layout width and height come from defaults.
            convertView = layoutInflater.inflate(R.layout.list_dialing_code_dialog_row, null);
            holder = new ViewHolder();
            holder.countryName = (TextView) convertView.findViewById(R.id.countryName);
            holder.dialingCode = (TextView) convertView.findViewById(R.id.dialingCode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.countryName.setText(listData.get(position).countryName);
        holder.dialingCode.setText(listData.get(position).dialingCode);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android's Filter runs performFiltering on a worker thread and publishResults on
                // the UI thread, so listData is swapped only on the UI thread.
                listData = (ArrayList<DialingCode>) results.values;

                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<DialingCode> FilteredArrayNames = new ArrayList<DialingCode>();

                // Searching the full list rather than listData lets a shorter constraint widen the
                // results again after a longer one narrowed them.
                ArrayList<DialingCode> fullList = UIUtil.getDialingCodes();
                constraint = constraint.toString().toLowerCase(Locale.ENGLISH);
                String countryName;
                String countryCode;
                for (int i = 0; i < fullList.size(); i++) {
                    countryName = fullList.get(i).countryName;
                    countryCode = fullList.get(i).countryCode;

                    // Prefix match on name or country code, ignoring case: "ger" keeps a row whose
                    // name lower-cases to "germany...", but "many" does not; the shown dialingCode
                    // is never searched.
                    if (countryName.toLowerCase(Locale.ENGLISH).startsWith(
                            constraint.toString()) || countryCode.toLowerCase(Locale.ENGLISH).startsWith(
                            constraint.toString())) {
                        FilteredArrayNames.add(fullList.get(i));
                    }
                }

                results.count = FilteredArrayNames.size();
                results.values = FilteredArrayNames;
                return results;
            }

        };

        return filter;
    }

    /**
     * Caches the row's two TextViews in the view tag so a reused row skips findViewById.
     */
    static class ViewHolder {
        TextView countryName;
        TextView dialingCode;
    }
}

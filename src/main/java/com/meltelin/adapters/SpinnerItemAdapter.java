/*
 * Backs a Spinner with OptionItem rows plus a leading hint row. getCount adds one for the hint,
 * and getItem shifts positions down by one, returning a new sentinel OptionItem for position 0.
 * getView and getDropDownView both show hintRes in place of that sentinel and color row 0
 * differently from the real options.
 */
package com.meltelin.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltelin.R;
import com.meltelin.http.model.OptionItem;

import java.util.List;

public class SpinnerItemAdapter extends ArrayAdapter<OptionItem> {

    /**
     * Text shown on the hint row; the constructor always assigns a non-null value, so hasHint
     * returns true for every instance built through it.
     */
    private String hintRes = null;

    public SpinnerItemAdapter(Context context, List<OptionItem> options, String hint) {
        super(context, android.R.layout.simple_spinner_item, options);
        // A null, empty or whitespace-only hint falls back to the default text.
        hintRes = hint == null || hint.trim().equals("") ? "Select value" : hint;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public OptionItem getItem(int position) {
        if (hasHint()) {
            // Shift past the hint row: with three options, spinner position 0 becomes -1 (the
            // hint) and position 3 becomes 2, the last option.
            --position;
        }
        if (position == -1) {
            // Placeholder item standing in for the hint row
            return new OptionItem("zazagataSysamasabasa1235", false);
        }
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        // Three options plus the hint give a count of 4.
        return super.getCount() + (hasHint() ? 1 : 0);
    }

    public boolean hasHint() {
        return hintRes != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        OptionItem option = getItem(position);
        // The tag carries the OptionItem shown, including the sentinel for the hint row.
        convertView.setTag(option);
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        // getDimension returns pixels, hence COMPLEX_UNIT_PX rather than sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize0_3));
        // The sentinel option text is swapped for hintRes, so the placeholder string itself is
        // never displayed.
        textView.setText("zazagataSysamasabasa1235".equals(option.getOption()) ? hintRes : option.getOption());
        if (hasHint()) {
            // Both colors are set on every bind because a recycled view may still carry the other
            // row's color.
            if (position == 0) {
                textView.setTextColor(0xFF767676);
            } else {
                textView.setTextColor(0xFF000000);
            }
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        // Same binding as getView but with the dropdown layout, so the hint also appears as the
        // first dropdown entry.
        OptionItem option = getItem(position);
        convertView.setTag(option);
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize0_3));
        textView.setText("zazagataSysamasabasa1235".equals(option.getOption()) ? hintRes : option.getOption());

        if (hasHint()) {
            if (position == 0) {
                textView.setTextColor(0xFF767676);
            } else {
                textView.setTextColor(0xFF000000);
            }
        }
        return convertView;
    }
}

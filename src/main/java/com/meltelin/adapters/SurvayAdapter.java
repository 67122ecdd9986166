/*
 * Lists every visible FormItem of the given forms in one flat BaseAdapter, each drawn by a
 * FormItemView. The constructor copies non-hidden items in form order and clears their scroll
 * flag; getView reuses a recycled view only when its tagged item has the same class as the new
 * one.
 */
package com.meltelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltelin.custom.FormItemView;
import com.meltelin.http.model.Form;
import com.meltelin.http.model.FormItem;

import java.util.ArrayList;
import java.util.List;

public class SurvayAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FormItem> dataToShow;
    public SurvayAdapter(Context context, List<Form> forms) {
        dataToShow = new ArrayList<FormItem>();
        for (Form form : forms) {
            for (FormItem formItem : form.getFormItems()) {
                if (!formItem.isHidden()) {
                    if (formItem.isScroll())
                        formItem.setScroll(false);
                    dataToShow.add(formItem);
                }
            }
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataToShow.size();
    }

    @Override
    public Object getItem(int i) {
        return dataToShow.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change when the list changes.
        return  i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        FormItem formItem = dataToShow.get(position);
        if (convertView != null) {
            FormItem convertView_Tag = (FormItem) convertView.getTag();
            // Views are typed by item class: a recycled view whose tag holds a different FormItem
            // subclass is discarded and a new one built.
            if (!convertView_Tag.getClass().equals(formItem.getClass())) {
                convertView = FormItemView.getServeyView(inflater.getContext(), viewGroup, formItem);
            } else {
                FormItemView surveyItemView = (FormItemView) convertView;
                surveyItemView.setData(formItem);
            }
        } else {
            convertView = FormItemView.getServeyView(inflater.getContext(), viewGroup, formItem);
        }

        return convertView;
    }
}

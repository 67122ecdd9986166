/*
 * Builds one survey row from a FormItem by its type: a heading becomes bold label text, a text
 * item an EditText, a checkbox item one titled checkbox, a combo item a spinner, and a select item
 * one checkbox per option. getServeyView inflates the row and calls setData. setData needs
 * onFinishInflate to have run first, because label and input stay null until then.
 */
package com.meltelin.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltelin.R;
import com.meltelin.adapters.SpinnerItemAdapter;
import com.meltelin.http.model.CheckBoxItem;
import com.meltelin.http.model.ComboItem;
import com.meltelin.http.model.FormItem;
import com.meltelin.http.model.HeadingItem;
import com.meltelin.http.model.OptionItem;
import com.meltelin.http.model.SelectItem;
import com.meltelin.http.model.TextItem;

import java.util.List;

/**
 * One survey row, tagged with its FormItem. Every input writes straight back into the item (text,
 * checkbox selected, option selected), so FormItem.isValid and the sent form XML see the answers.
 */
public class FormItemView extends LinearLayout {

    /**
     * The layout's root must be a FormItemView or the cast fails; attachToRoot is false, so the
     * caller adds the row to parent.
     */
    public static View getServeyView(Context context, ViewGroup parent, FormItem formItem) {
        FormItemView view = (FormItemView) LayoutInflater.from(context).inflate(R.layout.form_item_view, parent, false);
        view.setData(formItem);
        return view;
    }

    /**
     * Found in onFinishInflate: label shows the title and input holds the widgets that setData
     * creates.
     */
    private TextView label;
    private LinearLayout input;

    public FormItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        label = (TextView) findViewById(R.id.form_item_label);
        input = (LinearLayout) findViewById(R.id.form_item_input);
    }

    /**
     * Rebuilds the inputs for formItem, so a recycled row shows the new item's answers.
     */
    public void setData(FormItem formItem) {
        setTag(formItem);
        input.removeAllViews();
        // The label wins over the display name, and a required item gets a star, e.g. "Email"
        // becomes "Email *"; a null title is left null, since concatenation would give "null *".
        String title = formItem.getLabel() != null ? formItem.getLabel() : formItem.getDisplayName();
        if (title != null && formItem.isRequired()) {
            title += " *";
        }
        // The typeface is set on every call so that a recycled row that last showed a heading
        // loses its bold.
        label.setTypeface(null, formItem instanceof HeadingItem ? Typeface.BOLD : Typeface.NORMAL);
        if (formItem instanceof HeadingItem) {
            // The heading's own text replaces the title, so a heading never shows the star.
            title = ((HeadingItem) formItem).getText();
        } else if (formItem instanceof TextItem) {
            addEditText((TextItem) formItem);
        } else if (formItem instanceof CheckBoxItem) {
            final CheckBoxItem checkBoxItem = (CheckBoxItem) formItem;
            addCheckBox(title, checkBoxItem.isSelected()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkBoxItem.setSelected(isChecked);
                }
            });
            // The checkbox carries the title itself.
            title = null;
        } else if (formItem instanceof ComboItem) {
            addSpinner(((ComboItem) formItem).getOptions(), ((ComboItem) formItem).getPrompt());
        } else if (formItem instanceof SelectItem) {
            // Each option gets its own checkbox, so several can be selected at once, while the
            // item's title stays on the label.
            for (final OptionItem option : ((SelectItem) formItem).getOptions()) {
                addCheckBox(option.getOption(), option.isSelected()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        option.setSelected(isChecked);
                    }
                });
            }
        }
        // Hidden when null or blank, e.g. a checkbox row, or an item with neither label nor
        // display name.
        label.setText(title);
        label.setVisibility(title == null || title.trim().equals("") ? GONE : VISIBLE);
    }

    private void addEditText(final TextItem textItem) {
        EditText editText = new EditText(getContext());
        editText.setText(textItem.getText());
        editText.setEnabled(!textItem.isReadonly());
        // The watcher is added after setText, so filling in the stored text doesn't write it back;
        // each later change stores the whole text again.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textItem.setText(s.toString());
            }
        });
        input.addView(editText);
    }

    /**
     * The checkbox is returned so the caller can attach its listener after setChecked, and the
     * initial state is never written back.
     */
    private CheckBox addCheckBox(String text, boolean checked) {
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText(text);
        checkBox.setChecked(checked);
        input.addView(checkBox);
        return checkBox;
    }

    /**
     * Single choice: row 0 is the prompt (nothing selected), row n is option n-1.
     */
    private void addSpinner(final List<OptionItem> options, String prompt) {
        Spinner spinner = new Spinner(getContext());
        spinner.setAdapter(new SpinnerItemAdapter(getContext(), options, prompt));
        // Option i is row i+1; if several options are marked selected, the last one is shown.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).isSelected()) {
                spinner.setSelection(i + 1);
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < options.size(); i++) {
                    // Position 0, the prompt, matches no i and clears every option; position 2
                    // selects only option 1.
                    options.get(i).setSelected(i == position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        input.addView(spinner);
    }
}

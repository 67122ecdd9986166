/*
 * A form choice field holding options, a prompt, a validation result and a multiple-selection
 * flag. Attributes are read in populateFromXMLObject, while each option child arrives through
 * tagCycle. On output only the options are written, as escaped option tags, with no attributes. A
 * required combo is valid once any option is selected, and its parcel fields follow FormItem's in
 * a fixed order.
 */
package com.meltelin.http.model;

import android.os.Parcel;

import com.midenex.http.ParcelWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;

public class ComboItem extends FormItem
{

    private String validationResult;

    private String prompt;

    /**
     * Initialized here so the Parcel constructor and tagCycle can append to it directly.
     */
    private List<OptionItem> options = new ArrayList<OptionItem>();

    private boolean multiple;

    public static final Creator<ComboItem> CREATOR = new Creator<ComboItem>()
    {

        public ComboItem createFromParcel(Parcel in)
        {
            return new ComboItem(in);
        }

        public ComboItem[] newArray(int size)
        {
            return new ComboItem[size];
        }
    };

    public ComboItem()
    {
        super();
    }

    /**
     * Reads in the order writeToParcel writes: FormItem's fields, validationResult, prompt,
     * multiple, then options.
     */
    public ComboItem(Parcel in)
    {
        super(in);
        ParcelWrapper pw = new ParcelWrapper(in);
        this.validationResult = pw.readString();
        this.prompt = pw.readString();
        this.multiple = pw.readInt() == 1;
        pw.readList(this.options, OptionItem.class.getClassLoader());
    }

    public String getValidationResult()
    {
        return validationResult;
    }

    public void setValidationResult(String validationResult)
    {
        this.validationResult = validationResult;
    }

    public String getPrompt()
    {
        return prompt;
    }

    public void setPrompt(String prompt)
    {
        this.prompt = prompt;
    }

    public List<OptionItem> getOptions()
    {
        return options;
    }

    public void setOptions(List<OptionItem> options)
    {
        this.options = options;
    }

    public boolean isMultiple()
    {
        return multiple;
    }

    public void setMultiple(boolean multiple)
    {
        this.multiple = multiple;
    }

    @Override
    public boolean isValid()
    {
        // An optional combo is always valid. A required one passes with options [A unselected, B
        // selected] on reaching B, while an empty option list fails.
        if (!isRequired())
        {
            return true;
        }

        for (OptionItem option : options)
        {
            if (option.isSelected())
                return true;
        }
        return false;
    }

    @Override
    protected void populateFromXMLObject(XmlPullParser parser)
    {
        String validationResult = parser.getAttributeValue(null, "validationresult");
        if (hasValue(validationResult))
        {
            this.setValidationResult(validationResult);
        }

        String prompt = parser.getAttributeValue(null, "prompt");
        if (hasValue(prompt))
        {
            this.setPrompt(prompt);
        }

        String multiple = parser.getAttributeValue(null, "multiple");
        if (hasValue(multiple))
        {
            // Any value other than "true", in any letter case, sets multiple to false.
            this.setMultiple(Boolean.valueOf(multiple));
        }
    }

    @Override
    protected boolean hasTags()
    {
        return true;
    }

    @Override
    protected void content(String content)
    {
        // do nothing
    }

    @Override
    protected boolean tagCycle(XmlPullParser parser)
    {
        // Each option tag adds an option, selected when its selected attribute is "true".
        if (parser.getName().equals("option"))
        {
            // A missing selected attribute gives null, which Boolean.valueOf treats as false. The
            // attribute must be read before readTagContent moves the parser off the start tag.
            boolean selected = Boolean.valueOf(parser.getAttributeValue(null, "selected"));
            String content = readTagContent(parser, "option");
            this.getOptions().add(new OptionItem(content, selected));
            return true;
        }
        return false;
    }

    @Override
    protected String toXmlArguments()
    {
        // No attributes are emitted, so validationResult, prompt and multiple are not part of the
        // XML output.
        return "";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        ParcelWrapper pw = new ParcelWrapper(dest);
        pw.writeString(this.validationResult);
        pw.writeString(this.prompt);
        pw.writeInt(this.multiple ? 1 : 0);
        pw.writeList(this.options);
    }

    @Override
    protected void toXmlContent(StringBuilder builder)
    {
        // Selected options carry selected="true", and the multiple flag does not limit how many
        // are written that way.
        for (OptionItem option : options)
        {
            if (option.isSelected())
            {
                builder.append("<option selected=\"true\">");
            }
            else
            {
                builder.append("<option>");
            }
            // Escaping keeps option text from breaking the markup; for example, "Q&A" is written
            // as "Q&amp;A".
            builder.append(StringEscapeUtils.escapeXml(option.getOption()));
            builder.append("</option>");
        }
    }
}

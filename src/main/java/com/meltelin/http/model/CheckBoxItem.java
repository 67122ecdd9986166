/*
 * A form checkbox whose only state is selected. It is taken from a selected attribute, written
 * back as an XML attribute, and kept across parcels after FormItem's fields. It has no child tags
 * or text, and when required it is valid only if checked.
 */
package com.meltelin.http.model;

import android.os.Parcel;

import com.midenex.http.ParcelWrapper;

import org.xmlpull.v1.XmlPullParser;

public class CheckBoxItem extends FormItem
{

    private boolean selected;

    public static final Creator<CheckBoxItem> CREATOR = new Creator<CheckBoxItem>()
    {

        public CheckBoxItem createFromParcel(Parcel in)
        {
            return new CheckBoxItem(in);
        }

        public CheckBoxItem[] newArray(int size)
        {
            return new CheckBoxItem[size];
        }
    };

    public CheckBoxItem()
    {
        super();
    }

    /**
     * Reads FormItem's part first, then selected as an int, matching the order of writeToParcel.
     */
    public CheckBoxItem(Parcel in)
    {
        super(in);
        ParcelWrapper pw = new ParcelWrapper(in);
        this.selected = pw.readInt() == 1;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public void populateFromXMLObject(XmlPullParser parser)
    {
        String selected = parser.getAttributeValue(null, "selected");
        if (hasValue(selected))
        {
            // Boolean.valueOf is true only for "true" in any letter case, so values such as "yes"
            // or "1" leave the box unchecked.
            this.setSelected(Boolean.valueOf(selected));
        }
    }

    @Override
    protected boolean hasTags()
    {
        return false;
    }

    @Override
    protected void toXmlContent(StringBuilder builder)
    {
        // do nothing
    }

    @Override
    protected String toXmlArguments()
    {
        // Only a checked box emits an argument, selected="true"; an unchecked one emits nothing
        // rather than selected="false".
        if (selected)
        {
            return "selected=\"" + selected + "\"";
        }
        return "";
    }

    @Override
    protected void content(String content)
    {
        // do nothing
    }

    @Override
    protected boolean tagCycle(XmlPullParser parser)
    {
        // do nothing
        return false;
    }

    @Override
    public boolean isValid()
    {
        // A box that is not required is valid whether checked or not.
        if (isRequired())
        {
            return isSelected();
        }

        return true;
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
        pw.writeInt(selected ? 1 : 0);
    }
}

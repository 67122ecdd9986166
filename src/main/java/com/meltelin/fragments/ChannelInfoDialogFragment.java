/*
 * Dialog showing a channel's title, strapline and scrollable description, with a close button and
 * a share button. newInstance puts the four strings in the arguments bundle, onCreate reads them
 * back into fields, and onCreateView binds them to the layout. Keeping them in the arguments lets
 * the values survive the fragment being recreated by the system.
 */
package com.meltelin.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.meltelin.Helper.Utility;
import com.meltelin.R;

public class ChannelInfoDialogFragment extends DialogFragment {

    private String channelTitle;
    private String channelSubtitle;
    private String channelDisc;
    private String channelID;

    public static ChannelInfoDialogFragment newInstance(String channelTitle,
                                                        String channelSubtitle,
                                                        String channelDisc, String channelID) {

        ChannelInfoDialogFragment fragment = new ChannelInfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channelTitle", channelTitle);
        bundle.putString("channelSubtitle", channelSubtitle);
        bundle.putString("channelDisc", channelDisc);
        bundle.putString("channelID", channelID);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was made through newInstance; created with the bare constructor,
        // getArguments returns null and these reads throw.
        channelTitle = getArguments().getString("channelTitle");
        channelSubtitle = getArguments().getString("channelSubtitle");
        channelDisc = getArguments().getString("channelDisc");
        channelID = getArguments().getString("channelID");

        // A theme of 0 lets the framework choose the default theme for STYLE_NORMAL.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.channel_info, container, false);

        ((TextView) v.findViewById(R.id.channel_title)).setText(channelTitle);

        ((TextView) v.findViewById(R.id.channel_strapline)).setText(channelSubtitle);

        TextView disc = (TextView) v.findViewById(R.id.channel_disc);

        disc.setText(channelDisc);
        // The movement method lets a long description scroll inside its own TextView instead of
        // growing the dialog.
        disc.setMovementMethod(new ScrollingMovementMethod());


        ((ImageView) v.findViewById(R.id.ib_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((ImageView) v.findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing uses the title and id read in onCreate, not the text shown on screen.
                Utility.shareChannel(channelTitle, channelID, getContext());
            }
        });

        // A touch outside the dialog dismisses it, the same as the close icon.
        getDialog().setCanceledOnTouchOutside(true);


        return v;
    }


}

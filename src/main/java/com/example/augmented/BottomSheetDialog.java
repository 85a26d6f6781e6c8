/*
 * A bottom-sheet menu of video and guide entries whose every tap reports an action key plus the
 * tapped entry's current label to the host context, then dismisses the sheet. When it is created,
 * it reads an optional "AR_category" argument, and a non-empty value switches it to EASE mode: the
 * first video is hidden, two entries and the title are relabelled, and eight extra guide rows are
 * shown. The listener is taken from the context in onAttach, which the fragment lifecycle runs
 * before onCreateView, so the click handlers wired there find it set.
 */
package com.example.augmented;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import hdb.android.R;

public class BottomSheetDialog extends BottomSheetDialogFragment {
    /**
     * Assigned in onAttach from the host context and called by every click handler below.
     */
    BottomSheetListener mListener;
    /**
     * Result of getArguments; null when the fragment was created without an arguments bundle.
     */
    Bundle extras;
    /**
     * Starts as "" so the isEmpty checks never meet null; an empty value selects the default mode.
     */
    String arCategory = "";

    /**
     * Inflates the sheet, picks the mode from the arguments, then wires one handler per entry.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container itself.
        View v = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        extras = getArguments();
        if(extras != null){
            // getString with a default also yields "" when the key is missing or mapped to null,
            // keeping arCategory non-null.
            arCategory = extras.getString("AR_category", "");
        }

        TextView hipVideo = (TextView) v.findViewById(R.id.ar_video1);
        TextView arHipVideo = (TextView) v.findViewById(R.id.ar_video2);
        TextView arGuide = (TextView) v.findViewById(R.id.ar_guide);
        TextView arCancel = (TextView) v.findViewById(R.id.ar_cancel);
        // The eight extra guide rows; clicks go to these row layouts, while the labels sent come
        // from the TextViews looked up just below.
        LinearLayout ar_guide_2_layout = (LinearLayout) v.findViewById(R.id.ar_guide_2_layout);
        LinearLayout ar_guide_3_layout = (LinearLayout) v.findViewById(R.id.ar_guide_3_layout);
        LinearLayout ar_guide_4_layout = (LinearLayout) v.findViewById(R.id.ar_guide_4_layout);
        LinearLayout ar_guide_5_layout = (LinearLayout) v.findViewById(R.id.ar_guide_5_layout);
        LinearLayout ar_guide_6_layout = (LinearLayout) v.findViewById(R.id.ar_guide_6_layout);
        LinearLayout ar_guide_7_layout = (LinearLayout) v.findViewById(R.id.ar_guide_7_layout);
        LinearLayout ar_guide_8_layout = (LinearLayout) v.findViewById(R.id.ar_guide_8_layout);
        LinearLayout ar_guide_9_layout = (LinearLayout) v.findViewById(R.id.ar_guide_9_layout);
        TextView ar_guide_2 = (TextView) v.findViewById(R.id.ar_guide_2);
        TextView ar_guide_3 = (TextView) v.findViewById(R.id.ar_guide_3);
        TextView ar_guide_4 = (TextView) v.findViewById(R.id.ar_guide_4);
        TextView ar_guide_5 = (TextView) v.findViewById(R.id.ar_guide_5);
        TextView ar_guide_6 = (TextView) v.findViewById(R.id.ar_guide_6);
        TextView ar_guide_7 = (TextView) v.findViewById(R.id.ar_guide_7);
        TextView ar_guide_8 = (TextView) v.findViewById(R.id.ar_guide_8);
        TextView ar_guide_9 = (TextView) v.findViewById(R.id.ar_guide_9);

        // With a category set, show the EASE guides instead of the first video
        if(!arCategory.isEmpty()) {
             // Once this view is GONE it cannot be tapped, so the "video1" handler is reachable
             // only in default mode.
             hipVideo.setVisibility(View.GONE);
             arHipVideo.setText("How to use AR for EASE");
             arGuide.setText("About EASE (English)");
            TextView dialogTitle = (TextView) v.findViewById(R.id.bottom_dialog_title);
            dialogTitle.setText("New to EASE or AR? Check out our online guides.");

            // Visibility is set only in this branch; in default mode the rows keep whatever
            // visibility the layout gives them.
            ar_guide_2_layout.setVisibility(View.VISIBLE);
            ar_guide_3_layout.setVisibility(View.VISIBLE);
            ar_guide_4_layout.setVisibility(View.VISIBLE);
            ar_guide_5_layout.setVisibility(View.VISIBLE);
            ar_guide_6_layout.setVisibility(View.VISIBLE);
            ar_guide_7_layout.setVisibility(View.VISIBLE);
            ar_guide_8_layout.setVisibility(View.VISIBLE);
            ar_guide_9_layout.setVisibility(View.VISIBLE);
        }

        // The label is read at tap time, so it reflects any text set above rather than the
        // layout's original text.
        hipVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("video1", hipVideo.getText().toString());
                dismiss();
            }
        });

        arHipVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key depends on the mode: with a category of, say, "x", this sends ("guide",
                // "How to use AR for EASE"); without one it sends "video2" with the layout's
                // label.
                if(!arCategory.isEmpty())
                {
                    mListener.onButtonClicked("guide", arHipVideo.getText().toString());
                } else {
                    mListener.onButtonClicked("video2", arHipVideo.getText().toString());
                }
                dismiss();
            }
        });

        arGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In EASE mode this entry sends "guide1"; in default mode it sends "guide", so the
                // key "guide" names a different entry in each mode and a listener must tell them
                // apart by mode or label.
                if(!arCategory.isEmpty())
                {
                    mListener.onButtonClicked("guide1", arGuide.getText().toString());
                } else {
                    mListener.onButtonClicked("guide", arGuide.getText().toString());
                }
                dismiss();
            }
        });

        // Cancel also goes through the listener before dismissing, so the host hears about every
        // way the sheet is closed by a tap.
        arCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("cancel", arCancel.getText().toString());
                dismiss();
            }
        });

        //onClicks for each button
        ar_guide_2_layout.setOnClickListener(new View.OnClickListener() {
            // Rows 2 to 9 each send "guideN" for their own N, with the label of their TextView;
            // the listener sits on the whole row, so a tap anywhere in it counts.
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("guide2", ar_guide_2.getText().toString());
                dismiss();
            }
        });

        ar_guide_3_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("guide3", ar_guide_3.getText().toString());
                dismiss();
            }
        });

        ar_guide_4_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("guide4", ar_guide_4.getText().toString());
                dismiss();
            }
        });

        ar_guide_5_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("guide5", ar_guide_5.getText().toString());
                dismiss();
            }
        });

        ar_guide_6_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("guide6", ar_guide_6.getText().toString());
                dismiss();
            }
        });

        ar_guide_7_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("guide7", ar_guide_7.getText().toString());
                dismiss();
            }
        });

        ar_guide_8_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("guide8", ar_guide_8.getText().toString());
                dismiss();
            }
        });

        ar_guide_9_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onButtonClicked("guide9", ar_guide_9.getText().toString());
                dismiss();
            }
        });


        return v;
    }

    /**
     * Implemented by the hosting context; onAttach enforces this with a cast.
     */
    public interface BottomSheetListener{
        /**
         * action is the action key, such as "video1", "guide", "guide1" to "guide9" or "cancel".
         * label is the button's label as shown at tap time.
         */
        void onButtonClicked(String action, String label);
    }

    /**
     * A host that does not implement BottomSheetListener fails here at attach time with a
     * ClassCastException naming the context, instead of failing on the first tap.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }
}

/*
 * Lists document names from a JSON array as check boxes inside a row of the branch document list.
 * Each box's state is kept in the shared preferences file selected_doc_tracker, reloaded on every
 * bind and saved on every change. Each key joins the parent's static case number, the parent row
 * position and this row's position, followed by the suffix document. A scroll listener on the
 * parent's nested list shows the parent's down arrow while more rows lie below and hides it at the
 * bottom.
 */
package com.example.new_mobile_concierge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdb.android.R;

import org.json.JSONArray;

public class MobileConciergeBranchDocumentChildAdapter extends RecyclerView.Adapter<MobileConciergeBranchDocumentChildAdapter.BranchChildHolder> {
    Context context;
    MobileConciergeBranchDocumentAdapter.BranchDocumentHolder parentHolder;
    public static int heightCount;
    JSONArray arrayValue;
    private final String document = "document";
    int pos;
    int mainadapterHeight=0;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * The parent passes its row position as position, the row height minus the name height minus
     * 100 as heightCount, and its own holder, whose nested list and down arrow this adapter
     * drives.
     */
    public MobileConciergeBranchDocumentChildAdapter(Context context, JSONArray docArray, int position, int heightCount, MobileConciergeBranchDocumentAdapter.BranchDocumentHolder holder){
        this.context = context;
        arrayValue = docArray;
        this.pos = position;
        this.mainadapterHeight = heightCount;
        this.parentHolder = holder;

    }

    @Override
    public BranchChildHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layout = R.layout.mob_con_doc_adapter_child;

        View view = LayoutInflater.from(context).inflate(layout, parent, false);

        return new BranchChildHolder(view);

    }

    @Override
    public void onBindViewHolder(BranchChildHolder holder, final int position) {

        try {
            // If this line throws, the catch below skips the label and the scroll listener, but
            // the check box further down is still bound.
            String s = arrayValue.getString(position);

            holder.checkBox_name.setText(s);

            // Registered once per adapter on the parent's child list; it sets the down arrow
            // visibility.
            if (scrollListener == null) {
                scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // canScrollVertically(1) is false once the list cannot move further down, so
                    // the arrow hides at the bottom; each visibility change is posted to run after
                    // the current scroll callback.
                    if (!recyclerView.canScrollVertically(1)) {
                        recyclerView.post(() -> {
                            parentHolder.downArrowLayout.setVisibility(View.GONE);
                        });
                    } else {
                        recyclerView.post(() -> {
                            parentHolder.downArrowLayout.setVisibility(View.VISIBLE);
                        });

                    }
                }
                };
                parentHolder.document_list_child.addOnScrollListener(scrollListener);
            }

        } catch (Exception e) {
            // The exception is swallowed, so binding continues with the check box state.
            e.getMessage();
        }

        // For example, case number C1, parent row 0 and child row 2 give the key C1_0_2_document;
        // because caseNum is static, the value comes from the last parent adapter constructed.
        String prefKey = MobileConciergeBranchDocumentAdapter.caseNum +"_"+pos+"_"+position+ "_" + document;

        holder.checkBox.setTag(holder);
        // A key that was never written reads as unchecked.
        holder.checkBox.setChecked(context.getSharedPreferences("selected_doc_tracker", Context.MODE_PRIVATE).getBoolean(prefKey, false));
        // This listener is attached after setChecked restores the saved state, so the restore is
        // not written back through it; apply() saves asynchronously.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            context.getSharedPreferences("selected_doc_tracker", Context.MODE_PRIVATE).edit().putBoolean(prefKey, isChecked).apply();
            buttonView.setContentDescription(context.getResources().getString(isChecked
                    ? R.string.wcag_mobile_concierge_Document_check_button
                    : R.string.wcag_mobile_concierge_Document_uncheck_button));
        });
        // Sets the content description from the restored state, and the listener keeps it in step
        // with later changes.
        if (holder.checkBox.isChecked()) {
            holder.checkBox.setContentDescription(context.getResources().getString(R.string.wcag_mobile_concierge_Document_check_button));
        } else {
            holder.checkBox.setContentDescription(context.getResources().getString(R.string.wcag_mobile_concierge_Document_uncheck_button));
        }



    }

    @Override
    public int getItemCount() {
        // The row count is the JSON array length; the parent creates this adapter only when its
        // array is non-null, because the parent's own count is 0 otherwise.
        return arrayValue.length();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, as in the parent adapter.
        return position;
    }

    public static class BranchChildHolder extends RecyclerView.ViewHolder {
        TextView checkBox_name;
        LinearLayout downArrowLayout;
        public CheckBox checkBox;

        public BranchChildHolder(View view) {
            super(view);
            checkBox_name = (TextView) view.findViewById(R.id.checkBox_name);
            checkBox = (CheckBox) view.findViewById(R.id.checkboxView);
            downArrowLayout = (LinearLayout) view.findViewById(R.id.downArrowLayout);
            // Not recyclable, like the parent rows, so each child row keeps its own check box
            // listener.
            setIsRecyclable(false);


        }
    }
}

/*
 * Shows the documents of one group as check boxes in a parent row's nested list. Names come from a
 * DocumentData's document array or, when listTypeStr is S, from the docApptm field of each object
 * in a SaleDocumentData's JSON array. Each box's checked state lives in the shared preferences
 * file selected_doc_tracker, reloaded on every bind and saved on every change. Its key is built
 * from the parent adapter's static case number, the parent row position and this row's position. A
 * scroll listener on the parent's nested list shows or hides the parent's down arrow depending on
 * whether more rows lie below.
 */
package com.example.new_mobile_concierge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.new_mobile_concierge.model.DocumentData;
import com.example.new_mobile_concierge.model.SaleDocumentData;

import hdb.android.R;

import org.json.JSONException;

public class MobileConciergeDocumentChildAdapter extends RecyclerView.Adapter<MobileConciergeDocumentChildAdapter.MobileConciergeDocumentDataChildViewHolder> {
    public static int heightCount;
    Context context;
    DocumentData documentData;
    SaleDocumentData saleDocumentDataObj;
    private final String document = "document";
    int pos = 0;

    /**
     * Empty unless the sale constructor sets it; only an exact upper-case S selects the sale data
     * in each method.
     */
    String listTypeStr = "";

    MobileConciergeDocumentAdapter.mobileConciergeDocumentDataViewHolder holderObj;
    /**
     * Set only by the document constructor, to the parent's row height minus the name height minus
     * 100.
     */
    int mainadapterHeight=0;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Document constructor: listTypeStr stays empty, so every method reads documentData.
     */
    MobileConciergeDocumentChildAdapter(Context context, DocumentData list,
                                        int pos, int mainadapterHeight, MobileConciergeDocumentAdapter.mobileConciergeDocumentDataViewHolder holderObj) {
        this.context = context;
        this.documentData = list;
        this.pos = pos;
        this.holderObj = holderObj;
        this.mainadapterHeight = mainadapterHeight;
    }

    /**
     * Leaves documentData null and mainadapterHeight 0, so every method must take the "S" branch.
     */
    MobileConciergeDocumentChildAdapter(Context context, SaleDocumentData saleDocumentDataObj,
                                        int pos, String listTypeStr, MobileConciergeDocumentAdapter.mobileConciergeDocumentDataViewHolder holderObj) {
        this.context = context;
        this.saleDocumentDataObj = saleDocumentDataObj;
        this.pos = pos;
        this.listTypeStr = listTypeStr;
        this.holderObj = holderObj;
    }

    @Override
    public MobileConciergeDocumentChildAdapter.MobileConciergeDocumentDataChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layout = R.layout.mob_con_doc_adapter_child;

        View view = LayoutInflater.from(context).inflate(layout, parent, false);

        return new MobileConciergeDocumentDataChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MobileConciergeDocumentChildAdapter.MobileConciergeDocumentDataChildViewHolder holder, int position) {

        try {
            String s;

            if (listTypeStr.equals("S")) {

                // The text comes from this person's own documents, the array getItemCount counts.
                s = saleDocumentDataObj.getJsondocApptmArray().getJSONObject(position).getString("docApptm");
            } else {

                // toString() turns any array entry, not only a string, into its label; a
                // JSONException from get is caught below.
                s = documentData.getDocumentArray().get(position).toString();
            }
            holder.checkBox_name.setText(s);


            // Registered once per adapter on the parent's child list; it sets the down arrow
            // visibility.
            if (scrollListener == null) {
                scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // canScrollVertically(1) is false once nothing lies below, so the arrow hides
                    // at the bottom; each change is posted to run after the current scroll
                    // callback.
                    if (!recyclerView.canScrollVertically(1)) {
                        recyclerView.post(() -> {
                            holderObj.downArrowLayout.setVisibility(View.GONE);
                        });
                    } else {
                        recyclerView.post(() -> {
                            holderObj.downArrowLayout.setVisibility(View.VISIBLE);
                        });

                    }
                }
                };
                holderObj.document_list_child.addOnScrollListener(scrollListener);
            }

        } catch (JSONException e) {
            // Only JSONException is caught here, so any other exception leaves onBindViewHolder
            // before the check box is bound.
            e.getMessage();
        }

        // For example, case number C1, parent row 3 and child row 1 give C1_3_1_document; the same
        // positions under another case number map to a different key.
        String prefKey = MobileConciergeDocumentAdapter.caseNum +"_"+pos+"_"+position+ "_" + document;

        holder.checkBox.setTag(holder);
        // A key that was never written reads as unchecked.
        holder.checkBox.setChecked(context.getSharedPreferences("selected_doc_tracker", Context.MODE_PRIVATE).getBoolean(prefKey, false));
        // Attached after the saved state is restored, so that restore is not written back through
        // this listener; apply() writes asynchronously.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                context.getSharedPreferences("selected_doc_tracker", Context.MODE_PRIVATE).edit().putBoolean(prefKey, isChecked).apply();
                buttonView.setContentDescription(context.getResources().getString(isChecked
                        ? R.string.wcag_mobile_concierge_Document_check_button
                        : R.string.wcag_mobile_concierge_Document_uncheck_button));
        });
        // Sets the content description from the restored state, and the listener above keeps it in
        // step with later changes.
        if (holder.checkBox.isChecked()) {
            holder.checkBox.setContentDescription(context.getResources().getString(R.string.wcag_mobile_concierge_Document_check_button));
        } else {
            holder.checkBox.setContentDescription(context.getResources().getString(R.string.wcag_mobile_concierge_Document_uncheck_button));
        }
    }


    @Override
    public int getItemCount() {
        // Each count is the length of the array that onBindViewHolder indexes in the same branch,
        // so bound positions stay within that array.
        if (listTypeStr.equals("S")) {
            return saleDocumentDataObj.getJsondocApptmArray().length();
        } else {
            return documentData.getDocumentArray().length();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, matching the parent adapter.
        return position;
    }

    static class MobileConciergeDocumentDataChildViewHolder extends RecyclerView.ViewHolder {
        TextView checkBox_name;
        CheckBox checkBox;


        MobileConciergeDocumentDataChildViewHolder(View view) {
            super(view);
            checkBox_name = (TextView) view.findViewById(R.id.checkBox_name);
            checkBox = (CheckBox) view.findViewById(R.id.checkboxView);

            // Not recyclable, so each row keeps the check box listener built for its own key.
            setIsRecyclable(false);
        }
    }
}

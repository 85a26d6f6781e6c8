/*
 * Lists document groups, one row per entry of either a DocumentData list or, when listTypeStr is
 * S, a SaleDocumentData list. Each row shows the group's name above a nested vertical list of its
 * documents. Binding sets and measures the name, then posts a task that runs after layout,
 * computes the row height minus the name height, and builds a child adapter for that row's entry.
 * The S flag chooses the list at every step, so the selected list must be the one the matching
 * constructor supplied. The case number is static and is read by the child adapter to form its
 * saved-checkbox keys.
 */
package com.example.new_mobile_concierge.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.new_mobile_concierge.model.DocumentData;
import com.example.new_mobile_concierge.model.SaleDocumentData;

import hdb.android.R;

import java.util.ArrayList;
import java.util.List;

public class MobileConciergeDocumentAdapter extends RecyclerView.Adapter<MobileConciergeDocumentAdapter.mobileConciergeDocumentDataViewHolder> {
    private final Context context;
    static ArrayList<List<DocumentData>> lists;
    private static ArrayList<List<SaleDocumentData>> saleDocumentlists;
    private List<DocumentData> mainDocumentlist = new ArrayList<>();
    private String listTypeStr = "";
    private List<SaleDocumentData> mainSaleDocumentlist;
    private int heightCount = 0;
    /**
     * Static and overwritten by each constructor; MobileConciergeDocumentChildAdapter reads it for
     * every preference key, so all rows use the case number of the last adapter constructed.
     */
    static String caseNum = "";

    /**
     * Document constructor: listTypeStr stays empty, so every method uses mainDocumentlist, and
     * the sale list is set to an empty list.
     */
    public MobileConciergeDocumentAdapter(Context context, List<DocumentData> mainDocumentlist, ArrayList<List<DocumentData>> lists,String caseNum) {

        this.context = context;
        this.mainDocumentlist = mainDocumentlist;
        this.lists = lists;
        this.caseNum = caseNum;
        this.mainSaleDocumentlist = new ArrayList<>();
    }

    /**
     * Sale constructor: getItemCount selects the sale list only for an exact upper-case S, while
     * onBindViewHolder matches S in either case.
     */
    public MobileConciergeDocumentAdapter(Context context, List<SaleDocumentData> mainSaleDocumentlist, ArrayList<List<SaleDocumentData>> lists,String caseNum, String listTypeStr) {
        this.context = context;
        this.mainSaleDocumentlist = new ArrayList<>();
        this.mainSaleDocumentlist = mainSaleDocumentlist;
        this.saleDocumentlists = lists;
        this.caseNum = caseNum;
        this.listTypeStr = listTypeStr;

    }

    @Override
    public mobileConciergeDocumentDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layout = R.layout.mob_con_doc_adapter;

        View view = LayoutInflater.from(context).inflate(layout, parent, false);

        return new mobileConciergeDocumentDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(mobileConciergeDocumentDataViewHolder holder, int position) {

        try {
            if (listTypeStr.equalsIgnoreCase("S")) {

                holder.nameView.setText(mainSaleDocumentlist.get(position).getNameApptm());

            } else {

                holder.nameView.setText(mainDocumentlist.get(position).getNameApptm());
            }

                // Unspecified measure specs give the name's natural height before the row has been
                // laid out.
                holder.nameView.measure(0, 0);
                final int height = holder.nameView.getMeasuredHeight();


                // Posting defers the child setup until after layout, when itemView.getHeight()
                // reports the real row height in pixels rather than 0.
                holder.adapterMainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset on each run, so heightCount holds only this row's value: a
                        // 300-pixel row with an 80-pixel name gives 220, and the child receives
                        // 120.
                        heightCount=0;
                        int tempAdapterItemHeight = holder.itemView.getHeight(); // in pixels

                        heightCount = heightCount + tempAdapterItemHeight;

                        heightCount = heightCount - height;

                        // The sale branch passes the S flag to its child instead of a height.
                        if (listTypeStr.equalsIgnoreCase("S")) {
                            SaleDocumentData saleDocumentData = mainSaleDocumentlist.get(position);
                            forSaleDocument(saleDocumentData, position, holder);
                        } else {

                            DocumentData documentData = mainDocumentlist.get(position);

                            createChildView(documentData, position, holder);
                        }

                    }
                });


        } catch (Exception e) {
            // Only failures in the synchronous part are caught here; an exception inside the
            // posted task happens later, outside this try.
            Log.e("MobConDocAdapter", "Failed to bind row " + position, e);
        }
    }

    private void createChildView(DocumentData documentData, int position, mobileConciergeDocumentDataViewHolder holder) {

        // position becomes the middle segment of each child preference key, so a row's checkbox
        // state follows its index in mainDocumentlist.
        MobileConciergeDocumentChildAdapter mobileConciergeDocumentChildAdapter = new MobileConciergeDocumentChildAdapter(context, documentData, position, heightCount-100, holder);
        holder.document_list_child.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.document_list_child.setAdapter(mobileConciergeDocumentChildAdapter);
    }


    private void forSaleDocument(SaleDocumentData saleDocumentData, int pos, mobileConciergeDocumentDataViewHolder holder) {

        // Uses the sale constructor, which takes the S flag instead of a height value.
        MobileConciergeDocumentChildAdapter mobileConciergeDocumentChildAdapter =
                new MobileConciergeDocumentChildAdapter(context, saleDocumentData, pos, "S", holder);
        holder.document_list_child.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.document_list_child.setAdapter(mobileConciergeDocumentChildAdapter);

    }

    @Override
    public int getItemCount() {
        if (listTypeStr.equals("S")) {
            return mainSaleDocumentlist.size();
        } else {

            return mainDocumentlist.size();
        }


    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so rows are not shared between positions.
        return position;
    }

    public static class mobileConciergeDocumentDataViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        RecyclerView document_list_child;
        public LinearLayout downArrowLayout;
        RelativeLayout adapterMainLayout;

        public mobileConciergeDocumentDataViewHolder(View view) {
            super(view);

            this.document_list_child = (RecyclerView) view.findViewById(R.id.document_list_child);
            nameView = (TextView) view.findViewById(R.id.nameView);
            downArrowLayout = (LinearLayout) view.findViewById(R.id.downArrowLayout);
            adapterMainLayout = (RelativeLayout) view.findViewById(R.id.adapterMainLayout);
            // Not recyclable, so each holder keeps the nested adapter built for its own position.
            setIsRecyclable(false);


        }
    }
}

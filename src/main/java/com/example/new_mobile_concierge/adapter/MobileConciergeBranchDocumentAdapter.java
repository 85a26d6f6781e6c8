/*
 * Shows one page for a person: a single row with the person's name above a nested vertical list
 * built from a JSON array of document names. Binding sets the name and measures it. It then posts
 * a task that adds the laid-out row height minus the name height to a running total and builds the
 * child adapter with that total. The case number is held in a static field, and the child adapter
 * reads it when it forms its saved-checkbox keys.
 */
package com.example.new_mobile_concierge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.new_mobile_concierge.model.BranchDocumentData;

import hdb.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MobileConciergeBranchDocumentAdapter extends RecyclerView.Adapter<MobileConciergeBranchDocumentAdapter.BranchDocumentHolder>{

    String personName;
    static ArrayList<List<BranchDocumentData>> lists;
    public List<BranchDocumentData> mainDocumentlist = new ArrayList<>();
    private final Context context;
    /**
     * Static, so each constructor overwrites the one value that every child adapter reads for its
     * preference keys.
     */
    static String caseNum;
    /**
     * Accumulates across posted binds and is not reset between them.
     */
    int heightCount = 0;
    JSONArray arrayValue;

    public MobileConciergeBranchDocumentAdapter(Context context, String name,ArrayList<BranchDocumentData> mainDocumentlist, String caseNum) {

        this.context = context;
        this.mainDocumentlist = mainDocumentlist;
        this.personName = name;
        this.caseNum = caseNum;
    }

    /**
     * Used when documents arrive as a JSON array; mainDocumentlist then keeps its empty default
     * and the item count depends only on docArray.
     */
    public MobileConciergeBranchDocumentAdapter(Context context, String name, JSONArray docArray, String caseNum) {

        this.context = context;
        this.arrayValue = docArray;
        this.personName = name;
        this.caseNum = caseNum;
    }

    @Override
    public BranchDocumentHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layout = R.layout.mob_con_doc_adapter;

        View view = LayoutInflater.from(context).inflate(layout, parent, false);

        return new BranchDocumentHolder(view);




    }

    @Override
    public void onBindViewHolder(BranchDocumentHolder holder, int position) {

        holder.nameView.setText(personName);

        // Measuring with unspecified specs (0, 0) gives the name's natural height before the row
        // is laid out.
        holder.nameView.measure(0, 0);
        final int height = holder.nameView.getMeasuredHeight();

        // Posted so that it runs after layout, when itemView.getHeight() returns the real row
        // height instead of 0.
        holder.firstLayout.post(new Runnable() {
            @Override
            public void run() {
                int tempAdapterItemHeight = holder.itemView.getHeight(); // in pixels
                heightCount = heightCount + tempAdapterItemHeight;
                heightCount = heightCount - height;
                createChildView(position, holder);

            }
        });


    }

    private void createChildView(int position, BranchDocumentHolder holder) {

        // The child receives heightCount minus 100 and this row's position, which becomes the
        // middle segment of its preference keys; getItemCount is at most 1, so that position is 0.
        MobileConciergeBranchDocumentChildAdapter mobileConciergeBranchDocumentChildAdapter = new MobileConciergeBranchDocumentChildAdapter(context, arrayValue,position, heightCount-100, holder);

        holder.document_list_child.setLayoutManager(new LinearLayoutManager(context));

        // The manager set last takes effect: a vertical list that is not reversed.
        holder.document_list_child.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.document_list_child.setAdapter(mobileConciergeBranchDocumentChildAdapter);
    }


    /** One page: the person's documents (arrayValue) are the rows of its child list. */
    @Override
    public int getItemCount() {
        return arrayValue == null ? 0 : 1;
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

    public static class BranchDocumentHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        RecyclerView document_list_child;
        public RelativeLayout firstLayout;
        public LinearLayout downArrowLayout;
        public BranchDocumentHolder(View view) {
            super(view);

            this.document_list_child = (RecyclerView) view.findViewById(R.id.document_list_child);
            nameView = (TextView) view.findViewById(R.id.nameView);
            firstLayout = (RelativeLayout) view.findViewById(R.id.adapterMainLayout);
            downArrowLayout = (LinearLayout) view.findViewById(R.id.downArrowLayout);
            // Not recyclable, so this holder and its nested adapter are not reused for another
            // position.
            setIsRecyclable(false);


        }
    }
}

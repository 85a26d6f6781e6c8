/*
 * Shows past appointments as cards in a RecyclerView and, when a card is tapped, copies that
 * appointment's details into static CommonData "History" fields before opening
 * AppointmentHistoryActivity. onBindViewHolder stores each card's adapter position as its view
 * tag, and the single adapter-wide onClick reads that tag back to find the list entry. The
 * constructor takes a MyAppointmentsList, and onClick casts the stored context to Activity to
 * start the screen and set its slide transition.
 */
package com.example.new_mobile_concierge.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.new_mobile_concierge.activity.AppointmentHistoryActivity;
import com.example.new_mobile_concierge.activity.MyAppointmentsList;
import com.example.new_mobile_concierge.model.BranchAppointment;

import hdb.android.CommonData;
import hdb.android.R;

import java.util.ArrayList;

public class MyAppointmentListHistoryAdapter extends RecyclerView.Adapter<MyAppointmentListHistoryAdapter.MyViewHolder> implements View.OnClickListener {
    private final LayoutInflater inflater;
    /**
     * Held as passed in and read by position in both binding and clicks; its size is the item
     * count.
     */
    private final ArrayList<BranchAppointment> resultArrayList;
    private final Context cntx;

    public MyAppointmentListHistoryAdapter(MyAppointmentsList context, ArrayList<BranchAppointment> resultArrayList) {
        cntx = context;
        inflater = LayoutInflater.from(context);
        this.resultArrayList = resultArrayList;
    }

    @NonNull
    @Override
    public MyAppointmentListHistoryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_appointments_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyAppointmentListHistoryAdapter.MyViewHolder holder, int position) {

        // onClick recovers the list index by casting this tag back to int, so the tag must be set
        // on every bind before a click can happen.
        holder.card_view.setTag(position);
        // Card text joins date and time with a comma and a space.
        holder.date.setText(resultArrayList.get(position).getDate() + ", " + resultArrayList.get(position).getTime());

        holder.branch_name.setText(resultArrayList.get(position).getBranch_name());
        holder.branch_address.setText(resultArrayList.get(position).getBranch_address());

        // List type picks the badge: "B" shows the office number on the branch circle, while "R"
        // and "S" both show "HQ" on the resale or sale circle. Any other value leaves the badge as
        // it was, so a recycled view keeps its previous badge.
        if (resultArrayList.get(position).getListType().equals("B")) {
            holder.appointment_type.setText(resultArrayList.get(position).getOfficeNo());
            holder.appointment_type_layout.setBackgroundResource(R.drawable.branch_circle);
        } else if (resultArrayList.get(position).getListType().equals("R")) {
            holder.appointment_type.setText("HQ");
            holder.appointment_type_layout.setBackgroundResource(R.drawable.resale_circle);
        } else if (resultArrayList.get(position).getListType().equals("S")) {
            holder.appointment_type.setText("HQ");
            holder.appointment_type_layout.setBackgroundResource(R.drawable.sale_circle);
        }

        // The adapter itself is the one listener for every card; the position tag tells cards
        // apart.
        holder.card_view.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return resultArrayList.size();
    }

    /**
     * Caches the views of one my_appointments_adapter row so binding does no lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, branch_name, branch_address, appointment_type;
        androidx.cardview.widget.CardView card_view;
        RelativeLayout appointment_type_layout;

        MyViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            branch_name = itemView.findViewById(R.id.branch_name);
            branch_address = itemView.findViewById(R.id.branch_address);
            card_view = itemView.findViewById(R.id.card_view);
            appointment_type = itemView.findViewById(R.id.appointment_type);
            appointment_type_layout = itemView.findViewById(R.id.appointment_type_layout);
        }
    }

    /**
     * Reads the tapped position, stores that appointment's fields in static CommonData fields,
     * then opens the history screen with an Intent that carries no extras.
     */
    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        // Unlike the card text, the stored value joins date and time with a single space and no
        // comma.
        CommonData.HistoryDate = resultArrayList.get(position).getDate() + " " + resultArrayList.get(position).getTime();
        CommonData.HistoryOfficeName = resultArrayList.get(position).getBranch_name();
        CommonData.HistoryAddressOne = resultArrayList.get(position).getBranch_address();

        // This field receives the appointment reference number.
        CommonData.HistoryNricNumber = resultArrayList.get(position).getAppointmentRefNo();
        CommonData.HistoryTopic1 = resultArrayList.get(position).getTopic1();
        CommonData.HistoryTopic2 = resultArrayList.get(position).getTopic2();
        CommonData.HistoryTopic3 = resultArrayList.get(position).getTopic3();
        CommonData.HistoryListType = resultArrayList.get(position).getListType();


        // The cast relies on the context given to the constructor being an Activity.
        Activity activity = (Activity) cntx;
        Intent intent = new Intent(cntx, AppointmentHistoryActivity.class);
        cntx.startActivity(intent);

        // Called right after startActivity so the slide animation applies to this transition.
        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }
}

/*
 * Lists upcoming appointments and sends a tapped card to a queue-related screen. Binding fills the
 * date, appointment number and a type badge. For "R" and "S" items it shows a fixed title and the
 * location name instead of branch details. onClick copies the chosen appointment into static
 * CommonData fields, then scans ApplicationClass.queueList for an entry with the same reference
 * number. That entry's state picks WaitingScreenActivity, NotificationOnActivity (counter or
 * missed-queue) or GetQueueNumberScreenActivity, and with no match it opens
 * GetQueueNumberScreenActivity. Each path starts the next screen, finishes the current activity
 * and applies a slide transition.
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

import com.example.ApplicationClass;
import com.example.new_mobile_concierge.activity.GetQueueNumberScreenActivity;
import com.example.new_mobile_concierge.activity.MyAppointmentsList;
import com.example.new_mobile_concierge.activity.NotificationOnActivity;
import com.example.new_mobile_concierge.activity.WaitingScreenActivity;
import com.example.new_mobile_concierge.model.AppointmentListQueue;
import com.example.new_mobile_concierge.model.BranchAppointment;

import hdb.android.CommonData;
import hdb.android.R;

import java.util.ArrayList;

public class UpcomingListAdapter extends RecyclerView.Adapter<UpcomingListAdapter.MyViewHolder> implements View.OnClickListener {
    private final LayoutInflater inflater;
    /**
     * Read by position in binding and clicks; its size is the item count.
     */
    private final ArrayList<BranchAppointment> upcomingResultArrayList;
    private final Context cntx;
    private String className = "";

    public UpcomingListAdapter(MyAppointmentsList context,
                               ArrayList<BranchAppointment> upcomingResultArrayList, String className) {
        cntx = context;
        inflater = LayoutInflater.from(context);
        this.upcomingResultArrayList = upcomingResultArrayList;
        this.className = className;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_appointments_adapter, parent, false);
        return new UpcomingListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // onClick casts this tag back to int to find the tapped appointment.
        holder.card_view.setTag(position);

        holder.date.setText(upcomingResultArrayList.get(position).getDate() + ", " + upcomingResultArrayList.get(position).getTime());
        // Label text from the apptNo_label string resource, then a space, then the reference
        // number.
        holder.appointment_number.setText(cntx.getResources().getString(R.string.apptNo_label) + " " + upcomingResultArrayList.get(position).getAppointmentRefNo());
        // The same adapter instance handles clicks for every card; the position tag tells them
        // apart.
        holder.card_view.setOnClickListener(this);
        // For "B" items the badge shows the office number, and branch name and address go through
        // CommonData.capitalize. "R" and "S" items show "HQ" with a fixed title and put the
        // location name where the address goes. Any other type leaves these views as a recycled
        // holder last had them.
        if (upcomingResultArrayList.get(position).getListType().equals("B")) {
            holder.appointment_type.setText(upcomingResultArrayList.get(position).getOfficeNo());
            holder.appointment_type_layout.setBackgroundResource(R.drawable.branch_circle);
            holder.branch_name.setText(CommonData.capitalize(upcomingResultArrayList.get(position).getBranch_name()));
            holder.branch_address.setText(CommonData.capitalize(upcomingResultArrayList.get(position).getBranch_address()));

        } else if (upcomingResultArrayList.get(position).getListType().equals("R")) {
            holder.appointment_type.setText("HQ");
            holder.appointment_type_layout.setBackgroundResource(R.drawable.resale_circle);
            // Fixed English title rather than a string resource.
            holder.branch_name.setText("Resale Appointment");
            holder.branch_address.setText(upcomingResultArrayList.get(position).getLocationName());
        } else if (upcomingResultArrayList.get(position).getListType().equals("S")) {
            holder.appointment_type.setText("HQ");
            holder.appointment_type_layout.setBackgroundResource(R.drawable.sale_circle);
            holder.branch_name.setText("Sales Appointment");
            holder.branch_address.setText(upcomingResultArrayList.get(position).getLocationName());

        }
    }


    @Override
    public int getItemCount() {
        return upcomingResultArrayList.size();
    }

    /**
     * Caches the views of one my_appointments_adapter row, including the appointment number that
     * the history adapter does not fill.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, branch_name, branch_address, appointment_number, appointment_type;
        androidx.cardview.widget.CardView card_view;
        RelativeLayout appointment_type_layout;

        MyViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            appointment_number = itemView.findViewById(R.id.appointment_number);
            branch_name = itemView.findViewById(R.id.branch_name);
            branch_address = itemView.findViewById(R.id.branch_address);
            card_view = itemView.findViewById(R.id.card_view);
            appointment_type = itemView.findViewById(R.id.appointment_type);
            appointment_type_layout = itemView.findViewById(R.id.appointment_type_layout);
        }
    }

    /**
     * Fills CommonData from the tapped item first, because every navigation branch below reads its
     * extras from those static fields rather than from the list.
     */
    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        // The cast requires the app's Application object to be an ApplicationClass, whose
        // queueList is consulted below.
        ApplicationClass applicationClass = (ApplicationClass) cntx.getApplicationContext();
        CommonData.AppointmentRefNo = upcomingResultArrayList.get(position).getAppointmentRefNo();
        // Same "date, time" form as the card text.
        CommonData.AppointmentDataTime = upcomingResultArrayList.get(position).getDate() + ", " + upcomingResultArrayList.get(position).getTime();
        CommonData.AppointmentDate = upcomingResultArrayList.get(position).getDate();
        // AppointmentAddress receives the branch name and AppointmentLocation the branch address.
        CommonData.AppointmentAddress = upcomingResultArrayList.get(position).getBranch_name();
        CommonData.AppointmentLocation = upcomingResultArrayList.get(position).getBranch_address();
        CommonData.AppointmentCustype = upcomingResultArrayList.get(position).getCustomerTypeApptm();
        CommonData.Appointmentcodeapptm = upcomingResultArrayList.get(position).getCodeApptm();
        CommonData.Appointmentcaseapptm = upcomingResultArrayList.get(position).getCaseApptm();
        CommonData.AppointmentListtype = upcomingResultArrayList.get(position).getListType();
        CommonData.AppointmentOfficeNo = upcomingResultArrayList.get(position).getOfficeNo();
        CommonData.AppointmentPersonName = upcomingResultArrayList.get(position).getPersonName();
        CommonData.AppointmentTopic1 = upcomingResultArrayList.get(position).getTopic1();
        CommonData.AppointmentTime = upcomingResultArrayList.get(position).getTime();
        CommonData.mobileNo = upcomingResultArrayList.get(position).getMobileNo();

        // Lowercases the meridiem marker, e.g. "10:30 AM" becomes "10:30 am". Only the first
        // marker found is checked, so a value holding both would have only "AM" changed.
        if (CommonData.AppointmentTime.contains("AM")) {
            CommonData.AppointmentTime = CommonData.AppointmentTime.replace("AM", "am");
        } else if (CommonData.AppointmentTime.contains("PM")) {
            CommonData.AppointmentTime = CommonData.AppointmentTime.replace("PM", "pm");
        }


        // Set only for sale or resale types (case-insensitive); for other types
        // appointmentCodeNumber keeps whatever value it had before.
        if (CommonData.AppointmentListtype.equalsIgnoreCase("S") || CommonData.AppointmentListtype.equalsIgnoreCase("R")) {
            CommonData.appointmentCodeNumber = upcomingResultArrayList.get(position).getCodeApptm();
        }
        Activity activity = (Activity) cntx;
        boolean isQueued = false;
        // Matches queue entries to the appointment by reference number. The loop has no break, so
        // entries after a match are still checked.
        for (int i = 0; i < applicationClass.queueList.size(); i++) {
            AppointmentListQueue queueApp = applicationClass.queueList.get(i);
            if (queueApp.getAppointmentRefNo().equals(CommonData.AppointmentRefNo)) {
                // States are tested in order queued, serving, missed; the first true one decides
                // the screen.
                if (queueApp.isQueued()) {
                    cntx.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    // Static flag recording that the waiting screen was reached from this list.
                    ApplicationClass.isFromUpComingClass = true;
                    Intent intent = new Intent(cntx.getApplicationContext(), WaitingScreenActivity.class);
                    // Waiting screen gets page "1", the reference number, queue number, date-time,
                    // office number and list type.
                    intent.putExtra("page", "1");
                    intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                    intent.putExtra("queue_no", queueApp.getQueueNumber());
                    intent.putExtra("date_time", CommonData.AppointmentDataTime);
                    intent.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                    intent.putExtra("listtype", CommonData.AppointmentListtype);
                    cntx.startActivity(intent);
                    // Finishing after startActivity removes the list screen, so Back does not
                    // return to it.
                    activity.finish();
                    activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else if (queueApp.isServing()) {
                    // A serving entry opens the notification screen in its "to_counter_screen"
                    // mode. counterNo comes from CommonData.counterNumber, which this adapter
                    // never sets.
                    Intent intent = new Intent(cntx.getApplicationContext(), NotificationOnActivity.class);
                    intent.putExtra("screen_name", "to_counter_screen");
                    intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                    intent.putExtra("date_time", CommonData.AppointmentDataTime);
                    intent.putExtra("queueNo", queueApp.getQueueNumber());
                    intent.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                    intent.putExtra("counterNo", CommonData.counterNumber);
                    cntx.startActivity(intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else if (queueApp.isMissedQueue()) {
                    // A missed-queue entry opens the same notification screen with
                    // "to_missed_queue" and the same extras.
                    Intent intent = new Intent(cntx.getApplicationContext(), NotificationOnActivity.class);
                    intent.putExtra("screen_name", "to_missed_queue");
                    intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                    intent.putExtra("date_time", CommonData.AppointmentDataTime);
                    intent.putExtra("queueNo", queueApp.getQueueNumber());
                    intent.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                    intent.putExtra("counterNo", CommonData.counterNumber);
                    cntx.startActivity(intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    // A matching entry in none of the three states gets the same queue-number
                    // screen and extras as an appointment with no entry.
                    Intent intent = new Intent(cntx, GetQueueNumberScreenActivity.class);
                    intent.putExtra("date_time", CommonData.AppointmentDataTime);
                    intent.putExtra("numCase", CommonData.AppointmentRefNo);
                    intent.putExtra("date", CommonData.AppointmentDate);
                    intent.putExtra("address", CommonData.AppointmentAddress);
                    intent.putExtra("location", CommonData.AppointmentLocation);
                    intent.putExtra("custType", CommonData.AppointmentCustype);
                    intent.putExtra("codeApptm", CommonData.Appointmentcodeapptm);
                    intent.putExtra("caseapptm", CommonData.Appointmentcaseapptm);
                    intent.putExtra("listtype", CommonData.AppointmentListtype);
                    intent.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                    intent.putExtra("personName", CommonData.AppointmentPersonName);
                    intent.putExtra("topic1", CommonData.AppointmentTopic1);
                    intent.putExtra("mobileNo", CommonData.mobileNo);

                    cntx.startActivity(intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
                // Marks that a matching entry was handled, so the fallback below is skipped.
                isQueued = true;
            }
        }
        // No entry in queueList had this reference number, so the user is sent to get a queue
        // number.
        if (!isQueued) {
            Intent intent = new Intent(cntx, GetQueueNumberScreenActivity.class);
            intent.putExtra("date_time", CommonData.AppointmentDataTime);
            intent.putExtra("numCase", CommonData.AppointmentRefNo);
            intent.putExtra("date", CommonData.AppointmentDate);
            intent.putExtra("address", CommonData.AppointmentAddress);
            intent.putExtra("location", CommonData.AppointmentLocation);
            intent.putExtra("custType", CommonData.AppointmentCustype);
            intent.putExtra("codeApptm", CommonData.Appointmentcodeapptm);
            intent.putExtra("caseapptm", CommonData.Appointmentcaseapptm);
            intent.putExtra("listtype", CommonData.AppointmentListtype);
            intent.putExtra("officeNo", CommonData.AppointmentOfficeNo);
            intent.putExtra("personName", CommonData.AppointmentPersonName);
            intent.putExtra("topic1", CommonData.AppointmentTopic1);
            intent.putExtra("mobileNo", CommonData.mobileNo);

            cntx.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    }
}

package hdb.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.LogUtils;

import hdb.android.R;
import hdb.android.model.Announcement;

import java.util.ArrayList;

public class AnnouncementAdapter extends ArrayAdapter<Announcement> {
    LayoutInflater inflater;
    ArrayList<Announcement> announcements;
    Context context;

    static SharedPreferences mHDBAnnouncements;

    public AnnouncementAdapter(Context context, ArrayList<Announcement> announcements) {
        // ArrayAdapter inflates announcement_item and fills R.id.label from the item's toString().
        // The code below then overwrites that text with the message.
        super(context, R.layout.announcement_item, R.id.label, announcements);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.announcements = announcements;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /*
         * getView() is overridden because there could be many items in the list which doesn't fit the screen
         * so, android notifies us whenever an item is scrolled into view, so we can effectively recycle
         * list items
         */
        View row = super.getView(position, convertView, parent);

        // convertView is null only when the super call inflated a new row. So the holder is built
        // once per row and read back from the row's tag afterwards.
        ViewHolder cache;
        if (convertView == null) {
            cache = new ViewHolder();
            cache.labelView = (TextView) row.findViewById(R.id.label);
            cache.icon = (ImageView) row.findViewById(R.id.image_icon);
            cache.arrowRight = (ImageView) row.findViewById(R.id.arrowRight);
            cache.dateView = (TextView) row.findViewById(R.id.date_label);
            row.setTag(cache);
        } else {
            cache = (ViewHolder) row.getTag();
        }

        Typeface tf;
        // Read state is stored per announcement id. A missing id defaults to "N", which shows the
        // row in bold and darker colours as unread.
        mHDBAnnouncements = context.getSharedPreferences("ANNOUNCEMENT_PREFERENCES", Context.MODE_PRIVATE);
        if (mHDBAnnouncements.getString(announcements.get(position).getId(), "N").equalsIgnoreCase("N")) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Cabin-Bold.ttf");
            cache.labelView.setTextColor(Color.parseColor("#383838"));
            cache.dateView.setTextColor(Color.parseColor("#808080"));
        } else {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Cabin-Regular.ttf");
            cache.labelView.setTextColor(Color.parseColor("#999999"));
            cache.dateView.setTextColor(Color.parseColor("#999999"));
        }

        cache.labelView.setTypeface(tf);
        cache.labelView.setText(announcements.get(position).getMessage());

        cache.dateView.setTypeface(tf);
        cache.dateView.setText(announcements.get(position).getDate());

        // Only types A and P set the icon. Any other type leaves the icon as the reused row last
        // had it.
        if (announcements.get(position).getType().equalsIgnoreCase("A")) {
            cache.icon.setVisibility(View.VISIBLE);
            cache.icon.setBackgroundResource(R.drawable.announcement_type_a);
        } else if (announcements.get(position).getType().equalsIgnoreCase("P")) {
            cache.icon.setVisibility(View.VISIBLE);
            cache.icon.setBackgroundResource(R.drawable.announcement_type_p);
        }

        // A blank or "NA" URL hides the arrow. A null URL throws here; the exception is logged and
        // the arrow keeps its previous visibility.
        try {
            if (announcements.get(position).getUrl().trim().equalsIgnoreCase("")
                    || announcements.get(position).getUrl().trim().equalsIgnoreCase("NA")) {
                cache.arrowRight.setVisibility(View.GONE);
            } else {
                cache.arrowRight.setVisibility(View.VISIBLE);
            }
        } catch (Exception exp) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", exp);
        }
        return row;
    }

    static class ViewHolder {
        TextView labelView;
        ImageView icon;
        ImageView arrowRight;
        TextView dateView;
        LinearLayout announcementLayout;
    }
}

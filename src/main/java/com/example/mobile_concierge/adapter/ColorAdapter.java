/*
 * Feeds an expandable list with string group headers and DocumentList children, drawing each child
 * as a styled text row with a checkbox whose state is stored through DataSource. Each time a child
 * row is bound, it detaches the old checkbox listener, resets the box and attaches a listener that
 * saves a single-row update. It then restores the saved state by looking up stored rows for the
 * child's appointment number. Group and child ids share one scheme built from group × 1024, and
 * hasStableIds declares them stable.
 */
package com.example.mobile_concierge.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.mobile_concierge.datalayer.DataSource;
import com.example.mobile_concierge.model.DocumentList;

import hdb.android.R;

import java.util.ArrayList;

/**
 * Adapter for an expandable list. `groups` holds the header strings, and `childDocuments` holds one list
 * of DocumentList children per group, in the same order as `groups`.
 */
public class ColorAdapter extends BaseExpandableListAdapter {

	private Context context;

	private ArrayList<String> groups;

	/**
	 * Indexed first by group position, then by child position; it needs an entry for every group,
	 * because getChildrenCount and getChild read it with the same group index.
	 */
	private ArrayList<ArrayList<DocumentList>> childDocuments;

	private LayoutInflater inflater;

	DataSource datasource;

	public ColorAdapter(Context context, ArrayList<String> groupNames,
			ArrayList<ArrayList<DocumentList>> childDocuments) {
		super();
		this.context = context;
		groups = groupNames;
		this.childDocuments = childDocuments;
		inflater = LayoutInflater.from(context);

		// The shared DataSource instance both saves checkbox changes and supplies the saved rows
		// used to restore them.
		datasource = DataSource.getInstance(context);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return childDocuments.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Child ids pack both positions into one number, e.g. group 2, child 5 gives 2 * 1024 + 5
		// = 2053; they stay distinct only while a group has fewer than 1024 children.
		return (groupPosition * 1024 + childPosition);
	}


	// this method is called for showing the child in the specified group
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {

		if (view == null) {
			view = inflater.inflate(R.layout.child_row, parent, false);
		}

		final DocumentList child = (DocumentList) getChild(groupPosition,
				childPosition);

		TextView tv = (TextView) view.findViewById(R.id.childname);

		if (tv != null) {
			String childText = child.getDocument();
			// literal "/n" and "\n" sequences in the document text become real line breaks
			String strReplace = childText.replace("/n", "\\n");
			// Because the previous replace turns "/n" into the two-character backslash-n form,
			// this single replace handles both spellings, e.g. "A/nB" becomes "A\nB" and then A, a
			// line break, B.
			strReplace = strReplace.replace("\\n", System.getProperty("line.separator"));
			tv.setText(strReplace);
		}

		tv.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
		tv.setTextSize(17);
		tv.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/Cabin-Regular.ttf"));

		final CheckBox cb = (CheckBox) view.findViewById(R.id.check1);
		// The listener is removed before the reset so that clearing a recycled row's box cannot
		// fire the previous child's listener and save an "N" for that other child.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(false);

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				child.setState(isChecked);
				// Only the appointment number, document text, both positions and the Y/N flag are
				// copied into the saved record, which is sent as a one-element list.
				DocumentList d = new DocumentList();
				ArrayList<DocumentList> update = new ArrayList<DocumentList>();

				d.setAppointNumber(child.getAppointNumber());
				d.setDocument(child.getDocument());
				d.setGroupPos(groupPosition);
				d.setChildPos(childPosition);

				if (isChecked)
					d.setChecked("Y");
				else
					d.setChecked("N");

				update.add(d);
				datasource.updateDocumentList(update);

			}
		});

		// for document list checking.
		ArrayList<DocumentList> doclst = datasource.getDocumentList(child.getAppointNumber());

		for (int j = 0; j < doclst.size(); j++) {
			doclst.get(j).getDocument();
		}
		// The saved row is matched by group position plus case-insensitive document text, and the
		// first match wins. With no match, the checkbox stays unchecked.
		for (int i = 0; i < doclst.size(); i++) {
			if (groupPosition == doclst.get(i).getGroupPos()
					&& child.getDocument().equalsIgnoreCase(
							doclst.get(i).getDocument())) {

				DocumentList aDocList = doclst.get(i);

				// The listener is already attached, so checking the box here calls
				// onCheckedChanged, which writes the same "Y" back through updateDocumentList; any
				// value other than "Y" leaves the box unchecked.
				if (aDocList.getChecked().equals("Y")) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				break;
			}
		}

		return view;

	}

	public int getChildrenCount(int groupPosition) {
		return childDocuments.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}


	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.group_row, parent, false);
		}

		String group = (String) getGroup(groupPosition);
		TextView tv = (TextView) view.findViewById(R.id.childname);
		// A null header leaves whatever text a recycled row already shows.
		if (group != null)
			tv.setText(group);
		tv.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
		tv.setTextSize(19);
		tv.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/Cabin-Bold.ttf"));

		return view;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition * 1024; // To be consistent with getChildId

	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

}

/*
 * Feeds an ExpandableListView from a list of step results. Each SensQStepResult becomes a group
 * row showing its step name and list header. Each of its SensQStepItemResult entries becomes a
 * child row showing a variable name and value. Counts and rows are read straight from the list
 * passed in, so group and child positions index that list and each step's own item list.
 */
package de.zaltafen.sensqdroid.Study;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One group per step (step name and the column header), one child per step item (variable name
 * and value).
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<SensQStepResult> stepResults;

    /**
     * The caller's list is kept itself rather than copied, so the adapter always reads its current
     * contents.
     */
    public MyExpandableAdapter(Context context, List<SensQStepResult> stepResults) {
        this.context = context;
        this.stepResults = stepResults;
    }

    @Override
    public int getGroupCount() {
        return stepResults.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return stepResults.get(groupPosition).getStepItemResults().size();
    }

    @Override
    public SensQStepResult getGroup(int groupPosition) {
        return stepResults.get(groupPosition);
    }

    @Override
    public SensQStepItemResult getChild(int groupPosition, int childPosition) {
        return stepResults.get(groupPosition).getStepItemResults().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its texts are replaced; a new one is inflated from the
        // platform's two-line expandable item layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        SensQStepResult step = getGroup(groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(step.getStepName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(step.getListViewHeader());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Children use the plain two-line list item, and the value of whatever type getValue
        // returns is turned into text by String.valueOf.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SensQStepItemResult item = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getVariableName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(item.getValue()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected, so tapping an item does nothing.
        return false;
    }
}

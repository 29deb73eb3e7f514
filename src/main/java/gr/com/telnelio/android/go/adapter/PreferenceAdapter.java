/*
 * Lists preferences, reading selections from a caller-supplied map of preference id to count.
 * Preferences in a group with selection mode 3 show their count in bold. All others show a check
 * mark when their id is present in the map.
 */
package gr.com.telnelio.android.go.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import gr.telnelio.android.go.datamodel.Preference;

import java.util.List;

public class PreferenceAdapter extends ArrayAdapter<Preference>{
	int resource;
	/**
	 * Shared with the caller by reference, so updates made outside show up on the next rebinding.
	 */
	LongSparseArray<Integer> mSelectedPreferences;
	public PreferenceAdapter(Context context, int resource, List<Preference> objects, LongSparseArray<Integer> mSelectedPreferences) {
		super(context, resource, objects);
		this.resource = resource;
		this.mSelectedPreferences = mSelectedPreferences;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();


        if (convertView == null) {
            // inflate a new custom layout:
            view = inflater.inflate(resource, parent, false);
        } else {
            // convertView is reused, use it directly:
            view = convertView;
        }

        Preference item = getItem(position);
        // selection mode 3 shows a quantity per preference instead of a check mark
        if (item.getPreferenceGroup().getSelectionMode()==3){
	        TextView quantityView = (TextView) view.findViewById(android.R.id.text1);
	        // An id missing from the map counts as 0, e.g. a count of 2 for Sugar renders as "2x
	        // Sugar" with the 2 in bold.
	        String count_s = Integer.toString(mSelectedPreferences.get(item.getId(), 0));
	        quantityView.setText(Html.fromHtml("<b>"+count_s+"</b>x "+item.toString()));
        }else{
	        CheckedTextView cb = (CheckedTextView) view.findViewById(android.R.id.text1);
	        cb.setText(item.toString());
	        // The default -1 marks an absent id, so any stored value, including 0, counts as
	        // checked.
	        if (mSelectedPreferences.get(item.getId(),-1)>-1){
	        	cb.setChecked(true);
	        }
	        else{
	        	cb.setChecked(false);
	        }
        }

        return view;
	}

	@Override
	public long getItemId(int position) {		
		// Uses the preference's own id rather than its position.
		return getItem(position).getId();
	}

	
	

}

/*
 * Shows the list of public studies. Each time the view is created and each time the fragment
 * resumes, a background task loads the studies into the studies field. On the UI thread a new list
 * adapter is then built over that list, and the empty-state text and progress bar are updated.
 * Each row shows a study's name and description, and tapping it opens DescriptionActivity with
 * that study as an extra.
 */
package de.zaltafen.sensqdroid.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Study.PublicStudy;
import de.zaltafen.sensqdroid.Utilities.PublicStudyJson;

import java.util.ArrayList;
import java.util.List;

public class PublicStudyFragment extends Fragment {

    /**
     * Replaced as a whole by each load: it is written on the background thread and read in
     * onPostExecute after the load finishes.
     */
    private ArrayList<PublicStudy> studies = new ArrayList<>();
    private TextView emptyTextView;
    private LinearLayout layout;
    private ListView listView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.public_study_fragment, container, false);
        listView = view.findViewById(R.id.list_view);
        emptyTextView = view.findViewById(R.id.emptyTextView);
        progressBar = view.findViewById(R.id.progressBar);


        // The spinner is shown before loading, and only onPostExecute hides it again.
        progressBar.setVisibility(View.VISIBLE);

        new LoadPublicStudiesTask().execute();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume refreshes the list when the user comes back, for example from
        // DescriptionActivity.
        new LoadPublicStudiesTask().execute();
    }



    private class LoadPublicStudiesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground (Void... voids){
            try {
                PublicStudyJson publicStudyJson = new PublicStudyJson();
                // Any exception, for instance from reading or parsing the JSON, leaves an empty
                // list, which onPostExecute turns into the "No public studies available." message.
                studies = publicStudyJson.convertJsonToGson(getContext());
            } catch (Exception e) {
                e.printStackTrace();
                studies = new ArrayList<PublicStudy>();

            }
            return null;
        }

        @Override
        protected void onPostExecute (Void aVoid){

            // A null activity means the fragment was detached while loading. In that case the
            // views are left alone and the progress bar keeps its current state.
            if ((getActivity() != null)) {
                listView.setAdapter(new PublicStudyListAdapter(getActivity(), R.layout.public_study_list_items, studies));
                super.onPostExecute(aVoid);
                if(studies.isEmpty()){
                    emptyTextView.setText("No public studies available.");
                    emptyTextView.setVisibility(View.VISIBLE);
                } else {
                    if(emptyTextView != null){
                        emptyTextView.setVisibility(View.GONE);
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Holds a row's views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder{
        TextView title;
        TextView description;
        Button button;
    }


    private class PublicStudyListAdapter extends ArrayAdapter<PublicStudy> {
        private int layout;

        private PublicStudyListAdapter(Context context, int resource, List<PublicStudy> studies) {
            super(context, resource, studies);
            layout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Sets the activity title each time a row is drawn, so the title only changes once the
            // list shows at least one row.
            getActivity().setTitle(R.string.public_studies);
            // Positions index this adapter's own list, which a later load does not replace.
            PublicStudy study = getItem(position);
            // A fresh row is inflated and tagged with its holder. A recycled row reuses the holder
            // from its tag and only gets new text.
            if (convertView == null){
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);

                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = convertView.findViewById(R.id.list_item_text);
                viewHolder.description = convertView.findViewById(R.id.list_item_description);

                viewHolder.title.setText(study.getName());
                viewHolder.description.setText(study.getDescription());
                viewHolder.title.setTypeface(null, Typeface.BOLD);

                convertView.setTag(viewHolder);
            }else {
                final ViewHolder mainViewHolder = (ViewHolder) convertView.getTag();
                mainViewHolder.title.setText(study.getName());
                mainViewHolder.description.setText(study.getDescription());
            }


            // The listener is set again on every call, replacing the one from the row's previous
            // position, so a recycled row opens the study it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent description = new Intent(getActivity(), DescriptionActivity.class).putExtra("PublicStudy", study);
                    startActivity(description);
                }
            });

            return convertView;

        }
    }

}

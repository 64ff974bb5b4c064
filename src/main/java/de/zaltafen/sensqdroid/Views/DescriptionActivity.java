package de.zaltafen.sensqdroid.Views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Study.PublicStudy;
import de.zaltafen.sensqdroid.Study.RegisterStudyTask;

/**
 * Shows a public study (extra "PublicStudy") and joins it by its id. Closes once the
 * registration succeeded.
 */
public class DescriptionActivity extends AppCompatActivity implements AsyncCallback {

    private PublicStudy study;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);

        study = (PublicStudy) getIntent().getSerializableExtra("PublicStudy");
        ((TextView) findViewById(R.id.txtName)).setText(study.getName());
        ((TextView) findViewById(R.id.txtDescription)).setText(study.getDescription());

        findViewById(R.id.btnJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RegisterStudyTask(DescriptionActivity.this, DescriptionActivity.this)
                        .execute(RegisterStudyTask.TYPE_STUDY_ID, study.getId());
            }
        });
    }

    @Override
    public void callback(Boolean success) {
        // on failure RegisterStudyTask shows its dialog and this screen stays open
        if (success) {
            finish();
        }
    }
}

package de.zaltafen.sensqdroid.Views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Study.StudyPrefs;

/**
 * Hosts the public, private and running study screens in R.id.main_content; a row of three
 * buttons switches between them. Opens on the running study if one is stored, else on the public
 * studies.
 */
public class NavigationActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        findViewById(R.id.nav_public).setOnClickListener(this);
        findViewById(R.id.nav_private).setOnClickListener(this);
        findViewById(R.id.nav_running).setOnClickListener(this);

        // after a recreation the fragment manager restores the shown fragment itself
        if (savedInstanceState == null) {
            if (StudyPrefs.studyRunning(this)) {
                showFragment(new RunningStudyFragment());
            } else {
                showFragment(new PublicStudyFragment());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_public) {
            showFragment(new PublicStudyFragment());
        } else if (v.getId() == R.id.nav_private) {
            showFragment(new PrivateStudyFragment());
        } else {
            showFragment(new RunningStudyFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .commit();
    }
}

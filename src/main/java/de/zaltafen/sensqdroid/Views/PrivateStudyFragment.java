/*
 * Lets the user join a private study by entering or receiving a study link and handing it to a
 * RegisterStudyTask. When the registration succeeds and is reported through callback, the fragment
 * shows a toast and swaps itself for RunningStudyFragment. A link passed in the fragment arguments
 * under "url" is put into the text field and registered at once, without a callback, so that path
 * does not switch screens by itself. Typed links go through the register button, which only
 * accepts text containing the study server's API prefix.
 */
package de.zaltafen.sensqdroid.Views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Study.RegisterStudyTask;

public class PrivateStudyFragment extends Fragment implements AsyncCallback {

    private final static String TAG = PrivateStudyFragment.class.getName();
    private Button btnRegister;
    private Button btnScanBarCode;
    private EditText editText;
    private Context context;
    private AsyncCallback callback;
    String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = container.getContext();
        // Kept as a field because inside the click listeners below `this` refers to the listener,
        // not the fragment.
        callback = this;
        View view = inflater.inflate(R.layout.private_study_fragment, container, false);
        getActivity().setTitle(R.string.private_studies);

        btnRegister = view.findViewById(R.id.btnRegister);
        editText = view.findViewById(R.id.txtLink);
        btnScanBarCode = view.findViewById(R.id.btnScanQRCode);
        // With a "url" argument, the url is registered right away with the constructor that takes
        // no callback; the buttons get their listeners either way.
        if (getArguments() != null) {
            if(getArguments().size() > 0 && getArguments().containsKey("url")) {
                String url = getArguments().getString("url");
                editText.setText(url);
                RegisterStudyTask task = new RegisterStudyTask(context);
                task.execute(RegisterStudyTask.TYPE_URL, url);
            }
        }
        // Scanning runs in a separate activity started with startActivity, so this fragment gets
        // no result back from it here.
        btnScanBarCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent myintent = new Intent(getActivity(), ScannedQRcodeActivity.class);
                startActivity(myintent);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Empty input does nothing at all. Input without the server prefix only shows a
                // toast, for example a link to another host is rejected before any task is
                // created.
                if (editText.getText() != null && editText.getText().toString().length() > 0) {
                    String url = editText.getText().toString();
                    if(!url.contains("https://study-server.example:3001/api/study/")) {
                        Toast.makeText(context, "Link not valid.", Toast.LENGTH_LONG).show();
                    } else {
                        RegisterStudyTask task = new RegisterStudyTask(callback, context);
                        task.execute(RegisterStudyTask.TYPE_URL, url);
                    }
                }
            }
        });
        return view;
    }

    private void redirectToRunningStudyFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_content, new RunningStudyFragment(), "RunningStudyFragment");
        // Added to the back stack so that pressing back returns to this fragment.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void callback(Boolean success) {
        // A failed registration leaves the screen unchanged and shows no message.
        if(success) {
            Toast.makeText(context, R.string.toast_study_started, Toast.LENGTH_LONG).show();
            redirectToRunningStudyFragment();
        }
    }
}

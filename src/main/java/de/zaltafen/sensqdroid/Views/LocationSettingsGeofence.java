/*
 * Lets the user place one geofence per screen on a map, stepping through the configured geofences
 * by a static index. A centre is chosen by address search, by a tap on the map, or from the
 * device's last known location once the map is ready; each choice replaces the stored centre
 * fields. Pressing the next button writes centre and typed radius to shared preferences under the
 * current index and registers the geofence sensor. It then either restarts this activity for the
 * next index or moves on to time settings, date settings, or starting the study.
 */
package de.zaltafen.sensqdroid.Views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Sensors.SensorGeofenceRecognition;
import de.zaltafen.sensqdroid.System.SharedPref;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("ALL")
public class LocationSettingsGeofence extends AppCompatActivity implements
        OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "LocationSettings";
    private static final float DEFAULT_ZOOM = 15f;
    /**
     * Index of the geofence set on this screen, counted from 0. It is static so it carries over
     * when the activity restarts itself for the next fence; it picks both the name from
     * Configuration.GEOFENCE_NAME and the preference slot for latitude, longitude and radius.
     */
    public static int numGeofences = 0;
    private GoogleMap map;
    private EditText mSearchText;

    /**
     * Centre of the fence; these stay 0.0 until a point is picked, and those zeros are what gets
     * stored if the next button is pressed without one.
     */
    private double geofenceLat = 0.0;
    private double geofenceLon = 0.0;
    private float radius = 0.0f;
    private EditText radiusTextBox;
    private FusedLocationProviderClient fusedLocationClient;
    private String geofenceTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_settings);
        mSearchText = findViewById(R.id.input_search);

        // onMapReady checks the grant itself, so the map centres on the device only if the
        // permission is already held when the map becomes ready.
        this.requestPermissions(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1234);                       //Permission Code
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        initMap();

        radiusTextBox = findViewById(R.id.geofence_rad);
        TextView titleText = findViewById(R.id.geofenceTitle);

        final Button nextButton = findViewById(R.id.buttonGeoNext);

        Log.d(TAG, "Geofence Number vorher:"+numGeofences);
        // Button text by position: with NUMBER_OF_GEOFENCES = 3, indexes 0 and 1 show continue;
        // index 2 shows continue if time or date settings follow, otherwise start study. An index
        // at or past the count leaves the layout's own text.
        if (numGeofences + 1 == Configuration.NUMBER_OF_GEOFENCES) {
            // The user defined the last geofence - continue with time/date settings or start the study
            if (Configuration.USER_SETS_TIME_RESTRICTIONS || Configuration.USER_SETS_START_DATE) {
                nextButton.setText(R.string.button_continue);
            } else {
                nextButton.setText(R.string.button_start_study);
            }
        } else if (numGeofences + 1 < Configuration.NUMBER_OF_GEOFENCES) {
            nextButton.setText(R.string.button_continue);
        }
        // The index must be below the size of GEOFENCE_NAME, or get throws.
        geofenceTitle = Configuration.GEOFENCE_NAME.get(numGeofences);
        titleText.setText(geofenceTitle);

        // Application context
        Context mContext;
        mContext = getApplicationContext();


        Log.d(TAG, "Button Start SensQStudySchema:" + (nextButton.getText() == String.valueOf(R.string.button_start_study)));  //Button Text Start Study
        Log.d(TAG, "Button Continue:" + (nextButton.getText() == String.valueOf(R.string.button_continue)) + " num Geofence " + numGeofences + "< Config " + Configuration.NUMBER_OF_GEOFENCES);      //Button Text Continue

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty radius box stops the step with a toast and nothing stored.
                if (!radiusTextBox.getText().toString().isEmpty()) {
                    // read geofence input, stored under this screen's geofence index
                    SharedPref.writeLatitude(getApplicationContext(), numGeofences, (float) geofenceLat);
                    SharedPref.writeLongitude(getApplicationContext(), numGeofences, (float) geofenceLon);
                    // Latitude and longitude are already written when the radius is parsed, so
                    // text such as "." keeps the new centre stored under this index while the
                    // radius slot is left unchanged. A valid entry such as "250" becomes 250.0.
                    try {
                        SharedPref.writeRadius(getApplicationContext(), numGeofences, Float.valueOf(radiusTextBox.getText().toString()));
                    } catch (NumberFormatException e) {
                        // Text that is not a number, such as a lone decimal point, is refused too.
                        Toast.makeText(mContext, "Please insert geofence.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    radius = SharedPref.readRadius(getApplicationContext(), numGeofences);
                    // The fence is monitored under this screen's name with the values just stored.
                    SensorGeofenceRecognition.getInstance(getApplicationContext()).register();

                    // Last fence: time restrictions take precedence over the start date; the study
                    // runs directly only when the user sets neither.
                    if (numGeofences + 1 == Configuration.NUMBER_OF_GEOFENCES) {
                        // The user defined the last geofence - continue with time/date settings or start the study

                        if (Configuration.USER_SETS_TIME_RESTRICTIONS) {
                            Intent timeSettingsIntent = new Intent(mContext, StudyTimeSettingsActivity.class);
                            startActivity(timeSettingsIntent);
                        } else if (Configuration.USER_SETS_START_DATE) {
                            Intent dateSettingsIntent = new Intent(mContext, StudyDateSettingsActivity.class);
                            startActivity(dateSettingsIntent);
                        } else {
                            StudyConfiguration.run(getApplicationContext());
                        }
                    } else if (numGeofences + 1 < Configuration.NUMBER_OF_GEOFENCES) {
                        Log.d(TAG, "Button CONTINUE called");
                        // Not the last fence: the static index is raised before the same intent is
                        // started again, so the new instance reads the next name and slot; with
                        // three fences, index 0 becomes 1.
                        finish();
                        numGeofences += 1;
                        Log.d(TAG, "Geofence Number nachher:"+numGeofences);
                        startActivity(getIntent());
                    }

                    // Closes this screen after every stored step, including the one where the
                    // study was started.
                    finish();
                } else {
                    Toast.makeText(mContext, "Please insert geofence.", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Called from onMapReady, so address search only works once map is set and geoLocate can move
     * the camera. Search, done, or any key-down event runs geoLocate; returning false lets the
     * text field go on with its default handling.
     */
    private void init() {
        Log.d(TAG, "init: initializing");

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        || keyEvent.getAction() == KeyEvent.KEYCODE_ENTER) {

                    //execute geolocate method if search is pressed
                    geoLocate();
                }
                return false;
            }
        });

    }

    /**
     * Looks up at most one address for the search text with Geocoder. An IOException is logged and
     * leaves the list empty, as does a name with no match, and then nothing changes; otherwise the
     * camera moves to the first address, which also becomes the fence centre.
     */
    private void geoLocate() {
        Log.d(TAG, "geoLocate: geolocating");

        String searchString = mSearchText.getText().toString();

        Geocoder geocoder = new Geocoder(this);
        List<Address> list = new ArrayList<>();
        try {
            list = geocoder.getFromLocationName(searchString, 1);
        } catch (IOException e) {
            Log.e(TAG, "geoLocate: IOException: " + e.getMessage());
        }

        if (list.size() > 0) {
            Address address = list.get(0);

            Log.d(TAG, "geoLocate: found a location: " + address.toString());

            moveCamera(new LatLng(address.getLatitude(), address.getLongitude()), DEFAULT_ZOOM, geofenceTitle);
        }

    }


    /**
     * Centres the map on the point and marks it; unlike onMapClick it does not clear the map, so
     * earlier markers remain. The marker always carries geofenceTitle, and the point becomes the
     * stored centre.
     */
    private void moveCamera(LatLng latLng, float zoom, String title) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .title(geofenceTitle);
        map.addMarker(options);
        geofenceLat = latLng.latitude;
        geofenceLon = latLng.longitude;
    }

    /**
     * The map arrives asynchronously in onMapReady; the fragment must be in the layout under
     * R.id.map.
     */
    private void initMap() {
        Log.d(TAG, "initMap: initializing map");

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

    }

    /**
     * Runs once the map exists. With location permission, the last known location, when not null,
     * becomes the first centre and marker. Click listeners and the search field are wired here, so
     * none of them can reach map while it is still null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady()");
        map = googleMap;

        //If minimum permission are given, the current location is focused on the map
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            Log.d(TAG, "onMapReady(): getLastLocation()");

                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                LatLng startLocation = new LatLng(location.getLatitude(), location.getLongitude());

                                Log.d(TAG, "current Location: " + location.getLatitude() + ", " + location.getLongitude());

                                moveCamera(startLocation, DEFAULT_ZOOM, "current Location");

                            } else {
                                Log.d(TAG, " get Last location == 0");
                            }
                        }
                    });
        }
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);

        init();
    }

    /**
     * Clearing first keeps a single marker on the map; the tapped point replaces any earlier
     * centre.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        Log.d(TAG, "onMapClick(" + latLng + ")");

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(latLng);
        markerOptions.title(geofenceTitle);

        map.clear();
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
        map.addMarker(markerOptions);
        geofenceLat = latLng.latitude;
        geofenceLon = latLng.longitude;
    }

    /**
     * Records the current time as the study start date before running the configuration, then
     * confirms with a toast.
     */
    private void startStudy() {
        Calendar cal = Calendar.getInstance();
        TimerFunctions.setsStartDate(cal.getTime());
        StudyConfiguration.run(this);
        Toast.makeText(this, R.string.toast_study_started, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back opens the date settings screen instead of closing this one; super is not called, so
     * this activity stays on the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent dateActivityIntent = new Intent(getApplicationContext(), StudyDateSettingsActivity.class);
        startActivity(dateActivityIntent);
    }

    /**
     * Returning false keeps the map's default marker handling, which centres on the marker and
     * shows its title.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}

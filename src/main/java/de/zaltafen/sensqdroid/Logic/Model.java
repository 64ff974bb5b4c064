/*
 * Keeps one shared store of the latest sensor readings and passes each change on to its own
 * observers. It observes the sensor objects, and update turns each reading into a call to the
 * matching private setter. Each setter pushes the value with a timestamp onto a fixed ten-row
 * history, stores it as the current value and notifies observers, who then read values back
 * through getState. It also keeps per-controller counters and last-use dates in lists that line up
 * by index, plus a saved list of fulfilled time-loop identifiers.
 */
package de.zaltafen.sensqdroid.Logic;

import android.util.Log;

import de.zaltafen.sensqdroid.Sensors.SensorAccelerometer;
import de.zaltafen.sensqdroid.Sensors.SensorActivityRecognition;
import de.zaltafen.sensqdroid.Sensors.SensorBattery;
import de.zaltafen.sensqdroid.Sensors.SensorCalendar;
import de.zaltafen.sensqdroid.Sensors.SensorGeofenceRecognition;
import de.zaltafen.sensqdroid.Sensors.SensorHumidity;
import de.zaltafen.sensqdroid.Sensors.SensorLight;
import de.zaltafen.sensqdroid.Sensors.SensorMicrophone;
import de.zaltafen.sensqdroid.Sensors.SensorNotificationApp;
import de.zaltafen.sensqdroid.Sensors.SensorNotificationCategory;
import de.zaltafen.sensqdroid.Sensors.SensorPhoneCall;
import de.zaltafen.sensqdroid.Sensors.SensorProximity;
import de.zaltafen.sensqdroid.Sensors.SensorScreen;
import de.zaltafen.sensqdroid.Sensors.SensorSpecialEvent;
import de.zaltafen.sensqdroid.Sensors.SensorTemperature;
import de.zaltafen.sensqdroid.System.SharedPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class Model extends Observable implements Observer {
    
    /**
     * Log tag used for every debug message in this class.
     */
    private static final String TAG = "Model";
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static Model instanceModel = null;
    /**
     * Number of rows in every history array; once ten values are stored, each new one drops the
     * oldest.
     */
    private int stackSize = 10;
    /**
     * Each history row holds two cells: column 0 is the timestamp string and column 1 is the
     * sensor value.
     */
    private int columnSize = 2;
    
    /**
     * Run flag stored and returned through setRunning and getRunning; nothing else in this class
     * reads it.
     */
    private Boolean running = false;
    
    /**
     * Each current*State field holds the latest value for one sensor and stays null until that
     * sensor first reports; the matching previous* array holds up to stackSize timestamped past
     * values, newest in row 0.
     */
    private String currentAccelerometerState;
    private String[][] previousAccelerometerStates;
    private String currentLightState;
    private String[][] previousLightStates;
    private String currentScreenState;
    private String[][] previousScreenStates;
    private String currentActivityState;
    private String[][] previousActivityStates;
    private String currentGeofenceState;
    private String[][] previousGeofenceStates;
    private String currentEventState;
    private String[][] previousEventState;
    private String currentSpecialEventState;
    private String[][] previousSpecialEventStates;
    private String currentMicrophoneState;
    private String[][] previousMicrophoneStates;
    private String currentProximityState;
    private String[][] previousProximityStates;
    private String currentPhoneCallState;
    private String[][] previousPhoneCallStates;
    private String currentBatteryState;
    private String[][] previousBatteryStates;
    private String currentTemperatureState;
    private String[][] previousTemperatureStates;
  private String currentHumidityState;
  private String[][] previousHumidityStates;
  private String currentNotificationApp;
  private String[][] previousNotificationAppStates;
  private String currentNotificationCategory;
  private String[][] previousNotificationCategoryStates;
    
    /**
     * Three lists that line up by position: the controller at index i has its counter at index i
     * and its last date at index i. All stay null until initialiseListsOfControllers runs, so
     * every controller method below needs that call first.
     */
    private ArrayList<Controller> listOfControllers;
    private ArrayList<Integer> listControllerCounter;
    private ArrayList<Date> listLastDateOfController;
    
    /**
     * Identifiers of time loops already marked fulfilled, kept in memory and copied to SharedPref
     * when one is added.
     */
    private ArrayList<String> listOfFullfilledTimeLoops;

  /**
   * Private so instances come only from getInstance; it allocates an empty stackSize by columnSize
   * history for every sensor.
   */
  private Model() {
        previousAccelerometerStates = new String[stackSize][columnSize];
        previousLightStates = new String[stackSize][columnSize];
        previousScreenStates = new String[stackSize][columnSize];
        previousActivityStates = new String[stackSize][columnSize];
        previousGeofenceStates = new String[stackSize][columnSize];
        previousEventState = new String[stackSize][columnSize];
        previousSpecialEventStates = new String[stackSize][columnSize];
        previousMicrophoneStates = new String[stackSize][columnSize];
        previousProximityStates = new String[stackSize][columnSize];
        previousPhoneCallStates = new String[stackSize][columnSize];
        previousBatteryStates = new String[stackSize][columnSize];
        previousTemperatureStates = new String[stackSize][columnSize];
        previousHumidityStates = new String[stackSize][columnSize];
        previousNotificationAppStates = new String[stackSize][columnSize];
        previousNotificationCategoryStates = new String[stackSize][columnSize];
        
        listOfControllers = null;
        listControllerCounter = null;
        listLastDateOfController = null;
        // Starts empty, but getInstance replaces it straight away with the list loaded from
        // SharedPref.
        listOfFullfilledTimeLoops = new ArrayList<String>();
    }
    
    /**
     * Builds the instance on the first call and loads the saved fulfilled time loops into it;
     * later calls return that same instance.
     */
    public static Model getInstance() {
        if (instanceModel == null) {
            instanceModel = new Model();
            instanceModel.setListOfFullfilledTimeLoops(SharedPref
                                                               .getFullfilledTimeLoops());
        }
        return instanceModel;
    }
    
    /**
     * All the private set*State methods below follow the same steps: record history, store the
     * value, then setChanged and notifyObservers. notifyObservers with no argument passes null, so
     * observers must call getState to learn the new value.
     */
    private void setAccelerometerState(String s) {
        writeToArray(previousAccelerometerStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentAccelerometerState = s;
        setChanged();
        notifyObservers();
    }
    
    private void setLightState(String s) {
        writeToArray(previousLightStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentLightState = s;
        setChanged();
        notifyObservers();
    }
    
    private void setScreenState(String s) {
        writeToArray(previousScreenStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentScreenState = s;
        setChanged();
        notifyObservers();
    }
    
    private void setActivityState(String s) {
        writeToArray(previousActivityStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentActivityState = s;
        setChanged();
        notifyObservers();
    }

   private void setNotificationAppState(String s) {
       writeToArray(previousNotificationAppStates, s, TimerFunctions
               .getCurrentTimeStampString());
       currentNotificationApp = s;
       setChanged();
       notifyObservers();
  }

  private void setNotificationCategoryState(String s) {
      writeToArray(previousNotificationCategoryStates, s, TimerFunctions
              .getCurrentTimeStampString());
      currentNotificationCategory = s;
      setChanged();
      notifyObservers();
  }

  private void setGeofenceState(String s) {
        writeToArray(previousGeofenceStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentGeofenceState = s;
        setChanged();
        notifyObservers();
    }
   private void setEventState(String s) {
        writeToArray(previousEventState, s, TimerFunctions
                .getCurrentTimeStampString());
        currentEventState = s;
        setChanged();
        notifyObservers();
    }
    
   private void setSpecialEventState(String s) {
        writeToArray(previousSpecialEventStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentSpecialEventState = s;
        setChanged();
        notifyObservers();
    }
    
    private void setMicrophoneState(String s) {
        writeToArray(previousMicrophoneStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentMicrophoneState = s;
        setChanged();
        notifyObservers();
    }
    
    private void setProximityState(String s) {
        writeToArray(previousProximityStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentProximityState = s;
        setChanged();
        notifyObservers();
    }
    
    private void setPhoneCallState (String s) {
        writeToArray(previousPhoneCallStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentPhoneCallState = s;
        setChanged();
        notifyObservers();
    }
    
    private void setBatteryState (String s) {
        writeToArray(previousBatteryStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentBatteryState = s;
        setChanged();
        notifyObservers();
    }
    
    private void setTemperatureState (String s) {
        writeToArray(previousTemperatureStates, s, TimerFunctions
                .getCurrentTimeStampString());
        currentTemperatureState = s;
        setChanged();
        notifyObservers();
    }
    
  private void setHumidityState (String s) {
    writeToArray(previousHumidityStates, s, TimerFunctions
            .getCurrentTimeStampString());
    currentHumidityState = s;
    setChanged();
    notifyObservers();
  }

  /**
   * Maps a type key to its current value, and returns null when the key is unknown or that sensor
   * has not reported yet. Keys must match exactly; the screen state answers only to "typeScreen",
   * and geofence and calendar values are under "Location" and "Calendar".
   */
  public String getState(String type) {
        String s = null;
        if ("Accelerometer".equals(type)) {
            s = currentAccelerometerState;
        } else if ("Light".equals(type)) {
            s = currentLightState;
        } else if ("typeScreen".equals(type)) {
            s = currentScreenState;
        } else if ("Activity".equals(type)) {
            s = currentActivityState;
        } else if ("Location".equals(type)) {
            s = currentGeofenceState;
        } else if ("Calendar".equals(type)) {
            s = currentEventState;
        } else if ("SpecialEvent".equals(type)) {
            s = currentSpecialEventState;
        } else if ("Microphone".equals(type)) {
            s = currentMicrophoneState;
        } else if ("Proximity".equals(type)) {
            s = currentProximityState;
        } else if ("PhoneCall".equals(type)) {
            s = currentPhoneCallState;
        } else if ("Battery".equals(type)) {
          s = currentBatteryState;
        } else if ("Temperature".equals(type)) {
            s = currentTemperatureState;
        } else if ("Humidity".equals(type)) {
            s = currentHumidityState;
        } else if ("NotificationApp".equals(type)) {
            s = currentNotificationApp;
        } else if ("NotificationCategory".equals(type)) {
            s = currentNotificationCategory;
        } else {
          // An unknown key only logs a message; the method still returns null without throwing.
          Log.d(TAG, "Trigger: checkConstraints: Unknown error while getting states from model");
        }
        return s;
    }
    
    @Override
    public void update(Observable o, Object arg) {
        Log.d(TAG, "update: MODEL_Object: " + arg);
        //check value received and set the new state
        if (o instanceof SensorLight) {
            String value = (String) arg;
            setLightState(value);
        } else if (o instanceof SensorAccelerometer) {
            String value = (String) arg;
            setAccelerometerState(value);
        } else if (o instanceof SensorScreen) {
            String value = (String) arg;
            setScreenState(value);
        }  else if (o instanceof SensorActivityRecognition) {
            String value = (String) arg;
            setActivityState(value);
        } else if (o instanceof SensorGeofenceRecognition) {
            String value = (String) arg;
            setGeofenceState(value);
        } else if (o instanceof SensorCalendar) {
            String value = (String) arg;
            setEventState(value);
        } else if (o instanceof SensorSpecialEvent) {
            String value = (String) arg;
            setSpecialEventState(value);
        } else if (o instanceof SensorMicrophone) {
            String value = (String) arg;
            setMicrophoneState(value);
        } else if (o instanceof SensorProximity) {
            String value = (String) arg;
            setProximityState(value);
        } else if (o instanceof SensorPhoneCall) {
            String value = (String) arg;
            setPhoneCallState(value);
        } else if (o instanceof SensorBattery) {
            String value = (String) arg;
            setBatteryState(value);
        } else if (o instanceof SensorTemperature) {
            String value = (String) arg;
            setTemperatureState(value);
        } else if (o instanceof SensorHumidity) {
            String value = (String) arg;
            setHumidityState(value);
        } else if (o instanceof SensorNotificationApp) {
            String value = (String) arg;
            setNotificationAppState(value);
        } else if (o instanceof SensorNotificationCategory) {
            String value = (String) arg;
            setNotificationCategoryState(value);
        }
    } //end Update Method

    /**
     * This method writes new values on top of an Array and steps down the
     * previous ones one row but the last one. Hence the last one will be
     * forgotten and not saved anymore
     *
     * @param array      This represents the array that will be changed
     * @param value      This represents the value that will be saved in the
     *                   array
     * @param timestamp  This represents the timestamp saved next to the value
     */
    private void writeToArray(String[][] array, String value,
                              String timestamp) {
        // Runs from the bottom up so each row is copied before it is overwritten. With stackSize
        // 10, i goes from 8 down to 0: row 8 moves to row 9, dropping the old row 9, and row 0
        // moves to row 1 last. Going upward would copy row 0 into every row.
        for (int i = stackSize - 2; i >= 0; i--) {
            array[i + 1][0] = array[i][0];
            array[i + 1][1] = array[i][1];
        }
        // Row 0 always holds the newest timestamp and value after the shift.
        array[0][0] = timestamp;
        array[0][1] = value;
        Log.d(TAG, "writeToArray: Array content: " + Arrays.deepToString(array));
    }

    public ArrayList<Controller> getListOfControllers() {
        return listOfControllers;
    }

    /**
     * Keeps the given list itself as listOfControllers and builds new counter and date lists of
     * the same size. Each counter starts at 0 and each date at the time of this call, so a
     * controller's last date is its setup time until it is first counted.
     */
    public void initialiseListsOfControllers(ArrayList<Controller> controllers) {
        listOfControllers = controllers;
        Log.d(TAG, "ListsOfControllers: listOfControllers.size(): " + listOfControllers.size());
        int capacity = listOfControllers.size();
        listControllerCounter = new ArrayList<Integer>();
        Log.d(TAG, "ListsOfControllers: listControllerCounter.size() " + listControllerCounter.size());
        listLastDateOfController = new ArrayList<Date>();
        Log.d(TAG, "ListsOfControllers: listLastDateOfController.size() " + listLastDateOfController.size());
        for (int i = 0; i < capacity; i++) {
            listControllerCounter.add(0);
            listLastDateOfController.add(Calendar.getInstance().getTime());
            Log.d(TAG, "ListsOfControllers: for loop");
        }
    }

    /**
     * Adds one to the counter of every controller whose identifier matches and stamps its date
     * with the current time. An unknown identifier changes nothing.
     */
    public void countControllerUp(String identifier) {
        for (Controller controller : listOfControllers) {
            if (controller.getIdentifier().equals(identifier)) {
                // indexOf finds the position shared by the three parallel lists, so the counter
                // and date updated belong to this controller.
                int index = listOfControllers.indexOf(controller);
                listControllerCounter.set(index, (listControllerCounter.get(index) + 1));
                listLastDateOfController.set(index, Calendar.getInstance().getTime());
            }
        }
    }

    /**
     * Returns the stored count for the matching controller, or 0 when no identifier matches. With
     * several matches, the last one found wins.
     */
    public int getControllerCounter(String identifier) {
        int counter = 0;
        for (Controller controller : listOfControllers) {
            if (controller.getIdentifier().equals(identifier)) {
                int index = listOfControllers.indexOf(controller);
                counter = listControllerCounter.get(index);
            }
        }
        return counter;
    }

    /**
     * Sets only the date to now and leaves the counter unchanged, unlike countControllerUp.
     */
    public void setLatestDateForController(String identifier) {
        for (Controller controller : listOfControllers) {
            if (controller.getIdentifier().equals(identifier)) {
                int index = listOfControllers.indexOf(controller);
                listLastDateOfController.set(index, Calendar.getInstance().getTime());
            }
        }
    }

    /**
     * Returns the latest date stored for the controller with the given
     * identifier
     *
     * @return the stored date, or null if no controller matches
     */
    public Date getLatestDateOfController(String identifier) {
        Date date = null;
        for (Controller controller : listOfControllers) {
            if (controller.getIdentifier().equals(identifier)) {
                // With no match the method returns null, as the doc comment says, so callers must
                // check for null before using the date.
                int index = listOfControllers.indexOf(controller);
                Log.d(TAG, "OfControllerCounter: index: " + index);
                Log.d(TAG, "OfControllerCounter: listLastDateOfControllerCounter.size(): " + listLastDateOfController.size());
                date = listLastDateOfController.get(index);
                Log.d(TAG, "OfControllerCounter: date: " + date);
            }
        }
        return date;
    }

    /**
     * Sets the matching controller's counter back to 0 and leaves its last date unchanged.
     */
    public void resetControllerCounter(String identifier) {
        for (Controller controller : listOfControllers) {
            if (controller.getIdentifier().equals(identifier)) {
                int index = listOfControllers.indexOf(controller);
                listControllerCounter.set(index, 0);
            }
        }
    }

    /**
     * Swaps in the list loaded by getInstance; private so only that setup path uses it.
     */
    private void setListOfFullfilledTimeLoops(ArrayList<String> listOfFullfilledTimeLoops) {
        this.listOfFullfilledTimeLoops = listOfFullfilledTimeLoops;
    }

  /**
   * Appends without checking for duplicates, then saves the whole list to SharedPref so it can be
   * loaded again by getInstance.
   */
  public void addToFullfilledTimeLoops(String identifier) {
        listOfFullfilledTimeLoops.add(identifier);
        SharedPref.setFullfilledTimeLoops(listOfFullfilledTimeLoops);
    }

    /**
     * Linear scan using equals, so matching is exact and case-sensitive; an empty list always
     * returns false.
     */
    public boolean isFullfilled(String identifier) {
        for (String passedIdentifier : listOfFullfilledTimeLoops) {
            if (passedIdentifier.equals(identifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the in-memory list only.
     */
    public void clearListOfFullfilledTimeLoops() {
        listOfFullfilledTimeLoops.clear();
    }
    
    public void setRunning(Boolean running) {
        this.running = running;
    }
    
    public Boolean getRunning() {
        return running;
    }
    
}

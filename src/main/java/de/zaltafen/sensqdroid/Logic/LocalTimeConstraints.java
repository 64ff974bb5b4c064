/*
 * Decides whether the current time of day satisfies a set of time windows. Each instance holds one
 * window (a type plus from and to hour strings) and also a list of windows. The three-argument
 * constructor puts the instance itself into that list, and addTimeConstraint appends others.
 * checkLocalTimeConstraints walks the list, pads and parses each bound, compares it with the
 * present time, and returns true when at least one window counted.
 */
package de.zaltafen.sensqdroid.Logic;

import android.util.Log;

import de.zaltafen.sensqdroid.System.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LocalTimeConstraints {

    private static final String TAG = "LocalTimeConstraints";

    private ArrayList<LocalTimeConstraints> timeConstraints = new ArrayList<>();

    //Time-Constraints
    private String timeConstraintType = null;
    private String fromHour = null;
    private String toHour = null;

    public LocalTimeConstraints(){

    }

    //Creates new TimeConstraint and adds this object to local list
    public LocalTimeConstraints(String timeConstraintType, String fromHour, String toHour){

        this.timeConstraintType = timeConstraintType;

        // Bare hours get minutes appended, so "8" becomes "8:00"; the setters below store their
        // argument without this step.
        if(!fromHour.contains(":")) {
            this.fromHour = fromHour+":00";
        } else {
            this.fromHour = fromHour;
        }
        if(!toHour.contains(":")){
            this.toHour = toHour+":00";
        } else {
            this.toHour = toHour;
        }

        //add to local ArrayList
        timeConstraints.add(this);

        Log.d(TAG, "LocalTimeConstraints: ArrayList " +
                "timeConstraints: " + timeConstraints);
    }

    //adds new time-constraint to list of time-constraints
    public void addTimeConstraint(LocalTimeConstraints localTimeConstraint){
        timeConstraints.add(localTimeConstraint);
    }

    //returns list of time-constraints
    public ArrayList<LocalTimeConstraints> getTimeConstraints() {
        return timeConstraints;
    }

    //checks time-constraints of trigger against current time
    //returns true if at least one constraint is fulfilled
    public boolean checkLocalTimeConstraints(){

        int countTrue;
        // An empty list leaves the count at 0, so the method returns false.
        if (timeConstraints.isEmpty()) {
            Log.d(TAG, "Trigger  checkConstraints: Constraints isEmpty() --> true");
            countTrue = 0;
        }else {
            countTrue = checkListOfConstraints();
        }
        return countTrue > 0;
    }

    //compares trigger with time-constraint in time-constraint list
    private int checkListOfConstraints( ) {

        int countTrue = 0;

        // Private getters are read on the other instances in the list, which Java allows within
        // the same class.
        for (LocalTimeConstraints constr : timeConstraints) {

                String constraintType = constr.getTimeConstraintType();

                //single-digit hours get a leading zero
                String fromString = constr.getFromHour();
                // Prefixes a zero unless the hour already starts with 0 or is a two-digit hour
                // beginning with 1: "8:00" becomes "08:00", "1:30" becomes "01:30", and "12:00"
                // stays unchanged.
                if( !fromString.startsWith("0") && (!fromString.startsWith("1") || fromString.charAt(1) == ':')){
                    fromString = "0"+fromString;
                }

                String toString = constr.getToHour();
                if( !toString.startsWith("0") && (!toString.startsWith("1") || toString.charAt (1 ) == ':') ) {
                    toString = "0" + toString;
                }

                try{

                    Date fromHr = Constants.TIME_FORMAT.parse(fromString);
                    Date toHr = Constants.TIME_FORMAT.parse(toString);
                    // Formatting and then reparsing the current time drops whatever the format
                    // does not carry, so now is compared on the same basis as the two parsed
                    // bounds.
                    Date now = Constants.TIME_FORMAT.parse(Constants.TIME_FORMAT.format(new Date()));

                    if("WithinTime".equals(constraintType)) {

                        // Both comparisons are strict, so a time equal to either bound counts as
                        // outside the window.
                        if(now.after(fromHr) && now.before(toHr)) {

                            countTrue++;

                        }

                    } else if ("NotWithinTime".equals(constraintType)) {

                        // Any NotWithinTime window that contains now makes the whole check return
                        // 0 at once, overriding WithinTime windows already counted; a constraint
                        // of any other type adds nothing.
                        if(now.after(fromHr) && now.before(toHr)) {

                            Log.d(TAG, "Trigger  checkLocalConstraints: return 0");
                            return 0;

                        } else {
                            countTrue++;
                        }
                    }
                }catch (Exception e){
                    // A bound that fails to parse is logged and that window is skipped, and the
                    // loop moves on to the next one.
                    Log.e(TAG, "Parsing failed " + fromString + " , " + toString);
                    e.printStackTrace ( );
                }

        }
        Log.d(TAG, "Trigger  checkLocalConstraints: return " + countTrue);
        return countTrue;
    }

    //returns time-constraint type
    private String getTimeConstraintType() {
        return timeConstraintType;
    }

    //sets time-constraint type
    public void setTimeConstraintType(String timeConstraintType) {
        this.timeConstraintType = timeConstraintType;
    }

    //gets absolute time parameter fromHour
    private String getFromHour() {
        return fromHour;
    }

    //sets absolute time parameter fromHour
    public void setFromHour(String fromHour) {
        this.fromHour = fromHour;
    }

    //gets absolute time parameter toHour
    private String getToHour() {
        return toHour;
    }

    //sets absolute time parameter toHour
    public void setToHour(String toHour) {
        this.toHour = toHour;
    }

    //returns number of time-objects in timeConstraints
    public int getCount(){
        return timeConstraints.size();
    }

}

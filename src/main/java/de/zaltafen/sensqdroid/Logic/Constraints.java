package de.zaltafen.sensqdroid.Logic;

import android.util.Log;

import java.util.ArrayList;

@SuppressWarnings("ForLoopReplaceableByForEach")
public class Constraints {

    private final static String TAG = "Constraints";

    private ArrayList<KeyValuePair> constraintsList = new ArrayList<>();
    private int countTrue = 0;

    public Constraints(){

    }

    public Constraints(String constraintType, String constraint){

        constraintsList.add(new KeyValuePair(constraintType, constraint));
    }

    //adds new object to constraintsList
    public void addConstraint(String constraintType, String constraint){
        constraintsList.add(new KeyValuePair(constraintType, constraint));
    }

    //returns List<KeyValuePair> constraintsList
    public ArrayList<KeyValuePair> getConstraintsList() {
        return constraintsList;
    }

    //checks equality between desired constraints of trigger and current state
    //returns true if equality is given
    public boolean checkLocalConstraints( ) {

        boolean result = false;

        // countTrue is a field that checkSingleConstraint keeps incrementing, so it must be reset
        // before each check.
        countTrue = 0;

        //if constraint list is empty --> is true
        if (constraintsList.isEmpty ( )) {

            Log.d(TAG, "Trigger  checkConstraints: Constraints isEmpty() --> true" );

            // An empty list leaves countTrue at 0, which equals the size 0 compared below, so the
            // check passes.
            countTrue = 0;

        } else {

            countTrue = checkListOfConstraints ( );

        }
        //result is true if countTrue equals size of constraint list
        if (countTrue == constraintsList.size ( ))
            result = true;

        return result;

    }

    //compares trigger with constraint in constraint list
    private int checkListOfConstraints( ) {

        for (KeyValuePair constr : constraintsList) {

            String type = constr.getConstraintType ( );
            Log.d(TAG, "trigger checkListOfConstraints: type " + type );
            String constraint = constr.getConstraint ( );
            Log.d(TAG, "Trigger checkListOfConstraints: constraint =  "
                    + constraint);

            // The constraint type is the key into the model state. The value found there is
            // compared by string equality.
            String currentState = Model.getInstance().getState(type);

            countTrue = checkSingleConstraint(currentState, constraint);
        }
        return countTrue;
    }

    private int checkSingleConstraint(String currentState, String constraint) {

        // equals is called on the constraint, so a null state counts as no match, while a null
        // constraint value would throw.
        if (constraint.equals(currentState)) {
            countTrue++;
            Log.d(TAG, "Trigger: checkSingleConstraint: ACC state == Constraint");
        }
        return countTrue;
    }

    //returns number of objects in constraintsList
    public int getCount(){
        return constraintsList.size();
    }
}

package de.zaltafen.sensqdroid.Logic;

/**
 * Immutable pair of a constraint type (the Model state key, e.g. "Light") and the constraint (the
 * expected state, e.g. "bright").
 */
public class KeyValuePair {

    private final String constraintType;
    private final String constraint;

    public KeyValuePair(String constraintType, String constraint) {
        this.constraintType = constraintType;
        this.constraint = constraint;
    }

    public String getConstraintType() {
        return constraintType;
    }

    public String getConstraint() {
        return constraint;
    }
}

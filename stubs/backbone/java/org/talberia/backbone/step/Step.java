// Stand-in for the survey library org.talberia.backbone (not served anywhere): one step of a task.
package org.talberia.backbone.step;

import java.io.Serializable;

/** A step of a task, shown by the StepLayout class that getStepLayoutClass() names. Optional unless set otherwise. */
public class Step implements Serializable {

    private final String identifier;
    private String title;
    private String text;
    private boolean optional;
    private Class stepLayoutClass;

    public Step(String identifier) {
        this(identifier, null);
    }

    public Step(String identifier, String title) {
        this.identifier = identifier;
        this.title = title;
        this.optional = true;
    }

    /** The StepBody class a survey layout shows for this step; none for a plain step. */
    public Class<?> getStepBodyClass() {
        return null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public Class getStepLayoutClass() {
        return stepLayoutClass;
    }

    public void setStepLayoutClass(Class<?> stepLayoutClass) {
        this.stepLayoutClass = stepLayoutClass;
    }
}

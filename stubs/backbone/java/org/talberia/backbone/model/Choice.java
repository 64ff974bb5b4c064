// Stand-in for the survey library org.talberia.backbone (not served anywhere): one option of a choice question.
package org.talberia.backbone.model;

import java.io.Serializable;

public class Choice<T> implements Serializable {

    private final String text;
    private final T value;

    public Choice(String text, T value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public T getValue() {
        return value;
    }
}

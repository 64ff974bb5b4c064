// Stand-in for the survey library org.talberia.backbone (not served anywhere): a date and time, optionally with default, minimum and maximum (each may be null).
package org.talberia.backbone.answerformat;

import java.util.Date;

public class DateAnswerFormat extends AnswerFormat {

    private final DateAnswerStyle style;
    private final Date defaultDate;
    private final Date minimumDate;
    private final Date maximumDate;

    public DateAnswerFormat(DateAnswerStyle style, Date defaultDate, Date minimumDate, Date maximumDate) {
        this.style = style;
        this.defaultDate = defaultDate;
        this.minimumDate = minimumDate;
        this.maximumDate = maximumDate;
    }

    public Date getDefaultDate() {
        return defaultDate;
    }

    public Date getMinimumDate() {
        return minimumDate;
    }

    public Date getMaximumDate() {
        return maximumDate;
    }

    @Override
    public QuestionType getQuestionType() {
        return Type.Date;
    }
}

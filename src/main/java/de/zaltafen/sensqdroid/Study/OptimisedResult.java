/*
 * Holds one answer value with its identifier and the start and end dates of answering. Both
 * constructors set those same four fields, the first also taking a question type, and the variable
 * name and origin stay null.
 */
package de.zaltafen.sensqdroid.Study;

import java.util.Date;

import org.talberia.backbone.answerformat.AnswerFormat;

public class OptimisedResult {
    private String variableName;
    private String identifier;
    private Object value;
    private Date startDate;
    private Date endDate;
    private String origin;

    public OptimisedResult(String identifier, AnswerFormat.QuestionType questionType, Object results, Date startDate, Date endDate) {
        this.identifier = identifier;
        this.value = results;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public OptimisedResult(String identifier, Object results, Date startDate, Date endDate) {
        this.identifier = identifier;
        this.value = results;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}

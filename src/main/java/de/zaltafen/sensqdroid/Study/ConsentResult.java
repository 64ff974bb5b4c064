package de.zaltafen.sensqdroid.Study;

/**
 * Carries a consent result type with its answer, or with a signature and its date.
 */
public class ConsentResult {
    private String type;
    private Object answer;
    private Object signature;
    private String signatureDate;

    public ConsentResult(String type, Object answer) {
        this.type = type;
        this.answer = answer;
    }

    public ConsentResult(String type, Object signature, String signatureDate) {
        this.type = type;
        this.signature = signature;
        this.signatureDate = signatureDate;
    }
}

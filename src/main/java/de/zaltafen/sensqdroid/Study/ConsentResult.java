package de.zaltafen.sensqdroid.Study;

/**
 * Carries a consent result type, which both constructors set.
 */
public class ConsentResult {
    private String type;

    public ConsentResult(String type, Object answer) {
        this.type = type;
    }

    public ConsentResult(String type, Object signature, String signatureDate) {
        this.type = type;
    }
}

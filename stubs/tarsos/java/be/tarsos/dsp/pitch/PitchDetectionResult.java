// Stand-in for TarsosDSP (be.tarsos.dsp), which no registry here serves: the pitch found in one buffer.
package be.tarsos.dsp.pitch;

public class PitchDetectionResult {
    private final float pitch;
    private final float probability;

    public PitchDetectionResult(float pitch, float probability) {
        this.pitch = pitch;
        this.probability = probability;
    }

    /** The pitch in Hz, -1 when none was found. */
    public float getPitch() {
        return pitch;
    }

    public float getProbability() {
        return probability;
    }
}

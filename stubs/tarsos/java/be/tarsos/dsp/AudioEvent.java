// Stand-in for TarsosDSP (be.tarsos.dsp), which no registry here serves: one buffer of audio samples.
package be.tarsos.dsp;

public class AudioEvent {
    private final float[] floatBuffer;

    public AudioEvent(float[] floatBuffer) {
        this.floatBuffer = floatBuffer;
    }

    /** The samples, from -1 to 1. */
    public float[] getFloatBuffer() {
        return floatBuffer;
    }
}

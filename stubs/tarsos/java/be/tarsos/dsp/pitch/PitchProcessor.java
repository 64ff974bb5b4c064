// Stand-in for TarsosDSP (be.tarsos.dsp), which no registry here serves: runs a pitch detector on each buffer and reports to its handler.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

public class PitchProcessor implements AudioProcessor {
    private final Yin detector;
    private final PitchDetectionHandler handler;

    public enum PitchEstimationAlgorithm {
        YIN
    }

    public PitchProcessor(PitchEstimationAlgorithm algorithm, float sampleRate, int bufferSize, PitchDetectionHandler handler) {
        this.detector = new Yin(sampleRate, bufferSize);
        this.handler = handler;
    }

    @Override
    public boolean process(AudioEvent audioEvent) {
        handler.handlePitch(detector.getPitch(audioEvent.getFloatBuffer()), audioEvent);
        return true;
    }
}

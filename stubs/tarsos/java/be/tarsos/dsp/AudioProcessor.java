// Stand-in for TarsosDSP (be.tarsos.dsp), which no registry here serves: a step that processes each audio buffer.
package be.tarsos.dsp;

public interface AudioProcessor {
    /** Returns false to keep the buffer from the processors after this one. */
    boolean process(AudioEvent audioEvent);
}

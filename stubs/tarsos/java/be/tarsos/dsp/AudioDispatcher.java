// Stand-in for TarsosDSP (be.tarsos.dsp), which no registry here serves: reads an AudioRecord buffer by buffer and hands each to its processors.
package be.tarsos.dsp;

import android.media.AudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioDispatcher implements Runnable {
    private final AudioRecord record;
    private final int bufferSize;
    private final int overlap;
    private final List<AudioProcessor> processors = new ArrayList<>();
    private volatile boolean stopped;

    public AudioDispatcher(AudioRecord record, int bufferSize, int overlap) {
        this.record = record;
        this.bufferSize = bufferSize;
        this.overlap = overlap;
    }

    public void addAudioProcessor(AudioProcessor processor) {
        processors.add(processor);
    }

    /**
     * Reads PCM16 buffers of bufferSize samples (after the first, each keeps the last overlap
     * samples of the one before) until stop() or until a read returns nothing; a last partial
     * buffer is padded with zeros.
     */
    @Override
    public void run() {
        float[] buffer = new float[bufferSize];
        short[] samples = new short[bufferSize];
        int start = 0;
        boolean end = false;
        while (!stopped && !end) {
            int got = 0;
            while (start + got < bufferSize) {
                int n = record.read(samples, start + got, bufferSize - start - got);
                if (n <= 0) {
                    end = true;
                    break;
                }
                got += n;
            }
            if (got == 0) break;
            Arrays.fill(samples, start + got, bufferSize, (short) 0);
            for (int i = start; i < bufferSize; i++) {
                buffer[i] = samples[i] / 32768f;
            }
            AudioEvent event = new AudioEvent(buffer);
            for (AudioProcessor processor : processors) {
                if (!processor.process(event)) break;
            }
            System.arraycopy(buffer, bufferSize - overlap, buffer, 0, overlap);
            start = overlap;
        }
        record.stop();
        record.release();
    }

    public void stop() {
        stopped = true;
    }
}

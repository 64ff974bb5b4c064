// Stand-in for TarsosDSP (be.tarsos.dsp), which no registry here serves: the YIN pitch detector (de Cheveigné and Kawahara, 2002).
package be.tarsos.dsp.pitch;

final class Yin {
    private static final float THRESHOLD = 0.20f;

    private final float sampleRate;
    private final float[] yinBuffer;

    Yin(float sampleRate, int bufferSize) {
        this.sampleRate = sampleRate;
        this.yinBuffer = new float[bufferSize / 2];
    }

    PitchDetectionResult getPitch(float[] audio) {
        int n = yinBuffer.length;
        // difference function
        for (int tau = 0; tau < n; tau++) {
            float sum = 0;
            for (int i = 0; i < n; i++) {
                float d = audio[i] - audio[i + tau];
                sum += d * d;
            }
            yinBuffer[tau] = sum;
        }
        // cumulative mean normalised difference (silence gives NaN, which finds no dip)
        yinBuffer[0] = 1;
        float runningSum = 0;
        for (int tau = 1; tau < n; tau++) {
            runningSum += yinBuffer[tau];
            yinBuffer[tau] *= tau / runningSum;
        }
        // absolute threshold: the first dip below it, followed down to its local minimum
        for (int tau = 2; tau < n; tau++) {
            if (yinBuffer[tau] < THRESHOLD) {
                while (tau + 1 < n && yinBuffer[tau + 1] < yinBuffer[tau]) {
                    tau++;
                }
                return new PitchDetectionResult(sampleRate / parabolicInterpolation(tau), 1 - yinBuffer[tau]);
            }
        }
        return new PitchDetectionResult(-1, 0);
    }

    private float parabolicInterpolation(int tau) {
        if (tau + 1 >= yinBuffer.length) {
            return yinBuffer[tau] <= yinBuffer[tau - 1] ? tau : tau - 1;
        }
        float s0 = yinBuffer[tau - 1];
        float s1 = yinBuffer[tau];
        float s2 = yinBuffer[tau + 1];
        float denominator = 2 * (2 * s1 - s2 - s0);
        return denominator == 0 ? tau : tau + (s2 - s0) / denominator;
    }
}

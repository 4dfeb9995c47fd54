/*
 * Decodes an audio file with MediaExtractor and MediaCodec into interleaved 16-bit PCM, then
 * reduces it to one gain per 1024-sample frame for drawing. create checks that the file exists and
 * has a listed extension before readFile runs the decode loop. That loop feeds compressed samples
 * in and copies PCM out into a growing buffer until the decoder signals end of stream. The PCM
 * array, channel count and sample rate stay in the object, so WriteFile can later cut a frame
 * range and encode it as WAV, or as MP3 through LAME.
 */
package com.rallato.whatsapp.ringdroid.soundfile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * An audio file decoded into 16-bit PCM, cut into frames of SAMPLES_PER_FRAME samples with one gain
 * per frame for the waveform. Frames can be written back out as WAV or MP3.
 */
public class SoundFile {

    public static final int SAMPLES_PER_FRAME = 1024;
    private static final String[] SUPPORTED_EXTENSIONS = {"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"};
    /**
     * This is the wait, in microseconds, for each codec buffer dequeue. On timeout a negative
     * index comes back and the loop simply tries again.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Output bitrate in kbps, as passed to LameBuilder.
     */
    private static final int MP3_BITRATE = 128;

    private int mSampleRate;
    private int mChannels;
    private int mNumSamples;
    /**
     * The array is interleaved: sample i of channel c sits at i * mChannels + c. mNumSamples
     * counts samples per channel, not array entries.
     */
    private short[] mSamples;
    private int[] mFrameGains;

    /**
     * Reports the fraction decoded so far; returning false stops decoding, and the part decoded
     * until then is kept.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Decodes the file, or returns null for a file type it cannot read.
     */
    public static SoundFile create(String path, ProgressListener progressListener) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        // The extension is the text after the last dot. A name with no dot yields a single part
        // and is rejected.
        String[] parts = file.getName().toLowerCase().split("\\.");
        if (parts.length < 2 || !Arrays.asList(SUPPORTED_EXTENSIONS).contains(parts[parts.length - 1])) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.readFile(file, progressListener);
        return soundFile;
    }

    private void readFile(File file, ProgressListener progressListener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(file.getAbsolutePath());
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            // Only the first audio track is selected and decoded; any other tracks are ignored.
            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = trackFormat;
                break;
            }
        }
        if (format == null) {
            extractor.release();
            throw new IOException("No audio track found in " + file);
        }
        mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // The duration serves only for progress; when it is absent, progress is reported as 0
        // throughout.
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();

        // The buffer starts at 1 MiB and grows as output arrives. Its little-endian order carries
        // into asShortBuffer below.
        ByteBuffer pcm = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        while (!outputDone) {
            if (!inputDone) {
                int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    int size = extractor.readSampleData(codec.getInputBuffer(inputIndex), 0);
                    // A negative size means the extractor has no more samples, so an empty buffer
                    // flagged end-of-stream is queued. The output side keeps draining until that
                    // flag comes back.
                    if (size < 0) {
                        codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                        // Progress is the next sample's timestamp over the duration, capped at 1.
                        double fraction = durationUs > 0 ? Math.min(1.0, extractor.getSampleTime() / (double) durationUs) : 0;
                        if (progressListener != null && !progressListener.reportProgress(fraction)) {
                            break;
                        }
                    }
                }
            }
            int outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputIndex >= 0) {
                ByteBuffer output = codec.getOutputBuffer(outputIndex);
                // Position and limit bound the copy to the valid bytes the decoder reported for
                // this buffer.
                output.position(info.offset);
                output.limit(info.offset + info.size);
                if (pcm.remaining() < info.size) {
                    // The new capacity is double the old one or just enough for this chunk,
                    // whichever is larger. For example, a full 1 MiB buffer with a 4 KiB chunk
                    // waiting grows to 2 MiB; flip and put then carry the written bytes across.
                    ByteBuffer larger = ByteBuffer.allocate(Math.max(pcm.capacity() * 2, pcm.position() + info.size)).order(ByteOrder.LITTLE_ENDIAN);
                    pcm.flip();
                    larger.put(pcm);
                    pcm = larger;
                }
                pcm.put(output);
                codec.releaseOutputBuffer(outputIndex, false);
                // The end-of-stream flag can arrive on a buffer that still holds data, so the data
                // is copied before the flag is checked.
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
        }
        codec.stop();
        codec.release();
        extractor.release();

        // flip makes the written bytes the readable range, so the short view covers only decoded
        // data.
        pcm.flip();
        ShortBuffer samples = pcm.asShortBuffer();
        mSamples = new short[samples.remaining()];
        samples.get(mSamples);
        // Example: 2,048,000 shorts in stereo give 1,024,000 samples per channel.
        mNumSamples = mSamples.length / mChannels;
        computeFrameGains();
    }

    /**
     * A frame's gain is the largest absolute sample in it, averaged over the channels.
     */
    private void computeFrameGains() {
        // The division rounds up so that a partial last frame gets its own gain. For example, 2500
        // samples make 3 frames, and the last one covers 452 samples.
        int numFrames = (mNumSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        mFrameGains = new int[numFrames];
        for (int frame = 0; frame < numFrames; frame++) {
            long sum = 0;
            for (int channel = 0; channel < mChannels; channel++) {
                int max = 0;
                // This clamps the last frame to the samples that actually exist.
                int end = Math.min(mNumSamples, (frame + 1) * SAMPLES_PER_FRAME);
                for (int sample = frame * SAMPLES_PER_FRAME; sample < end; sample++) {
                    // Math.abs of a short -32768 yields the int 32768, so gains range from 0 to
                    // 32768.
                    max = Math.max(max, Math.abs(mSamples[sample * mChannels + channel]));
                }
                sum += max;
            }
            // Example: stereo peaks of 1000 and 3000 give a gain of 2000.
            mFrameGains[frame] = (int) (sum / mChannels);
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getNumSamples() {
        return mNumSamples;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return mFrameGains.length;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    /**
     * Writes numFrames frames from startFrame: a .wav name gets a WAV file, any other name an MP3.
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // Frame indices become per-channel sample indices clamped to the end. A range running past
        // the audio is cut short, and one starting past it writes no samples.
        int startSample = Math.min(mNumSamples, startFrame * SAMPLES_PER_FRAME);
        int endSample = Math.min(mNumSamples, (startFrame + numFrames) * SAMPLES_PER_FRAME);
        // Multiplying by mChannels turns per-channel indices into interleaved array positions.
        short[] samples = Arrays.copyOfRange(mSamples, startSample * mChannels, endSample * mChannels);
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            // The file name picks the format, ignoring case.
            if (outputFile.getName().toLowerCase().endsWith(".wav")) {
                writeWav(out, samples);
            } else {
                writeMp3(out, samples);
            }
        }
    }

    private void writeWav(FileOutputStream out, short[] samples) throws IOException {
        // Each 16-bit sample takes two bytes.
        int dataSize = samples.length * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size excludes the first 8 bytes: the 44-byte header minus 8 is 36, plus the
        // data.
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        // The fmt chunk has a 16-byte body, format 1 (PCM), the channel count, the rate, a byte
        // rate of rate * channels * 2, a block align of channels * 2, and 16 bits per sample.
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) mChannels)
                .putInt(mSampleRate).putInt(mSampleRate * mChannels * 2).putShort((short) (mChannels * 2)).putShort((short) 16);
        wav.put("data".getBytes()).putInt(dataSize);
        for (short sample : samples) {
            wav.putShort(sample);
        }
        out.write(wav.array());
    }

    private void writeMp3(FileOutputStream out, short[] samples) throws IOException {
        AndroidLame lame = new LameBuilder()
                .setInSampleRate(mSampleRate)
                .setOutChannels(mChannels)
                .setOutBitrate(MP3_BITRATE)
                .setOutSampleRate(mSampleRate)
                .build();
        // This is the number of samples per channel.
        int count = samples.length / mChannels;
        short[] left = new short[count];
        short[] right = new short[count];
        for (int i = 0; i < count; i++) {
            left[i] = samples[i * mChannels];
            // mChannels - 1 picks the last channel. For mono both arrays get the same sample, for
            // stereo the right one, and with more channels only the first and last are kept.
            right[i] = samples[i * mChannels + mChannels - 1];
        }
        byte[] mp3 = new byte[(int) (7200 + count * mChannels * 2 * 1.25)];
        // encode returns the number of bytes it placed in mp3, so only those are written. flush
        // then puts the encoder's remaining bytes into the same buffer.
        out.write(mp3, 0, lame.encode(left, right, count, mp3));
        out.write(mp3, 0, lame.flush(mp3));
        lame.close();
    }
}

/*
 * Records microphone audio into one file. startRecord creates and starts a MediaRecorder,
 * stopRecord stops and releases it, and a null mRecorder marks that nothing is recording.
 */
package com.zalbedor.inliuzhou.Utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Voice note recorder of the news tip composer (RevelationActivity): records the microphone to the
 * given file as AMR (the set-up of the older Revelations_Message), from startRecord until
 * stopRecord.
 */
public class RecordManager {

    private final File mFile;
    private MediaRecorder mRecorder = null;

    public RecordManager(File file) {
        mFile = file;
    }

    public void startRecord() {
        // Creates missing parent folders first, because prepare cannot open an output file inside
        // a folder that does not exist.
        if (mFile.getParentFile() != null && !mFile.getParentFile().exists()) {
            mFile.getParentFile().mkdirs();
        }
        try {
            mRecorder = new MediaRecorder();
            // Keep this order: source, format, then file and encoder, all before prepare.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频源
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);//输出格式
            mRecorder.setOutputFile(mFile.getAbsolutePath());//输出文件路径
            // The encoder may only be set after the output format; out of order, MediaRecorder
            // throws IllegalStateException.
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.e("RecordManager", "startRecord e = " + e);
            // A failed start releases the native recorder and leaves mRecorder null, so a later
            // stopRecord does nothing.
            if (mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = null;
        }
    }

    public void stopRecord() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop right after start (no audio yet) throws; the file is then left as it is.
                LogUtils.e("RecordManager", "stopRecord e = " + e);
            }
            // Release runs even when stop threw, and nulling the field makes a second stopRecord a
            // no-op.
            mRecorder.release();
            mRecorder = null;
        }
    }

    public String get_filename() {
        // The path is returned whether or not recording succeeded.
        return mFile.getAbsolutePath();
    }
}

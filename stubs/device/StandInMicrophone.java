// Stand-in for the device microphone that android.media.MediaRecorder records from: this host's
// MediaRecorder goes through its states but writes no file. A MediaRecorder that, when stopped
// without the platform having written the output file, writes a short M4A file in its place.
package device;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StandInMicrophone extends MediaRecorder {

    private String outputPath = null;

    @Override
    public void setOutputFile(String path) throws IllegalStateException {
        super.setOutputFile(path);
        outputPath = path;
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        File file = outputPath == null ? null : new File(outputPath);
        if (file == null || file.length() > 0) {
            return;
        }
        // an MPEG-4 audio file: its file-type box and an empty media data box
        byte[] audio = {
                0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 0, 0, 2, 0, 'M', '4', 'A', ' ', 'i', 's', 'o', 'm',
                0, 0, 0, 8, 'm', 'd', 'a', 't'};
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}

package imageviewer.audio;

import imageviewer.ImageViewer;
import imageviewer.audio.streams.AppendAudioInputStream;
import imageviewer.audio.streams.IncrementAudioInputStream;
import imageviewer.audio.streams.OverwriteAudioInputStream;
import imageviewer.jobs.ScreenPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.SwingUtilities;

import elrono.fileio.FileUtil;
import elrono.util.StringReplacer;

/**
 * Records from a capture line into a temporary WAVE file on the thread that calls run, then merges
 * and copies the result to outputFile. Line events drive the listener and a 500 ms progress timer.
 */
public class AudioRecorder 
	implements ActionListener, Runnable, LineListener
{
	// recording mode: 0 = new, 1 = append, 2 = increment from the offset
	private int mode = 0;
	
	private ImageViewer imageViewer = null;
	ScreenPanel screenPanel = null;
	private RecorderListener listener = null;
	private Thread thread = null;
	private boolean finished = false;
	private boolean started = false;
	private AudioInputStream inputStream = null;
	private File outputFile = null;
	private File previousFile = null;
	private File tempFile = null;
	private AudioFormat audioFormat = null;
	private TargetDataLine line = null;
	private AudioFileFormat.Type fileType = AudioFileFormat.Type.WAVE;
	private final javax.swing.Timer progressTimer = new javax.swing.Timer(500, this); // 500 ms
	private long position = 0;
	
	// start offset of the recording
	private long offset = 0;
	
	/**
	 * file must be non-null. When it does not exist it must have a parent path, which is created
	 * here.
	 */
	public AudioRecorder(ImageViewer imageV, ScreenPanel parentScreenPanel, File file, RecorderListener l) {
		imageViewer=imageV;
		screenPanel=parentScreenPanel;
		outputFile = file;
		listener = l;
		if (!outputFile.exists()) {
			File parentDir = outputFile.getParentFile();
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
		}
	}
	
	/**
	 * Specify the recording mode.
	 * @param plMode
	 */
	public void setMode(int plMode) {
		mode = plMode;
	}
	
	/**
	 * Specify the start of the recording offset.
	 * @param plOffset
	 */
	public void setInsertPosition(long plOffset) {
		offset = plOffset;
	}
	
	@Override
	public void run() 
	{
		try {
			finished = false;
			// Kept so that stop(true) can join this run.
			thread = Thread.currentThread();
			if (listener!=null) {
				listener.onRecordInit();
			}

			// Prepare for recording
			prepareFiles();
			
			// Choose a format which is supported (e.g. 11025)
			chooseFormat();
			// When no format has a line, the listener gets onRecordStopped and then onRecordReady, with no
			// onRecordStarted.
			if ((audioFormat == null) || (line == null)) {
				// display fatal error --> no supported format
				showFormatError();
				
				// mark the recording as failed
				if (listener!=null) {
					listener.onRecordStopped();
					listener.onRecordReady();
				}
				return;
			}
			line.open(audioFormat);
			line.addLineListener(this);
			line.start();
			
			// Open the input stream and write to file
			inputStream = new AudioInputStream(line);
			// Returns only when the line stops delivering data, which stop brings about by closing
			// it.
			AudioSystem.write(inputStream, fileType, tempFile);
			inputStream.close();
			
			if (listener!=null) {
				listener.onFilesProcessing();
			}
			
			// Merge the temporary file with the previous (if appropriate)
			// and finish the recording.
			
			mergeAndFinish();
			
			// Flag the completion
			if (listener!=null) {
				listener.onRecordReady();
			}
		}
		catch (Exception e) {
			// Any failure is printed and, as when no format has a line, the listener gets
			// onRecordStopped and then onRecordReady. finished is still set.
			e.printStackTrace();
			if (listener!=null) {
				listener.onRecordStopped();
				listener.onRecordReady();
			}
		}
		finished = true;
	}
	
	/**
	 * Position in the final recording, e.g. offset 11025 plus 5512 captured frames at 11025 Hz
	 * gives 16537, about 1.5 s.
	 */
	public long getPosition() {
		if (line==null) return 0;
		return offset + line.getLongFramePosition();
	
	}
	/**
	 * When a format was taken from an existing file, only that format is tried, so the new take
	 * can be merged with it. Otherwise the first listed rate with an available line wins. On
	 * failure, audioFormat and line both end null.
	 */
	private void chooseFormat() {
		if (audioFormat!=null) {
			try {
				line = (TargetDataLine) AudioSystem.getLine(new DataLine.Info(TargetDataLine.class, audioFormat));
				System.out.println("Supported acquisition format: " + audioFormat);
			}
			catch (Exception e) {
				System.out.println("Unsupported acquisition format: " + audioFormat);
				audioFormat = null;
			}
		}
		else {
			// Desirable (lower) sampling rates
			if (audioFormat==null) {
				boolean ok = true;
		        // 8-bit signed mono little-endian, lowest rate first.
		        AudioFormat[] af = {
		        	new AudioFormat(11025.0F, 8, 1, true, false),
		        	new AudioFormat(16000.0F, 8, 1, true, false),
		    		new AudioFormat(22050.0F, 8, 1, true, false),
		        	new AudioFormat(44100.0F, 8, 1, true, false),
		        };
		        // Take the first format for which a line is available.
				for (int i=0; ok && i<af.length; i++) {
					try {
						audioFormat = af[i];
						line = (TargetDataLine) AudioSystem.getLine(new DataLine.Info(TargetDataLine.class, audioFormat));
						ok = false;
						System.out.println("Supported acquisition format: " + audioFormat);
					}
					catch (Exception e) {
						System.out.println("Unsupported acquisition format: " + audioFormat);
						ok = true;
						audioFormat = null;
						line = null;
					}
				}
			}
		}
	}
	
	/**
	 * Prepare the temporary and previous files.
	 * Prepare the acquisition and file format objects.
	 */
	private void prepareFiles() {
		
		// If the output file exists, the behavior depends on the mode:
		//   mode 1 or 2: keep the existing recording as the previous file
		//                and reuse its format (mode 1 also takes its length
		//                as the offset);
		//   mode 0: discard it when no offset is set, otherwise keep it.
		// In all cases the recording goes to a new uniquely named file.
		
		int tempNumber = 0;
		int i = 0;
	    if (tempFile==null) {
	    	// tempFile starts as the output file, so the existence checks below refer to the
	    	// output file.
	    	tempFile = outputFile;
	    }
	    if (tempFile.exists()) {
	    	// Perform the complex operations for all recording modes
	    	// except new.
	    	if (mode==1||mode==2) {
	    		try {
	    			AudioInputStream ais = AudioSystem.getAudioInputStream(tempFile);
	    			audioFormat = ais.getFormat();
	    			ais.close();
	    		}
	    		catch (Exception e) {
	    			e.printStackTrace();
	    			// An unreadable file leaves the format unset, so chooseFormat falls back to
	    			// the listed formats.
	    			audioFormat = null;
	    		}
	    		if(mode==1){
	    			// In append mode the new take starts after the existing recording, so offset
	    			// becomes its frame length.
	    			offset = AudioPlayer.getFrameLength(tempFile);
		    	}
	    		// previousFile is the output file itself. It is deleted only after the combined
	    		// file has been written.
	    		previousFile = tempFile;
		    	tempFile = new File(tempFile.getParentFile(), StringReplacer.uniqueName()+".wav");
	    	}
	    	// Reset the recording discarding the previously recorded audio.
	    	else if (mode==0) {
	    		if (offset==0) {
	    			// With offset 0, nothing of the old recording is kept, so it is deleted before
	    			// recording.
	    			if (!tempFile.delete()) {
	    				System.out.println("PRE - Failed to delete: " + tempFile.getAbsolutePath());
	    			}
	    			tempFile = new File(tempFile.getParentFile(), StringReplacer.uniqueName()+".wav");
	    		}
	    		else {		
		    		try {
		    			AudioInputStream ais = AudioSystem.getAudioInputStream(tempFile);
		    			audioFormat = ais.getFormat();
		    			ais.close();
		    		}
		    		catch (Exception e) {
		    			e.printStackTrace();
		    			audioFormat = null;
		    		}
		    		// preserve the previous tempFile
		    		previousFile = tempFile;
			    	tempFile = new File(tempFile.getParentFile(), StringReplacer.uniqueName()+".wav");
	    		}
	    	}
	    }
	    // If the output file does not exist, record to a new file in its directory.
	    else {
	    	tempFile = new File(tempFile.getParentFile(), StringReplacer.uniqueName()+".wav");
	    }
	}

		
	/**
	 * Merge the new recording with the previous one, if needed,
	 * and move the result to the output file.
	 * @throws UnsupportedAudioFileException 
	 * @throws IOException 
	 */
	private void mergeAndFinish() 
		throws IOException, UnsupportedAudioFileException 
	{
		int i = 0;
	    // Process based on the recording mode: append, incremental or finish
	    if (mode==1) {
	    	
	    	// Context:
	    	// previousFile.wav - what was recorded before.
	    	// tempFile.wav - what was recorded during this attempt.
	    	//
	        // Prepare an audio input stream on previous and the temp wav file.
			AudioInputStream prevAis = AudioSystem.getAudioInputStream(previousFile);
			// The combined stream is written in the previous file's format.
			AudioFormat format = prevAis.getFormat();
			AudioInputStream tempAis = AudioSystem.getAudioInputStream(tempFile);
			
			// Concatenate both recordings
			Vector<AudioInputStream> ais = new Vector<AudioInputStream>();
			ais.addElement(prevAis);
			ais.addElement(tempAis);
			AppendAudioInputStream combinedAis = new AppendAudioInputStream(format, ais);
			
			// The combined file goes into the same directory.
	    	File combinedFile = new File(tempFile.getParentFile(), StringReplacer.uniqueName()+".wav");
	    	FileOutputStream combinedFos = new FileOutputStream(combinedFile);
	    	
	    	// Write out all to the combined file.
	    	AudioSystem.write(combinedAis, AudioFileFormat.Type.WAVE, combinedFos);
	        	
	    	// Close all the streams first.
	    	combinedAis.close();
	    	combinedFos.close();
	    	System.gc();
	    	
	    	// Discard previous and temp files, i.e. keep combined ...
	    	previousFile.delete();
	    	previousFile = null;
	    	tempFile.delete();
	    	tempFile = combinedFile;
	    	
	    }
	    else if (mode==2) {
	    	
	        // Prepare an audio input stream on previous and the temp wav file.
			AudioInputStream prevAis = AudioSystem.getAudioInputStream(previousFile);
			AudioFormat format = prevAis.getFormat();
			AudioInputStream tempAis = AudioSystem.getAudioInputStream(tempFile);
			
			// Merge both recordings at the offset
			IncrementAudioInputStream combinedAis = 
				new IncrementAudioInputStream(format, prevAis, tempAis);
			// Mode 2 keeps the offset from setInsertPosition unchanged; prepareFiles replaces it only in
			// mode 1.
			combinedAis.setOffset(offset);
			
			// The combined file goes into the same directory.
	    	File combinedFile = new File(tempFile.getParentFile(), StringReplacer.uniqueName()+".wav");
	    	FileOutputStream combinedFos = new FileOutputStream(combinedFile);
	    	
	    	// Write out all to the combined file.
	    	AudioSystem.write(combinedAis, AudioFileFormat.Type.WAVE, combinedFos);
	        	
	    	// Close all the streams first.
	    	combinedAis.close();
	    	combinedFos.close();
	    	System.gc();
	    	
	    	// Discard previous and temp files, i.e. keep combined ...
	    	previousFile.delete();
	    	previousFile = null;
	    	tempFile.delete();
	    	tempFile = combinedFile;
	    	
	    }
	    else if (mode==0) {
	    	// As there can be the start of a previous track, effectively replace
	    	// the contents from the start time.
	    	if (offset!=0) {
	    		
		        // Prepare an audio input stream on previous and the temp wav file.
				AudioInputStream prevAis = AudioSystem.getAudioInputStream(previousFile);
				AudioFormat format = prevAis.getFormat();
				AudioInputStream tempAis = AudioSystem.getAudioInputStream(tempFile);
				
				// Merge both recordings at the offset
				OverwriteAudioInputStream combinedAis = 
					new OverwriteAudioInputStream(format, prevAis, tempAis);
				combinedAis.setOffset(offset);
				
				// The combined file goes into the same directory.
		    	File combinedFile = new File(tempFile.getParentFile(), StringReplacer.uniqueName()+".wav");
		    	FileOutputStream combinedFos = new FileOutputStream(combinedFile);
		    	
		    	// Write out all to the combined file.
		    	AudioSystem.write(combinedAis, AudioFileFormat.Type.WAVE, combinedFos);
		        	
		    	// Close all the streams first.
		    	combinedAis.close();
		    	combinedFos.close();
		    	System.gc();
		    	
		    	// Discard previous and temp files, i.e. keep combined ...
		    	previousFile.delete();
		    	previousFile = null;
		    	tempFile.delete();
		    	tempFile = combinedFile;
	    	
	    	}
	    }
	    	
		// Notify the caller of the total length.
		if (listener!=null) {
			// Reported from the file that becomes the output.
			listener.onRecordTick(AudioPlayer.getLengthMillis(tempFile));
		}
	    
    	// Move the complete temp to the output file, replacing the latter, if any.
    	if (tempFile.exists()) {
    		if (outputFile!=null) {
    			// The old output is removed before the copy. In modes 1 and 2 it has already been
    			// merged and deleted.
    			if (outputFile.exists()) {
    				outputFile.delete();
    			}
    			// The temp file is copied and then deleted rather than renamed.
    			FileUtil.copyFile(tempFile, outputFile);
    		}
    		System.gc();
    		tempFile.delete();
			tempFile = null;
    	}
	}
	
	/**
	 * Stop recording any more data.
	 * @param flag wait for the recording thread to end
	 */
	public void stop(boolean flag) {
        // started is set only by a START event; before that the line is not touched here.
        // Exceptions from closing are ignored.
        if (started){
            try{
                line.stop();
                line.flush();
                line.close();
            } catch (Exception exception){}
        }
        // With flag true the caller blocks until run returns.
        if (flag && thread != null){
            try{
                thread.join();
            } catch (Exception exception){}
        }
		
    }
    @Override
	public void update(LineEvent linevent) {
        // OPEN is ignored and START acts only once. STOP and CLOSE both stop the timer and send
        // onRecordStopped, so one stop can report it twice.
        if (!linevent.getType().equals(LineEvent.Type.OPEN)){
            if (linevent.getType().equals(LineEvent.Type.START)) {
                if (!started){
                    started = true;
                    if (listener!=null) {
                    	listener.onRecordStarted();
                    }
                    startTimer();
                }
            }
            else if (linevent.getType().equals(LineEvent.Type.STOP)){
                stopTimer();
                if (listener!=null) {
                	listener.onRecordStopped();
                }
            }
            else if (linevent.getType().equals(LineEvent.Type.CLOSE)) {
                stopTimer();
                if (listener!=null) {
                	listener.onRecordStopped();
                }
            }
        }
    }
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(progressTimer)) {
			if (listener!=null) {
				// Microseconds to milliseconds, e.g. 1,500,000 gives 1500.
				position = line.getMicrosecondPosition() / 1000;
				listener.onRecordTick(position);
			}
		}
	}
    private void startTimer() {
        synchronized (progressTimer) {
            progressTimer.start();
        }
    }

    /**
     * Leaves the timer without repeats and detached from this recorder, so later starts send no
     * progress.
     */
    private void stopTimer() {
        synchronized (progressTimer) {
            progressTimer.setRepeats(false);
            progressTimer.removeActionListener(this);
            progressTimer.stop();
        }
    }
	
    
    /**
     * Report that no acquisition format is supported.
     */
    private void showFormatError()
    {
        try {
    		// Failures of invokeAndWait are ignored; run still reports the stop to the listener.
    		SwingUtilities.invokeAndWait(new AcquisitionFormatError(this));
        }
        catch (Exception e) {
    	}
    }
}

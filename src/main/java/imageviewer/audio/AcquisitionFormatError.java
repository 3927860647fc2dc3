/*
 * Runnable that shows an error dialog over the recorder's screen panel, saying that no audio
 * acquisition format is supported, with its message and title read from the shared resources.
 */
package imageviewer.audio;

import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

/**
 * Shows an error that no audio acquisition format is supported.
 */
class AcquisitionFormatError implements Runnable
{
	final AudioRecorder recorder;

	AcquisitionFormatError(AudioRecorder audioRecorder)
    {
	        recorder = audioRecorder;
    }

    @Override
    public void run()
    {
		GUIUtil.showMessageDialog(recorder.screenPanel,
			ServiceLocator.getResources().getString("err.dlg.noAudioAcqFormatSupported.msg"),
			ServiceLocator.getResources().getString("err.dlg.generic.title"),
			JOptionPane.OK_OPTION);

	}
}

/*
 * Callbacks for an export job: started, progress per study, result per patient, stopped.
 */
package elrono.dicom2;

public interface TaskListener {

	public void onStarted(ExportContext job);
	public void onProgress(ExportContext job,Study item); 
	public void onResult(ExportContext job,PatientNode patient);
	public void onStopped(ExportContext job);
	
}

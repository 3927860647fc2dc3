package imageviewer.display.natives;

import vtk.vtkImageReader2;

/**
 * This class is used to make sure we dispose the memory used by the vtk reader.
 */
class ReaderDeleter implements Runnable
{
    final vtkImageReader2 reader;
    final VtkImageVolume owner;
    
    ReaderDeleter(VtkImageVolume p_owner, vtkImageReader2 p_reader)
    {
        this.owner = p_owner;
        this.reader = p_reader;
    } // constructor
    
    
    @Override
    public void run()
    {
        try 
        {
            // Any Throwable from the native delete is swallowed, so this task never fails.
            this.reader.Delete();
        } // try
        catch (Throwable p_e)
        {}
    } // run()


} // class

/*
 * Stand-in for VTK's vtk.rendering.jogl.vtkJoglCanvasComponent, which Debian's VTK 9 Java
 * binding lacks: a JOGL GLCanvas whose GL context VTK's generic OpenGL render window renders
 * into.
 */
package vtk.rendering.jogl;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;

import vtk.vtkGenericOpenGLRenderWindow;
import vtk.vtkRenderWindow;
import vtk.rendering.vtkAbstractComponent;

/**
 * VTK's class extends vtkAbstractJoglComponent, which binds the interactor forwarder to the
 * canvas's mouse and key events; this one extends vtkAbstractComponent directly and adds no input
 * listeners, so the canvas only draws.
 */
public class vtkJoglCanvasComponent extends vtkAbstractComponent<GLCanvas>
{
    protected GLCanvas uiComponent;

    public vtkJoglCanvasComponent()
    {
        this(new vtkGenericOpenGLRenderWindow());
    }

    public vtkJoglCanvasComponent(vtkRenderWindow renderWindow)
    {
        super(renderWindow);
        uiComponent = new GLCanvas(new GLCapabilities(GLProfile.getDefault()));
        if (renderWindow instanceof vtkGenericOpenGLRenderWindow)
        {
            vtkGenericOpenGLRenderWindow w = (vtkGenericOpenGLRenderWindow) renderWindow;
            w.SetOwnContext(0);
            w.SetIsDirect(1);
            w.SetSupportsOpenGL(1);
            w.SetIsCurrent(true);
        }
        uiComponent.addGLEventListener(new GLEventListener()
        {
            public void init(GLAutoDrawable drawable)
            {
                if (getRenderWindow() instanceof vtkGenericOpenGLRenderWindow)
                {
                    ((vtkGenericOpenGLRenderWindow) getRenderWindow()).SetMapped(1);
                    ((vtkGenericOpenGLRenderWindow) getRenderWindow()).SetReadyForRendering(true);
                }
            }

            public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
            {
                setSize(width, height);
            }

            public void display(GLAutoDrawable drawable)
            {
                getVTKLock().lock();
                try
                {
                    getRenderWindow().Render();
                }
                finally
                {
                    getVTKLock().unlock();
                }
            }

            public void dispose(GLAutoDrawable drawable)
            {
            }
        });
    }

    public void Render()
    {
        uiComponent.display();
    }

    public GLCanvas getComponent()
    {
        return uiComponent;
    }
}

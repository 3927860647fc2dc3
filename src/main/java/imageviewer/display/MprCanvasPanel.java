/*
 * Hosts the 3D overview canvas of an MPR frame and turns mouse-wheel motion over it into plane or
 * camera moves. The constructor builds the canvas inside a grey holder that carries the wheel
 * listener. initUi must come afterwards: it adds the wheel-tool popup at the bottom and
 * initializes the canvas, and release ends the canvas's use. The wheel mode, set from outside,
 * picks what a wheel tick does.
 */
package imageviewer.display;

import imageviewer.display.natives.VtkImageVolume;
import imageviewer.toolbar.MouseWheelToolPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;

public class MprCanvasPanel extends JPanel
{
	private MprFrame mprFrame = null;
	private MPR3DViewerCanvas canvas;
	private MouseWheelToolPopup toolbar;
	/**
	 * Read by handleWheel: 0 moves the selected plane, and 1 to 4 azimuth, roll, elevate and zoom
	 * the camera; any other value ignores the wheel.
	 */
	private int wheelMode = 0;

	private JPanel canvasHolder;

	public MprCanvasPanel(MprFrame mprFrame, VtkImageVolume controller)
	{
		this.mprFrame = mprFrame;
		canvas = new MPR3DViewerCanvasAwt(this, controller);
		buildLayout();
	}

	public void release()
	{
		canvas.usageEnded();
	}

	public void initUi()
	{
		toolbar = new MouseWheelToolPopup(this);
		add(toolbar, BorderLayout.SOUTH);
		revalidate();
		canvas.initialize();
	}

	public MprFrame getMprFrame()
	{
		return mprFrame;
	}

	public MPR3DViewerCanvas getCanvas()
	{
		return canvas;
	}

	public int getWheelMode()
	{
		return wheelMode;
	}

	public void setWheelMode(int mode)
	{
		wheelMode = mode;
	}

	private void buildLayout()
	{
		canvasHolder = new JPanel();
		setBackground(new Color(0, 0, 0));
		setLayout(new BorderLayout());

		canvasHolder.setBackground(new Color(76, 76, 76));
		canvasHolder.addMouseWheelListener(new CanvasWheelListener(this));
		canvasHolder.setLayout(new BorderLayout());
		canvasHolder.add(canvas.getAwtComponent(), BorderLayout.CENTER);
		add(canvasHolder, BorderLayout.CENTER);
	}

	/**
	 * Applies a recent unit-scroll wheel event according to the current wheel mode.
	 */
	void handleWheel(MouseWheelEvent event)
	{
		long when = event.getWhen();
		long now = System.currentTimeMillis();

		// Events stamped 250 ms or more before the current clock are dropped; for example, an
		// event stamped 300 ms ago does nothing.
		if ((now - when) < 250)
		{
			if (event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
			{
				int wheelTicks = event.getWheelRotation();

				if (wheelMode == 0) {
					// The sign is flipped, so the plane moves opposite to the rotation value.
					canvas.moveSelectedPlane(-wheelTicks);
				}
				else if (wheelMode == 1)
				{
					canvas.azimuthCamera(wheelTicks);
				}
				else if (wheelMode == 2)
				{
					canvas.rollCamera(wheelTicks);
				}
				else if (wheelMode == 3)
				{
					canvas.elevateCamera(wheelTicks);
				}
				else if (wheelMode == 4)
				{
					// Each tick scales the zoom by 2 percent: -3 ticks give a factor of 0.94, and
					// 2 ticks give 1.04.
					double step = (1.0 + (wheelTicks * 0.02));
					canvas.zoomCamera(step);
				}
			}
		}
	}
}

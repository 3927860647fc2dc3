/*
 * Rotates and flips DicomImage slices by editing their JAI operation chains, and moves each
 * slice's annotations and presentation states to match. For every slice, each transform first
 * picks an anchor node. That is the lowest convolve/unsharpmask node of a run, else the window op,
 * else the shift op. The transform then rewrites the anchor's source 0: it merges with, cancels or
 * stacks onto a transpose already sitting there. Annotations are moved using the anchor's width
 * and height as they are before the chain changes. resetOrientation(s) choose the rotations and
 * flips by comparing user labels with OverlayPainter's computed labels. listTransposes and
 * simplifyTransforms read the transposes back as string codes and reduce them, and the static
 * scaleImage updates or builds a "Zoom"-tagged scale or SubsampleAverage node.
 */
package elrono.image.filter;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.List;
import java.util.Vector;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;
import javax.media.jai.operator.TransposeType;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.OverlayPainter;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

public class ImageTransformer extends ImageChain
{
	/**
	 * Scale factors strictly above this value use the interpolating "scale" operation, and factors
	 * at or below it use SubsampleAverage. It is public, static and mutable, so a change affects
	 * every caller of scaleImage.
	 */
	public static float scaleThreshold = 1.0f;
	/**
	 * Slices that every transform walks in order. Null entries are skipped by the transforms.
	 */
	private Vector images = new Vector();
	
	public ImageTransformer(DicomImage image)
	{
		images.addElement(image);
	}
	
	public ImageTransformer(Vector images)
	{
		// Keeps the caller's Vector itself rather than a copy, so slices the caller adds or
		// removes later are seen by the next transform.
		this.images = images;
	}
	
	/**
	 * Reorients each slice according to the requested orientation labels.
	 * @param slices
	 * @param ux user specified orientation label compared against the computed labels
	 * @param uy user specified orientation label compared against the computed labels
	 */
	public static void resetOrientations (List slices, String ux, String uy)
	{
		// The unchecked cast means every element must be a DicomImage, or iteration throws
		// ClassCastException.
		for (DicomImage image : (List<DicomImage>) slices)
		{
			resetOrientation(image, ux, uy);
		}
	}
	
	public static void resetOrientation (DicomImage slice, String ux, String uy)
	{
		// Null slices and slices whose image type is below 1 are left untouched.
		if (slice == null || slice.getImageType() < 1)
		{
			return;
		}
		if (ux != null && !ux.isEmpty())
		{
			// The labels are indexed as in the inline comments: 0 up, 1 right, 2 down, 3 left. The
			// slice is rotated so that the label starting with ux ends up on top. If no label
			// matches, no rotation happens.
			String[] label = OverlayPainter.computeOrientationLabels(slice);
			ImageTransformer filter = new ImageTransformer(slice);
			if (label[0].startsWith(ux)) // up is up
			{
				;
			}
			else if (label[1].startsWith(ux)) // up is right
			{
				// All transforms here pass false, so no slice events are fired while reorienting.
				filter.rotate270(false);
			}
			else if (label[2].startsWith(ux)) // up is down
			{
				// Two quarter turns give 180 degrees. rotate90 merges the second call into the
				// transpose the first one inserted, leaving a single ROTATE_180 node.
				filter.rotate90(false);
				filter.rotate90(false);
			}
			else if (label[3].startsWith(ux)) // up is left
			{
				filter.rotate90(false);
			}
			if (uy != null && !uy.isEmpty())
			{
				// The labels are computed again after any rotation above, so the flip test uses
				// the slice's current state. Only a uy match at index 1 triggers a horizontal
				// flip.
				label = OverlayPainter.computeOrientationLabels(slice);
				if (label[1].startsWith(uy)) // left is right: flip horizontally
				{
					filter.flipHorizontal(false);
				}
			}
		}
		else if (uy != null && !uy.isEmpty())
		{
			// With only uy given, the slice is rotated so that the matching label lands at index 3
			// (left). No flip is applied in this branch.
			String[] label = OverlayPainter.computeOrientationLabels(slice);
			ImageTransformer filter = new ImageTransformer(slice);
			if (label[3].startsWith(uy)) // left is left
			{
				;
			}
			else if (label[0].startsWith(uy))
			{
				filter.rotate270(false);
			}
			else if (label[1].startsWith(uy))
			{
				filter.rotate90(false);
				filter.rotate90(false);
			}
			else if (label[2].startsWith(uy))
			{
				filter.rotate90(false);
			}
		}
	}
	
	public Vector listTransposes(int current)
	{
		// Throws if current is out of range. The walk starts at the display end of the chain.
		RenderedImage image = ((DicomImage)images.elementAt(current)).getDisplayImage();
		Vector ops = new Vector();
		// A display image that is not a RenderedOp has no chain to walk, so an empty list is
		// returned.
		if (!(image instanceof RenderedOp)) return ops;
		RenderedOp op = (RenderedOp) image;
		while (op != null)
		{
			// Transpose types other than the five matched below are skipped without adding a code.
			if (op.getOperationName().equalsIgnoreCase("transpose"))
			{
				TransposeType t = (TransposeType)op.getObjectParameter(0);
				if (t.equals(TransposeDescriptor.ROTATE_90))
				{
					// Inserting at index 0 reverses the walk order, so the list runs from the
					// source end to the display end. Example: transpose(R_90) over transpose(F_H)
					// over X gives [F_H, R_90].
					ops.insertElementAt("R_90",0);
				}
				else if (t.equals(TransposeDescriptor.ROTATE_180))
				{
					ops.insertElementAt("R_180",0);
				}
				else if (t.equals(TransposeDescriptor.ROTATE_270))
				{
					ops.insertElementAt("R_270",0);
				}
				else if (t.equals(TransposeDescriptor.FLIP_VERTICAL))
				{
					ops.insertElementAt("F_V",0);
				}
				else if (t.equals(TransposeDescriptor.FLIP_HORIZONTAL))
				{
					ops.insertElementAt("F_H",0);
				}
			}
			// Only source 0 is followed. The walk stops at the first source that is not a
			// RenderedOp.
			if (op.getNumSources() > 0)
			{
				Object source = op.getSourceObject(0);
				if (source instanceof RenderedOp)
				{
					op = (RenderedOp) source;
				}
				else op = null;
			}
			else op = null;
		}
		return ops;
	}
	
	public int parseRotation(String op)
	{
		// Codes not starting with "R_" count as 0 degrees. For example, "R_270" gives 270. A code
		// with non-digits after "R_" throws NumberFormatException.
		if (op.startsWith("R_") == false) return 0;
		String digits = op.substring(2);
		return Integer.parseInt(digits);
	}
	
	public Vector simplifyTransforms(Vector ops)
	{
		Vector result = new Vector();
		// Clones the input so the caller's Vector is never modified. Only the working copy and
		// result are rewritten.
		Vector o_ops = (Vector) ops.clone();
		boolean done = true;
		int rotation = 0;
		// Each pass scans adjacent pairs and builds a new result, and passes repeat while the
		// previous pass changed anything. Example: [F_H, R_90] becomes [R_270, F_H]. The next pass
		// matches no rule, so that list is returned.
		while (done)
		{
			done = false;
			result.clear();
			int i = 0;
			// The loop stops one short of the end. A final element not consumed by a pair is
			// handled after the loop.
			while (i < o_ops.size()-1)
			{
				String op = (String) o_ops.elementAt(i);
				String nextop = (String) o_ops.elementAt(i+1);
				if (op.startsWith("R_") && nextop.startsWith("R_"))
				{
					// combine rotations
					rotation = (parseRotation(op) + parseRotation(nextop)) % 360;
					if (rotation != 0) result.addElement("R_" + rotation);
					i += 2;
					done = true;
				}
				else if (op.equalsIgnoreCase("F_H") && nextop.equalsIgnoreCase("F_H"))
				{
					// cancel out horizontal flips
					i += 2;
					done = true;
				}
				else if (op.equalsIgnoreCase("F_V") && nextop.equalsIgnoreCase("F_V"))
				{
					// cancel out vertical flips
					i += 2;
					done = true;
				}
				else if (op.equalsIgnoreCase("F_H") && nextop.startsWith("R_"))
				{
					// A rotation code other than R_90, R_180 or R_270 is dropped here together
					// with the flip.
					if (nextop.equalsIgnoreCase("R_90"))
					{
						result.addElement("R_270");
						result.addElement("F_H");
					}
					else if (nextop.equalsIgnoreCase("R_180"))
					{
						result.addElement("R_180");
						result.addElement("F_H");
					}
					else if (nextop.equalsIgnoreCase("R_270"))
					{
						result.addElement("R_90");
						result.addElement("F_H");
					}
					i += 2;
					done = true;
				}
				else if (op.equalsIgnoreCase("F_V"))
				{
					// replace a vertical flip by a 180 degree rotation and a horizontal flip
					result.addElement("R_180");
					result.addElement("F_H");
					i += 1;
					done = true;
				}
				else
				{
					result.addElement(op);
					i = i + 1;
				}
			}
			// This holds only when the last element was not consumed by a pair. After a pair
			// finishes the list, i equals the size and the tail is skipped. An empty list skips it
			// too.
			if (i == o_ops.size()-1)
			{
				String op = (String) o_ops.elementAt(i);
				if (op.equalsIgnoreCase("F_V"))
				{
					result.addElement("R_180");
					result.addElement("F_H");
					i += 1;
					done = true;
				}
				else
				{
					result.addElement(op);
					i += 1;
				}
			}
			// repeat on the simplified list until nothing changes
			o_ops = (Vector) result.clone();
		}
		return result;
	}

	public void rotate90()
	{
		rotate90(true);
	}
	
	/**
	 * Rotates every image by 90 degrees, together with its annotations.
	 */
	public void rotate90(boolean apply)
	{
		// Each non-null slice gets the same 90-degree rotation. apply only controls whether
		// fireSliceChanged is sent afterwards.
		for (int i = 0; i < images.size(); i++)
		{
			DicomImage slice = (DicomImage) images.elementAt(i);
			if (slice == null) continue;
			RenderedImage image = slice.getDisplayImage();
			RenderedOp sndop = null, thdop = null;
			
		//	find the internal source to the convolution op
			RenderedOp op = findOperation(image, "convolve", null);
			if(op == null )	op = findOperation(image, "unsharpmask", null);
			Object root = null;
			// Descends through consecutive convolve/unsharpmask sources so op becomes the lowest
			// filter of the run. root is that filter's input, which places the transpose beneath
			// every filter.
			if (op != null) {		// look for a convolution as the end of the operation chain
				Object source = op.getSourceObject(0);
				while (source != null && (source instanceof RenderedOp) 
						&& (((RenderedOp)source).getOperationName().equalsIgnoreCase("convolve")
								|| ((RenderedOp)source).getOperationName().equalsIgnoreCase("unsharpmask")))
				{
					op = (RenderedOp) source;
					source = op.getSourceObject(0);
				}
				root = source;
			}
			else if (slice.getWindowOp() != null)
			{
				op = slice.getWindowOp();
				root = op.getSourceObject(0);
			}
			else 
			{
				op = slice.getShiftOp();
				root = op.getSourceObject(0);
			}
			
			// set up annotations
			if (slice.getAnnotations() != null)
			{
				// Annotations are rotated with the anchor's current width and height, taken before
				// the transpose is inserted. Each element must be an Annotation2.
				for (int k = 0; k < slice.getAnnotations().size(); k++)
				{
					((Annotation2)slice.getAnnotations().elementAt(k)).rotate90(op.getWidth(), op.getHeight());
				}
			}
			if (slice.getPresentationStates() != null)
			{
				for (int k = 0; k < slice.getPresentationStates().size(); k++)
				{
					((Annotation2)slice.getPresentationStates().elementAt(k)).rotate90(op.getWidth(), op.getHeight());
				}
			}
			
	//		find the root of the chain, if any, and remove its preceding transform
			if (root instanceof RenderedOp)
			{
				// Only a transpose directly below the anchor is merged. One farther down stays,
				// and a new node is stacked above it.
				RenderedOp rop = (RenderedOp) root;
				if (rop.getOperationName().equalsIgnoreCase("transpose") && 
						(((TransposeType) rop.getObjectParameter(0)).equals(TransposeDescriptor.ROTATE_270) ||
								((TransposeType) rop.getObjectParameter(0)).equals(TransposeDescriptor.ROTATE_180) ||
								((TransposeType) rop.getObjectParameter(0)).equals(TransposeDescriptor.ROTATE_90)))
				{
					TransposeType t = (TransposeType)rop.getObjectParameter(0);
					// Adding 90 to an existing 270 makes a full turn. The existing node is spliced
					// out and disposed instead of adding a second one.
					if (t.equals(TransposeDescriptor.ROTATE_270))
					{
						op.setSource(rop.getSourceObject(0), 0);
						rop.dispose();
						rop = null;
					}
					else if (t.equals(TransposeDescriptor.ROTATE_180))
					{
						// 180 plus 90 is 270, so the existing node's parameter is updated in
						// place.
						rop.setParameter(TransposeDescriptor.ROTATE_270, 0);
					}
					else if (t.equals(TransposeDescriptor.ROTATE_90))
					{
						rop.setParameter(TransposeDescriptor.ROTATE_180, 0);
					}
				}
				else
				{
					// No merge is possible, so a new ROTATE_90 transpose is placed between root
					// and the anchor. Its rendering hints come from the untransposed root's width
					// and height.
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(root);
					pb.add(TransposeDescriptor.ROTATE_90);
			    	// because we rotate, we have to flip rows and columns around, and redo the RenderingHints 
					op.setSource(JAI.create("transpose",pb,ServiceLocator.getTagDictionary().getRenderingHints(((RenderedImage)pb.getSource(0)).getWidth(),((RenderedImage)pb.getSource(0)).getHeight())), 0);
				}
			}
			else
			{
				// root is not a RenderedOp here, so nothing can be merged and a new transpose is
				// always inserted.
				ParameterBlock pb = new ParameterBlock();
				pb.addSource(root);
				pb.add(TransposeDescriptor.ROTATE_90);
		    	// because we rotate, we have to flip rows and columns around, and redo the RenderingHints 
				op.setSource(JAI.create("transpose",pb,ServiceLocator.getTagDictionary().getRenderingHints(((RenderedImage)pb.getSource(0)).getWidth(),((RenderedImage)pb.getSource(0)).getHeight())), 0);
			}
			// resetOrientation passes false here so that several steps can run without firing
			// intermediate events.
			if (apply)
			{
				slice.fireSliceChanged();
			}
		}
	}
	
	public void rotate270()
	{
		rotate270(true);
	}
	
	public void rotate270(boolean apply)
	{
		// Mirror of rotate90 with the opposite angle. The anchor search and annotation handling
		// are identical.
		for (int i = 0; i < images.size(); i++)
		{
			DicomImage slice = (DicomImage) images.elementAt(i);
			if (slice == null) continue;
			RenderedImage image = slice.getDisplayImage();
			RenderedOp sndop = null, thdop = null;
		
		//	find the internal source to the convolution op
			RenderedOp op = findOperation(image, "convolve", null);
			if(op == null )	op = findOperation(image, "unsharpmask", null);
			Object root = null;
			if (op != null) {		// look for a convolution as the end of the operation chain
				Object source = op.getSourceObject(0);
				while (source != null && (source instanceof RenderedOp) 
						&& (((RenderedOp)source).getOperationName().equalsIgnoreCase("convolve")
								|| ((RenderedOp)source).getOperationName().equalsIgnoreCase("unsharpmask")))
				{
					op = (RenderedOp) source;
					source = op.getSourceObject(0);
				}
				root = source;
			}
			else if (slice.getWindowOp() != null)
			{
				op = slice.getWindowOp();
				root = op.getSourceObject(0);
			}
			else 
			{
				op = slice.getShiftOp();
				root = op.getSourceObject(0);
			}
			
			// set up annotations
			if (slice.getAnnotations() != null)
			{
				for (int k = 0; k < slice.getAnnotations().size(); k++)
				{
					((Annotation2)slice.getAnnotations().elementAt(k)).rotate270(op.getWidth(), op.getHeight());
				}
			}
			if (slice.getPresentationStates() != null)
			{
				for (int k = 0; k < slice.getPresentationStates().size(); k++)
				{
					((Annotation2)slice.getPresentationStates().elementAt(k)).rotate270(op.getWidth(), op.getHeight());
				}
			}
			
	//		find the root of the chain, if any, and remove its preceding transform
			if (root instanceof RenderedOp)
			{
				RenderedOp rop = (RenderedOp) root;
				if (rop.getOperationName().equalsIgnoreCase("transpose") && 
						(((TransposeType) rop.getObjectParameter(0)).equals(TransposeDescriptor.ROTATE_270) ||
								((TransposeType) rop.getObjectParameter(0)).equals(TransposeDescriptor.ROTATE_180) ||
								((TransposeType) rop.getObjectParameter(0)).equals(TransposeDescriptor.ROTATE_90)))
				{
					TransposeType t = (TransposeType)rop.getObjectParameter(0);
					// 90 plus 270 is a full turn, so the existing node is removed. An existing 180
					// becomes 90, and 270 becomes 180.
					if (t.equals(TransposeDescriptor.ROTATE_90))
					{
						op.setSource(rop.getSourceObject(0), 0);
						rop.dispose();
						rop = null;
					}
					else if (t.equals(TransposeDescriptor.ROTATE_180))
					{
						rop.setParameter(TransposeDescriptor.ROTATE_90, 0);
					}
					else if (t.equals(TransposeDescriptor.ROTATE_270))
					{
						rop.setParameter(TransposeDescriptor.ROTATE_180, 0);
					}
				}
				else
				{
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(root);
					pb.add(TransposeDescriptor.ROTATE_270);
			    	// because we rotate, we have to flip rows and columns around, and redo the RenderingHints 
					op.setSource(JAI.create("transpose",pb,ServiceLocator.getTagDictionary().getRenderingHints(((RenderedImage)pb.getSource(0)).getWidth(),((RenderedImage)pb.getSource(0)).getHeight())), 0);
				}
			}
			else
			{
				ParameterBlock pb = new ParameterBlock();
				pb.addSource(root);
				pb.add(TransposeDescriptor.ROTATE_270);
		    	// because we rotate, we have to flip rows and columns around, and redo the RenderingHints 
				op.setSource(JAI.create("transpose",pb,ServiceLocator.getTagDictionary().getRenderingHints(((RenderedImage)pb.getSource(0)).getWidth(),((RenderedImage)pb.getSource(0)).getHeight())), 0);
			}
			if (apply)
			{
				slice.fireSliceChanged();
			}
		}
	}
	
	public void flipVertical()
	{
		flipVertical(true);
	}
	
	public void flipVertical(boolean apply)
	{
		// Vertical flip for each non-null slice, using the same anchor search as the rotations.
		for (int i = 0; i < images.size(); i++)
		{
			DicomImage slice = (DicomImage) images.elementAt(i);
			if (slice == null) continue;
			RenderedImage image = slice.getDisplayImage();
			RenderedOp sndop = null, thdop = null;
			
		//	find the internal source to the convolution op
			RenderedOp op = findOperation(image, "convolve", null);
			if(op == null )	op = findOperation(image, "unsharpmask", null);
			Object root = null;
			if (op != null) {		// look for a convolution as the end of the operation chain
				Object source = op.getSourceObject(0);
				while (source != null && (source instanceof RenderedOp) 
						&& (((RenderedOp)source).getOperationName().equalsIgnoreCase("convolve")
								|| ((RenderedOp)source).getOperationName().equalsIgnoreCase("unsharpmask")))
				{
					op = (RenderedOp) source;
					source = op.getSourceObject(0);
				}
				root = source;
			}
			else if (slice.getWindowOp() != null)
			{
				op = slice.getWindowOp();
				root = op.getSourceObject(0);
			}
			else 
			{
				op = slice.getShiftOp();
				root = op.getSourceObject(0);
			}
			
			// set up annotations
			if (slice.getAnnotations() != null)
				for (int k = 0; k < slice.getAnnotations().size(); k++)
				{
					((Annotation2)slice.getAnnotations().elementAt(k)).flipVertical(op.getWidth(), op.getHeight());
				}
			if (slice.getPresentationStates() != null)
			{
				for (int k = 0; k < slice.getPresentationStates().size(); k++)
				{
					((Annotation2)slice.getPresentationStates().elementAt(k)).flipVertical(op.getWidth(), op.getHeight());
				}
			}
			
	//		find the root of the chain, if any, and remove its preceding transform
			if (root instanceof RenderedOp)
			{
				RenderedOp rop = (RenderedOp) root;
				// Only an existing FLIP_VERTICAL directly below the anchor cancels, because two
				// flips restore the image. Any other transpose gets a new flip stacked on top.
				if (rop.getOperationName().equalsIgnoreCase("transpose") && 
						((TransposeType) rop.getObjectParameter(0)).equals(TransposeDescriptor.FLIP_VERTICAL))
				{
					op.setSource(rop.getSourceObject(0), 0);
					rop.dispose();
					rop = null;
				}
				else
				{
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(root);
					pb.add(TransposeDescriptor.FLIP_VERTICAL);
					op.setSource(JAI.create("transpose",pb,ServiceLocator.getTagDictionary().getRenderingHints(((RenderedImage)pb.getSource(0)).getWidth(),((RenderedImage)pb.getSource(0)).getHeight())), 0);
				}
			}
			else
			{
				ParameterBlock pb = new ParameterBlock();
				pb.addSource(root);
				pb.add(TransposeDescriptor.FLIP_VERTICAL);
				op.setSource(JAI.create("transpose",pb,ServiceLocator.getTagDictionary().getRenderingHints(((RenderedImage)pb.getSource(0)).getWidth(),((RenderedImage)pb.getSource(0)).getHeight())), 0);
			}
			if (apply)
			{
				// Flips send fireLutChanged when applied, whereas rotations send fireSliceChanged.
				slice.fireLutChanged();
			}
		}
	}

	public void flipHorizontal()
	{
		flipHorizontal(true);
	}
	
	public void flipHorizontal(boolean apply)
	{
		// Horizontal flip, following the same steps as flipVertical with FLIP_HORIZONTAL.
		for (int i = 0; i < images.size(); i++)
		{
			DicomImage slice = (DicomImage) images.elementAt(i);
			if (slice == null) continue;
			RenderedImage image = slice.getDisplayImage();
			RenderedOp sndop = null, thdop = null;
			
		//	find the internal source to the convolution op
			RenderedOp op = findOperation(image, "convolve", null);
			if(op == null )	op = findOperation(image, "unsharpmask", null);
			Object root = null;
			if (op != null) {		// look for a convolution as the end of the operation chain
				Object source = op.getSourceObject(0);
				while (source != null && (source instanceof RenderedOp) 
						&& (((RenderedOp)source).getOperationName().equalsIgnoreCase("convolve")
								|| ((RenderedOp)source).getOperationName().equalsIgnoreCase("unsharpmask")))
				{
					op = (RenderedOp) source;
					source = op.getSourceObject(0);
				}
				root = source;
			}
			else if (slice.getWindowOp() != null)
			{
				op = slice.getWindowOp();
				root = op.getSourceObject(0);
			}
			else 
			{
				op = slice.getShiftOp();
				root = op.getSourceObject(0);
			}
			
			// set up annotations
			if (slice.getAnnotations() != null)
				for (int k = 0; k < slice.getAnnotations().size(); k++)
				{
					((Annotation2)slice.getAnnotations().elementAt(k)).flipHorizontal(op.getWidth(), op.getHeight());
				}
			if (slice.getPresentationStates() != null)
			{
				for (int k = 0; k < slice.getPresentationStates().size(); k++)
				{
					((Annotation2)slice.getPresentationStates().elementAt(k)).flipHorizontal(op.getWidth(), op.getHeight());
				}
			}
			
	//		find the root of the chain, if any, and remove its preceding transform
			if (root instanceof RenderedOp)
			{
				RenderedOp rop = (RenderedOp) root;
				// A matching FLIP_HORIZONTAL directly below the anchor is removed rather than
				// doubled.
				if (rop.getOperationName().equalsIgnoreCase("transpose") && 
						((TransposeType) rop.getObjectParameter(0)).equals(TransposeDescriptor.FLIP_HORIZONTAL))
				{
					op.setSource(rop.getSourceObject(0), 0);
					rop.dispose();
					rop = null;
				}
				else
				{
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(root);
					pb.add(TransposeDescriptor.FLIP_HORIZONTAL);
					op.setSource(JAI.create("transpose",pb,ServiceLocator.getTagDictionary().getRenderingHints(((RenderedImage)pb.getSource(0)).getWidth(),((RenderedImage)pb.getSource(0)).getHeight())), 0);
				}
			}
			else
			{
				ParameterBlock pb = new ParameterBlock();
				pb.addSource(root);
				pb.add(TransposeDescriptor.FLIP_HORIZONTAL);
				op.setSource(JAI.create("transpose",pb,ServiceLocator.getTagDictionary().getRenderingHints(((RenderedImage)pb.getSource(0)).getWidth(),((RenderedImage)pb.getSource(0)).getHeight())), 0);
			}
			if (apply)
			{
				slice.fireLutChanged();
			}
		}
	}
	
	public void removeTransposes()
	{
		// Every annotation and presentation state is reset and its points cleared. This happens
		// even when the chain holds no transpose.
		for (int i = 0; i < images.size(); i++)
		{
			DicomImage slice = (DicomImage) images.elementAt(i);
			if (slice == null) continue;
			
			Vector annotations = slice.getAnnotations();
			if (annotations != null)
			{
				for (int j = 0; j < annotations.size(); j++)
				{
					Annotation2 a = (Annotation2) annotations.elementAt(j);
					a.reset();
					a.setPoints((Vector)null);
				}
			}
			
			Vector pStates = slice.getPresentationStates();
			if (pStates != null)
			{
				for (int j = 0; j < pStates.size(); j++)
				{
					Annotation2 a = (Annotation2) pStates.elementAt(j);
					a.reset();
					a.setPoints((Vector)null);
				}
			}

			RenderedImage image = slice.getDisplayImage();
			
	//		remove every transpose operation from the chain
				RenderedOp op = findOperation(image, "transpose", null);
				boolean changed = false;

				// Each pass removes a "transpose" node through the inherited removeOperation and
				// searches again. The loop ends when findOperation returns null.
				while (op != null)
				{
					changed = true;
					removeOperation(image, "transpose", null);
					op = findOperation(image, "transpose", null);
				}
				// Events are fired only if at least one transpose was removed.
				if (changed)
				{
					slice.fireSliceChanged();
					slice.fireLutChanged();
				}
		}
	}
	
	/**
	 * Looks for an existing "Zoom" scale or SubsampleAverage operation in the chain and
	 * updates or replaces it; if none is found, a new one is created on top of the image.
	 * Factors above the threshold use the scale operation, others use SubsampleAverage.
	 */
	public static RenderedOp scaleImage(RenderedImage image, double scale, int interpolationType, boolean apply)
	{
		// A null image gives null. The lookup tries a "Zoom"-tagged scale node first and falls
		// back to a SubsampleAverage node.
		if (image == null) return null;
		RenderedOp op = ImageChain.findOperation(image, "scale", "Zoom");
		if (op == null)
		{
			op = ImageChain.findOperation(image, "SubsampleAverage", "Zoom");
		}
		if (op != null)
		{
			float threshold = 1.0f;
			float thExisting;
			// The "scale" operation stores float factors, while SubsampleAverage stores doubles.
			// Parameter 0 is read as either, so the existing node's kind is not needed here.
			if (op.getObjectParameter(0) instanceof Float)
			{
				thExisting = (Float) op.getObjectParameter(0);
			}
			else
				thExisting = (float) ((Double) op.getObjectParameter(0)).doubleValue();
			
			RenderedImage root = (RenderedImage) op.getSourceObject(0);
			// The target size rounds to the nearest pixel. Example: a 512-wide root at scale 1.5
			// gives (int)(768.5) = 768.
			int width = (int) (root.getWidth() * scale + 0.5);
			int height = (int) (root.getHeight() * scale + 0.5);
			RenderingHints hints = null;
			// When apply is true, the hints are requested with 0, 0 instead of the computed target
			// size.
			if (apply)
			{
				hints = ServiceLocator.getTagDictionary().getRenderingHints(0, 0);
			}
			else
			{
				hints = ServiceLocator.getTagDictionary().getRenderingHints(width, height);
			}
			if (scale > scaleThreshold)
			{
				// The choice depends on the existing node's factor compared with scaleThreshold,
				// not on its operation name. Example: threshold 1.0, an existing factor of 2.0 and
				// a new scale of 1.5 give an in-place update.
				if (thExisting > scaleThreshold)  
				{
					op.setParameter((float) scale, 0);
					op.setParameter((float) scale, 1);
					// Parameters 0 and 1 are the x and y factors, and parameter 4 is the
					// interpolation of the "scale" operation.
					op.setParameter(Interpolation.getInstance(interpolationType), 4);
					op.setRenderingHints(hints);
				}
				else
				{
					// Example: an existing SubsampleAverage factor of 0.5 with a new scale of 2.0
					// means the node kind must change. A new scale node is built over the same
					// root and only returned, so linking it into the chain is left to the caller.
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(root);
					pb.add((float) scale);
					pb.add((float) scale);
					pb.add(0.0f);
					pb.add(0.0f);
					pb.add(Interpolation.getInstance(interpolationType));
					op = JAI.create("scale", pb, hints);
					// Tags the node with the same "Zoom" name the lookups at the top pass to
					// findOperation.
					op.setProperty("nodeOperation", "Zoom");
				}
			}
			else
			{
				if (thExisting > scaleThreshold)  
				{
					// The factor is moving from above the threshold to at or below it, so a new
					// SubsampleAverage node replaces the scale node. It gets double factors and no
					// interpolation.
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(root);
					pb.add(scale);
					pb.add(scale);
					op = JAI.create("SubsampleAverage", pb, hints);
					op.setProperty("nodeOperation", "Zoom");
				}
				else 
				{
					// An existing SubsampleAverage node keeps its kind and takes the new double
					// factors in place.
					op.setParameter(scale, 0);
					op.setParameter(scale, 1);
					op.setRenderingHints(hints);
				}
			}
		}
		else
		{
			// No Zoom node exists, so a new one is built directly over the given image. The same
			// threshold rule picks its operation.
			int width = (int) (image.getWidth() * scale + 0.5);
			int height = (int) (image.getHeight() * scale + 0.5);
			RenderingHints hints = null;
			if (apply)
			{
				hints = ServiceLocator.getTagDictionary().getRenderingHints(0, 0);
			}
			else
			{
				hints = ServiceLocator.getTagDictionary().getRenderingHints(width, height);
			}
			if (scale > scaleThreshold)
			{
				ParameterBlock pb = new ParameterBlock();
				pb.addSource(image);
				pb.add((float) scale);
				pb.add((float) scale);
				pb.add(0.0f);
				pb.add(0.0f);
				pb.add(Interpolation.getInstance(interpolationType));
				op = JAI.create("scale", pb, hints);
				op.setProperty("nodeOperation", "Zoom");
			}
			else
			{
				ParameterBlock pb = new ParameterBlock();
				pb.addSource(image);
				pb.add(scale);
				pb.add(scale);
				op = JAI.create("SubsampleAverage", pb, hints);
				op.setProperty("nodeOperation", "Zoom");
			}
		}
		// Returns the updated node or the newly built one. Callers that get a new node must attach
		// it themselves.
		return op;
	}
}

package imageviewer.loader;

import imageviewer.ImageViewer;
import imageviewer.background.CacheClearer;
import imageviewer.background2.ClientActionNotifier;
import imageviewer.error.MessageSink;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import elrono.dataset.DataSetList;
import elrono.dicom2.EncapsulatedDocumentRecord;
import elrono.dicom2.ExportContext;
import elrono.dicom2.ImageNode;
import elrono.dicom2.PatientNode;
import elrono.dicom2.PresentationState;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.SrDocument;
import elrono.dicom2.Study;
import elrono.util.DicomGroup;

import java.awt.Component;
import java.util.Vector;

/**
 * Loads the selected record into the viewer. With no selection, it loads every patient of the
 * query service instead. As a MessageSink, it starts loading when it receives the "QUERY_THREAD"
 * message.
 */
public class SelectionLoader implements MessageSink {
  private ExportContext queryService;
  private Record selection;
  private LoadOptions loadOptions;
  private int flags;
  private String sourceTag;
	private ImageViewer viewer;
  private ScreenPanel screen;
  private Component owner;

	public SelectionLoader(ExportContext queryService, Record selection, LoadOptions loadOptions, int flags, String sourceTag, ImageViewer viewer, ScreenPanel screen, Component owner) {
		this.viewer = viewer;
    this.queryService = queryService;
    this.selection = selection;
    this.loadOptions = loadOptions;
    this.flags = flags;
    this.sourceTag = sourceTag;
    this.screen = screen;
    this.owner = owner;
	}

	@Override
	public void showError(String message) {
	}

	@Override
	public void showMessage(String message) {
		// Only the "QUERY_THREAD" message triggers a load; any other text is ignored, and a null
		// message throws.
		if (message.equals("QUERY_THREAD")) {
			loadSelection();
		}
	}

	public void loadSelection() {
    String action = "";
    Object parent = null;
		
		if (owner != null && owner.isVisible()) {
			Component parentComponent = owner;
		} else {
			screen.getOwnerFrame();
		}

    Series ser = null;
    Study st = null;
    PatientNode pat = null;
    SrDocument sr = null;
    ImageNode im = null;
    DataSetList dsl = new DataSetList();
		DicomGroup group = null;

    // With no selection, action stays empty and group stays null, so this path always ends in the
    // data-set branch. If the query service is also null, dsl stays empty and nothing is reported
    // or loaded.
    if (selection == null) {
      if (queryService != null) {
        Vector v = queryService.getChildrenByType("PATIENT", false, null);
        for (int i = 0; i < v.size(); i++) {
          pat = (PatientNode) v.elementAt(i);
          DataSetList temp = pat.toDataSet();
          // Every subtree takes the caller's flags as its priority before being merged into dsl.
          temp.setPriority(flags);
          dsl.addAllFrom(temp);
        }
      }
    } else {
      // Types are matched ignoring case. An unrecognised type leaves dsl empty and group null, so
      // nothing is reported or loaded.
      if (selection.getType().equalsIgnoreCase("PATIENT")) {
        action = "PATIENT";
        pat = (PatientNode) selection;
        DataSetList temp = pat.toDataSet();
        temp.setPriority(flags);
        dsl.addAllFrom(temp);
				// Only patient and study selections build a group, and a non-null group sends the
				// load through LoadFileSetScanner instead of the data-set path.
				group = pat.buildGroup();
      } else
      if (selection.getType().equalsIgnoreCase("STUDY")) {
        action = "STUDY";
        st = (Study) selection;
        DataSetList temp = st.toDataSet();
        temp.setPriority(flags);
        dsl.addAllFrom(temp);
				group = st.buildResultGroup();
      } else
      if (selection.getType().equalsIgnoreCase("SERIES")) {
        action = "SERIES";
        ser = (Series) selection;
        st = (Study) ser.getParent();
        DataSetList temp = ser.toDataSet();
        temp.setPriority(flags);
        dsl.addAllFrom(temp);
      } else
      if (selection.getType().equalsIgnoreCase("IMAGE")) {
        im = (ImageNode) selection;
        ser = (Series) im.getParent();
        // Image, presentation, SR and encapsulated-document selections are all reported as
        // "INSTANCE".
        action = "INSTANCE";
        DataSetList temp = im.toDataSet();
        temp.setPriority(flags);
        dsl.addAllFrom(temp);
      } else
      if (selection.getType().equalsIgnoreCase("PRESENTATION")) {
        PresentationState ps = (PresentationState) selection;
        ser = (Series) ps.getParent();
        action = "INSTANCE";
        DataSetList temp = ps.toDataSet();
        temp.setPriority(flags);
        dsl.addAllFrom(temp);
      } else
      if (selection.getType().equalsIgnoreCase("SR DOCUMENT")) {
        sr = (SrDocument) selection;
        ser = (Series) sr.getParent();
        action = "INSTANCE";
        DataSetList temp = sr.toDataSet();
        temp.setPriority(flags);
        dsl.addAllFrom(temp);
      } else
      if (selection.getType().equalsIgnoreCase("ENCAP DOC")) {
        EncapsulatedDocumentRecord doc = (EncapsulatedDocumentRecord) selection;
        ser = (Series) doc.getParent();
        st = (Study) ser.getParent();
        action = "INSTANCE";
        DataSetList temp = doc.toDataSet();
        temp.setPriority(flags);
        dsl.addAllFrom(temp);
      }
    }
		// report the user action when a station name is configured
		if (ServerSettings.getInstance().stationName.length() > 0 && dsl.size() > 0) {
			ClientActionNotifier cn = new ClientActionNotifier(viewer, screen);
			cn.fillFromSelection(dsl, sourceTag, action);
			cn.start();
		}
    if (group != null) {
			// Group loads always use fresh options, so the caller's loadOptions do not apply here.
			LoadOptions opts = new LoadOptions();
		  opts.setScreen(screen);
			LoadFileSetScanner scanner = new LoadFileSetScanner(viewer, opts, group, true, sourceTag, true);
			scanner.setSkipSeriesPrompt(true);
			viewer.getController().register(scanner);
			scanner.start();
    } else if (dsl.size() > 0) {
		  LoadOptions opts;
		  // Caller-supplied options are reused as-is, so the setScreen below changes the caller's
		  // object as well.
		  if (loadOptions != null)
				opts = loadOptions;
			else
				opts = new LoadOptions();
      // The screen is set before propagate so the options passed on already name the target
      // screen.
      opts.setScreen(screen);
      dsl.propagate(opts);
			// The status refresh needs both a ready server connection and the user's
			// refresh-on-select setting.
			if (ServerSettings.getInstance().isReady() && UserSettings.getInstance().isRefreshOnSelect()) {
				dsl.refreshStatus(0);
			}
			// Without openNew, a non-interactive load adds nothing to the main window.
			if (opts.getOpenNew()) {
				CacheClearer ccl = new CacheClearer(dsl, opts.getInteractive(), opts.getInteractive());
				ImageViewer.getInstance().getController().register(ccl);
				ccl.run();
			} else {
				if (opts.getInteractive())
					viewer.getMainWindow().addDataSets(dsl);
			}
    }
	}
}

/*
 * A Record subtype that passes its arguments to Record and reads no attributes of its own.
 */
package elrono.dicom2;

import elrono.dicom.SequenceItem;
import elrono.dataset.DataSet;

public class StubStudy extends Record {

	public StubStudy(DataSet pDataSet, ExportContext pContext, SequenceItem pAttributes) {
		super(pDataSet, pContext, pAttributes);
	}

	@Override
	public void readAttributes() {
	}

}

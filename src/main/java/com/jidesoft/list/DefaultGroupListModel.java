package com.jidesoft.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;

/**
 * This is the default implementation of GroupListModel for the lists which implement {@link GroupableListModel}. The
 * actual group list model doesn't support editing. If you need to support editing the group, you need to write your own
 * group list model to support adding, deleting group from the {@link GroupableListModel}.
 */
class DefaultGroupListModel extends AbstractGroupListModel implements ListModelWrapper {

    /**
     * The cell adapter for individual list data model.
     */
    protected DefaultListModelWrapper _wrapper;

    /**
     * Actual data in rows Map group element - List of element.
     */
    protected Map _groups;

    /**
     * Actual index of group elements. Cell index of the group name - group name
     */
    protected Map _headers;

    /**
     * Created by the field initializer, so it already exists when the constructor registers it
     * with the first model.
     */
    private GroupChangeHandler changeListener = new GroupChangeHandler(this);

    /**
     * Constructor.
     *
     * @param actualModel
     *            the actual data model.
     */
    public DefaultGroupListModel(GroupableListModel actualModel) {

        // Must come before setActualModel, which reads the current model back through the wrapper.
        _wrapper = new DefaultListModelWrapper();
        setActualModel(actualModel);
    }

    /**
     * Sets a new data model. This method will remove the ListDataListener from the old model and add it to the new
     * model.
     *
     * @param model
     *            the new data model.
     */
    public void setActualModel(ListModel model) {
        // Detach from the old model first so its later events no longer rebuild this model's
        // groups.
        if (getActualModel() != null) {
            if (getActualModel() instanceof GroupableListModel) {
                ((GroupableListModel) getActualModel()).removeListGroupChangeListener(changeListener);
            }
            getActualModel().removeListDataListener(changeListener);
        }

        _wrapper.setActualModel(model);

        if (model != null) {
            if (model instanceof GroupableListModel) {
                ((GroupableListModel) model).addListGroupChangeListener(changeListener);
            }
            model.addListDataListener(changeListener);
        }
        // Rebuild last, after the new model is wrapped and listened to, so headers and indexes
        // describe the new data.
        rebuildGroups();
    }

    /**
     * Gets the actual data model.
     *
     * @return the actual data model.
     */
    @Override
    public ListModel getActualModel() {
        return _wrapper.getActualModel();
    }

    /**
     * This method will be called whenever data changes so that we can rebuild the groups.
     */
    final void rebuildGroups() {
        if (_groups == null) {
            _groups = new LinkedHashMap();
        }
        else {
            _groups.clear();
        }

        if (_headers == null) {
            _headers = new LinkedHashMap();
        }
        else {
            _headers.clear();
        }

        ListModel model = getActualModel();
        // A model that can't report groups gets no header rows.
        if (!(model instanceof GroupableListModel)) {
            return;
        }
        GroupableListModel groupableListModel = (GroupableListModel) model;
        Object[] groups = groupableListModel.getGroups();
        Map headerIndexes = new LinkedHashMap();
        // Declared groups are added first and in their order, so a declared group with no elements
        // still gets a header row.
        if (groups != null) {
            for (Object group : groups) {
                _groups.put(group, new ArrayList());
                headerIndexes.put(group, new ArrayList());
            }
        }
        // Groups that appear only on elements are appended in order of first appearance. Within a
        // group, elements keep their model order.
        for (int i = 0; i < groupableListModel.getSize(); i++) {
            Object group = groupableListModel.getGroupAt(i);
            List elements = (List) _groups.get(group);
            if (elements == null) {
                elements = new ArrayList();
                _groups.put(group, elements);
            }
            elements.add(groupableListModel.getElementAt(i));

            elements = (List) headerIndexes.get(group);
            if (elements == null) {
                elements = new ArrayList();
                headerIndexes.put(group, elements);
            }
            elements.add(i);
        }
        // One row per element plus one header per group. Example: elements A(g1), B(g2), C(g1)
        // with groups g1, g2 give indexes [-1, 0, 2, -1, 1] and headers at rows 0 and 3.
        int[] indexes = new int[groupableListModel.getSize() + _groups.size()];
        int index = 0;
        for (Object o : headerIndexes.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            _headers.put(index, entry.getKey());
            // -1 marks a header row, which has no element in the actual model.
            indexes[index] = -1;
            index++;
            for (Object element : (List<?>) entry.getValue()) {
                indexes[index] = (Integer) element;
                index++;
            }
        }
        _wrapper.setIndexes(indexes);
    }

    /**
     * Gets an element from the model at the specified index. This method will delegate to the actual model if it is not
     * a group header. Otherwise, this method will return the group name.
     *
     * @param index
     *            the index.
     * @return the element or the group name.
     */
    @Override
    public Object getElementAt(int index) {
        if (isGroupRow(index)) {
            return _headers.get(index);
        }
        else {
            return _wrapper.getElementAt(index);
        }
    }

    /**
     * Gets size of the list model, including group and actual data.
     *
     * @return the total number of elements, including group and actual data.
     */
    @Override
    public int getSize() {
        return _wrapper.getSize();
    }

    /**
     * Gets the index of a group header for the specified index.
     *
     * @param index
     *            for this composite
     * @return index of group
     */
    @Override
    public int getGroupRowIndex(int index) {
        int headerIndex = -1;
        if (isGroupRow(index)) {
            headerIndex = index;
        }
        else {
            // Header keys are inserted in ascending row order, so the loop can stop at the first
            // header past the index. The result stays -1 when no header comes before it.
            for (Object o : _headers.keySet()) {
                int i = (Integer) o;
                if (i <= index) {
                    headerIndex = i;
                }
                else {
                    break;
                }
            }
        }
        return headerIndex;
    }

    /**
     * Gets the next group header index. If there is no later header, the return value will be the size of the
     * model.<br>
     *
     * @param index
     *            the index of the current group row.
     * @return the next group index.
     */
    @Override
    public int getNextGroupRowIndex(int index) {
        // Unlike isGroupRow, an out-of-range index throws here.
        if (index < 0 || index >= getSize()) {
            throw new IllegalArgumentException(indexOutOfBoundsMessage(index));
        }
        // Defaults to the row count when the index is in the last group.
        int nextIndex = getSize();
        for (Object o : _headers.keySet()) {
            int i = (Integer) o;
            if (i > index) {
                nextIndex = i;
                break;
            }
        }
        return nextIndex;
    }

    /**
     * Checks if an index is a group row.
     *
     * @param index
     *            the index to be checked.
     * @return true if the index is a group row. Otherwise return false.
     */
    @Override
    public boolean isGroupRow(int index) {
        // An out-of-range index is simply not a group row rather than an error.
        if (index < 0 || index >= getSize()) {
            return false;
        }
        return _headers.containsKey(index);
    }

    /**
     * Gets all index of cells where group header will be shown.
     *
     * @return index of cells where group header will be shown.
     */
    @Override
    public int[] getGroupCellIndices() {
        // Results come out in ascending row order because headers were inserted in that order.
        int[] groupCellIndices = new int[_headers.size()];
        int index = 0;
        for (Object o : _headers.keySet()) {
            int i = (Integer) o;
            groupCellIndices[index++] = i;
        }
        return groupCellIndices;
    }

    private String indexOutOfBoundsMessage(int index) {
        return java.lang.String.format(
                "index must be between 0(inclusive) && size(%d, exclusive), but it is %d",
                getSize(), index);
    }

    /**
     * Gets the actual index between to the actual data model. If index is on group row, this method will return -1.
     *
     * @param index
     *            index the row index,
     * @return actual index between the row index and the actual model.
     */
    @Override
    public int getActualIndexAt(final int index) {
        return _wrapper.getActualIndexAt(index);
    }

    /**
     * Gets the index in the composite from the index in sub model.
     *
     * @param indexInCompositeModel
     *            the index in the composite model.
     * @return index in the sub model.
     */
    @Override
    public int getIndexAt(int indexInCompositeModel) {
        return _wrapper.getIndexAt(indexInCompositeModel);
    }
}

/*
 * Converts indices between a list model and the models it wraps, following chains of
 * ListModelWrapper through getActualModel. It can also find the wrapped model that matches a
 * class, or the innermost one. The getActualIndexAt methods map an index inward, one wrapper at a
 * time. The getIndexAt methods map an index outward, from the innermost model back to the outer
 * one.
 */
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

/**
 * Utility class for ListModelWrapper
 */
public class ListModelWrapperUtils {

    public static int getActualIndexAt(ListModel actualModel, int index, ListModel rootModel) {
        // Recursion stops once the chain reaches rootModel. For wrapper A over wrapper B over root
        // R, if A maps 3 to 5 and B maps 5 to 7, the result is 7. If the chain ends at a
        // non-wrapper that is not rootModel, the result is -1.
        if (actualModel == rootModel) {
            return index;
        }
        if (actualModel instanceof ListModelWrapper) {
            int idx = ((ListModelWrapper) actualModel).getActualIndexAt(index);
            return getActualIndexAt(((ListModelWrapper) actualModel).getActualModel(), idx, rootModel);        
        }
        else {
            return -1;
        }
    }

    public static int getActualIndexAt(ListModel model, int index) {
        // With no root given, the index is mapped through every wrapper down to the innermost
        // non-wrapper model. A plain model returns the index unchanged.
        if (model instanceof ListModelWrapper) {
            int idx = ((ListModelWrapper) model).getActualIndexAt(index);
            return getActualIndexAt(((ListModelWrapper) model).getActualModel(), idx);
        }
        else {
            return index;
        }
    }

    public static int getIndexAt(ListModel model, ListModel rootModel, int index) {
        List<ListModel> listModels = new ArrayList<ListModel>();
        // Wrappers are collected outermost first. The loop breaks after stepping onto rootModel,
        // so the root itself is never added. If rootModel is never reached, every wrapper in the
        // chain is collected.
        while (model instanceof ListModelWrapper) {
            listModels.add(model);
            model = ((ListModelWrapper) model).getActualModel();
            if (model == rootModel) {
                break;
            }
        }

        int idx = index;
        // The walk goes backwards because the index belongs to the innermost model. Each wrapper
        // then turns its inner index into its own, from the inside out.
        for (int i = listModels.size() - 1; i >= 0 ; i--) {
            ListModelWrapper wrapper = (ListModelWrapper) listModels.get(i);
            idx = wrapper.getIndexAt(idx);
        }
        return idx;
    }

    public static int getIndexAt(ListModel model, int index) {
        List<ListModel> listModels = new ArrayList<ListModel>();
        while (model instanceof ListModelWrapper) {
            listModels.add(model);
            model = ((ListModelWrapper) model).getActualModel();
        }

        int idx = index;
        for (int i = listModels.size() - 1; i >= 0 ; i--) {
            ListModelWrapper wrapper = (ListModelWrapper) listModels.get(i);
            idx = wrapper.getIndexAt(idx);
        }
        return idx;
    }

    /**
     * Gets the actual list model object of the given class.
     * 
     * @param model the list model, possibly a wrapper
     * @param clazz the class to look for
     * @return the actual list model of the same class or null.
     */
    public static ListModel getActualListModel(ListModel model, Class clazz) {
        // A null model gives null, while a null class returns the model unchanged.
        if (model == null) {
            return null;
        }
        if (clazz == null) {
            return model;
        }
        // Matches subclasses too, so the outermost model that is an instance of clazz is returned.
        if (clazz.isAssignableFrom(model.getClass())) {
            return model;
        }
        else if (model instanceof ListModelWrapper) {
            return getActualListModel(((ListModelWrapper) model).getActualModel(), clazz);
        }
        else {
            return null;
        }
    }

    /**
     * Follows getActualModel until it reaches a model that is not a wrapper, and returns that
     * innermost model.
     */
    public static ListModel getActualListModel(ListModel model) {
        if (model == null) {
            return null;
        }
        if (!(model instanceof ListModelWrapper)) {
            return model;
        }
        else {
            return getActualListModel(((ListModelWrapper) model).getActualModel());
        }
    }
}

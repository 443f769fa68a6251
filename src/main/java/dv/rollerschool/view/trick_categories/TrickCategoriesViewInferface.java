/*
 * Contract for a category list view: replace its data, rebuild its rows, and report the category
 * the user tapped.
 */
package dv.rollerschool.view.trick_categories;

import dv.rollerschool.model.TrickCategory;

import java.util.ArrayList;

public interface TrickCategoriesViewInferface {

    void setViewModel(ArrayList<TrickCategory> viewModel);
    void setCategoriesClickListener(OnClickListener onClickListener);
    void reload();


    interface OnClickListener {

        void onClick(TrickCategory category);
    }
}

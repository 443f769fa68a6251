/*
 * Shows a list of trick categories as a styled ListView, one TrickCategoryCell per category, and
 * reports taps with the tapped category. The inner adapter reads the mViewModel field on every
 * call. So setViewModel only swaps that reference, and reload() tells the adapter to rebuild the
 * visible rows from it.
 */
package dv.rollerschool.view.trick_categories;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import dv.rollerschool.R;
import dv.rollerschool.model.TrickCategory;
import dv.rollerschool.view.DP;

import java.util.ArrayList;

public class TrickCategoriesView extends ListView implements TrickCategoriesViewInferface {

    /**
     * Divider thickness in dp; DP.from turns it into pixels.
     */
    private static int kDividerHeight = 1;

    private final BaseAdapter mAdapter;
    private ArrayList<TrickCategory> mViewModel;

    public TrickCategoriesView(Context context) {
        this(context, null);
    }


    public TrickCategoriesView(Context context, ArrayList<TrickCategory> viewModel) {
        super(context);

        // Setting up appearance
        {
            setDivider(new ColorDrawable(getResources().getColor(R.color.separatorColor)));
            setDividerHeight(DP.from(kDividerHeight));
            setBackgroundResource(R.color.backgroundColor);
        }

        // Setting up data
        {
            // A null model becomes an empty list, so the adapter's size and get calls always have
            // a list to read.
            mViewModel = viewModel == null ? new ArrayList<>() : viewModel;

            mAdapter = new BaseAdapter() {
                @Override public int getCount() { return mViewModel.size(); }
                @Override public TrickCategory getItem(int position) { return mViewModel.get(position); }
                @Override public long getItemId(int position) { return position; }

                @Override public View getView(int position, View convertView, ViewGroup parent) {

                    // Recycled rows are rebound instead of rebuilt; the cast relies on this list
                    // only ever producing TrickCategoryCell rows.
                    TrickCategoryCell cell = (TrickCategoryCell) convertView;
                    if (cell == null) cell = new TrickCategoryCell(getContext());
                    cell.setViewModel(getItem(position));

                    return cell;
                }
            };

            setAdapter(mAdapter);
        }
    }

    public void setViewModel(ArrayList<TrickCategory> viewModel) {
        // The caller's list is kept by reference, so later changes to it show up after the next
        // reload().
        mViewModel = viewModel;
        reload();
    }

    @Override public void reload() {
        mAdapter.notifyDataSetChanged();
    }

    public void setCategoriesClickListener(TrickCategoriesViewInferface.OnClickListener onClickListener) {
        // The row position is used directly as the index into the current model list.
        setOnItemClickListener((parent, view, position, id) -> onClickListener.onClick(mViewModel.get(position)));
    }
}

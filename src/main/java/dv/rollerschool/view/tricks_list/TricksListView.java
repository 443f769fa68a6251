/*
 * Shows a list of Trick rows without list dividers, built by an inner adapter that reads the
 * mViewModel field on each call. Row taps go to the OnTrickClick listener. Learn-button taps go to
 * the OnLearnClick listener, which the adapter hands to each cell as it binds that cell.
 */
package dv.rollerschool.view.tricks_list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import dv.rollerschool.R;
import dv.rollerschool.model.Trick;

import java.util.ArrayList;

public class TricksListView extends ListView implements TricksListViewInterface {

    private final BaseAdapter mAdapter;
    private ArrayList<Trick> mViewModel;
    /**
     * Handed to every cell in getView; it is whatever was last passed to
     * setOnLearnTrickClickListener.
     */
    private TricksListViewInterface.OnLearnClick mOnLearnListener;


    public TricksListView(Context context, ArrayList<Trick> viewModel) {
        super(context);

        // Each TrickCell draws its own bottom separator line instead.
        setDivider(null);
        setBackgroundResource(R.color.backgroundColor);

        mViewModel = viewModel == null
                ? new ArrayList<>()
                : viewModel;

        mAdapter = new BaseAdapter() {

            @Override public int getCount() { return mViewModel.size(); }
            @Override public Object getItem(int position) { return mViewModel.get(position); }
            @Override public long getItemId(int position) { return position; }

            @Override public View getView(int position, View convertView, ViewGroup parent) {
                TrickCell cell = (TrickCell) convertView;
                if (cell == null) cell = new TrickCell(context);
                cell.setViewModel(mViewModel.get(position));
                // Set on every bind, so recycled cells pick up the latest listener.
                cell.setOnLearnListener(mOnLearnListener);

                return cell;
            }
        };

        setAdapter(mAdapter);
    }

    @Override public void setViewModel(ArrayList<Trick> viewModel) {
        mViewModel = viewModel;
        reload();
    }

    @Override public void reload() {
        mAdapter.notifyDataSetChanged();
    }

    @Override public void setOnTrickClickListener(OnTrickClick onTrickClickListener) {

        // The position indexes the current model list directly.
        setOnItemClickListener((parent, view, position, id) ->
                onTrickClickListener.onTrickClick(mViewModel.get(position)));
    }

    @Override public void setOnLearnTrickClickListener(OnLearnClick onLearnListener) {
        // Rows already visible receive the new listener only when they are next bound, for example
        // after reload().
        mOnLearnListener = onLearnListener;
    }
}

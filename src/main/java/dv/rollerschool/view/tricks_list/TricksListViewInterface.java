/*
 * Contract between a trick list view and the code that drives it: the view takes a list of tricks,
 * can be told to rebuild, and reports row taps and learn taps through nested callbacks. The
 * remove-ads and video callbacks also carry a Trick; the video one adds the source of the tap.
 */
package dv.rollerschool.view.tricks_list;

import dv.rollerschool.model.Trick;
import dv.rollerschool.service.AnalyticsInterface;

import java.util.ArrayList;

public interface TricksListViewInterface {

    void setViewModel(ArrayList<Trick> viewModel);
    void setOnTrickClickListener(TricksListViewInterface.OnTrickClick onTrickClickListener);
    void setOnLearnTrickClickListener(TricksListViewInterface.OnLearnClick onLearnListener);
    void reload();


    interface OnTrickClick {
        void onTrickClick(Trick trick);
    }

    interface OnLearnClick {
        void onLearnClick(Trick trick);
    }

    interface OnRemoveAdsClick {
        void onRemoveAdsClick(Trick trick);
    }

    interface OnVideoClick {
        void onVideoClick(Trick trick, AnalyticsInterface.VideoClickSource source);
    }
}

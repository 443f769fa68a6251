/*
 * The operations a trick detail view offers: replace the shown trick and attach handlers for
 * video, learn and buy-pro taps.
 */
package dv.rollerschool.view.trick;

import dv.rollerschool.model.Trick;
import dv.rollerschool.view.tricks_list.TricksListViewInterface;

public interface TrickViewInterface {
    void setViewModel(Trick viewModel);
    void setOnClickVideoListener(TricksListViewInterface.OnVideoClick listener);
    void setOnLearnTrickListener(TricksListViewInterface.OnLearnClick listener);
    void setOnRemoveAdsClickListener(TricksListViewInterface.OnRemoveAdsClick listener);
}

/*
 * A check-style button whose visibility, enabled state and icon follow a Trick. It stays invisible
 * until a trick is given and whenever null is passed. It is enabled only when the trick is already
 * learned or can be learned.
 */
package dv.rollerschool.view;

import android.content.Context;
import android.view.View;

import dv.rollerschool.R;
import dv.rollerschool.model.Trick;
import dv.rollerschool.service.CurrentProfile;

public class LearnTrickButton extends ResizableImage {

    public LearnTrickButton(Context context) {
        super(context);
        setVisibility(View.INVISIBLE);
    }

    public void setTrick(Trick trick){
        if (trick == null){
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        setEnabled(trick.isLearned() || trick.canLearn());
        // Branch order decides the icon: a learned trick always shows the selected check, even if
        // premium. The lock shows only for unlearned premium tricks while the profile is not pro,
        // even when canLearn is true.
        if (trick.isLearned()){
            setBackgroundResource(R.drawable.check_selected);
        } else if (trick.isPremium() && !CurrentProfile.instance.isPro()){
            // pro is closed
            setBackgroundResource(R.mipmap.icon_locked);
        } else if (trick.canLearn()){
            setBackgroundResource(R.drawable.check);
        } else {
            setBackgroundResource(R.drawable.check_disabled);
        }
    }
}

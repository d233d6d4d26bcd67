package taltelio.ads.turnoffad;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hightlyrecomended.ads.ads.R;

/**
 * Overlay over the status screen while the balance is fetched. done() and hide() can come before
 * the view exists, so the state is kept and applied once the view is created.
 */
public class TurnOffAdProcessFragment extends Fragment {
    private boolean isDone;
    private boolean isHidden;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_turn_off_ad_process, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyState();
    }

    /**
     * The target is reached: the overlay shows the done icon and stays, even if it was hidden.
     */
    public void done() {
        isDone = true;
        isHidden = false;
        applyState();
    }

    public void hide() {
        isHidden = true;
        applyState();
    }

    private void applyState() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        ImageView icon = (ImageView) view.findViewById(R.id.turn_off_ad_process_icon);
        if (isDone) {
            icon.setImageDrawable(UIBuilderTurnOffAd.getDoneIcon());
            view.findViewById(R.id.turn_off_ad_process_progress).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.turn_off_ad_process_text)).setText(R.string.turn_off_ad_done);
        } else {
            icon.setImageDrawable(UIBuilderTurnOffAd.getProcessIcon());
        }
    }
}

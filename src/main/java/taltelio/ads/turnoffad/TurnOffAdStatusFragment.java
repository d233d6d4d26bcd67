/*
 * Shows the user's progress toward a points goal earned through a Tapjoy offerwall, and switches
 * ads off once the goal is reached. The factory stores the SDK key and placement name as
 * arguments, which are read on attach and checked on each resume before connecting to Tapjoy. A
 * successful connect registers earn, view and video listeners and requests the balance. Every
 * balance reply updates the shared point counters and redraws the progress on the UI thread. The
 * earn button opens the offerwall placement, and closing it or earning currency triggers another
 * balance request.
 */
package taltelio.ads.turnoffad;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import hightlyrecomended.ads.ads.R;

import java.util.Hashtable;

public class TurnOffAdStatusFragment extends Fragment {
    private final static String TAG = "{TurnOffAdStatusFragment}";
    private static String EXTRAS_KEY_SDK = "sdk_key";
    private static String EXTRAS_PLACEMENT_SDK = "placement_key";
    private UIBuilderTurnOffAd uiBuilder;
    private Button btnEarnPoints;
    private View.OnClickListener btEarnPointClickListener;
    private String tapjoySDKKey;
    private String placementName;
    private ProgressBar progress;
    /**
     * Goal and current balance are floats shared between the Tapjoy callbacks and the UI
     * runnables; hideProgress compares them to decide whether ads are switched off.
     */
    private float maxPoints = 100;
    private float curPoints = 0;
    private TextView pointsNeededTop;
    private TextView pointsNeededBottom;
    private TextView currentPoints;
    private TJPlacement offerwallPlacement;
    private Context context;
    private View toolbarView;
    private TurnOffAdProcessFragment processFragment;

    /**
     * One listener is shared by the connect, earned-currency, view-close and video-complete
     * callbacks. A reply may arrive off the UI thread, so the update is posted through
     * applyProgress.
     */
    private TJGetCurrencyBalanceListener balanceListener = new TJGetCurrencyBalanceListener() {
        @Override
        public void onGetCurrencyBalanceResponse(String s, int i) {
            Log.v(TAG, "onGetCurrencyBalanceResponse s = " + s + " i = " + i);
            // The integer balance replaces the stored value rather than adding to it, so repeated
            // replies for the same balance are harmless.
            curPoints = i;
            applyProgress();
        }

        @Override
        public void onGetCurrencyBalanceResponseFailure(String s) {
            showNoInternetMessage();
        }
    };
    /**
     * Listeners are registered in onConnectSuccess before the first balance request, so later
     * earnings also refresh the display.
     */
    TJConnectListener tjConnectListener = new TJConnectListener() {

        @Override
        public void onConnectSuccess() {
            TurnOffAdStatusFragment.this.onConnectSuccess();
            Tapjoy.getCurrencyBalance(balanceListener);

        }

        @Override
        public void onConnectFailure() {
            onConnectFail();
        }

    };

    public TurnOffAdStatusFragment() {
    }

    /**
     * Arguments travel in the Bundle so they survive fragment recreation. onAttach reads them
     * back, and onResume throws if either is empty.
     */
    public static TurnOffAdStatusFragment getInstance(String tapjoySDKKey, String tapJoyPlacementName) {
        TurnOffAdStatusFragment statusFragment = new TurnOffAdStatusFragment();
        Bundle args = new Bundle();
        args.putString(EXTRAS_KEY_SDK, tapjoySDKKey);
        args.putString(EXTRAS_PLACEMENT_SDK, tapJoyPlacementName);

        statusFragment.setArguments(args);
        return statusFragment;
    }

    /**
     * Callbacks can arrive after the fragment is detached; with no activity the toast and the
     * hiding of the process view are skipped.
     */
    private void showNoInternetMessage() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "The Internet connection required", Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept only for TurnOffAdsUtils.setOffAds and cleared on detach, so a goal reached after
        // detach passes a null context.
        context = activity.getBaseContext();
        initArguments();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    private void initArguments() {
        Bundle args = getArguments();
        if (args != null) {
            tapjoySDKKey = args.getString(EXTRAS_KEY_SDK);
            placementName = args.getString(EXTRAS_PLACEMENT_SDK);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_turn_off_ad_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        btnEarnPoints = (Button) view.findViewById(R.id.btn_earn_points);
        pointsNeededTop = (TextView) view.findViewById(R.id.points_needed_top);
        pointsNeededBottom = (TextView) view.findViewById(R.id.points_needed_bottom);
        currentPoints = (TextView) view.findViewById(R.id.points_current);
        toolbarView = view.findViewById(R.id.toolbar);

        btEarnPointClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callShowOffers();
            }
        };
        btnEarnPoints.setOnClickListener(btEarnPointClickListener);
        // The full theme is applied only when every builder value is set. Otherwise only a nonzero
        // primary color is used, for the toolbar.
        if (UIBuilderTurnOffAd.validateBuilder()) {
            progress.setProgressDrawable(UIBuilderTurnOffAd.getProgressBarDrawable());
            btnEarnPoints.setBackgroundColor(UIBuilderTurnOffAd.getPrimaryColor());
            currentPoints.setTextColor(UIBuilderTurnOffAd.getPrimaryColor());
            toolbarView.setBackgroundColor(UIBuilderTurnOffAd.getPrimaryColor());
        } else {
            if (UIBuilderTurnOffAd.getPrimaryColor() != 0)
                toolbarView.setBackgroundColor(UIBuilderTurnOffAd.getPrimaryColor());
            // Only logs a stack trace as a hint that the UI builder is incomplete
            try {
                throw new Exception("Set all data to uibuilder", new Throwable());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void showProgress() {
        // A new process fragment replaces whatever is in container_proc on each connect. Allowing
        // state loss lets the commit run after state is saved, and any other transaction error is
        // ignored.
        processFragment = new TurnOffAdProcessFragment();
        try {
            getFragmentManager().beginTransaction().replace(R.id.container_proc, processFragment).commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    private void hideProgress() {
        if (processFragment != null) {
            // Example: a balance of 100 against a goal of 100 marks the process done and stores
            // the ads-off flag; 99 only hides it. With no process fragment yet, nothing happens.
            if (curPoints >= maxPoints) {
                processFragment.done();

                TurnOffAdsUtils.setOffAds(context, true);
            } else {
                processFragment.hide();
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen reconnects and shows the process view
        // again.
        if(TextUtils.isEmpty(tapjoySDKKey) || TextUtils.isEmpty(placementName)){
            throw new NullPointerException("tapjoySDKKey and tapJoyPlacementName can't be empty");
        }
        connectToTapjoy();
    }

    private void applyProgress() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // maxPoints is a float, so the division is not truncated. With 40 points: 100
                    // / 100 * 40 = 40; with a goal of 200 it would be 0.5 * 40 = 20.
                    float prog = 100 / maxPoints * curPoints;
                    progress.setProgress((int) prog);
                    currentPoints.setText(String.valueOf((int) curPoints));
                    pointsNeededTop.setText((int) maxPoints + " points");
                    pointsNeededBottom.setText("of " + (int) maxPoints);

                    setTextToButton(curPoints);
                    hideProgress();
                }
            });
        }
    }

    private void setTextToButton(float currentP) {
        // Exact zero shows the first-time label; any positive balance shows the "earn more" label.
        if (currentP == 0) {
            btnEarnPoints.setText(getResources().getText(R.string.earn_points).toString());
        } else {
            btnEarnPoints.setText(getResources().getText(R.string.earn_more_points).toString());
        }
    }

    private void connectToTapjoy() {
        showProgress();
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

        // The returned flag is only logged; success or failure is reported through
        // tjConnectListener.
        boolean isTapjoyConnected = Tapjoy.connect(getActivity().getApplicationContext(), tapjoySDKKey, connectFlags, tjConnectListener);
        Log.v(TAG, "Tap Joy Connected = " + isTapjoyConnected);
    }

    /**
     * Each listener only re-requests the balance, so the display updates after currency is earned,
     * the offerwall view closes or a video completes.
     */
    public void onConnectSuccess() {
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            @Override
            public void onEarnedCurrency(String currencyName, int amount) {
                Tapjoy.getCurrencyBalance(balanceListener);
            }
        });
        Tapjoy.setTapjoyViewListener(new TJViewListener() {
            @Override
            public void onViewWillOpen(int i) {

            }

            @Override
            public void onViewWillClose(int i) {
                Tapjoy.getCurrencyBalance(balanceListener);
            }

            @Override
            public void onViewDidOpen(int i) {

            }

            @Override
            public void onViewDidClose(int i) {
                Tapjoy.getCurrencyBalance(balanceListener);
            }
        });
        Tapjoy.setVideoListener(new TJVideoListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoError(int i) {

            }

            @Override
            public void onVideoComplete() {
                Tapjoy.getCurrencyBalance(balanceListener);
            }
        });

    }

    /**
     * hideProgress is also called directly, so the process view is hidden even when no activity is
     * available for the toast.
     */
    public void onConnectFail() {
        showNoInternetMessage();
        hideProgress();
    }

    private void callShowOffers() {
        // A new placement is built on every click; content is shown from onContentReady once the
        // request has loaded it.
        offerwallPlacement = new TJPlacement(getActivity(), placementName, new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
                if (!tjPlacement.isContentAvailable()) {
                    Log.e(TAG, "onRequestSuccess = " + tjPlacement.getGUID());
                    tjPlacement.showContent();
                }
            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                Log.e(TAG, "onRequestFailure");
                // A failed request shows the same connection toast and hides the process view.
                showNoInternetMessage();
            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                tjPlacement.showContent();
                Log.e(TAG, "onContentReady");
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {

            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                Log.e(TAG, "onContentDismiss");
            }

            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
                Log.e(TAG, "onPurchaseRequest");

            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                Log.e(TAG, "onRewardRequest");

            }
        });
        offerwallPlacement.requestContent();
    }
}

/*
 * A dialog built from the arguments that newInstance packs. onCreateDialog reads the reward amount
 * and type back to write its message, and each button reports to the listener set with
 * setListener.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** Asks whether to watch the rewarded ad that saves the picture, naming the reward. */
public class AdDialogFragment extends DialogFragment {

    public interface Listener {
        void onAdStarted();

        void onAdSkipped();
    }

    private static final String REWARD_AMOUNT = "rewardAmount";
    private static final String REWARD_TYPE = "rewardType";

    private Listener listener;

    /**
     * The values go in the arguments bundle rather than in fields, so they come back when the
     * system recreates the fragment; newInstance(5, "coins") gives a message ending "earn 5
     * coins.".
     */
    public static AdDialogFragment newInstance(int rewardAmount, String rewardType) {
        Bundle arguments = new Bundle();
        arguments.putInt(REWARD_AMOUNT, rewardAmount);
        arguments.putString(REWARD_TYPE, rewardType);
        AdDialogFragment fragment = new AdDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The listener is a plain field, so it has to be set before either button is pressed.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle("Save your picture")
                .setMessage("Watch a short ad to save your picture and earn "
                        + arguments.getInt(REWARD_AMOUNT) + " " + arguments.getString(REWARD_TYPE) + ".")
                .setPositiveButton("Start", (dialog, which) -> listener.onAdStarted())
                .setNegativeButton("Skip", (dialog, which) -> listener.onAdSkipped())
                .create();
    }
}

// Stand-in for the chogazo viewer SDK's yes/no dialog: a small working dialog that reports the
// chosen button to its listener.
package jp.bpsinc.android.chogazo.viewer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class SimpleYesNoDialog extends DialogFragment {

    public interface YesNoListener {
        void onDialogPositiveClick(int what, Bundle bundle);

        void onDialogNegativeClick(int what, Bundle bundle);
    }

    private YesNoListener mListener;

    public static void show(int what, FragmentManager fm, String title, String message,
            String positive, String negative, Bundle argument, YesNoListener listener) {
        SimpleYesNoDialog dialog = new SimpleYesNoDialog();
        Bundle args = new Bundle();
        args.putInt("what", what);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putBundle("argument", argument);
        dialog.setArguments(args);
        dialog.mListener = listener;
        dialog.setCancelable(false);
        dialog.show(fm, "SimpleYesNoDialog" + what);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // After a re-creation the hosting activity is the listener.
        if (mListener == null && getActivity() instanceof YesNoListener) {
            mListener = (YesNoListener) getActivity();
        }
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mListener.onDialogPositiveClick(args.getInt("what"), args.getBundle("argument"));
                } else {
                    mListener.onDialogNegativeClick(args.getInt("what"), args.getBundle("argument"));
                }
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), onClick)
                .setNegativeButton(args.getString("negative"), onClick)
                .create();
    }
}

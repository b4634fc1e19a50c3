// Stand-in for the chogazo viewer SDK's OK dialog: a small working dialog that reports its OK to
// the hosting activity.
package jp.bpsinc.android.chogazo.viewer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class SimpleOkDialog extends DialogFragment {

    public interface OkListener {
        void onDialogOkClick(int what, Bundle bundle);
    }

    public static void show(int what, FragmentManager fm, String title, String message,
            String positive, Bundle argument) {
        SimpleOkDialog dialog = new SimpleOkDialog();
        Bundle args = new Bundle();
        args.putInt("what", what);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putBundle("argument", argument);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        dialog.show(fm, "SimpleOkDialog" + what);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof OkListener) {
                            ((OkListener) getActivity()).onDialogOkClick(args.getInt("what"),
                                    args.getBundle("argument"));
                        }
                    }
                })
                .create();
    }
}

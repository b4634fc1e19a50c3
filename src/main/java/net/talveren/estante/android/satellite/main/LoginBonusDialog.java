/*
 * Shows a login bonus dialog that cannot be cancelled: one stamp image for each stamp in the point
 * data, a background chosen by the stamp count, and a read button whose label depends on an action
 * code. createArgs packs the data, action and episode id, show attaches the dialog, and
 * onCreateDialog reads them back and passes them to setupViews. Images are registered with a
 * ViewResouceManager that onDestroyView cleans up. The read button hands the episode id to the
 * host activity, and the point button opens the point screen through MainActivity.
 */
package net.talveren.estante.android.satellite.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteInterface;
import net.talveren.estante.android.satellite.api.point.LoginPointData;
import net.talveren.estante.android.satellite.util.LogUtil;
import net.talveren.estante.android.satellite.util.ViewResourceCleaner.ImageViewResourceCleaner;
import net.talveren.estante.android.satellite.util.ViewResourceCleaner.ViewResouceManager;
import net.talveren.estante.android.satellite.view.CloseFloatButton;

/**
 * ログインボーナスダイアログ表示用コントローラ
 */
public class LoginBonusDialog extends DialogFragment {
    /**
     * SOURCE retention keeps these codes in source only; BUTTON_LABEL gives each a string, with
     * CONTINUE and CONTINUE_NEXT sharing one.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
        /**
         * 初日
         */
        int INIT = 0;
        /**
         * 継続
         */
        int CONTINUE = 1;
        /**
         * 初日+前回エピソード
         */
        int CURRENT_FIRST = 2;
        /**
         * 継続で次エピソードを開く
         */
        int CONTINUE_NEXT = 3;
    }

    /**
     * Bundle keys shared by createArgs and onCreateDialog.
     */
    private static final String ARG_POINT = "point";
    private static final String ARG_ACTION  = "action";
    private static final String ARG_EPISODE_ID = "episode_id";
    private static final String DLG_TAG = "point";
    private static final String TAG = LoginBonusDialog.class.getSimpleName();


    /** スタンプのImageView の一覧 */
    private static final List<Integer> STAMP_IDS = Arrays.asList(
            R.id.dialog_point_day_1, R.id.dialog_point_day_2,R.id.dialog_point_day_3,
            R.id.dialog_point_day_4, R.id.dialog_point_day_5,R.id.dialog_point_day_6,
            R.id.dialog_point_day_7
    );

    /**
     * スタンプ数と背景画像のマップ
     */
    private static final SparseIntArray BG_TEMPLATE = new SparseIntArray(Action.CONTINUE_NEXT+1);
    static {
        // Keys are stamp counts 1 to 7; counts 1, 2, 4 and 6 share the same background, and any
        // other count makes get return 0.
        BG_TEMPLATE.put(1, R.drawable.bonus_bg_1);
        BG_TEMPLATE.put(2, R.drawable.bonus_bg_1);
        BG_TEMPLATE.put(3, R.drawable.bonus_bg_3);
        BG_TEMPLATE.put(4, R.drawable.bonus_bg_1);
        BG_TEMPLATE.put(5, R.drawable.bonus_bg_5);
        BG_TEMPLATE.put(6, R.drawable.bonus_bg_1);
        BG_TEMPLATE.put(7, R.drawable.bonus_bg_7);
    }

    /**
     * ボタンテキスト
     */
    private static final SparseIntArray BUTTON_LABEL = new SparseIntArray(Action.CONTINUE_NEXT+1);
    static {
        BUTTON_LABEL.put(Action.INIT, R.string.bonus_init);
        BUTTON_LABEL.put(Action.CONTINUE, R.string.bonus_continue);
        BUTTON_LABEL.put(Action.CURRENT_FIRST,R.string.bonus_current_first);
        BUTTON_LABEL.put(Action.CONTINUE_NEXT,R.string.bonus_continue);
    }

    /**
     * The host activity implements this to receive the read tap; an activity without it gets only
     * the dismiss.
     */
    public interface OnClickReadListener {
        void onLoginBonusReadClick(int episodeId);
    }

    /**
     * Created in onCreateDialog and cleaned up in onDestroyView.
     */
    private ViewResouceManager mViewResouceManager;



    public static Bundle createArgs(@NonNull LoginPointData data, int action,int episodeId) {
        Bundle args = new Bundle(3);
        args.putSerializable(ARG_POINT, data);
        args.putInt(ARG_ACTION, action);
        args.putInt(ARG_EPISODE_ID, episodeId);
        return args;
    }

    /**
     * Not cancelable, so back and outside taps do nothing and only the buttons close the dialog.
     */
    public static void show(FragmentManager manager, Bundle args) {
        LoginBonusDialog dialog = new LoginBonusDialog();
        dialog.setArguments(args);
        dialog.setCancelable(false);
        dialog.show(manager, DLG_TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = new Dialog(getActivity());
        // requestFeature must come before setContentView, or the window throws.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.login_bonus_view);
        LogUtil.v(getArguments().toString());

        LoginPointData data = (LoginPointData)getArguments().getSerializable(ARG_POINT);
        int action = getArguments().getInt(ARG_ACTION);
        int episodeId = getArguments().getInt(ARG_EPISODE_ID);
        mViewResouceManager = new ViewResouceManager(getContext());

        setupViews(d, data, action, episodeId);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return d;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewResouceManager.cleanUp();
    }

    private void setupViews(Dialog d, LoginPointData data, int action, final int episodeId) {
        ImageView bgView = find(d, R.id.dialog_point_bg);
        List<ImageView> stamps = findStampViews(d);
        Button readButton = find(d, R.id.dialog_point_button);
        CloseFloatButton closeButton = find(d, R.id.dialog_point_close);
        View consume = find(d, R.id.dialog_point_consume);
        Button dialogPointGetButton = find(d, R.id.dialog_point_get);

        // The stamp count must lie between 1 and 7: it indexes the seven stamp views and picks the
        // background.
        int count = data.stamps.length;
        mViewResouceManager.add(R.id.dialog_point_bg,
                new ImageViewResourceCleaner(bgView, getContext(), BG_TEMPLATE.get(count)));
        // Only the first count stamp views get the stamp image; the rest keep their layout image.
        for (int i = 0; i < count; i++) {
            mViewResouceManager.add(stamps.get(i).getId(),
                    new ImageViewResourceCleaner(stamps.get(i), getContext(), R.drawable.bonus_stamp));
        }

        readButton.setText(BUTTON_LABEL.get(action));

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity =LoginBonusDialog.this.getActivity();
                if (activity instanceof OnClickReadListener) {
                    ((OnClickReadListener) activity).onLoginBonusReadClick(episodeId);
                }
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (getActivity().getApplicationContext() instanceof SatelliteInterface) {
            SatelliteInterface interFace = (SatelliteInterface)getActivity().getApplicationContext();
            // The consume overlay shows when the app reports the episode as not enabled.
            consume.setVisibility(interFace.isEpisodeEnable(episodeId) ? View.INVISIBLE : View.VISIBLE);
        }

        dialogPointGetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a MainActivity, or this cast throws.
                final  MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.showPointFragment();
                dismiss();
            }
        });
    }


    private List<ImageView> findStampViews(Dialog d) {
        List<ImageView> stamps = new ArrayList<>(STAMP_IDS.size());
        for (int id : STAMP_IDS) {
            ImageView v = find(d, id);
            stamps.add(v);
        }
        return stamps;
    }

    /**
     * Unchecked cast: a wrong target type throws ClassCastException at the caller's assignment,
     * not here.
     */
    private <T> T find(Dialog d, @IdRes int id) {
        return (T) d.findViewById(id);
    }


}

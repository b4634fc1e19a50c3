package net.talveren.estante.android.satellite.loading;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.talveren.estante.android.satellite.R;

/**
 * The launch screen: shows the loading layout while its InitializeTask readies the app, then tells
 * the LoadFinishListener. The fragment is retained, so the task runs once across recreation.
 */
public class LoadingFragment extends Fragment {
    public static final String TAG = LoadingFragment.class.getName();

    public interface LoadFinishListener {
        void onLoadFinished();
    }

    private LoadFinishListener mListener;
    private InitializeTask mInitializeTask;

    public void setLoadFinishListener(LoadFinishListener listener) {
        mListener = listener;
    }

    public InitializeTask getInitializeTask() {
        return mInitializeTask;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A recreated activity is the listener again.
        if (context instanceof LoadFinishListener) {
            mListener = (LoadFinishListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mInitializeTask == null) {
            mInitializeTask = new InitializeTask(this);
            mInitializeTask.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /** Called by the task when everything is loaded. */
    void onTaskFinished() {
        if (mListener != null) {
            mListener.onLoadFinished();
        }
    }
}

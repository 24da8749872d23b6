/*
 * Base fragment that supplies injected preferences, dialogs, keyboard hiding and activity starts
 * that wait for the foreground. onCreate asks the application component to fill
 * mSharedPreferences, so getPreferences works only from onCreate onward. The WhenForeground
 * methods store a Runnable in mRestartRunnable and run it at once when BackgroundManager reports
 * the app as active; otherwise onResume runs it later, and the Runnable clears the field so it
 * fires once. One progress dialog per fragment is created lazily and reused by showProgressBar and
 * hideProgressBar.
 */
package com.obverix.dotit.carthageland.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.custom.CustomButton;
import com.obverix.dotit.carthageland.custom.CustomProgressDialog;
import com.obverix.dotit.carthageland.custom.CustomTextView;
import com.obverix.dotit.carthageland.global.AppUtils;
import com.obverix.dotit.carthageland.global.BackgroundManager;
import com.obverix.dotit.carthageland.global.SharedPreferences;

import dagger.Lazy;

import javax.inject.Inject;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();
    private CustomProgressDialog mProgressDialog;
    /**
     * Pending activity start, set by the WhenForeground methods and cleared by the Runnable itself
     * after it runs; a newer request replaces an older one that has not run yet.
     */
    private Runnable mRestartRunnable;
    @Inject
    protected Lazy<com.obverix.dotit.carthageland.global.SharedPreferences> mSharedPreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any getPreferences call, because mSharedPreferences is null until this
        // injection runs.
        BaseApplication.getInstance().getApplicationComponent().inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The soft keyboard is closed whenever the fragment pauses, so it does not remain over the
        // next screen.
        hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a start that was requested while the app was in the background.
        if (mRestartRunnable != null) {
            Log.d(TAG, "start runnable activity");
            mRestartRunnable.run();
        }
    }

    protected void onBindViewCompleted() {
        Log.d(TAG, "on Bind View Completed");
    }

    public void showErrorNetworkDialog() {
        showSimpleOkDialog(R.string.error_network, R.string.ok);
    }

    public void showSimpleOkDialog(int resId, int okResId) {
        showSimpleOkDialog(null, 0, resId, okResId, null);
    }

    /**
     * Does nothing if the activity is finishing. The body shows result when it is non-empty, and
     * otherwise the resId string; the title is shown only for a non-zero titleResId.
     */
    public void showSimpleOkDialog(String result, int titleResId, final int resId, final int okResId, final Runnable okAction) {
        if (getActivity().isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.custom_error_dialog));
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With an okAction, the back key cannot dismiss the dialog, so the user must press OK and
        // the action always runs; outside touches never dismiss it.
        alertDialog.setCancelable(okAction == null);
        alertDialog.setCanceledOnTouchOutside(false);

        CustomTextView title = (CustomTextView) view.findViewById(R.id.tv_title);
        if (titleResId != 0) {
            title.setVisibility(View.VISIBLE);
            title.setText(getString(titleResId));
        } else {
            title.setVisibility(View.GONE);
        }
        CustomTextView textView = (CustomTextView) view.findViewById(R.id.tv_content);
        if (result != null) {
            if (!TextUtils.isEmpty(result)) {
                textView.setText(result);
            } else {
                textView.setText(getString(resId));
            }
        } else {
            textView.setText(getString(resId));
        }
        CustomButton btnOk = (CustomButton) view.findViewById(R.id.btn_ok);
        btnOk.setText(okResId);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (okAction != null) {
                    okAction.run();
                }
            }
        });
        // The shared dialog layout also has a cancel button, which is hidden because this dialog
        // offers only OK.
        CustomButton btnCancel = (CustomButton) view.findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(View.GONE);

        alertDialog.show();
    }

    public void showEmptyError(CustomTextView edtxt_empty) {
        edtxt_empty.setVisibility(View.VISIBLE);
    }

    public void showProgressBar() {
        //We came to make one instance of mProgressDialog
        if (!getActivity().isFinishing()) {
            // A single dialog is kept per fragment, and it is shown only if it is not already
            // visible, so repeated calls do not stack dialogs.
            if (mProgressDialog == null) {
                mProgressDialog = new CustomProgressDialog(getActivity(), R.style.ProgressDialogStyle);
                mProgressDialog.setCancelable(false);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }


    public void hideProgressBar() {
        // Each check guards a case where dismissing would fail or do nothing: the fragment is
        // detached, the activity is finishing, the dialog was never created, or it is already
        // hidden.
        if (getActivity() != null && !getActivity().isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void startActivityWhenForeground(Intent intent) {
        startActivityWhenForeground(intent, false);
    }

    /**
     * With finish true, the host activity is finished right after the new one starts.
     */
    public void startActivityWhenForeground(Intent intent, boolean finish) {
        mRestartRunnable = buildStartRunnable(intent, finish);
        if (!BackgroundManager.getInstance().isInBackground()) {
            Log.d(TAG, "start activity when foreground isApp on foreground true");
            mRestartRunnable.run();
        } else {
            Log.d(TAG, "start activity when foreground isApp on foreground false");
        }
    }

    public void startActivityWhenForeground(Class clazz) {
        startActivityWhenForeground(clazz, false);
    }

    public void startActivityWhenForeground(Class clazz, boolean finish) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivityWhenForeground(intent, finish);
    }

    /**
     * The Runnable starts the activity, optionally finishes the host, and then clears
     * mRestartRunnable so onResume does not start it again.
     */
    private Runnable buildStartRunnable(final Intent intent,
                                        final boolean finish) {
        return new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run build start runnable");
                startActivity(intent);
                if (finish) {
                    getActivity().finish();
                }

                Log.e("TAG", "the home activity is finished here in this point fragment");

                mRestartRunnable = null;
            }
        };
    }

    public void startActivityForResultWhenForeground(Intent intent, int requestCode) {
        startActivityForResultWhenForeground(intent, false, requestCode);
    }

    public void startActivityForResultWhenForeground(Intent intent, boolean finish, int requestCode) {
        mRestartRunnable = buildStartForResultRunnable(intent, finish, requestCode);
        if (!BackgroundManager.getInstance().isInBackground()) {
            Log.d(TAG, "start activity when foreground isApp on foreground true");
            mRestartRunnable.run();
        } else {
            Log.d(TAG, "start activity when foreground isApp on foreground false");
        }
    }

    public void startActivityForResultWhenForeground(Class clazz, int requestCode) {
        startActivityForResultWhenForeground(clazz, false, requestCode);
    }

    public void startActivityForResultWhenForeground(Class clazz, boolean finish, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivityForResultWhenForeground(intent, finish, requestCode);
    }

    private Runnable buildStartForResultRunnable(final Intent intent,
                                                 final boolean finish, final int requestCode) {
        return new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run build start runnable");
                startActivityForResult(intent, requestCode);
                if (finish) {
                    getActivity().finish();
                }

                Log.e("TAG", "the home activity is finished here in this point fragment");

                mRestartRunnable = null;
            }
        };
    }

    public boolean isNetworkAvailable() {
        return AppUtils.isNetworkAvailable(getActivity());
    }

    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // caught and only logged.
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Log.d(TAG, "Could not hide keyboard, window unreachable. " + e.toString());
        }
    }

    public void onBackPressed() {
        if (getActivity() == null) return;
        getActivity().onBackPressed();
    }

    /**
     * Valid only after onCreate has injected mSharedPreferences.
     */
    protected SharedPreferences getPreferences() {
        return mSharedPreferences.get();
    }

}

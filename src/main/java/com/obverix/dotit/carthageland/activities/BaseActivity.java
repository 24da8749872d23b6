/*
 * Base screen class that the app's activities extend. In onCreate it injects a lazily built
 * preferences object. It also provides one shared layout for single-button and two-button dialogs,
 * and a single reusable progress dialog. Activity starts are deferred while the app is in the
 * background: a start requested then is stored in mRestartRunnable and run from onRestart, and the
 * runnable clears the field after starting. finish and onBackPressed apply a slide-out exit
 * transition, onPause hides the soft keyboard, and subclasses do their view setup in
 * onBindViewCompleted, which runs after each setContentView(int).
 */
package com.obverix.dotit.carthageland.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private CustomProgressDialog mProgressDialog;
    /**
     * Pending start built by startActivityWhenForeground or startActivityForResultWhenForeground.
     * A non-null value means a start is waiting. Each new request replaces any earlier one, so
     * only the latest request is ever run.
     */
    private Runnable mRestartRunnable;
    /**
     * Set during onCreate by injection. The Lazy wrapper delays building the preferences until
     * getPreferences first calls get().
     */
    @Inject
    protected Lazy<SharedPreferences> mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs after super.onCreate. Subclasses must therefore call super.onCreate
        // before they use getPreferences, or mSharedPreferences is still null.
        BaseApplication.getInstance().getApplicationComponent().inject(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated first, so view lookups done in onBindViewCompleted can find their
        // views.
        super.setContentView(layoutResID);
        bindView();
    }

    private void bindView() {
        onBindViewCompleted();
    }

    /**
     * Hook for subclasses. It runs right after each setContentView(int) and by default only logs.
     */
    protected void onBindViewCompleted() {
        Log.d(TAG, "on Bind View Completed");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs a start that was put off while the app was in the background. The runnable sets
        // mRestartRunnable back to null, so a later onRestart does not launch the same screen
        // again.
        if (mRestartRunnable != null) {
            Log.d(TAG, "start runnable activity");
            mRestartRunnable.run();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Opens the home screen, finishes this activity, and then ends the whole process with
     * System.exit(0). Code placed after a call to quitApp never runs.
     */
    public void quitApp(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        Log.e("TAG","the home activity is finished here in this point fourth");
        System.exit(0);
    }

    /**
     * The String-message overloads pass 0 as the message resource. The five-argument form reads
     * that resource only when the string is null or empty, so a non-empty string is shown instead.
     */
    public void showSimpleOkDialog(String message, Runnable okAction) {
        showSimpleOkDialog(message, 0, 0, R.string.ok, okAction);
    }

    public void showSimpleOkDialog(String message) {
        showSimpleOkDialog(message, 0, 0, R.string.ok, null);
    }

    /**
     * The resource-message overloads pass null as the text, so the message resource id is always
     * shown.
     */
    public void showSimpleOkDialog(int message) {
        showSimpleOkDialog(null, 0, message, R.string.ok, null);
    }

    public void showSimpleOkDialog(int message, Runnable okAction) {
        showSimpleOkDialog(null, 0, message, R.string.ok, okAction);
    }

    public void showSimpleOkDialog(int title, int message, int positiveButton) {
        showSimpleOkDialog(null, title, message, positiveButton, null);
    }

    public void showSimpleOkDialog(int title, int message, int positiveButton, Runnable okAction) {
        showSimpleOkDialog(null, title, message, positiveButton, okAction);
    }

    public void showSimpleOkDialog(int message, int positiveButton) {
        showSimpleOkDialog(null, 0, message, positiveButton, null);
    }

    /**
     * All single-button dialogs end here. A title of 0 hides the title view. The OK action, if
     * any, runs after the dialog closes.
     */
    public void showSimpleOkDialog(String customMessage, int title, int message, int positiveButton, Runnable okAction) {

        // Nothing is shown while the activity is finishing, because there would be no live window
        // to show the dialog in.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.custom_error_dialog));

            View alertLayout = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            builder.setView(alertLayout);

            final android.support.v7.app.AlertDialog alertDialog = builder.create();
            // The transparent window background lets the inflated layout supply its own shape.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A dialog with an OK action can be closed only through its button, so the back key
            // cannot skip the action. With no action, back dismisses it.
            alertDialog.setCancelable(okAction == null);
            // Touches outside never close this dialog, even when back does.
            alertDialog.setCanceledOnTouchOutside(false);

            CustomTextView customerTitle = alertLayout.findViewById(R.id.tv_title);
            if (title != 0) {
                customerTitle.setVisibility(View.VISIBLE);
                customerTitle.setText(getString(title));
            } else {
                customerTitle.setVisibility(View.GONE);
            }

            CustomTextView customerMessage = alertLayout.findViewById(R.id.tv_content);
            // Chooses the text. For example, (null, 0, R.string.x, ...) shows R.string.x, while
            // ("Hi", 0, 0, ...) shows "Hi" and never reads resource 0.
            if (customMessage == null || TextUtils.isEmpty(customMessage)) {
                customerMessage.setText(getString(message));
            }else {
                customerMessage.setText(customMessage);
            }
            CustomButton btOk = alertLayout.findViewById(R.id.btn_ok);
            btOk.setText(positiveButton);
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the action runs, so an action that opens
                    // another dialog or finishes the activity does so with this one already
                    // closed.
                    alertDialog.dismiss();
                    if (okAction != null) {
                        okAction.run();
                    }
                }
            });
            CustomButton btCancel = alertLayout.findViewById(R.id.btn_cancel);
            // The shared layout also contains a cancel button, which single-button dialogs hide.
            btCancel.setVisibility(View.GONE);
            alertDialog.show();
        }
    }

    /**
     * Formatted variant: message is a format resource, and source fills its first argument. A
     * resource "Open %1$s?" with source "Tunis" shows "Open Tunis?". Unlike the five-argument form
     * above, it uses the default dialog theme and does not change what outside touches do.
     */
    public void showSimpleOkDialog(int title, int message, int positiveButton, String source, Runnable okAction) {

        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View alertLayout = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            builder.setView(alertLayout);

            final android.support.v7.app.AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(okAction == null);

            CustomTextView customerTitle = alertLayout.findViewById(R.id.tv_title);
            if (title != 0) {
                customerTitle.setVisibility(View.VISIBLE);
                customerTitle.setText(getString(title));
            } else {
                customerTitle.setVisibility(View.GONE);
            }

            CustomTextView customerMessage = alertLayout.findViewById(R.id.tv_content);

            customerMessage.setText(getString(message,source));
            CustomButton btOk = alertLayout.findViewById(R.id.btn_ok);
            btOk.setText(positiveButton);
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (okAction != null) {
                        okAction.run();
                    }
                }
            });
            CustomButton btCancel = alertLayout.findViewById(R.id.btn_cancel);
            btCancel.setVisibility(View.GONE);
            alertDialog.show();
        }
    }

    /**
     * The two-button form with no title passes null as the cancel action, so its cancel button
     * only closes the dialog.
     */
    public void showChoseDialog(int message, final int positiveButton, final int negativeButton, final Runnable okAction) {
        showChoseDialog(message, positiveButton, negativeButton, okAction, null);
    }

    public void showChoseDialog(int title, final int message, int positiveButton, int negativeButton, Runnable onOkAction) {
        showChoseDialog(title, message, positiveButton, negativeButton, onOkAction, null);
    }

    /**
     * Two-button dialog without a title. Each button dismisses the dialog first and then runs its
     * own action, if there is one.
     */
    public void showChoseDialog(int message, final int positiveButton, final int negativeButton,
                                final Runnable onOkAction, final Runnable onCancelAction) {

        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View alertLayout = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            builder.setView(alertLayout);

            final android.support.v7.app.AlertDialog alertDialog = builder.create();
            // Removes the platform title bar, so only the layout's own views appear. The layout's
            // own title view is also hidden in this variant.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // As in the single-button dialogs, an OK action makes the dialog non-cancelable, so
            // the user must choose a button.
            alertDialog.setCancelable(onOkAction == null);

            CustomTextView customerTitle = alertLayout.findViewById(R.id.tv_title);
            customerTitle.setVisibility(View.GONE);

            CustomTextView customerMessage = alertLayout.findViewById(R.id.tv_content);
            customerMessage.setText(getString(message));

            CustomButton btOk = alertLayout.findViewById(R.id.btn_ok);
            btOk.setVisibility(View.VISIBLE);
            btOk.setText(positiveButton);
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (onOkAction != null) {
                        onOkAction.run();
                    }
                }
            });
            CustomButton btCancel = alertLayout.findViewById(R.id.btn_cancel);
            btCancel.setVisibility(View.VISIBLE);
            btCancel.setText(negativeButton);
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (onCancelAction != null) {
                        onCancelAction.run();
                    }
                }
            });

            alertDialog.show();

        }
    }

    /**
     * Same as the untitled two-button dialog, except that the title is always shown.
     */
    public void showChoseDialog(int title, int message, int positiveButton, int negativeButton, Runnable onOkAction,
                                Runnable onCancelAction) {

        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View alertLayout = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            builder.setView(alertLayout);

            final android.support.v7.app.AlertDialog alertDialog = builder.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(onOkAction == null);

            CustomTextView customerTitle = alertLayout.findViewById(R.id.tv_title);
            customerTitle.setVisibility(View.VISIBLE);
            // setText with a resource id shows that resource's text, the same as calling getString
            // first.
            customerTitle.setText(title);

            CustomTextView customerMessage = alertLayout.findViewById(R.id.tv_content);
            customerMessage.setText(getString(message));

            CustomButton btOk = alertLayout.findViewById(R.id.btn_ok);
            btOk.setVisibility(View.VISIBLE);
            btOk.setText(positiveButton);
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (onOkAction != null) {
                        onOkAction.run();
                    }
                }
            });
            CustomButton btCancel = alertLayout.findViewById(R.id.btn_cancel);
            btCancel.setVisibility(View.VISIBLE);
            btCancel.setText(negativeButton);
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (onCancelAction != null) {
                        onCancelAction.run();
                    }
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Network error message with an OK button, no title and no action, so back can also close it.
     */
    public void showErrorNetworkDialog() {
        showSimpleOkDialog( R.string.error_network, R.string.ok);
    }

    /**
     * Creates the progress dialog once and then reuses it. The isShowing check avoids calling show
     * twice. Because the dialog is not cancelable, only hideProgressBar or onDestroy close it.
     */
    public void showProgressBar() {
        if (!isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = new CustomProgressDialog(this, R.style.ProgressDialogStyle);
                mProgressDialog.setCancelable(false);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    public void hideProgressBar() {
        // This skips a finishing activity; onDestroy's cancelProgress dismisses the dialog in that
        // case without checking isFinishing.
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returned for callers to run when a request is unauthorized. Running it only clears the
     * cached user through BaseApplication; it does not start any screen itself.
     */
    public Runnable getUnauthorizedAction() {
        return new Runnable() {
            @Override
            public void run() {
                navigateToSignIn();
            }
        };
    }

    private void navigateToSignIn() {
        BaseApplication.getInstance().clearUserCache();
    }

    public void startActivityWhenForeground(Intent intent) {
        startActivityWhenForeground(intent, false);
    }

    /**
     * The start is stored before the background check. A request made in the background is kept
     * for onRestart. A request made in the foreground runs at once and then clears the field.
     */
    public void startActivityWhenForeground(Intent intent, boolean finishActivity) {
        mRestartRunnable = buildStartRunnable(intent, finishActivity);
        if (!BackgroundManager.getInstance().isInBackground()) {
            Log.d(TAG, "start activity when foreground isApp on foreground true");
            mRestartRunnable.run();
        } else {
            Log.d(TAG, "start activity when foreground isApp on foreground false");
        }
    }

    public void startActivityWhenForeground(Class activityToStart) {
        startActivityWhenForeground(activityToStart, false);
    }

    public void startActivityWhenForeground(Class activityToStart, boolean finishActivity) {
        Intent intent = new Intent(this, activityToStart);
        startActivityWhenForeground(intent, finishActivity);
    }

    /**
     * Starts the activity, optionally finishes this one, then clears mRestartRunnable so the start
     * fires only once.
     */
    private Runnable buildStartRunnable(final Intent intent, final boolean finishActivity) {
        return new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run build start runnable");
                startActivity(intent);
                if (finishActivity) {
                    finish();
                }
                Log.e("TAG","the home activity is finished here in this point first");
                mRestartRunnable = null;
            }
        };
    }

    public void startActivityForResultWhenForeground(Intent intent, int anActivityResponseCode) {
        startActivityForResultWhenForeground(intent, false, anActivityResponseCode);
    }

    /**
     * Same deferral as startActivityWhenForeground. The request code passed here is the one
     * delivered back to onActivityResult.
     */
    public void startActivityForResultWhenForeground(Intent intent, boolean finishActivity, int anActivityResponseCode) {
        mRestartRunnable = buildStartForResultRunnable(intent, finishActivity, anActivityResponseCode);
        if (!BackgroundManager.getInstance().isInBackground()) {
            Log.d(TAG, "start activity when foreground isApp on foreground true");
            mRestartRunnable.run();
        } else {
            Log.d(TAG, "start activity when foreground isApp on foreground false");
        }
    }

    public void startActivityForResultWhenForeground(Class activityToStart, int anActivityResponseCode) {
        startActivityForResultWhenForeground(activityToStart, false, anActivityResponseCode);
    }

    public void startActivityForResultWhenForeground(Class activityToStart, boolean finishActivity, int anActivityResponseCode) {
        Intent intent = new Intent(this, activityToStart);
        startActivityForResultWhenForeground(intent, finishActivity, anActivityResponseCode);
    }

    private Runnable buildStartForResultRunnable(final Intent intent, final boolean finishActivity, final int anActivityResponseCode) {
        return new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run build start runnable");
                startActivityForResult(intent, anActivityResponseCode);
                if (finishActivity) {
                    finish();
                }
                Log.e("TAG","the home activity is finished here in this point second");
                mRestartRunnable = null;
            }
        };
    }

    /**
     * Delegates to AppUtils.isNetworkAvailable, passing this activity as the context.
     */
    public boolean isNetworkAvailable() {
        return AppUtils.isNetworkAvailable(this);
    }

    /**
     * getCurrentFocus() returns null when no view has focus. The catch turns that, and any other
     * failure, into a debug log instead of a crash.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Log.d(TAG, "Could not hide keyboard, window unreachable. " + e.toString());
        }
    }

    @Override
    protected void onPause() {
        // The soft keyboard is hidden on each pause, so it does not stay up over the next screen.
        hideKeyboard();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog before destruction, so its window is not left attached to
        // a destroyed activity.
        cancelProgress();
        super.onDestroy();
    }

    private void cancelProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        pendingTransition();
    }

    @Override
    public void finish() {
        super.finish();
        Log.e("TAG","the home activity is finished here in this point third");
        // HomeActivity finishes without the slide-out animation; every other subclass gets it.
        if(!(this instanceof HomeActivity))
            pendingTransition();
    }

    private void pendingTransition() {
        // R.anim.no applies to the incoming screen and slide_out_bottom to this one. The call
        // takes effect only right after finish or a start.
        overridePendingTransition(R.anim.no, R.anim.slide_out_bottom);
    }

    /**
     * Calls get() on the Lazy. The first call builds the preferences, and later calls return the
     * same instance, because DoubleCheck.lazy caches it. onCreate must have run first.
     */
    protected SharedPreferences getPreferences() {
        return mSharedPreferences.get();
    }
}

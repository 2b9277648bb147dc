/*
 * Builder-style dialog wrapper. Its setters store the view, style, gravity, listeners and
 * touch-outside flag on an inner DialogFragment, and show() adds that fragment to the activity's
 * support fragment manager. The activity is held only through a WeakReference, so getContext()
 * returns null once the activity has been collected, and setContentView(int) then leaves the view
 * unset. The fragment applies the stored settings during its lifecycle: style in onCreate, the
 * no-title feature in onCreateView, and gravity, size and touch-outside in onActivityCreated.
 * Configure everything before show(), because these callbacks read the settings when they run.
 */
package com.pelvelin.smarthome.fragments.IrController.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public abstract class HHDialog {
    protected static final String TAG = "HHDialog";
    /**
     * Set by show() and cleared by dismiss(); isShowing() reports it only while the fragment holds
     * a Dialog.
     */
    private boolean isShowing = false;
    private final DTDialogFragment dtDialogFragment;

    public HHDialog(FragmentActivity activity) {
        this(activity, 0);
    }

    /**
     * A style of 0 keeps the fragment's default style; any other value is applied with
     * STYLE_NO_FRAME in onCreate.
     */
    public HHDialog(FragmentActivity activity, int style) {
        dtDialogFragment = new DTDialogFragment();
        dtDialogFragment.activityWeakReference = new WeakReference<>(activity);
        dtDialogFragment.style = style;
    }

    public HHDialog setContentView(View view) {
        dtDialogFragment.contentView = view;
        return this;
    }

    /**
     * Inflates at once with no parent, so it needs the activity to still be alive; if the activity
     * has been collected, the call does nothing.
     */
    public HHDialog setContentView(@LayoutRes int layoutId) {
        if (getContext()!=null){
            dtDialogFragment.contentView = View.inflate(getContext(), layoutId, null);
        }
        return this;
    }

    protected View getContentView() {
        return dtDialogFragment.contentView;
    }

    private HHDialog setStyle(int style) {
        dtDialogFragment.style = style;
        return this;
    }

    public HHDialog setGravity(int gravity) {
        dtDialogFragment.mGravity = gravity;
        return this;
    }

    /**
     * dialog dismiss时回调
     *
     * @param onDismissListener dismiss监听
     * @return HHDialog
     */
    public HHDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dtDialogFragment.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * dialog cancel时回调
     *
     * @param onCancelListener cancel监听
     * @return HHDialog
     */
    public HHDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        dtDialogFragment.onCancelListener = onCancelListener;
        return this;
    }

    /**
     * 设置点击dialog的其他区域来dismiss或cancel dialog
     *
     * @param canceledOnTouchOutside 是否消失
     * @return HHDialog
     */
    public HHDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dtDialogFragment.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /**
     * 设置是否可以取消，默认为可以取消
     *
     * @param cancelable true 可取消 false 不可取消
     * @return HHDialog
     */
    public HHDialog setCancelable(boolean cancelable) {
        dtDialogFragment.setCancelable(cancelable);
        return this;
    }

    /**
     * 显示弹窗
     */
    public void show() {
        if (dtDialogFragment != null) {
            isShowing=true;
            dtDialogFragment.show();
        }
    }

    /**
     * Acts only when the fragment is added, so dismissing a dialog that was never shown leaves
     * isShowing unchanged.
     */
    public void dismiss() {
        if (dtDialogFragment != null) {
            if (dtDialogFragment.isAdded()){
                isShowing=false;
                dtDialogFragment.dismiss();
            }
        }
    }

    protected Context getContext() {
        return dtDialogFragment != null ? dtDialogFragment.activityWeakReference.get() : null;
    }

    protected Dialog getDialog() {
        return dtDialogFragment.getDialog();
    }

    /**
     * Returns false until the fragment has created its Dialog, even right after show(), because
     * the add transaction is committed later and not during the call.
     */
    public boolean isShowing(){
        if (dtDialogFragment.getDialog()!=null){

            return isShowing;
        }
        return false;
    }


    public static class DTDialogFragment extends DialogFragment {
        private int style = 0;
        private int mGravity = Gravity.CENTER;
        private View contentView;
        private WeakReference<FragmentActivity> activityWeakReference;
        private DialogInterface.OnDismissListener onDismissListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private boolean canceledOnTouchOutside = false;
        private static final String TAG_DIALOG = "dialog_event";


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Applied in onCreate because the Dialog is created after it, so the theme is in place
            // when the window is built.
            if (style != 0) {
                setStyle(STYLE_NO_FRAME, style);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The title feature is requested here, before the content view is returned and placed
            // in the dialog.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            return contentView;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Gravity is set on attributes and size on params, both read from the same window, and
            // then written back with setAttributes so the dialog wraps its content.
            getDialog().setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            attributes.gravity = this.mGravity;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;//WRAP_CONTENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        @Override
        public void dismiss() {
            // Removes itself in its own transaction. commitAllowingStateLoss lets this run after
            // state is saved, and nothing happens when the activity is detached or finishing.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                if (!activity.isFinishing()) {
                    fragmentTransaction.remove(this);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The user's dismiss listener runs after the framework has handled the dismissal.
            super.onDismiss(dialog);
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialog);
            }
            this.onDestroyView();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (onCancelListener != null) {
                onCancelListener.onCancel(dialog);
            }
        }

        /**
         * Adds the fragment under the "dialog_event" tag with no container.
         * commitAllowingStateLoss avoids an exception if state has already been saved, and a
         * collected or finishing activity means nothing is shown.
         */
        public void show() {
            FragmentActivity activity = activityWeakReference.get();
            if (activity != null) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                if (!activity.isFinishing()) {
                    fragmentTransaction.add(this, TAG_DIALOG);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

}

/*
 * Base dialog fragment that shows a frameless, fade-animated dialog whose window can take keyboard
 * focus, passes clicks to one optional callback, and slides an error banner from the layout's
 * tvError view in and out. The banner only works after onViewCreated has found tvError; before
 * that, or when the layout has no such view, showErrorToast does nothing.
 */
package com.norrenia.fs.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrenia.fs.R;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Receives the dialog itself and the view id that a subclass passes to clickCallBack.
     */
    public interface IDialogCallback {
        void onClick(DialogFragment aFragment, int aViewId);
    }

    private ObjectAnimator mHideAni;
    private ObjectAnimator mShowAni;
    private TextView mTvError;
    private IDialogCallback mDialogCallback;

    /**
     * Subclasses call this from their click handlers; with no callback set the click is dropped,
     * and setting a new callback replaces the old one.
     */
    protected void clickCallBack(int aViewId) {
        if (mDialogCallback != null) {
            mDialogCallback.onClick(this, aViewId);
        }
    }

    public void setDialogCallback(IDialogCallback aDialogCallback) {
        mDialogCallback = aDialogCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFade;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Clearing these flags lets the dialog window take focus and bring up the soft keyboard,
        // and ADJUST_RESIZE then shrinks the window to make room for it.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTvError = (TextView) view.findViewById(R.id.tvError);
    }

    /**
     * Throws ClassCastException if the host activity is not a BaseActivity, and returns null while
     * the fragment is detached.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void showErrorToast(String aErrorMessage) {
        if (mTvError != null) {
            mTvError.setText(aErrorMessage);
            if (mShowAni != null) {
                mShowAni.cancel();
            }
            if (mHideAni != null) {
                mHideAni.cancel();
            }

            // Any running animators are cancelled and new ones are built on each call, so a new
            // message restarts the timing; the offset is the banner's current height, so it slides
            // in from fully above its resting place.
            mShowAni = ObjectAnimator.ofFloat(mTvError, "translationY", -mTvError.getHeight(), 0);
            mHideAni = ObjectAnimator.ofFloat(mTvError, "translationY", 0, -mTvError.getHeight());

            mShowAni.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mTvError.setVisibility(View.VISIBLE);
                }
            });
            mShowAni.setDuration(400);
            mShowAni.start();

            mHideAni.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTvError.setVisibility(View.INVISIBLE);
                }
            });
            mHideAni.setDuration(400);
            // Both animators start together: the show ends at 400 ms and the hide waits 3000 ms,
            // then runs 400 ms, so the message stays fully visible from 400 ms to 3000 ms.
            mHideAni.setStartDelay(3000);
            mHideAni.start();
        }
    }
}

package com.dramerio.tmelib.internal.hyperpush.loading;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.john.waveview.WaveView;
import com.dramerio.tmelib.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingDialogFragment extends DialogFragment {

	public interface LoadedListener {

		void onLoaded();
	}

	public interface DismissListener {

		void onDismissed();
	}

	private final class ProgressRunnable implements Runnable {

		@Override
		public void run() {
			waveView.setProgress((int) progress);
			progress += progressStep;
			// Below 100 the runnable reposts itself; at 100 or more it stops and finishes loading
			// once.
			if (progress < 100) {
				int delay = 50;
				if (fastMode) {
					// Fast mode keeps the same step count but ticks every 1 ms, so the bar fills
					// in about a fiftieth of the set time.
					delay = 1;
				}
				handler.postDelayed(progressRunnable, delay);
			}
			else {
				if (autoDismiss) {
					dismiss();
				}
				if (loadedListener != null) {
					loadedListener.onLoaded();
				}
			}
		}

	}

	private final Handler handler = new Handler();
	private final ProgressRunnable progressRunnable = new ProgressRunnable();
	private float progress;
	private WaveView waveView;
	private boolean autoDismiss;
	private LoadedListener loadedListener;
	private DismissListener dismissListener;
	private float progressStep;
	private boolean fastMode;

	public static LoadingDialogFragment newInstance() {
		return newInstance(2000, false);
	}

	public static LoadingDialogFragment newInstance(long maxLoadTimeMillis, boolean autoDismiss) {
		Bundle args = new Bundle();
		args.putLong("max-load-time-millis", maxLoadTimeMillis);
		args.putBoolean("auto-dismiss", autoDismiss);
		LoadingDialogFragment fragment = new LoadingDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void animateDots(Dialog dialog) {
		List<View> dots = new ArrayList<>();
		dots.add(dialog.findViewById(R.id.dot1));
		dots.add(dialog.findViewById(R.id.dot2));
		dots.add(dialog.findViewById(R.id.dot3));
		int i = 0;
		for (View dot : dots) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Only the first run is staggered; each later run restarts at once, so the
					// three dots keep their offset. Once the fragment has let go of its dialog
					// (its view destroyed) the dots stop.
					if (getDialog() == dialog) {
						animatorSet.setStartDelay(0);
						animatorSet.start();
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
				}

			});
			animatorSet.playSequentially(ObjectAnimator.ofFloat(dot, "translationY", -24), ObjectAnimator.ofFloat(dot, "translationY", 0));
			animatorSet.setDuration(450);
			// Offsets dots by 0, 150 and 300 ms within each 450 ms bounce.
			animatorSet.setStartDelay(i * 150);
			animatorSet.start();
			++i;
		}
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void setLoadedListener(LoadedListener loadedListener) {
		this.loadedListener = loadedListener;
	}

	public void enableFastMode() {
		this.fastMode = true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel also dismisses, and onDismiss notifies the listener.
		super.onCancel(dialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Step per 50 ms tick so progress reaches 100 in about maxLoadTimeMillis: 2000 ms gives
		// 100 / (2000 / 50) = 2.5 per tick, 40 ticks.
		progressStep = 100.0f / (getArguments().getLong("max-load-time-millis") / 50.0f);
		autoDismiss = getArguments().getBoolean("auto-dismiss");
		// Progress starts as soon as the fragment is created, before onCreateDialog assigns
		// waveView.
		handler.post(progressRunnable);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getContext(), R.style.TME_FullScreenDialogTheme);
		dialog.setContentView(R.layout.tme_fragment_loading_dialog);
		waveView = (WaveView) dialog.findViewById(R.id.wave_view);
		animateDots(dialog);
		return dialog;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removes the pending tick so the loop stops posting after the fragment leaves its
		// activity.
		handler.removeCallbacks(progressRunnable);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Removes the fragment too, however the dialog was closed.
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismissed();
		}
	}

}

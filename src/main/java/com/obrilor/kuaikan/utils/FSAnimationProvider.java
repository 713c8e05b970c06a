package com.obrilor.kuaikan.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the "new videos" hint down from above its place and back up again.
 */
public class FSAnimationProvider {
	private static final long DURATION = 300;

	public static void showTranslateView(View view) {
		if (view == null) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		view.startAnimation(newTranslate(-1.0f, 0f));
	}

	/**
	 * Hides the view, sliding it up first when animate is set.
	 */
	public static void hideTranslateView(final View view, boolean animate) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (!animate) {
			view.setVisibility(View.GONE);
			return;
		}
		Animation anim = newTranslate(0f, -1.0f);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(anim);
	}

	private static Animation newTranslate(float fromY, float toY) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(DURATION);
		return anim;
	}
}

package com.dramerio.redrawkeyboard.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.dialogs.NoVideoAvailableDialog;
import com.dramerio.redrawkeyboard.app.dialogs.NotEnoughCoinsDialog;

import io.codetail.animation.SupportAnimator;

/**
 * Shared UI helpers for snackbars, circular reveal transitions, dialogs and pixel conversion.
 */
public class VisualUtils {

	// Animation durations for the reveal/hide transitions
	public static final int TRANSITION_ANIMATION_TIME_ENTER = 270;
	public static final int TRANSITION_ANIMATION_TIME_EXIT = 195;

	/**
	 * Shows a simple Snackbar message
	 *
	 * @param activity Callee activity
	 * @param message Snackbar's message
	 */
	public static void makeTextSnackbar(Activity activity, CharSequence message) {
		// No listener means no action button is added.
		makeTextSnackbar(activity, message, null, null);
	}

	/**
	 * Shows a simple Snackbar message with an action
	 *
	 * @param activity Callee activity
	 * @param message Snackbar's message
	 * @param action Call to action
	 * @param actionListener Snackbar action listener
	 */
	public static void makeTextSnackbar(
			Activity activity,
			CharSequence message,
			String action,
			View.OnClickListener actionListener) {
		Snackbar snack = newTextSnackbar(activity, message);
		if (snack == null) {
			return;
		}

		if (actionListener != null) {
			// An action without a listener is ignored. A listener with a null label gets an
			// empty-text button.
			snack.setAction(action == null ? "" : action, actionListener);
		}
		snack.show();
	}

	/**
	 * Returns a new Snackbar instance ready for showing to the user
	 *
	 * @param activity Callee activity
	 * @param message Snackbar's message
	 *
	 * @return Snackbar object, or null if the activity or its content view is not available
	 */
	public static Snackbar newTextSnackbar(Activity activity, CharSequence message) {

		if (activity == null)
			return null;

		// Returns null before the activity has a content view, so callers of this method must
		// handle null.
		if (activity.findViewById(android.R.id.content) == null)
			return null;

		Snackbar snack = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
		snack.setActionTextColor(ContextCompat.getColor(activity.getBaseContext(), R.color.redraw_color_orange));
		snack.getView().setBackgroundColor(ContextCompat.getColor(activity.getBaseContext(), R.color.colorPrimaryDark));

		return snack;
	}

	/**
	 * Shows a specified {@link View} in a "revealed from center" effect
	 *
	 * @param view The view to be animated
	 * @param listener Listener callback for the animation events
	 *
	 * @return True if the view is attached to a window
	 */
	public static boolean animateRevealShow(View view, AnimatorListenerAdapter listener) {
		return animateReveal(view, listener, true, TRANSITION_ANIMATION_TIME_ENTER);
	}

	/**
	 * Hides a specified {@link View} in a "hide towards center" effect
	 *
	 * @param view The view to be animated
	 * @param listener Listener callback for the animation events
	 *
	 * @return True if the view is attached to a window
	 */
	public static boolean animateRevealHide(View view, AnimatorListenerAdapter listener) {
		return animateReveal(view, listener, false, TRANSITION_ANIMATION_TIME_EXIT);
	}

	/**
	 * Opens or closes a specified {@link View} using a "reveal/hide" animation
	 *
	 * @param view The view to be animated
	 * @param listener Listener callback for the animation events
	 * @param show True if the animation is opening, false if it's closing
	 * @param duration Animation duration
	 *
	 * @return True if the view is attached to a window
	 */
	public static boolean animateReveal(View view, AnimatorListenerAdapter listener, boolean show, int duration) {
		// Negative coordinates centre the reveal on the view.
		return animateReveal(view, listener, show, -1, -1, duration);
	}

	/**
	 * Opens or closes a specified {@link View} using a "reveal/hide" animation
	 *
	 * @param view The view to be animated
	 * @param listener Listener callback for the animation events
	 * @param show True if the animation is opening, false if it's closing
	 * @param x Center X of the reveal; a negative value uses the view's center
	 * @param y Center Y of the reveal; a negative value uses the view's center
	 * @param duration Animation duration
	 *
	 * @return True if the view is attached to a window
	 */
	public static boolean animateReveal(final View view, final AnimatorListenerAdapter listener, boolean show,
											  int x, int y, long duration) {

		// Returns false without touching visibility or calling the listener when the view is not
		// attached.
		if (!Compat.isAttachedToWindow(view)) {
			return false;
		}

		int halfWidth = view.getWidth() / 2;
		int halfHeight = view.getHeight() / 2;
		// Hypot of half width and half height is half the diagonal, and the reveal uses twice
		// that. Example: a 200x100 view gives 100 and 50, radius ≈111.8, and end radius ≈223.6,
		// the full diagonal. That covers the view even from a corner.
		float radius = (float) Math.hypot(halfWidth, halfHeight);

		if (x < 0) {
			x = halfWidth;
		}

		if (y < 0) {
			y = halfHeight;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{

			Animator animator;

			if (show) {
				animator = ViewAnimationUtils.createCircularReveal(view, x, y, 0, radius * 2);
				animator.setInterpolator(new AccelerateInterpolator());
			} else {
				animator = ViewAnimationUtils.createCircularReveal(view, x, y, radius * 2, 0);
				animator.setInterpolator(new DecelerateInterpolator());

				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Registered before the caller's listener, so the view is already
						// INVISIBLE when the caller's onAnimationEnd runs.
						view.setVisibility(View.INVISIBLE);
					}
				});
			}

			if (listener != null) {
				animator.addListener(listener);
			}

			// Zero or negative keeps the animator's default duration.
			if (duration > 0) {
				animator.setDuration(duration);
			}

			// Must be visible before start for both directions, otherwise a hide animation would
			// draw nothing.
			view.setVisibility(View.VISIBLE);
			animator.start();
		}
		else
		{
			try
			{
				SupportAnimator animator;

				if (show) {
					animator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(view, x, y, 0, radius * 2);
					animator.setInterpolator(new AccelerateInterpolator());
				} else {
					animator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(view, x, y, radius * 2, 0);
					animator.setInterpolator(new DecelerateInterpolator());

					animator.addListener(new SupportAnimator.AnimatorListener() {
						@Override
						public void onAnimationStart() {

						}

						@Override
						public void onAnimationEnd() {
							view.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationCancel() {

						}

						@Override
						public void onAnimationRepeat() {

						}
					});
				}

				if (listener != null) {
					animator.addListener(new SupportAnimator.AnimatorListener() {
						@Override
						public void onAnimationStart() {
							// The support animator has no Animator to pass, so listeners must
							// tolerate a null argument.
							listener.onAnimationStart(null);
						}

						@Override
						public void onAnimationEnd() {
							listener.onAnimationEnd(null);
						}

						@Override
						public void onAnimationCancel() {
							listener.onAnimationCancel(null);
						}

						@Override
						public void onAnimationRepeat() {
							listener.onAnimationRepeat(null);
						}
					});
				}

				if (duration > 0) {
					animator.setDuration((int) duration);
				}

				view.setVisibility(View.VISIBLE);
				animator.start();
			}
			catch (Exception e)
			{
				if (!show) {
					view.setVisibility(View.INVISIBLE);
				} else {
					view.setVisibility(View.VISIBLE);
				}

				// Without a working animator, the listener still gets start and then end 200 ms
				// later. Handler() binds to the calling thread's Looper, so this must run on a
				// Looper thread such as the UI thread.
				if (listener != null) {
					listener.onAnimationStart(null);
					(new Handler()).postDelayed(new Runnable() {
						@Override
						public void run() {
							listener.onAnimationEnd(null);
						}
					}, 200);
				}
			}

		}

		return true;
	}

	/**
	 * Returns a {@link TranslateAnimation} instance moving along the Y axis.
	 *
	 * @param fromYDelta Start offset in Y axis
	 * @param toYDelta Final offset in Y axis
	 * @param listener Listener callback for the animation events
	 *
	 * @return A new instance of the animation
	 */
	public static TranslateAnimation getNewTranslateYAnimation(
			float fromYDelta,
			float toYDelta,
			long startOffset,
			long duration,
			final Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);

		// Negative offset or duration leaves TranslateAnimation's defaults; zero is applied as
		// given.
		if (startOffset >= 0) {
			animation.setStartOffset(startOffset);
		}

		if (duration >= 0) {
			animation.setDuration(duration);
		}

		if (listener != null) {
			animation.setAnimationListener(listener);
		}

		return animation;
	}

	public static void showDialogConfirmExit(
			final Activity activity,
			String title,
			String content
	) {
		showDialogConfirmExit(activity, title, content, null, null);
	}

	public static void showDialogConfirmExit(
			final Activity activity,
			String title,
			String content,
			final Runnable positiveCallback,
			final Runnable negativeCallback
	) {
		new MaterialDialog.Builder(activity)
				.title(title)
				.content(content)
				.cancelable(false)
				.canceledOnTouchOutside(false)
				.positiveText(activity.getString(R.string.generic_confirm))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {

						dialog.dismiss();
						// finish() is only requested here; the callback still runs right after it,
						// on the same click.
						activity.finish();

						if (positiveCallback != null)
							positiveCallback.run();
					}
				})
				.negativeText(activity.getString(R.string.generic_cancel))
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {

						dialog.dismiss();

						if (negativeCallback != null)
							negativeCallback.run();
					}
				})
				.build()
				.show();
	}

	public static void showDialogNetworkError(Context context) {

		new MaterialDialog.Builder(context)
				.title(R.string.network_error_dialog_title)
				.content(context.getString(R.string.network_error_dialog_content))
				.positiveText(context.getString(R.string.generic_ok))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.build()
				.show();
	}

	public static void showDialogNoVideoRewardAvailable(Activity context) {
		try {
			(new NoVideoAvailableDialog()).show(context.getFragmentManager(), "no_video_available");
		} catch (Exception ignored) {

		}
	}

	public static void showDialogNotEnoughCoins(Activity context) {
		(new NotEnoughCoinsDialog()).show(context.getFragmentManager(), "not_enough_coins");
	}

	public static void showDialogConfirmPurchase(
			final Context context,
			int layoutId,
			int availablePurchases,
			String subtext,
			final Runnable runnable
	) {

		// With no purchases available the action runs at once and no dialog is shown.
		if (availablePurchases > 0) {
			MaterialDialog usePurchaseDialog = new MaterialDialog.Builder(context)
					.customView(layoutId, false)
					.cancelable(false)
					.canceledOnTouchOutside(false)
					.positiveText(context.getString(R.string.generic_confirm))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							runnable.run();
						}
					})
					.negativeText(context.getString(R.string.generic_cancel))
					.onNegative(
							new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog,
													DialogAction which) {
									dialog.dismiss();
								}
							})
					.build();

			((TextView) usePurchaseDialog.findViewById(R.id.text_purchases_value))
					.setText(String.valueOf(availablePurchases));
			((TextView) usePurchaseDialog.findViewById(R.id.text_purchases_start))
					.setText(subtext);
			usePurchaseDialog.show();
		} else {
			runnable.run();
		}
	}

	public static void showDialogInform(
			final Context context,
			int layoutId,
			String title
	) {

		new MaterialDialog.Builder(context)
				.title(title)
				.customView(layoutId, false)
				.cancelable(false)
				.canceledOnTouchOutside(false)
				.positiveText(context.getString(R.string.generic_confirm))
				.show();
	}

	public static void showDialogConfirmDisclaimer(
			final Context context,
			int layoutId,
			String title,
			final Runnable runnable
	) {

		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.title(title)
				.titleGravity(GravityEnum.CENTER)
				.customView(layoutId, false)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.positiveText(context.getString(R.string.generic_ok))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						runnable.run();
					}
				})
				.cancelListener(new DialogInterface.OnCancelListener() {
					// The runnable also runs when the dialog is cancelled by back press or outside
					// touch; the positive button only dismisses, so it runs once either way.
					@Override
					public void onCancel(DialogInterface dialog) {
						runnable.run();
					}
				})
				.build();

		ImageView view = dialog.getCustomView().findViewById(R.id.enable_animation_view);

		if (view != null) {
			((AnimationDrawable)view.getDrawable()).start();
		}

		dialog.show();
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 rounds half up for positive values. Example: 3 dp at density 1.5 is 4.5, plus
		// 0.5 is 5.0, giving 5 px.
		return (int) ((dip * context.getResources().getDisplayMetrics().density) + 0.5f);
	}

	public static void setFloatingActionButtonColors(FloatingActionButton fab) {
		setFloatingActionButtonColors(fab, ContextCompat.getColor(fab.getContext(), R.color.fabAccent));
	}

	/**
	 * Check if we are dealing with a tablet or phone
	 */
	public static boolean isLargeDevice(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		if (wm == null) {
			return false;
		}

		wm.getDefaultDisplay().getMetrics(metrics);

		// Raw pixels, taken as the short and the long side, so a 1080x1920 screen qualifies in
		// either orientation.
		int width = Math.min(metrics.widthPixels, metrics.heightPixels);
		int height = Math.max(metrics.widthPixels, metrics.heightPixels);
		int smallestWidth = 1000;
		int smallestHeight = 1700;

		if (width >= smallestWidth && height >= smallestHeight) {
			return true;
		} else {
			return false;
		}
	}

	public static void setFloatingActionButtonColors(FloatingActionButton fab, int color) {
		// A single empty state set matches every state, so the colour applies when pressed,
		// focused or disabled alike.
		int[][] states = new int[][] {
				new int[0],
		};

		int[] colors = new int[] {
				color,
		};

		ColorStateList myList = new ColorStateList(states, colors);
		fab.setBackgroundTintList(myList);
	}
}

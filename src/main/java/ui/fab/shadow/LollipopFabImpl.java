/*
 * Floating action button behaviour for API 21 and up, built on platform elevation, translationZ
 * and a RippleDrawable background. H builds the tinted background, layers it over a border when
 * one is wanted, wraps it in a ripple and stores that in k and m. C later sets k as the
 * background, inset by the given bounds when padding is enabled. B sets up elevation handling: on
 * API 21 A writes elevation and translationZ directly for each state, and on later levels a
 * StateListAnimator does it. o sizes the shadow padding from the current elevation plus p.
 */
package ui.fab.shadow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.floatingactionbutton.a_2;
import com.google.android.material.internal.VisibilityAwareImageButton;

import java.util.ArrayList;
import java.util.List;

import ui.color.ColorStateUtils;
import ui.drawable.ShadowImpl;
import ui.drawable.ShadowViewDelegateImpl;
import ui.shadow.ShadowDelegate;
import ui.shadow.ShadowMath;

/**
 * Floating action button implementation that uses platform elevation and a RippleDrawable background.
 */
@RequiresApi
public class LollipopFabImpl extends a_2 {

    /**
     * Set by C each time padding is enabled, wrapping k with the padding bounds; otherwise it
     * keeps its previous value.
     */
    public InsetDrawable insetDrawable;

	public LollipopFabImpl(com.google.android.material.internal.VisibilityAwareImageButton imageButton, ShadowDelegate shadowDelegate) {
		super(imageButton, shadowDelegate);
	}

	@Override
    public void y() {
		W();
	}

    // On API 21 elevation is applied directly; later versions use a StateListAnimator
    @Override
    public void A(int[] stateSet) {
        // Only API 21 gets values written here; on other levels the StateListAnimator built in B
        // drives these properties, so this returns at once.
        if (Build.VERSION.SDK_INT != 21) {
            return;
        }
        // A disabled button gets zero elevation and zero translation. An enabled one keeps
        // elevation n and takes translationZ p when pressed, o when focused or hovered, and 0
        // otherwise. Pressed is checked first, so a button that is both pressed and focused uses
        // p.
        if (u.isEnabled()) {
            u.setElevation(n);
            if (u.isPressed()) {
                u.setTranslationZ(p);
            } else if (u.isFocused() || u.isHovered()) {
                u.setTranslationZ(o);
            } else {
                u.setTranslationZ(0.0F);
            }
        } else {
            u.setElevation(0.0F);
            u.setTranslationZ(0.0F);
        }
    }

    @NonNull
    public final Animator createElevationAnimator(float elevation, float translationZ) {
        // Elevation jumps at once (duration 0) while translationZ animates over 100 ms in
        // parallel, both using interpolator B.
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(u, "elevation", elevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(u, View.TRANSLATION_Z, translationZ).setDuration(100));
        set.setInterpolator(B);
        return set;
    }

    @Override
    public void B(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 21 no animator is built; the drawable state is refreshed instead.
        if (sdkInt == 21) {
            u.refreshDrawableState();
        } else {
            StateListAnimator stateListAnimator = new StateListAnimator();

            // StateListAnimator uses the first entry whose state set matches, so C must stay ahead
            // of D, E and F, with G and H last. C gets pressedTranslationZ and the next three get
            // hoveredFocusedTranslationZ.
            stateListAnimator.addState(C,
                    createElevationAnimator(elevation, pressedTranslationZ));

            stateListAnimator.addState(D,
                    createElevationAnimator(elevation, hoveredFocusedTranslationZ));

            stateListAnimator.addState(E,
                    createElevationAnimator(elevation, hoveredFocusedTranslationZ));

            stateListAnimator.addState(F,
                    createElevationAnimator(elevation, hoveredFocusedTranslationZ));

            // The entry for G plays in sequence: elevation is set instantly, then translationZ
            // animates to 0 over 100 ms.
            AnimatorSet set = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(u, "elevation", elevation).setDuration(0));
            // On API 22 to 24 an extra 100 ms step first animates translationZ to the value it had
            // when B ran, holding it there before the drop to 0.
            if (sdkInt >= 22 && sdkInt <= 24) {
                animators.add(ObjectAnimator.ofFloat(u, View.TRANSLATION_Z, u.getTranslationZ()).setDuration(100));
            }
            animators.add(ObjectAnimator.ofFloat(u, View.TRANSLATION_Z, 0.0F).setDuration(100));
            set.playSequentially(animators.toArray(new Animator[0]));
            set.setInterpolator(B);
            stateListAnimator.addState(G, set);
            // Under H both elevation and translationZ go to zero.
            stateListAnimator.addState(H, createElevationAnimator(0.0F, 0.0F));
            u.setStateListAnimator(stateListAnimator);
        }

        if (v.isPaddingEnabled()) {
            W();
        }
    }

    @Override
    public void C(Rect bounds) {
        if (v.isPaddingEnabled()) {
            // Each side uses the matching rect value; for example bounds (4,6,4,6) leave 4 px left
            // and right and 6 px top and bottom around k.
            insetDrawable = new InsetDrawable(k, bounds.left, bounds.top, bounds.right, bounds.bottom);
            v.setBackgroundDrawable(insetDrawable);
        } else {
            v.setBackgroundDrawable(k);
        }
    }

	@Override
    public void H(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, ColorStateList rippleColor, int borderWidth) {
		// Now we'll wrap our background drawable and set it as the background
		j = DrawableCompat.r(g());

		// The tint is applied to j; the tint mode is left as it is when backgroundTintMode is
		// null.
		DrawableCompat.setTintList(j, backgroundTint);
		if (backgroundTintMode != null) {
			DrawableCompat.setTintMode(j, backgroundTintMode);
		}

		Drawable content;
		// LayerDrawable draws its first layer at the bottom, so the border l sits under j. With a
		// borderWidth of 0 or less, l is cleared and j alone becomes the ripple content.
		if (borderWidth > 0) {
			l = e(borderWidth, backgroundTint);
			Drawable[] layers = {l, j};
			content = new LayerDrawable(layers);
		} else {
			l = null;
			content = j;
		}

		// The ripple color passes through sanitizeRippleColor, and with a null mask the ripple is
		// clipped to the content layers. The same ripple is kept in both k and m. It is set as the
		// background directly, without the padding inset that C applies.
		RippleDrawable ripple = new RippleDrawable(ColorStateUtils.sanitizeRippleColor(rippleColor), content, null);
		k = ripple;
		m = ripple;

        v.setBackgroundDrawable(ripple);



	}

    @Override
    public void Q(ColorStateList color) {
        // While k holds the ripple from H, its color is updated in place; otherwise super handles
        // the change.
        if (k instanceof RippleDrawable) {
            ((RippleDrawable) k).setColor(ColorStateUtils.sanitizeRippleColor(color));
        } else {
            super.Q(color);
        }
    }

    @Override
    public void u() {
    }

    @Override
    public boolean G() {
        return false;
    }

    @Override
    public GradientDrawable w() {
        // Because it reports itself as stateful, the view passes every drawable state change to
        // it, so a ColorStateList color can follow states.
        return new StatefulGradientDrawable();
    }

    @Override
    public float l() {
        // Returns u's current elevation, so during an animation it is the value at that moment.
        return u.getElevation();
    }

    @Override
    public void o(Rect rect) {
        // Padding is sized for the largest shadow: current elevation plus p. Each inset is rounded
        // up, so a computed 5.2 becomes 6, and the same values are used left and right, top and
        // bottom. Without padding, the rect is zeroed.
        if (v.isPaddingEnabled()) {
            float radius = v.getRadius();
            float maxShadowSize = l() + p;
            int hPadding = (int) Math.ceil(ShadowMath.getHorizontalInset(maxShadowSize, radius, false));
            int vPadding = (int) Math.ceil(ShadowMath.getVerticalInset(maxShadowSize, radius, false));
            rect.set(hPadding, vPadding, hPadding, vPadding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    /**
     * A gradient drawable that always reports itself as stateful.
     */
    public static class StatefulGradientDrawable extends GradientDrawable {
        @Override
        public boolean isStateful() {
            return true;
        }
    }

    @Override
    public ShadowImpl v() {
        // Each call returns a new ShadowViewDelegateImpl instance.
        return new ShadowViewDelegateImpl();
    }
}

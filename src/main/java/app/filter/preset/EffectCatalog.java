/*
 * Factory of named preset filter chains, each a fixed recipe of filter steps with hard-coded
 * parameters. Every create method looks up a display name from a string resource
 * through the Context, then adds filters in order to a new FilterChain, so each call returns fresh
 * objects. createAll gathers all sixteen presets into a list whose order differs from the
 * declaration order. Curve presets pass four knot arrays to CurvesFilter, leaving unused slots
 * null, and every array begins at (0, 0) and ends at (255, 255).
 */
package app.filter.preset;

import android.content.Context;

import app.filter2.ColorAdjustFilter;
import app.filter2.CurvesFilter;
import app.filter2.EffectOption;
import app.filter2.ExposureFilter;
import app.filter2.SaturationFilter;
import app.filter2.VignetteFilter;
import app.photofilter.FilterChain;
import hairstyes.color.changer.R;
import editor.curve.Knot;

import java.util.ArrayList;
import java.util.List;

public final class EffectCatalog {
    /**
     * Single-step chain: only an ExposureFilter at -100, the same value that Audrey and Cruz start
     * with.
     */
    public static FilterChain createAdele(Context context) {
        FilterChain filterChain = new FilterChain(context.getString(R.string.adele));


        filterChain.addFilter(new ExposureFilter(-100f));

        return filterChain;
    }
    /**
     * Saturation 1.2, then a curve in the fourth slot only; every interior knot has y above x, for
     * example (36, 99).
     */
    public static FilterChain createAmazon(Context context) {
        FilterChain fc = new FilterChain(context.getString(R.string.amazon));

        fc.addFilter(new SaturationFilter(1.2f));
        fc.addFilter(new CurvesFilter(null, null, null, new Knot[]{new Knot(0, 0), new Knot(11, 40), new Knot(36, 99), new Knot(86, 151), new Knot(167, 209), new Knot(255, 255)}));

        return fc;
    }

    /**
     * Shares its knot values with createRise. The two differ only in saturation (1.5 vs 1.9),
     * EffectOption (5 vs 60) and vignette (150 vs 200).
     */
    public static FilterChain createApril(Context context) {
        FilterChain fc = new FilterChain(context.getString(R.string.april));

        // Whatever their names, these arrays land in the second and fourth CurvesFilter slots;
        // argument position, not variable name, decides where they go.
        Knot[] greenKnots = { new Knot(0, 0), new Knot(39, 70), new Knot(150, 200), new Knot(255, 255) };
        Knot[] redKnots =  { new Knot(0, 0), new Knot(45, 64), new Knot(170, 190), new Knot(255, 255) };

        fc.addFilter(new SaturationFilter(1.5f));
        fc.addFilter(new EffectOption(5));
        // VignetteFilter is the only step here that takes the Context.
        fc.addFilter(new VignetteFilter(context,150));
        fc.addFilter(new CurvesFilter(null, redKnots, null, greenKnots));
        return fc;
    }

    /**
     * Same first three steps as createCruz, plus a second-slot curve with one interior knot at
     * (124, 138).
     */
    public static FilterChain createAudrey(Context context) {
        FilterChain fc = new FilterChain(context.getString(R.string.audrey));
        Knot[] knots = { new Knot(0, 0), new Knot(124, 138), new Knot(255, 255) };

        fc.addFilter(new ExposureFilter(-100.0f));
        fc.addFilter(new SaturationFilter(1.3f));
        fc.addFilter(new EffectOption(20));
        fc.addFilter(new CurvesFilter(null, knots, null, null));

        return fc;
    }

    /**
     * Names the chain through setName after the no-argument constructor, instead of passing the
     * name to the constructor.
     */
    public static FilterChain createStruck(Context context) {
        FilterChain filterChain = new FilterChain();
        filterChain.setName(context.getString(R.string.struck));
        // All four slots are filled, with 5, 5, 6 and 7 knots respectively.
        filterChain.addFilter(new CurvesFilter(
                new Knot[] {new Knot(0, 0), new Knot(80, 43), new Knot(149, 102), new Knot(201, 173), new Knot(255, 255)},
                new Knot[] {new Knot(0, 0), new Knot(125, 147), new Knot(177, 199), new Knot(213, 228), new Knot(255, 255)},                new Knot[] {new Knot(0, 0), new Knot(57, 76), new Knot(103, 130), new Knot(167, 192), new Knot(211, 229), new Knot(255, 255)},
                new Knot[] {new Knot(0, 0), new Knot(38, 62), new Knot(75, 112), new Knot(116, 158), new Knot(171, 204), new Knot(212, 233), new Knot(255, 255)}));
        return filterChain;
    }

    public static FilterChain createBluemess(Context context) {
        FilterChain filterChain = new FilterChain();
        filterChain.setName(context.getString(R.string.bluemess));
        // Only the second slot gets a curve. Its knots lie below the diagonal up to (170, 151) and
        // above it from (200, 214).
        filterChain.addFilter(new CurvesFilter(
                null, new Knot[] {new Knot(0, 0), new Knot(86, 34), new Knot(117, 41), new Knot(146, 80), new Knot(170, 151), new Knot(200, 214), new Knot(225, 242), new Knot(255, 255)},               null, null));
        filterChain.addFilter(new EffectOption(30));
        filterChain.addFilter(new SaturationFilter(1));
        return filterChain;
    }

    /**
     * Fills the second, third and fourth slots. Its EffectOption value of -10 is the only negative
     * one in this catalog.
     */
    public static FilterChain createClarendon(Context context) {
        FilterChain fc = new FilterChain(context.getString(R.string.clarendon));

        Knot[] blueKnots = { new Knot(0, 0), new Knot(56, 68), new Knot(196, 206), new Knot(255, 255) };
        Knot[] greenKnots = { new Knot(0, 0), new Knot(46, 77), new Knot(160, 200), new Knot(255, 255) };
        Knot[] redKnots =  { new Knot(0, 0), new Knot(33, 86), new Knot(126, 220), new Knot(255, 255) };

        fc.addFilter(new SaturationFilter(1.5f));
        fc.addFilter(new EffectOption(-10));
        fc.addFilter(new CurvesFilter(null, blueKnots, greenKnots, redKnots ));

        return fc;
    }

    /**
     * Identical to createAudrey without the curve step.
     */
    public static FilterChain createCruz (Context context) {
        FilterChain fc = new FilterChain(context.getString(R.string.cruz));

        fc.addFilter(new ExposureFilter(-100.0f));
        fc.addFilter(new SaturationFilter(1.3f));
        fc.addFilter(new EffectOption(20));

        return fc;
    }

    /**
     * This call order, not declaration order, fixes the list order. Every entry is freshly built,
     * so repeated calls never share FilterChain objects.
     */
    public static List<FilterChain> createAll(Context context) {
        List<FilterChain> list = new ArrayList<>();

        list.add(createStruck(context));
        list.add(createClarendon(context));
        list.add(createOldman(context));
        list.add(createMars(context));
        list.add(createRise(context));
        list.add(createApril(context));
        list.add(createAmazon(context));
        list.add(createStarlit(context));
        list.add(createWhisper(context));
        list.add(createLime(context));
        list.add(createHaan(context));
        list.add(createBluemess(context));
        list.add(createAdele(context));
        list.add(createCruz(context));
        list.add(createMetropolis(context));
        list.add(createAudrey(context));
        return list;
    }

    /**
     * Curve in the third slot only, with one knot at (113, 142). The vignette value of 200 matches
     * createRise.
     */
    public static FilterChain createHaan(Context context) {
        FilterChain fc = new FilterChain(context.getString(R.string.haan));

        Knot[] knots = { new Knot(0, 0), new Knot(113, 142), new Knot(255, 255) };

        fc.addFilter(new SaturationFilter(1.3f));
        fc.addFilter(new EffectOption(60));
        fc.addFilter(new VignetteFilter(context,200));
        fc.addFilter(new CurvesFilter(null, null, knots, null));

        return fc;
    }

    /**
     * Fourth-slot curve only, with its single interior knot below the diagonal at (165, 114).
     */
    public static FilterChain createLime(Context context) {
        FilterChain fc = new FilterChain();
        fc.setName(context.getString(R.string.lime));

        fc.addFilter(new CurvesFilter(null, null, null, new Knot[]{new Knot(0, 0), new Knot(165, 114), new Knot(255, 255)}));

        return fc;
    }

    /**
     * Two steps and no curve: saturation 1.5 and EffectOption 10.
     */
    public static FilterChain createMars(Context context) {
        FilterChain fc = new FilterChain(context.getString(R.string.mars));

        fc.addFilter(new SaturationFilter(1.5f));
        fc.addFilter(new EffectOption(10));

        return fc;
    }

    /**
     * ExposureFilter gets -1 here, against -100 in Adele, Audrey and Cruz and 0.8 in Oldman.
     * Saturation 1.7 is second only to Rise's 1.9.
     */
    public static FilterChain createMetropolis(Context context) {
        FilterChain fc = new FilterChain(context.getString(R.string.metropolis));

        fc.addFilter(new ExposureFilter(-1f));
        fc.addFilter(new SaturationFilter(1.7f));
        fc.addFilter(new EffectOption(70));

        return fc;
    }

    /**
     * Saturation comes first, then four curves. The first slot's knot (174, 109) lies below the
     * diagonal, the third and fourth lie above it, and the second crosses it.
     */
    public static FilterChain createWhisper(Context context) {
        FilterChain filterChain = new FilterChain();
        filterChain.setName(context.getString(R.string.whisper));

        filterChain.addFilter(new SaturationFilter(1.5f));
        filterChain.addFilter(new CurvesFilter(
                new Knot[] {new Knot(0, 0), new Knot(174, 109), new Knot(255, 255)},
                new Knot[] {new Knot(0, 0), new Knot(70, 114), new Knot(157, 145), new Knot(255, 255)},                new Knot[] {new Knot(0, 0), new Knot(109, 138), new Knot(255, 255)},
                new Knot[] {new Knot(0, 0), new Knot(113, 152), new Knot(255, 255)}));

        return filterChain;
    }

    /**
     * The only preset using ColorAdjustFilter, added last after EffectOption, exposure 0.8,
     * saturation 1.3 and vignette 100.
     */
    public static FilterChain createOldman(Context context) {
        FilterChain fc = new FilterChain(context.getString(R.string.oldman));

        fc.addFilter(new EffectOption(30));
        fc.addFilter(new ExposureFilter(0.8f));
        fc.addFilter(new SaturationFilter(1.3f));
        fc.addFilter(new VignetteFilter(context,100));
        fc.addFilter(new ColorAdjustFilter(100, 0.2f, 0.2f, 0.1f));

        return fc;
    }

    public static FilterChain createRise(Context context) {
        FilterChain fc = new FilterChain(context.getString(R.string.rise));

        Knot[] greenKnots = { new Knot(0, 0), new Knot(39, 70), new Knot(150, 200), new Knot(255, 255) };
        Knot[] redKnots =  { new Knot(0, 0), new Knot(45, 64), new Knot(170, 190), new Knot(255, 255) };

        fc.addFilter(new SaturationFilter(1.9f));
        fc.addFilter(new EffectOption(60));
        fc.addFilter(new VignetteFilter(context,200));
        fc.addFilter(new CurvesFilter(null, redKnots, null, greenKnots));

        return fc;
    }

    /**
     * First slot only. Its knots lie below the diagonal up to (100, 58) and above it from (150,
     * 154).
     */
    public static FilterChain createStarlit(Context context) {
        FilterChain filterChain = new FilterChain();
        filterChain.setName(context.getString(R.string.starlit));

        filterChain.addFilter(new CurvesFilter(
                new Knot[] {new Knot(0, 0), new Knot(34, 6), new Knot(69, 23), new Knot(100, 58), new Knot(150, 154), new Knot(176, 196), new Knot(207, 233), new Knot(255, 255)},
                null,
                null,
                null));

        return filterChain;
    }
}

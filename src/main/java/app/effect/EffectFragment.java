/*
 * Lets the user apply a focal, motion or radial blur to a bitmap through a BlurEffectView that is
 * added to the layout at runtime, and hands the result to an EditorFragment.EditCallback.
 * setSourceBitmap has to be called before the view is created, because onCreateView builds the
 * blur view and three small previews from sourceBitmap; setListener has to be called before back
 * or save is tapped. Tapping a preview picks the blur mode (0 focal, 1 motion, 2 radial) and
 * toggles that mode's option panel. Each seek bar maps its progress through scaleProgress onto a
 * blur parameter. All bars share one lastUpdate timestamp that throttles live updates, and each
 * bar applies its final value when the drag ends.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;
import com.bramerel.editor.view.BlurEffectView;

import matrixutil.MatrixUtils;

import hairstyes.color.changer.R;

import hairstyle.changer.color.imageloader.FrameEditorActivity;

import app.filter.EditorFragment;

public class EffectFragment extends Fragment {

    /**
     * Receives the blurred bitmap on save and the finish signal on back; it stays null until
     * setListener is called.
     */
    public EditorFragment.EditCallback listener;
    public RoundedImageView focalImage;
    public BlurEffectView blurView;
    /**
     * Set only through setSourceBitmap and read by setupBlurView and initPreviews, so it must be
     * set before onCreateView runs.
     */
    public Bitmap sourceBitmap;
    public Handler handler;
    public SeekBar fadeFocalSeekBar;
    public SeekBar distanceFocalSeekBar;
    public SeekBar sizeFocalSeekBar;
    public SeekBar hardnessSeekBar;
    public TextView fadeText;
    public TextView distanceFocalText;
    public TextView sizeFocalText;
    public TextView hardnessFocalText;
    /**
     * Time of the last live blur update, shared by every seek bar, so a drag on one bar also holds
     * back updates from the others until the interval has passed.
     */
    public long lastUpdate = 0;
    /**
     * Minimum gap between live blur updates while dragging; a change that arrives sooner only
     * updates the value text.
     */
    public final long updateIntervalMs = 250;
    public RelativeLayout container;
    public SeekBar motionSeekBar;
    public SeekBar motionFadeSeekBar;
    public TextView motionText;
    public TextView motionFadeText;
    public SeekBar radialSeekBar;
    public TextView radialText;
    public SeekBar fadeRadialSeekBar;
    public TextView fadeRadialText;
    public RoundedImageView motionImage;
    public RoundedImageView radiusImage;
    public RoundedImageView focalMask;
    public RoundedImageView motionMask;
    public RoundedImageView radialMask;
    public LinearLayout focalOptionsLayout;
    public LinearLayout motionOptionsLayout;
    public LinearLayout radialOptionsLayout;
    public ImageButton backButton;
    public ImageButton saveButton;
    public ImageButton eraserButton;
    public SeekBar motionAngleSeekBar;
    public TextView motionAngleText;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Takes the context from container, so the fragment must be added into a parent view; with
        // a null container this line throws.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.ieffect_fragment, container, false);
        this.container = view.findViewById(R.id.layout);

        distanceFocalSeekBar = view.findViewById(R.id.DistanceFocal);
        fadeFocalSeekBar = view.findViewById(R.id.fadeFocal);
        sizeFocalSeekBar = view.findViewById(R.id.sizeFocal);
        hardnessSeekBar = view.findViewById(R.id.hardnessFocal);

        motionSeekBar = view.findViewById(R.id.seekBarMotion);
        motionFadeSeekBar = view.findViewById(R.id.seekBarMotionFade);
        motionAngleSeekBar = view.findViewById(R.id.seekBarMotionAngle);

        radialSeekBar = view.findViewById(R.id.seekBarRadial);
        fadeRadialSeekBar = view.findViewById(R.id.fadeRadial);

        focalImage = view.findViewById(R.id.imvFocal);
        motionImage = view.findViewById(R.id.imvMotion);
        radiusImage = view.findViewById(R.id.imvRadius);

        focalMask = view.findViewById(R.id.maskFocal);
        motionMask = view.findViewById(R.id.maskMotion);
        radialMask = view.findViewById(R.id.maskRadial);

        focalOptionsLayout = view.findViewById(R.id.optionFocal);
        motionOptionsLayout = view.findViewById(R.id.optionMotion);
        radialOptionsLayout = view.findViewById(R.id.optionRadial);

        distanceFocalText = view.findViewById(R.id.textValueDistanceFocal);
        sizeFocalText = view.findViewById(R.id.textValuesizeFocal);
        hardnessFocalText = view.findViewById(R.id.textValuehardnessFocal);
        fadeText = view.findViewById(R.id.textValueFade);

        motionText = view.findViewById(R.id.textValueseekBarMotion);
        motionAngleText = view.findViewById(R.id.textValueseekBarMotionAngle);
        motionFadeText = view.findViewById(R.id.textValueseekBarMotionFade);

        radialText = view.findViewById(R.id.textValueseekBarRadial);
        fadeRadialText = view.findViewById(R.id.textValuefadeRadial);

        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);
        eraserButton = view.findViewById(R.id.btnEraser);

        // Created on the UI thread during onCreateView, so the work that initPreviews posts runs
        // on that thread after this method returns.
        handler = new Handler();

        // Listeners can be bound before blurView exists because they only read it when a bar
        // moves; resetDefaults must come after setupBlurView because it calls blurView directly.
        bindListeners();
        setupBlurView();
        initPreviews();
        resetDefaults();

        // Same toggle as onFocalClick: the fragment starts in focal mode with the focal mask
        // showing, and the focal panel is shown only if the layout declares it invisible.
        if (focalOptionsLayout.getVisibility() == View.INVISIBLE) {
            hideOptionPanels();
            focalOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            hideOptionPanels();
        }
        blurView.setModeView(0);
        focalMask.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Requires the host activity to be a FrameEditorActivity, otherwise the cast throws; passes
     * both the unblurred source and the current blurred bitmap under the "effect" tag.
     */
    private void onEffectClick(View view) {
        ((FrameEditorActivity) getActivity()).showEffectFragment("effect", sourceBitmap, blurView.getBitmap());
    }

    private void onBackClick(View view) {
        finishEditing();
    }

    private void onSaveClick(View view) {
        // Sends whatever BlurEffectView currently renders; listener must already be set or this
        // call throws.
        listener.onApply(blurView.getBitmap());
    }

    private void onFocalClick(View view) {
        hideMaskViews();
        // Tapping the same preview twice hides its panel, but the mode stays focal and the focal
        // mask stays visible.
        if (focalOptionsLayout.getVisibility() == View.INVISIBLE) {
            hideOptionPanels();
            focalOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            hideOptionPanels();
        }
        blurView.setModeView(0);
        focalMask.setVisibility(View.VISIBLE);
    }

    private void onRadialClick(View view) {
        hideMaskViews();
        if (radialOptionsLayout.getVisibility() == View.INVISIBLE) {
            hideOptionPanels();
            radialOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            hideOptionPanels();
        }
        blurView.setModeView(2);
        radialMask.setVisibility(View.VISIBLE);
    }

    private void onMotionClick(View view) {
        hideMaskViews();
        if (motionOptionsLayout.getVisibility() == View.INVISIBLE) {
            hideOptionPanels();
            motionOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            hideOptionPanels();
        }
        motionMask.setVisibility(View.VISIBLE);
        blurView.setModeView(1);
    }

    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    public final void setupBlurView() {
        blurView = new BlurEffectView(
                getContext(),
                sourceBitmap,
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                R.drawable.iic_target
        );

        // Preview height is the screen height minus 156 dp; e.g. a 2000 px tall screen at density
        // 2.75 gives 2000 - 429 = 1571 px.
        int previewHeight = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 156f, getResources().getDisplayMetrics()
        ));

        // The matrix targets the screen width by previewHeight, while the blur view itself is
        // created at the bitmap's full resolution.
        Matrix imageMatrix = MatrixUtils.fitCenterMatrix(
                sourceBitmap,
                getResources().getDisplayMetrics().widthPixels,
                previewHeight
        );

        blurView.setMatrixSetup(imageMatrix);
        // Added to the layout container at runtime rather than declared in XML.
        container.addView(blurView);
    }

    /**
     * Makes all three panels INVISIBLE rather than GONE, which is the exact state the click
     * handlers test before showing one.
     */
    public final void hideOptionPanels() {
        focalOptionsLayout.setVisibility(View.INVISIBLE);
        motionOptionsLayout.setVisibility(View.INVISIBLE);
        radialOptionsLayout.setVisibility(View.INVISIBLE);
    }

    public void finishEditing() {
        listener.onFinish(true);
    }

    public final void bindListeners() {
        EffectFragment fragment = this;

        eraserButton.setOnClickListener(fragment::onEffectClick);
        backButton.setOnClickListener(fragment::onBackClick);
        saveButton.setOnClickListener(fragment::onSaveClick);

        focalImage.setOnClickListener(fragment::onFocalClick);
        radiusImage.setOnClickListener(fragment::onRadialClick);
        motionImage.setOnClickListener(fragment::onMotionClick);

        // Pattern shared by all bars: the value text updates on every change, but the blur updates
        // only when more than updateIntervalMs has passed since lastUpdate and the change came
        // from the user; onStopTrackingTouch applies the final value unconditionally, so the
        // throttle never drops the last position.
        fadeFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeText.setText(progress + ""
                );
                // Example: the touch starts at t=0, so a move at 100 ms is skipped and a move at
                // 300 ms is applied, which restarts the window.
                if ((System.currentTimeMillis() - lastUpdate) > updateIntervalMs) {
                    lastUpdate = System.currentTimeMillis();
                    if (fromUser) {
                        // Progress 70 gives 0 + 70 × 255 / 100 = 178.5.
                        blurView.setFadeFocal(scaleProgress(progress, 0.0f, 255.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resetting the timestamp here means the first 250 ms of every drag produce no
                // live update.
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setFadeFocal(scaleProgress(progress, 0.0f, 255.0f));
                fadeText.setText(progress + ""
                );
            }
        });

        fadeRadialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeRadialText.setText(progress + ""
                );
                if ((System.currentTimeMillis() - lastUpdate) > updateIntervalMs) {
                    lastUpdate = System.currentTimeMillis();
                    if (fromUser) {
                        // Writes through the same setFadeFocal call as the focal and motion fade
                        // bars, so whichever fade bar moved last sets the fade.
                        blurView.setFadeFocal(scaleProgress(progress, 0.0f, 255.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setFadeFocal(scaleProgress(progress, 0.0f, 255.0f));
                fadeRadialText.setText(progress + ""
                );
            }
        });

        sizeFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeFocalText.setText(progress + ""
                );
                if ((System.currentTimeMillis() - lastUpdate) > updateIntervalMs) {
                    lastUpdate = System.currentTimeMillis();
                    if (fromUser) {
                        // The range starts at 1, not 0: progress 25 gives 1 + 25 × 299 / 100 =
                        // 75.75.
                        blurView.setSizeFocal(scaleProgress(progress, 1.0f, 300.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setSizeFocal(scaleProgress(progress, 1.0f, 300.0f));
                sizeFocalText.setText(progress + ""
                );
            }
        });

        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessFocalText.setText(progress + ""
                );
                if ((System.currentTimeMillis() - lastUpdate) > updateIntervalMs) {
                    lastUpdate = System.currentTimeMillis();
                    if (fromUser) {
                        // The 0..100 range maps one-to-one, e.g. progress 25 gives 25.0.
                        blurView.setHardness(scaleProgress(progress, 0.0f, 100.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setHardness(scaleProgress(progress, 0.0f, 100.0f));
                hardnessFocalText.setText(progress + ""
                );
            }
        });

        distanceFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceFocalText.setText(progress + ""
                );
                if ((System.currentTimeMillis() - lastUpdate) > updateIntervalMs) {
                    lastUpdate = System.currentTimeMillis();
                    if (fromUser) {
                        // A very small range: progress 25 gives 0.0005 and progress 100 gives
                        // 0.002.
                        blurView.setBlurFocal(scaleProgress(progress, 0, 0.002f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setBlurFocal(scaleProgress(progress, 0, 0.002f));
                distanceFocalText.setText(progress + ""
                );
            }
        });

        motionFadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionFadeText.setText(progress + ""
                );
                if ((System.currentTimeMillis() - lastUpdate) > updateIntervalMs) {
                    lastUpdate = System.currentTimeMillis();
                    // There is no fromUser check here, so a setProgress call from code also
                    // reaches the blur view once the interval has passed.
                    blurView.setFadeFocal(scaleProgress(progress, 0.0f, 255.0f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Unlike the other bars, motionFadeText is updated only in onProgressChanged.
                blurView.setFadeFocal(scaleProgress(progress, 0.0f, 255.0f));
            }
        });

        motionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionText.setText(progress + ""
                );
                if ((System.currentTimeMillis() - lastUpdate) > updateIntervalMs) {
                    lastUpdate = System.currentTimeMillis();
                    if (fromUser) {
                        // Passes both the scaled 0..1 value (progress 50 gives 0.5) and the raw
                        // progress.
                        blurView.setMotionDistance(scaleProgressUnit(progress, 0.0f, 1.0f), progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setMotionDistance(scaleProgressUnit(progress, 0.0f, 1.0f), progress);
                motionText.setText(progress + ""
                );
            }
        });

        radialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radialText.setText(progress + ""
                );
                if ((System.currentTimeMillis() - lastUpdate) > updateIntervalMs) {
                    lastUpdate = System.currentTimeMillis();
                    if (fromUser) {
                        // Progress 50 gives 0.05.
                        blurView.setValueBlurRadius(scaleProgress(progress, 0.0f, 0.100f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setValueBlurRadius(scaleProgress(progress, 0.0f, 0.100f));
                radialText.setText(progress + ""
                );
            }
        });
        // Kept in a separate method but still bound as part of bindListeners.
        setupMotionAngleListener();
    }

    public final void setupMotionAngleListener() {
        motionAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionAngleText.setText(progress + ""
                );
                if ((System.currentTimeMillis() - lastUpdate) > updateIntervalMs) {
                    lastUpdate = System.currentTimeMillis();
                    if (fromUser) {
                        // The upper bound is half the current motion distance, read on each call,
                        // so the same angle position maps to a different value after the distance
                        // bar moves; e.g. if getDistanceMotion() returns 40, progress 50 gives 10.
                        blurView.setAngleMotion(scaleProgress(progress, 0.0f, blurView.getDistanceMotion() / 2.0f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setAngleMotion(scaleProgress(progress, 0.0f, blurView.getDistanceMotion() / 2.0f));
                motionAngleText.setText(progress + ""
                );
            }
        });
    }

    public final void initPreviews() {
        // Posted so the previews are built after onCreateView returns instead of while the view is
        // being created; the work still runs on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A quarter-size copy keeps the previews cheap, e.g. 1200×1600 becomes 300×400; a
                // side under 4 px scales to 0, and createScaledBitmap then throws.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                        sourceBitmap,
                        sourceBitmap.getWidth() / 4,
                        sourceBitmap.getHeight() / 4,
                        false
                );

                // One preview view is reused for all three modes, and the mode and strength are
                // switched before each snapshot.
                BlurEffectView previewBlurView = new BlurEffectView(
                        getContext(),
                        scaledBitmap,
                        scaledBitmap.getWidth(),
                        scaledBitmap.getHeight(),
                        R.drawable.iic_target
                );

                // With an identity matrix the preview draws the scaled bitmap as is, without
                // fitting it.
                Matrix previewMatrix = new Matrix();
                previewBlurView.setMatrixSetup(previewMatrix);

                previewBlurView.setModeView(0); // focal mode
                // All three previews use progress 50: focal 0.001, motion 0.5 and radius 0.05.
                previewBlurView.setBlurFocal(scaleProgress(50, 0.0f, 0.002f));
                previewBlurView.invalidate();
                focalImage.setImageBitmap(previewBlurView.getBitmap());

                previewBlurView.setModeView(1); // motion mode
                previewBlurView.setMotionDistance(scaleProgressUnit(50, 0.0f, 1.0f), 50);
                previewBlurView.invalidate();
                motionImage.setImageBitmap(previewBlurView.getBitmap());

                previewBlurView.setModeView(2); // radial mode
                previewBlurView.setValueBlurRadius(scaleProgress(50, 0.0f, 0.100f));
                previewBlurView.invalidate();
                radiusImage.setImageBitmap(previewBlurView.getBitmap());
            }
        });

        // Runs at once, before the posted preview work.
        hideMaskViews();
        focalMask.setVisibility(View.VISIBLE);
    }

    public final void hideMaskViews() {
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // Width and height are unchanged, so the bitmap is not resized; the false filter flag
        // would only matter if it were.
        sourceBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
    }


    public final void resetDefaults() {
        // Defaults go both to the bars and straight to blurView, because when setProgress from
        // code changes a value it reports fromUser false, and most listeners then skip the blur
        // update.
        motionSeekBar.setProgress(25);
        blurView.setMotionDistance(scaleProgressUnit(25, 0.0f, 1.0f), 25);
        motionText.setText(25 + ""
        );

        // The motion and radial fade bars get only their progress and text here; the fade value
        // blurView keeps is set by the focal fade call further down, which also maps 70 to 178.5.
        motionFadeSeekBar.setProgress(70);
        motionFadeText.setText(70 + ""
        );

        motionAngleSeekBar.setProgress(0);
        // Progress 0 yields 0 whatever the motion distance is.
        blurView.setAngleMotion(scaleProgress(0, 0.0f, blurView.getDistanceMotion() / 2.0f));
        motionAngleText.setText(0 + ""
        );

        radialSeekBar.setProgress(50);
        blurView.setValueBlurRadius(scaleProgress(50, 0.0f, 0.100f));
        radialText.setText(50 + ""
        );

        fadeRadialSeekBar.setProgress(70);
        fadeRadialText.setText(70 + ""
        );

        distanceFocalSeekBar.setProgress(25);
        blurView.setBlurFocal(scaleProgress(25, 0.0f, 0.002f));
        distanceFocalText.setText(25 + ""
        );

        fadeFocalSeekBar.setProgress(70);
        blurView.setFadeFocal(scaleProgress(70, 0.0f, 255.0f));
        fadeText.setText(70 + ""
        );

        sizeFocalSeekBar.setProgress(25);
        blurView.setSizeFocal(scaleProgress(25, 1.0f, 300.0f));
        sizeFocalText.setText(25 + ""
        );

        hardnessSeekBar.setProgress(25);
        blurView.setHardness(scaleProgress(25, 0.0f, 100.0f));
        hardnessFocalText.setText(25 + ""
        );
    }

    public void setListener(EditorFragment.EditCallback listener) {
        this.listener = listener;
    }


    // maps a 0..100 progress value linearly onto [minPhysical, maxPhysical]
    public float scaleProgress(int uiValue, float minPhysical, float maxPhysical) {
        // The product is a float, so dividing by 100 keeps fractions; inputs outside 0..100 are
        // not clamped, e.g. 150 mapped onto [0, 255] gives 382.5.
        return minPhysical + (uiValue * (maxPhysical - minPhysical) / 100);
    }

    // maps a 0..100 progress value linearly onto [min, max]
    public float scaleProgressUnit(int value, float min, float max) {
        // Same formula as scaleProgress, used here for the motion distance, e.g. 25 mapped onto
        // [0, 1] gives 0.25.
        return min + (value * (max - min) / 100);
    }

}

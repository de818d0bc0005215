/*
 * Hosts the photo editor's effect panel, which offers filter chains, textures and overlays for one
 * source image. Tab and button taps go through handleAction, which snapshots mParameter into
 * mBackupParam so cancel can roll back, then switches the ViewFlipper page and panel visibility.
 * Texture and overlay choices write indices into the shared mParameter and start a CdrawTask. That
 * task copies sourceBitmap, blends the chosen overlay and texture with FrameComposer, and hands
 * the result to OnPreviewListener.renderFinished. A filter-chain tap instead filters a fresh copy
 * at once and reports through onPreviewChanged. setSourceBitmap and setPreviewListener must be
 * called before onActivityCreated, because setup reads both.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.frame.async.MyAsyncTask;
import com.bramerel.frame.collageFunction.helper.Parameter;

import java.util.ArrayList;
import java.util.List;

import adapter.StickerTileAdapter;
import app.filter.preset.EffectCatalog;
import matrixutil.FrameComposer;
import app.photofilter.FilterChain;
import app.filter2.EffectOption;
import hairstyes.color.changer.R;
import app.image.ImageUtils;
import listener.StickerClickListener;
import repository.EffectRepository;
import y3.EffectAdapter;

public class FilterFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance; initFilterPaints rebuilds it on each
	 * onActivityCreated.
	 */
	public static Paint grayscalePaint;
	/**
	 * When true, onCreate releases StickerResources before the fragment builds anything.
	 */
	public static boolean pendingInit;
	public static Paint sepiaPaint;
	public Animation slide_in_l;
	public Animation slide_out_l;
	public Animation slide_in_r;
	public Animation slide_out_r;
	/**
	 * The unfiltered image that each render and filter preview starts from; replace it only
	 * through setSourceBitmap so the cached result and stored size stay in step.
	 */
	public Bitmap sourceBitmap;
	/**
	 * Filled lazily by updateTitle with three entries: 0 light, 1 texture, 2 beauty. getTabTitle
	 * reads it without filling it, so updateTitle must run first.
	 */
	public Button[] tabButtons;
	public EffectAdapter textureAdapter;
	public int thumbSize;
	public ViewFlipper flipper;
	public ViewSwitcher viewSwitcher;
	/**
	 * Read only in onCreateView, so it has effect only if set before the view is created.
	 */
	public boolean navigationVisible;
	/**
	 * Toggled by the style button and passed to FrameComposer on every render; onCreateView uses
	 * it to pick the button label.
	 */
	public boolean fit;
	public Button button;
	public RelativeLayout styleContainer;
	public boolean invertPendingFilter;
	public int level;
	/**
	 * Lets CdrawTask render and publish even while the fragment is not added.
	 */
	public boolean applying;
	public TabLayout tabLayout;
	public LinearLayout refresh;
	public Activity activity;
	public SeekBar beautySeekBar;
	public TextView current_text_on_lib;
	public SeekBar filterSeekBar;
	public SeekBar textureSeekBar;
	public LinearLayout overlayPanel;
	public LinearLayout beautyPanel;
	public LinearLayout texturePanel;
	public StickerTileAdapter filterAdapter;
	public int imageHeightCurrent;
	public OnPreviewListener mPreviewListener;
	public OnIndexSelectedListener indexSelectedListener;
	public Bitmap previousBitmap;
	public int imageWidthCurrent;
	public StickerResources.OnItemClickListener effectCallback;
	public Context context;
	public StickerResources.OnDoneListener loadCallback;
	public EffectAdapter beautyAdapter;
	/**
	 * The latest filtered or composed result. setSourceBitmap sets it to null, a filter-chain tap
	 * replaces it with a fresh copy, and CdrawTask swaps in its output. The beauty seek bar
	 * redraws it with alpha, so it must be non-null by then.
	 */
	public Bitmap cachedBitmap;
	public StickerResources.OnRefreshListener finishCallback;
	/**
	 * The most recent render task; startRender checks its status so that only one runs at a time.
	 */
	public CdrawTask filter;
	public FilterCallbacks.StyleListener styleListener;
	public FilterCallbacks.TabListener tabListener;
	public EffectAdapter overlayAdapter;
	/**
	 * The current selection state, shared by the adapters, the render task and the saved-instance
	 * bundle. It is null until onActivityCreated or attachActivity runs.
	 */
	public Parameter mParameter;
	public boolean taskRunning = false;
	/**
	 * Snapshot taken at the start of every non-cancel action in handleAction; restoreBackup copies
	 * it back.
	 */
	public Parameter mBackupParam = new Parameter();
	/**
	 * Start-up id passed both to selectTab, where it means flipper page 2, and to updateTitle,
	 * where it means the beauty button title.
	 */
	public int DEFAULT_CURRENT_ON_START_UP = 2;
	/**
	 * True during onActivityCreated so that start-up tab switches do not reach tabListener;
	 * cleared at its end.
	 */
	public boolean is_start_up = true;
	public int itemSide = 1000;
	public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint texturechoicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public boolean lightUntouched = true;
	public final int FULL = 1;
	/**
	 * NONE is the option value of the "None" chain that loadFilterList puts first.
	 */
	public final int NONE = 0;
	public int reserved = 0;
	/**
	 * One timestamp shared by all three seek bars, so dragging one also delays the throttled
	 * updates of the others.
	 */
	public long lastSeekTime = 0L;
	public final long SEEK_THROTTLE_MS = 350L;

	public FilterFragment() {
	}

	/**
	 * These static accessors read or write one field of the given fragment; the seek bar listeners
	 * and CdrawTask go through them for lastSeekTime and applying.
	 */
	public static boolean isApplying(FilterFragment fragment) {
		return fragment.applying;
	}

	public static Bitmap getSourceBitmap(FilterFragment fragment) {
		return fragment.sourceBitmap;
	}

	public static LinearLayout getTexturePanel(FilterFragment fragment) {
		return fragment.texturePanel;
	}

	public static StickerTileAdapter getFilterAdapter(FilterFragment fragment) {
		return fragment.filterAdapter;
	}

	public static StickerTileAdapter setFilterAdapter(FilterFragment fragment, StickerTileAdapter adapter) {
		fragment.filterAdapter = adapter;
		return adapter;
	}

	public static Paint getTexturePaint(FilterFragment fragment) {
		return fragment.texturechoicePaint;
	}

	public static boolean isInvertMaskActive(FilterFragment fragment) {
		return fragment.invertPendingFilter;
	}

	public static int getMaskLevel(FilterFragment fragment) {
		return fragment.level;
	}

	public static boolean isFitModeActive(FilterFragment fragment) {
		return fragment.fit;
	}

	public static Paint getOverlayPaint(FilterFragment fragment) {
		return fragment.overlayPaint;
	}

	public static long getLastSeekTime(FilterFragment fragment) {
		return fragment.lastSeekTime;
	}

	public static long setLastSeekTime(FilterFragment fragment, long newLastSeekTime) {
		fragment.lastSeekTime = newLastSeekTime;
		return newLastSeekTime;
	}

	public static LinearLayout getBeautyPanel(FilterFragment filterFragment) {
		return filterFragment.beautyPanel;
	}

	public static LinearLayout getOverlayPanel(FilterFragment filterFragment) {
		return filterFragment.overlayPanel;
	}

	/**
	 * ColorMatrix takes four rows of five values. Here the first three rows make each output red,
	 * green and blue a weighted mix of the input red, green and blue with no offset, and the
	 * fourth keeps alpha. setSaturation(0) gives the grey paint a luminance-weighted grey.
	 */
	public static void initFilterPaints() {
		sepiaPaint = new Paint();
		ColorMatrix sepiaMatrix = new ColorMatrix();
		float[] sepiaValues = {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0
				, 0.272f, 0.534f, 0.131f, 0, 0
				, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1};
		sepiaMatrix.set(sepiaValues);
		ColorMatrixColorFilter sepiaFilter = new ColorMatrixColorFilter(sepiaMatrix);
		sepiaPaint.setColorFilter(sepiaFilter);
		grayscalePaint = new Paint();
		ColorMatrix grayMatrix = new ColorMatrix();
		grayMatrix.setSaturation(0);
		ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(grayMatrix);
		grayscalePaint.setColorFilter(grayFilter);
	}

	/**
	 * Routing the reset button through handleAction means the backup snapshot is taken before
	 * parameters are cleared.
	 */
	private void onResetClick(View v) {
		handleAction(R.id.button_filter_reset);
	}

	public static FilterFragment newInstance() {
		return new FilterFragment();
	}

	public void setTabListener(FilterCallbacks.TabListener listener) {
		this.tabListener = listener;
	}

	public void setInvertMask(boolean invert) {
		invertPendingFilter = invert;
	}

	public void setInvertMaskWithLevel(boolean invert, int level) {
		invertPendingFilter = invert;
		this.level = level;
	}

	//应用参数
	public void applyParameter(Parameter param) {
		// mParameter must already exist, so this works only after onActivityCreated or
		// attachActivity.
		mParameter.set(param);
		refreshPreview();
	}

	/**
	 * The null checks allow calls before setupAdapters has created the adapters.
	 */
	public void syncAdaptersToParameters()
	{
		if (textureAdapter != null)
			textureAdapter.setSelectedIndex(mParameter.selectedTextureIndex);
		if (overlayAdapter != null)
			overlayAdapter.setSelectedIndex(mParameter.selectedOverlayIndex);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Maps an action id to a flipper page and a title. Ids 0 and 2 use title 0, ids 1 and 3 use
	 * title 1, id 5 uses title 2, and ids 4 and 6 to 12 all share page 4 and leave the title
	 * alone. Each branch returns early if its page is already shown. For ids 2 and 3 an animation
	 * pair is set only for some start pages, and otherwise the flipper reuses the last pair set.
	 * For example, from page 5, selectTab(3) sets slide_in_r and slide_out_r, then shows page 3.
	 */
	public void selectTab(int id)
	{
		if (!is_start_up && tabListener != null) {
			tabListener.onTabSelected(id);
		}

		// Done before the early returns, so every call switches to the first child, even when the
		// page is unchanged; onActivityCreated switches to child 1 afterwards.
		viewSwitcher.setDisplayedChild(0);

		int displayedFlipperIdx = flipper.getDisplayedChild();

		if (id == 0) {
			updateTitle(0);
			if (displayedFlipperIdx == 0) return;
			flipper.setInAnimation(slide_in_l);
			flipper.setOutAnimation(slide_out_r);
			flipper.setDisplayedChild(0);
		}

		if (id == 1) {
			updateTitle(1);
			if (displayedFlipperIdx == 1) return;
			if (displayedFlipperIdx == 0) {
				flipper.setInAnimation(slide_in_r);
				flipper.setOutAnimation(slide_out_l);
			} else {
				flipper.setInAnimation(slide_in_l);
				flipper.setOutAnimation(slide_out_r);
			}
			flipper.setDisplayedChild(1);
		}

		if (id == 2) {
			updateTitle(0);
			if (displayedFlipperIdx == 2) return;
			if (displayedFlipperIdx > 2) {
				flipper.setInAnimation(slide_in_r);
				flipper.setOutAnimation(slide_out_r);
			}
			flipper.setDisplayedChild(2);
		}

		if (id == 3) {
			updateTitle(1);
			if (displayedFlipperIdx == 3) return;
			if (displayedFlipperIdx > 3) {
				flipper.setInAnimation(slide_in_r);
				flipper.setOutAnimation(slide_out_r);
			} else if (displayedFlipperIdx < 3) {
				flipper.setInAnimation(slide_in_l);
				flipper.setOutAnimation(slide_out_l);
			}
			flipper.setDisplayedChild(3);
		}

		if (id == 5) {
			updateTitle(2);
			if (displayedFlipperIdx == 5) return;
			if (displayedFlipperIdx > 5) {
				flipper.setInAnimation(slide_in_r);
				flipper.setOutAnimation(slide_out_r);
			} else if (displayedFlipperIdx < 5) {
				flipper.setInAnimation(slide_in_l);
				flipper.setOutAnimation(slide_out_l);
			}
			flipper.setDisplayedChild(5);
		}

		if (id == 4 || id == 6 || id == 7 || id == 8 || id == 9 || id == 10 || id == 11 || id == 12) {
			updateTitle(-1);
			if (displayedFlipperIdx == 4) return;
			flipper.setInAnimation(slide_in_r);
			flipper.setOutAnimation(slide_out_l);
			flipper.setDisplayedChild(4);
		}
	}

	/**
	 * A negative index leaves the label unchanged, as for the page-4 actions. getView() must be
	 * non-null when the buttons are first looked up.
	 */
	public final void updateTitle(int mainMenuIndex) {
		// the title buttons are looked up lazily on first use
		if (tabButtons == null) {
			tabButtons = new Button[3];
			tabButtons[0] = (Button) getView().findViewById(R.id.button_light);
			tabButtons[1] = (Button) getView().findViewById(R.id.button_texture);
			tabButtons[2] = (Button) getView().findViewById(R.id.button_beauty_filter);
		}

		if (mainMenuIndex >= 0) {
			current_text_on_lib.setText(tabButtons[mainMenuIndex].getText());
		}
	}

	/**
	 * The paint is not applied here; the render started by refreshPreview hands it to
	 * FrameComposer.
	 */
	public void setOverlayAlpha(int alpha) {
		overlayPaint.setAlpha(alpha);
		refreshPreview();
	}

	public void setTextureAlpha(int alpha) {
		texturechoicePaint.setAlpha(alpha);
		refreshPreview();
	}

	/**
	 * Tab positions map to buttons in reverse order: 0 is beauty, 1 texture, 2 light. Reselecting
	 * the current tab does nothing, so no new backup snapshot is taken.
	 */
	public final void setupTabs(TabLayout tabLayout) {
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				switch (tab.getPosition()) {
					case 0:
						handleAction(R.id.button_beauty_filter);
						break;
					case 1:
						handleAction(R.id.button_texture);
						break;
					case 2:
						handleAction(R.id.button_light);
						break;
				}
			}

			@Override public void onTabReselected(TabLayout.Tab tab) { }
			@Override public void onTabUnselected(TabLayout.Tab tab) { }
		});
	}

	public void setNavigationVisible(boolean visible) {
		navigationVisible = visible;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Stored under the same string-resource key that onActivityCreated reads back first.
		bundle.putParcelable(getString(R.string.effect_parameter_bundle_name), mParameter);
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Called from the adapter listeners when a position above maxIndex is picked while
	 * StickerResources is not initialized.
	 */
	public void invokeEffectCallback() {
		if (effectCallback != null)
			effectCallback.onItemClick();
	}

	/**
	 * Passes the bitmap only to the texture and overlay adapters; beautyAdapter is left alone.
	 */
	public void setPreviewBitmap(Bitmap bitmap) {
		if (overlayAdapter != null) {
			overlayAdapter.updateBitmap(bitmap);
		}
		if (textureAdapter != null) {
			textureAdapter.updateBitmap(bitmap);
		}
	}

	/**
	 * Reads selections back from the adapters into mParameter and then renders; this is the path
	 * every position change takes.
	 */
	public void syncParameterIndices()
	{
		if (textureAdapter != null) {
			mParameter.selectedTextureIndex = textureAdapter.getSelectedIndex();
		}
		if (overlayAdapter != null) {
			mParameter.selectedOverlayIndex = overlayAdapter.getSelectedIndex();
		}
		startRender();
	}

	/**
	 * Index -1 means the "None" tile and shows sourceBitmap unchanged. Other indices select from
	 * EffectCatalog, which has no "None" entry, so adapter position 3 arrives as 2. Indices below
	 * -1 are ignored, and nothing is previewed unless both overlay and texture indices are 0. If
	 * cachedBitmap is null it is first set to a mutable ARGB_8888 copy of the source.
	 */
	public void previewEffect(int index, Parameter p)
	{
		if (index < -1)
		{
			return;
		}
		if (p.selectedOverlayIndex == 0 && p.selectedTextureIndex == 0) {
			if (index == -1) {
				Bitmap org = sourceBitmap;
				mPreviewListener.onPreviewChanged(org);
			} else {
				if (cachedBitmap != null) {
					Bitmap filtered = EffectCatalog.createAll(context).get(index).applyAll(cachedBitmap);
					mPreviewListener.onPreviewChanged(filtered);
				} else {
					cachedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
					Bitmap filtered = EffectCatalog.createAll(context).get(index).applyAll(cachedBitmap);
					mPreviewListener.onPreviewChanged(filtered);
				}
			}
		}
	}

	/**
	 * Posted through a Handler on the calling thread's looper, so the body runs after the current
	 * call returns. From onActivityCreated it runs after the rest of start-up, including
	 * setupAdapters.
	 */
	public void loadFilterList(final Bitmap thumbnail) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				List<FilterChain> chains = EffectCatalog.createAll(context);
				FilterChain noneChain = new FilterChain();
				noneChain.setName("None");
				noneChain.addFilter(new EffectOption(NONE));
				// Putting the "None" chain first shifts every catalog chain down one position,
				// which the index arithmetic in the click listener and previewEffect relies on.
				chains.add(0, noneChain);

				// Cleared first so that each call registers exactly one tile per chain, all
				// sharing the same thumbnail.
				EffectRepository.clear();
				if (chains.size() > 0) {

					List<FilterChain> chainsCopy = new ArrayList<FilterChain>(chains);

					for (FilterChain chain : chainsCopy) {
						ImageState state = new ImageState();
						state.bitmap = thumbnail;
						state.editState = chain;
						EffectRepository.add(state);
					}

					List<ImageState> tiles = EffectRepository.getTiles(context);

					RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
					((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);

					RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

					// The same list that setupAdapters gave beautyAdapter; because this runs
					// later, filterAdapter replaces it there.
					RecyclerView item = (RecyclerView) getView().findViewById(R.id.beauty_RecyclerView);
					item.setLayoutManager(layoutManager);

					StickerClickListener listener = new StickerClickListener() {

						@Override
						public void onClick(ImageState tile, FilterChain effectChain, int position) {
							// Position 0 hides all three panels. Any other position shows the
							// beauty panel and zeroes overlay and texture in both mParameter and
							// the adapters, which matches the condition previewEffect checks.
							if (position == 0) {
								beautyPanel.setVisibility(View.INVISIBLE);
								overlayPanel.setVisibility(View.INVISIBLE);
								texturePanel.setVisibility(View.INVISIBLE);
							}
							else {
								beautyPanel.setVisibility(View.VISIBLE);
								mParameter.selectedOverlayIndex = 0;
								mParameter.selectedTextureIndex = 0;
								textureAdapter.setSelectedIndex(0);
								overlayAdapter.setSelectedIndex(mParameter.selectedOverlayIndex);
							}
							// Resets the beauty slider to full opacity so it matches the fresh,
							// fully opaque result.
							beautySeekBar.setProgress(255);
							// always filter a fresh copy of the source
							cachedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
							Bitmap effectResult = effectChain.applyAll(cachedBitmap);

							mPreviewListener.onPreviewChanged(effectResult);

							if (indexSelectedListener != null) {
								// position 0 is the "None" entry, so indices are shifted by one
								indexSelectedListener.onIndexSelected(position - 1);
							}
						}
					};

					filterAdapter = new StickerTileAdapter(tiles, context, listener);
					item.setAdapter(filterAdapter);
					item.setItemAnimator(itemAnimator);

					// Applies the adapter's current selection once. If the selection is 0, the
					// "None" tile, previewEffect gets -1 and shows sourceBitmap.
					if (filterAdapter != null) {
						int selectedIndex = filterAdapter.getSelectedIndex();
						filterAdapter.setSelectedIndex(selectedIndex);
						previewEffect(filterAdapter.getSelectedIndex() - 1, mParameter);
					}
					filterAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Does nothing unless the parameters differ from the snapshot. Both adapters are used without
	 * null checks, so setupAdapters must already have run.
	 */
	public final void restoreBackup() {
		if (mParameter.isParameterReallyChanged(mBackupParam)) {
			mParameter.set(mBackupParam);
			textureAdapter.setSelectedIndex(mParameter.selectedTextureIndex);
			overlayAdapter.setSelectedIndex(mParameter.selectedOverlayIndex);
			startRender();
		}
	}

	/**
	 * If a render is still running, this request is dropped rather than queued, so a change made
	 * meanwhile shows only when a later call starts a task. Any exception from execute is caught
	 * and that render is skipped.
	 */
	public void startRender() {
		MyAsyncTask task = filter;
		if (task == null || task.getStatus() != MyAsyncTask.Status.RUNNING) {

			filter = new CdrawTask();

			try {

				filter.execute(new Void[0]);
			}
			catch (Exception ecp)
			{

			}
		}
	}

	/**
	 * Uses the same id-to-title mapping as selectTab: 2 maps to 0, 3 to 1, 5 to 2, and 0 and 1
	 * pass through. Ids must be negative or one of 0, 1, 2, 3, 5, because only three buttons
	 * exist. Negative ids return "Effect".
	 */
	public String getTabTitle(int id) {
		if (id >= 0) {
			if (id == 3) id = 1;
			else if (id == 2) id = 0;
			else if (id == 5) id = 2;

			return tabButtons[id].getText().toString();
		}

		return "Effect";
	}

	public boolean hasInvertMask() {
		return invertPendingFilter;
	}

	/**
	 * Builds three horizontal lists over sourceBitmap. In each position listener, position 0 hides
	 * all panels and any other position shows that list's panel. Then the listener either calls
	 * the effect callback or syncs indices and renders. Value listeners only store an index and do
	 * not render. getView() must be non-null, so this runs from onActivityCreated.
	 */
	public final void setupAdapters() {

		(textureAdapter = new EffectAdapter(sourceBitmap,
				StickerResources.textureIds,
				new EffectAdapter.OnPositionChangeListener() {

					@Override
					public void onPositionChanged(int pos) {
						if (pos == 0) {
							beautyPanel.setVisibility(View.INVISIBLE);
							overlayPanel.setVisibility(View.INVISIBLE);
							texturePanel.setVisibility(View.INVISIBLE);
						}
						else texturePanel.setVisibility(View.VISIBLE);

						// Positions above maxIndex while resources are not initialized go to
						// effectCallback, and mParameter and the render are left untouched.
						if (!StickerResources.initialized && pos > textureAdapter.maxIndex) {
							invokeEffectCallback();
							return;
						}
						syncParameterIndices();
					}
				},
				R.color.main_sub_menu_background,
				R.color.colorAccent,
				itemSide,
				StickerResources.thumbSizeFor(activity),
				getContext(),
				10)).setValueListener(new EffectAdapter.OnValueChangeListener() {
			@Override
			public void onValueChanged(int pos) {
				mParameter.selectedTextureIndex = pos;
			}
		});

		(overlayAdapter = new EffectAdapter(sourceBitmap,
				StickerResources.overlayIds,
				new EffectAdapter.OnPositionChangeListener() {

					@Override
					public void onPositionChanged(int pos) {
						if (pos == 0) {
							beautyPanel.setVisibility(View.INVISIBLE);
							overlayPanel.setVisibility(View.INVISIBLE);
							texturePanel.setVisibility(View.INVISIBLE);
						}
						else {
							overlayPanel.setVisibility(View.VISIBLE);
						}

						if (!StickerResources.initialized && pos > overlayAdapter.maxIndex) {
							invokeEffectCallback();
							return;
						}
						syncParameterIndices();
					}
				},
				R.color.main_sub_menu_background,
				R.color.colorAccent,
				itemSide,
				StickerResources.thumbSizeFor(activity),
				getContext(),
				20)).setValueListener(new EffectAdapter.OnValueChangeListener() {
			@Override
			public void onValueChanged(int pos) {
				mParameter.selectedOverlayIndex = pos;
			}
		});

		beautyAdapter = new EffectAdapter(sourceBitmap,
				StickerResources.overlayIds,
				new EffectAdapter.OnPositionChangeListener() {

					@Override
					public void onPositionChanged(int pos) {
						if (pos == 0) {
							beautyPanel.setVisibility(View.INVISIBLE);
							overlayPanel.setVisibility(View.INVISIBLE);
							texturePanel.setVisibility(View.INVISIBLE);
						}
						else beautyPanel.setVisibility(View.VISIBLE);

						// Checked against overlayAdapter.maxIndex, the adapter built from the same
						// overlayIds array.
						if (!StickerResources.initialized && pos > overlayAdapter.maxIndex) {
							invokeEffectCallback();
							return;
						}
						syncParameterIndices();
					}
				},
				R.color.main_sub_menu_background,
				R.color.colorAccent,
				itemSide,
				StickerResources.thumbSizeFor(activity),
				getContext(),
				20
		);

		overlayAdapter.setValueListener(new EffectAdapter.OnValueChangeListener() {
			@Override
			public void onValueChanged(int pos) {
				mParameter.selectedOverlayIndex = pos;
			}
		});

		{
			RecyclerView item_1 = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
			((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
			item_1.setLayoutManager(layoutManager);
			RecyclerView.Adapter rcAdatper_1 = textureAdapter;
			item_1.setAdapter(rcAdatper_1);
			RecyclerView.ItemAnimator itemAnimator_1 = new DefaultItemAnimator();
			item_1.setItemAnimator(itemAnimator_1);
		}

		{
			RecyclerView item_1 = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
			((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
			item_1.setLayoutManager(layoutManager);
			RecyclerView.Adapter rcAdatper_1 = overlayAdapter;
			item_1.setAdapter(rcAdatper_1);
			RecyclerView.ItemAnimator itemAnimator_1 = new DefaultItemAnimator();
			item_1.setItemAnimator(itemAnimator_1);
		}

		{
			RecyclerView item_1 = (RecyclerView) getView().findViewById(R.id.beauty_RecyclerView);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
			((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
			item_1.setLayoutManager(layoutManager);
			RecyclerView.Adapter rcAdatper_1 = beautyAdapter;
			item_1.setAdapter(rcAdatper_1);
			RecyclerView.ItemAnimator itemAnimator_1 = new DefaultItemAnimator();
			item_1.setItemAnimator(itemAnimator_1);
		}
		// Restores selections from mParameter, which may come from saved state or arguments, once
		// the lists are attached.
		textureAdapter.setSelectedIndex(mParameter.selectedTextureIndex);
		overlayAdapter.setSelectedIndex(mParameter.selectedOverlayIndex);
	}

	/**
	 * Parameters come first from saved state, then from fragment arguments, then as a new default.
	 * Adapters and the posted filter list are built before the flipper, switcher, animations and
	 * label are looked up. selectTab needs those views, so it comes last. The thumbnail is a
	 * square of thumbSize pixels per side, cropped from sourceBitmap.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			mParameter = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
		} else if (getArguments() != null) {
			mParameter = getArguments().getParcelable(getString(R.string.effect_parameter_bundle_name));
		}

		if (mParameter == null) {
			mParameter = new Parameter();
		}

		context = getActivity();
		activity = getActivity();
		initFilterPaints();
		setupAdapters();
		loadFilterList(ThumbnailUtils.extractThumbnail(sourceBitmap, thumbSize, thumbSize));

		viewSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
		flipper = (ViewFlipper) getView().findViewById(R.id.control_container);
		slide_in_l = AnimationUtils.loadAnimation(activity, R.anim.islide_right_to_left_for_start);
		slide_out_l = AnimationUtils.loadAnimation(activity, R.anim.islide_right_to_left_for_exit);
		slide_in_r = AnimationUtils.loadAnimation(activity, R.anim.islide_left_to_right_for_start);
		slide_out_r = AnimationUtils.loadAnimation(activity, R.anim.islide_left_to_right_for_exit);

		current_text_on_lib = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);

		// selectTab switches the ViewSwitcher to child 0, the next line sets child 1, and
		// showBeautyPanel then moves the flipper from page 2 to page 5.
		selectTab(DEFAULT_CURRENT_ON_START_UP);
		viewSwitcher.setDisplayedChild(1);
		updateTitle(DEFAULT_CURRENT_ON_START_UP);

		if (loadCallback != null) {
			loadCallback.onDone();
		}

		if (finishCallback != null) {
			finishCallback.onRefresh();
		}

		showBeautyPanel();

		// From here on, selectTab reports to tabListener.
		is_start_up = false;
	}

	/**
	 * Replaces mParameter with a default one; onActivityCreated may later overwrite it from saved
	 * state or arguments.
	 */
	public void attachActivity(Activity activity) {
		this.activity = activity;
		context = activity;
		mParameter = new Parameter();
	}

	public void setInitialized(boolean initialized) {
		StickerResources.initialized = initialized;
	}

	@Override
	public void onAttach(Activity activity_1) {
		super.onAttach(activity_1);
		context = getActivity();
		activity = getActivity();
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size with the original drawn through the paint's
	 * alpha. Alpha runs from 0 to 255, so 128 gives about half opacity. The original is not
	 * changed.
	 */
	public Bitmap withAlpha(Bitmap originalImage, int alpha) {
		Bitmap transparentImage = Bitmap.createBitmap(
				originalImage.getWidth(),
				originalImage.getHeight(),
				Bitmap.Config.ARGB_8888
		);

		Canvas canvas = new Canvas(transparentImage);
		canvas.drawARGB(0, 0, 0, 0);

		Paint paint = new Paint();
		paint.setAlpha(alpha);
		canvas.drawBitmap(originalImage, 0, 0, paint);

		return transparentImage;
	}

	/**
	 * Every action except cancel first snapshots the parameters and resets the beauty slider.
	 * Cancel therefore restores the state from before the most recent other action.
	 */
	public void handleAction(int buttonId) {
		// remember the current state so that cancel can restore it
		if (buttonId != R.id.button_lib_cancel) {
			mBackupParam.set(mParameter);
			beautySeekBar.setProgress(255);
		}

		// Only the light page shows the style container; texture and beauty hide it.
		if (buttonId == R.id.button_light) {
			styleContainer.setVisibility(View.VISIBLE);
			selectTab(2);
			if (overlayAdapter != null) {
				int selectedIndex = overlayAdapter.getSelectedIndex();

				if (selectedIndex == 0) {
					overlayPanel.setVisibility(View.INVISIBLE);
					beautyPanel.setVisibility(View.INVISIBLE);
					texturePanel.setVisibility(View.INVISIBLE);
				} else {
					// 其他索引，显示 overlayPanel
					overlayPanel.setVisibility(View.VISIBLE);
				}
			}
			lightUntouched = false;

		} else if (buttonId == R.id.button_texture) {
			styleContainer.setVisibility(View.GONE);
			selectTab(3);
			if (textureAdapter != null) {
				int selectedIndex = textureAdapter.getSelectedIndex();
				if (selectedIndex == 0) {
					overlayPanel.setVisibility(View.INVISIBLE);
					beautyPanel.setVisibility(View.INVISIBLE);
					texturePanel.setVisibility(View.INVISIBLE);
				} else {
					texturePanel.setVisibility(View.VISIBLE);
				}
			}
		} else if (buttonId == R.id.button_beauty_filter) {
			showBeautyPanel();

		} else if (buttonId == R.id.button_filter_reset) {
			resetParameters();
			beautySeekBar.setProgress(255);
		}
		else if (buttonId == R.id.button_lib_cancel) {
			//do cancel
			restoreBackup();
			// Cancel and OK both return the switcher to child 1; only cancel rolls parameters back
			// first.
			viewSwitcher.setDisplayedChild(1);

		} else if (buttonId == R.id.button_lib_ok) {
			viewSwitcher.setDisplayedChild(1);
		} else if (buttonId == R.id.btn_filter_change_style) {
			// Flips fit and sets the button label to match, then renders so the preview uses the
			// new mode.
			if (fit) {
				fit = false;
				button.setText("Scale");
			} else {
				fit = true;
				button.setText("Fit");
			}
			refreshPreview();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (pendingInit) {
			StickerResources.release(getActivity());
		}
	}

	/**
	 * Shows flipper page 5. The beauty panel appears only when a real chain is selected; 0 is
	 * "None" and -1 is no selection.
	 */
	public final void showBeautyPanel() {
		styleContainer.setVisibility(View.GONE);
		selectTab(5);

		if (filterAdapter != null) {
			if (filterAdapter.getSelectedIndex() != 0 && filterAdapter.getSelectedIndex() != -1) {
				beautyPanel.setVisibility(View.VISIBLE);
			} else {
				overlayPanel.setVisibility(View.INVISIBLE);
				beautyPanel.setVisibility(View.INVISIBLE);
				texturePanel.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void resetParameters() {
		mParameter.reset();
		refreshPreview();
	}

	/**
	 * Unlike resetParameters, this does not start a render.
	 */
	public void resetAndRefresh() {
		mParameter.reset();
		syncAdaptersToParameters();
		onParametersChanged();
	}

	/**
	 * Order matters: the hook runs, adapters take the parameter indices, and then a render starts
	 * from those indices.
	 */
	public void refreshPreview() {
		onParametersChanged();
		syncAdaptersToParameters();
		startRender();
	}

	@Override
	public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {

		// Read before inflation because onActivityCreated uses it for the filter-list thumbnail.
		thumbSize = (int) getResources().getDimension(R.dimen.thumb_save_size);
		View root = i.inflate(R.layout.ihorizontal_fragment_filter, c, false);

		LinearLayout navigationLayout = root.findViewById(R.id.ll_fragment_effect_navigation);
		if (navigationVisible) {
			navigationLayout.setVisibility(View.VISIBLE);
		} else {
			navigationLayout.setVisibility(View.GONE);
		}
		button = root.findViewById(R.id.btn_filter_change_style);
		styleContainer = root.findViewById(R.id.rlt_filter_change_style);

		tabLayout = root.findViewById(R.id.tabLayoutFilter);

		setupTabs(tabLayout);

		refresh = root.findViewById(R.id.btn_toggle_reset);
		refresh.setOnClickListener(v -> onResetClick(v));
		// Done closes the panel; its result stays on the host's canvas
		root.findViewById(R.id.btn_filter_done).setOnClickListener(v -> getParentFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss());

		filterSeekBar = root.findViewById(R.id.skb_filter_transparent);
		beautySeekBar = root.findViewById(R.id.beauty_filter_transparent);
		textureSeekBar = root.findViewById(R.id.texture_filter_transparent);
		overlayPanel = root.findViewById(R.id.llOverlay);
		beautyPanel = root.findViewById(R.id.llBeauty);
		texturePanel = root.findViewById(R.id.llTexture);

		ImageUtils.tintSeekBar(activity, filterSeekBar);

		// Drives overlay alpha. With throttling, after a touch starts at 0 ms, moves at 200 ms and
		// 300 ms are skipped and the move at 400 ms applies. Release always applies the final
		// value.
		filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, final int progress, boolean fromUser) {
				// throttle re-rendering while the user drags
				if (System.currentTimeMillis() - getLastSeekTime(FilterFragment.this) > SEEK_THROTTLE_MS) {
					setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
					int x = bar.getProgress();
					FilterFragment.this.setOverlayAlpha(x);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				int x = bar.getProgress();
				FilterFragment.this.setOverlayAlpha(x);
			}

		});

		if (fit) {
			button.setText("Fit");

		} else {
			button.setText("Scale");
		}

		ImageUtils.tintSeekBar(activity, textureSeekBar);
		// Drives texture alpha with the same pattern, but uses a 400 ms gap instead of
		// SEEK_THROTTLE_MS.
		textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, final int progress, boolean fromUser) {
				if (System.currentTimeMillis() - getLastSeekTime(FilterFragment.this) > 400L) {
					setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
					int x = bar.getProgress();
					FilterFragment.this.setTextureAlpha(x);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				int x = bar.getProgress();
				FilterFragment.this.setTextureAlpha(x);
			}
		});

		ImageUtils.tintSeekBar(activity, beautySeekBar);
		// Does not start a render: it redraws cachedBitmap at the slider's alpha and sends the
		// result through onPreviewChanged.
		beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar bar, final int progress, boolean fromUser) {
				if (System.currentTimeMillis() - getLastSeekTime(FilterFragment.this) > SEEK_THROTTLE_MS) {
					setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
					Bitmap visibleFilterBitmap = withAlpha(cachedBitmap, progress);
					mPreviewListener.onPreviewChanged(visibleFilterBitmap);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				int x = bar.getProgress();
				Bitmap visibleFilterBitmap = withAlpha(cachedBitmap, x);
				mPreviewListener.onPreviewChanged(visibleFilterBitmap);
			}
		});

		// All three panels start hidden; handleAction and the list listeners show them once a
		// selection is made.
		overlayPanel.setVisibility(View.INVISIBLE);
		beautyPanel.setVisibility(View.INVISIBLE);
		texturePanel.setVisibility(View.INVISIBLE);
		return root;
	}

	public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
		this.indexSelectedListener = listener;
	}

	/**
	 * Clearing cachedBitmap makes the next filter preview copy the new source. It also lets a
	 * running CdrawTask see that its source is outdated.
	 */
	public void setSourceBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
		imageWidthCurrent = bitmap.getWidth();
		imageHeightCurrent = sourceBitmap.getHeight();
		cachedBitmap = null;
	}

	public void replaceSourceBitmap(Bitmap bitmap) {
		setSourceBitmap(bitmap);
		Bitmap old = this.previousBitmap;
		// Any bitmap held in previousBitmap is recycled unless it already was, and the field is
		// then cleared.
		if (old != null && !old.isRecycled()) {
			this.previousBitmap.recycle();
		}
		this.previousBitmap = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void setPreviewListener(OnPreviewListener l) {
		this.mPreviewListener = l;
	}

	public void setApplying(boolean applying) {
		this.applying = applying;
	}

	public void setStyleListener(FilterCallbacks.StyleListener listener) {
		this.styleListener = listener;
	}

	/**
	 * An empty hook called by refreshPreview and resetAndRefresh; a subclass can override it.
	 */
	public void onParametersChanged() {
	}

	/**
	 * onPreExecute captures cachedBitmap and sourceBitmap before doInBackground runs.
	 * onPostExecute compares those captures with the current fields to decide whether its result
	 * is still current.
	 */
	public class CdrawTask extends MyAsyncTask<Void, Void, Void>
	{
		private Bitmap base;
		private Bitmap source;
		private Bitmap rendered;

		@Override
		public void onPreExecute() {
			taskRunning = true;
			base = cachedBitmap;
			source = sourceBitmap;
		}

		@Override
		public Void doInBackground(Void... voids) {

			// If the fragment is neither added nor applying, nothing is rendered, rendered stays
			// null, and onPostExecute publishes nothing.
			if (isAdded() || isApplying(FilterFragment.this)) {

				rendered = source.copy(Bitmap.Config.ARGB_8888, true);

				if (isAdded() || isApplying(FilterFragment.this)) {
					// SCREEN is the default. The group stored in overlayGroups at the selected
					// texture index switches it to MULTIPLY for modeOne, or for modeTwo to OVERLAY
					// above API 10 and MULTIPLY at or below it. The mode is set on the shared
					// texture paint, whose alpha setTextureAlpha also changes.
					PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
					if (StickerResources.overlayGroups[mParameter.selectedTextureIndex] == StickerResources.modeOne) {
						mode = PorterDuff.Mode.MULTIPLY;
					} else if (StickerResources.overlayGroups[mParameter.selectedTextureIndex] == StickerResources.modeTwo && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						mode = PorterDuff.Mode.OVERLAY;
					} else if (StickerResources.overlayGroups[mParameter.selectedTextureIndex] == StickerResources.modeTwo && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
						// overlay blending is not used on API 10 and below, multiply stands in
						mode = PorterDuff.Mode.MULTIPLY;
					}
					texturechoicePaint.setXfermode(new PorterDuffXfermode(mode));

					// Taken from the adapter as well because the value listeners can change
					// mParameter.selectedOverlayIndex without going through the adapter's
					// selection; both are passed on.
					int currentVisibleOverlayIndex = 0;
					if (overlayAdapter != null) {
						currentVisibleOverlayIndex = overlayAdapter.getSelectedIndex();
					}
					// The selected indices index overlayIds and textureIds directly, so they must
					// lie within those arrays.
					FrameComposer.composeFrame(
							rendered,
							invertPendingFilter,
							level,
							mParameter.selectedOverlayIndex,
							fit,
							currentVisibleOverlayIndex,
							mParameter.selectedTextureIndex,
							activity.getResources(),
							imageHeightCurrent,
							imageWidthCurrent,
							StickerResources.overlayIds.length,
							StickerResources.overlayIds[mParameter.selectedOverlayIndex],
							overlayPaint,
							isAdded(),
							isApplying(FilterFragment.this),
							texturechoicePaint,
							StickerResources.textureIds[mParameter.selectedTextureIndex]
					);
				} else {
					cancel(true);
					taskRunning = false;
				}
			} else {
				taskRunning = false;
			}
			return null;
		}

		@Override
		public void onPostExecute(Void bitmap) {

			// Cleared first so the flag is false whichever branch follows.
			taskRunning = false;

			if (isAdded() || isApplying(FilterFragment.this)) {
				// If the source was replaced during the render, listeners get null. If
				// cachedBitmap changed meanwhile, for example after a filter-chain tap, the result
				// is dropped with no callback.
				if (source != sourceBitmap) {
					mPreviewListener.renderFinished(null);
				} else if (rendered != null && cachedBitmap == base) {
					cachedBitmap = rendered;
					//cachedBitmap combined with overlay and texture.
					mPreviewListener.renderFinished(cachedBitmap);
				}
			}
		}
	}

	/**
	 * Receives the chosen chain's catalog index, with the "None" entry reported as -1.
	 */
	public interface OnIndexSelectedListener {
		void onIndexSelected(int index);
	}

	/**
	 * renderFinished gets the composed result, or null when the source changed mid-render;
	 * onPreviewChanged gets direct previews from chain taps and the beauty slider.
	 */
	public interface OnPreviewListener {
		void renderFinished(Bitmap bitmap);

		void onPreviewChanged(Bitmap preview);
	}
}

package filters;

/** GPUImage saturation filter: the level is the saturation (0 grey, 1 unchanged, 2 double). */
public class SaturationFilter extends ColorFilterBase {
}

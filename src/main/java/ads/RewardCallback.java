package ads;

/**
 * Callback of MpAdapter.initRewarded; the project hands none in (it passes null).
 */
public interface RewardCallback {
}

package hairstyle.changer.color.support.source.presenter;

/**
 * One cell of a sticker, frame or brush grid. Its type says where the picture is: 0 a drawable
 * (resId) or a file (pathAssets), 1 a remote preview (reviewUrl), 2 a downloaded file (path),
 * 3 an asset (pathAssets), 4 an empty cell.
 */
public class StickerGridItem {
    public int resId = -1;
    public String pathAssets = "";
    public String path = "";
    public String reviewUrl;
    public String colorItemViewPager;
    public String packageName = "";
    public String keyword = "";
    public int type;

    public StickerGridItem(int resId) {
        this.resId = resId;
    }

    public StickerGridItem(int resId, String pathAssets) {
        this.resId = resId;
        this.pathAssets = pathAssets;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPathAssets() {
        return pathAssets;
    }

    public String getPath() {
        return path;
    }

    public String getReviewUrl() {
        return reviewUrl;
    }

    public String getColorItemViewPager() {
        return colorItemViewPager;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getKeyword() {
        return keyword;
    }
}

/*
 * Plain data holder for one album: lists of image ids, orientations and paths, plus cover,
 * thumbnail, grid item and name fields, all public and with no logic.
 */
package hairstyle.changer.color.support;

import hairstyle.changer.color.imageloader.state.entity.GridViewItem;

import java.util.ArrayList;
import java.util.List;

public class Album {
    public int ID;
    public List<Long> imageIdList = new ArrayList<>();
    public List<Integer> orientationList = new ArrayList<>();
    public List<String> imagePathList = new ArrayList<>();
    public long coverID;
    public String id;
    public long imageIdForThumb;
    public List<GridViewItem> gridItems;
    public String name;
}

/*
 * Builds the list of asset folder names from three storage roots obtained through
 * ImageUtils.getOrCreateDir with "/s/", "/f/" and "/bg/". listAssets merges the children of all
 * three roots and hands them to filterValidDirs. filterValidDirs keeps some folder names and
 * deletes other folders from disk, so calling listAssets has side effects on storage.
 */
package app.assets;

import hairstyle.changer.color.imageloader.AppController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.image.ImageUtils;

public class AssetFiles {

    /**
     * Children are merged in root order s, f, bg; a root whose listing is null or empty adds
     * nothing. Only names are returned, so two roots holding folders with the same name give that
     * name twice.
     */
    public static List<String> listAssets() {
        File root = ImageUtils.getOrCreateDir(AppController.getInstance(),"/s/","");
        File root2 = ImageUtils.getOrCreateDir(AppController.getInstance(),"/f/","");
        File root3 = ImageUtils.getOrCreateDir(AppController.getInstance(),"/bg/","");
        List<File> folders = new ArrayList();
        File[] files = root.listFiles();
        if ( files != null && files.length > 0 )
            folders.addAll(Arrays.asList(files));
        File[] files2 = root2.listFiles();
        if ( files2 != null && files2.length > 0 ) {
            folders.addAll(Arrays.asList(files2));
        }
        File[] files3 = root3.listFiles();
        if ( files3 != null && files3.length > 0 ) {
            folders.addAll(Arrays.asList(files3));
        }
        return filterValidDirs(folders);
    }

    /**
     * Returns null for a null list. Entries that are not directories, or whose listing is null,
     * are skipped and left on disk. A directory with fewer than two entries, or for which
     * ImageUtils.hasNoImages returns false, is deleted recursively along with a sibling file named
     * after its path plus ".dat". For example, folder "x" holding one file is removed along with
     * "x.dat". Only directories with at least two entries for which hasNoImages returns true are
     * kept.
     */
    public static List<String> filterValidDirs(List<File> dirs){
        if ( dirs == null )
            return null;
        List<String> validDirs = new ArrayList();
        for ( int i = 0; i < dirs.size(); i++ ){
            if ( dirs.get(i).isDirectory()){
                File[] files = dirs.get(i).listFiles();
                if ( files != null ) {
                    if (files.length >= 2) {
                        if ( ImageUtils.hasNoImages(dirs.get(i)) ) {
                            validDirs.add(dirs.get(i).getName());
                        }else{
                            ImageUtils.deleteRecursive(dirs.get(i).getAbsolutePath());
                            File check = new File(dirs.get(i).getAbsolutePath() + ".dat" );
                            if ( check.exists() ){
                                check.delete();
                            }
                        }
                    } else {
                        ImageUtils.deleteRecursive(dirs.get(i).getAbsolutePath());
                        File check = new File(dirs.get(i).getAbsolutePath() + ".dat" );
                        if ( check.exists() ){
                            check.delete();
                        }
                    }
                }
            }
        }
        return validDirs;
    }
}

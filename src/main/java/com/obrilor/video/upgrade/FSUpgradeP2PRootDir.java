/*
 * Copies the old root directory on the external volume into the current work root, once, and only
 * when the app type is APAD. Other app types return at once. The done flag is stored only after
 * FSDir.copy returns without throwing, so a failed copy is tried again on the next call.
 */
package com.obrilor.video.upgrade;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDir;

import java.io.File;

public class FSUpgradeP2PRootDir implements FSUpgradeBase {
    public void upgrade() {
        String oldPath;
        String newPath;
        FSDevice.FileSystem.Volume v;

        try {
            if (FSAppType.APAD.getName().equalsIgnoreCase(FSApp.getInstance().getType())) {
                if (FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UPGRADE_PAD_P2PROOT_PATH_DONE)) {
                    return;
                }
            } else {
                return;
            }
            
            v = FSDevice.FileSystem.getExternalStorage();
            if ((null == v) || (null == v.getPath())) {
                return;
            }
            oldPath = v.getPath() + "/obrilor";
            newPath = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT);
            
            // The source is two obrilor levels below the volume path, the same layout the media
            // path upgrade reads its control files from.
            File oldRootDir = new File(oldPath + "/obrilor");
            File newRootDir = new File(newPath);
            FSDir.copy(oldRootDir, newRootDir, true);
            
            FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_UPGRADE_PAD_P2PROOT_PATH_DONE, true);
        } catch (Exception e) {
        }
    }
}

package com.obrilor.video.upgrade;

/**
 * Runs the one-shot migrations at start-up.
 */
public class FSUpgrade {

	public static void upgrade() {
		// Migrations run in array order; an exception in one stops the ones after it.
		FSUpgradeBase[] upgrades = { new FSUpgradeMediaPath(), new FSUpgradeP2PRootDir(), new FSUpgradeP2pConfig() };
		for (FSUpgradeBase upgrade : upgrades) {
			upgrade.upgrade();
		}
	}
}

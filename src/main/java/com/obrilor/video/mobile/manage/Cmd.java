package com.obrilor.video.mobile.manage;

import com.obrilor.video.mobile.p2p.FSP2P;

/**
 * One command for the P2P kernel, queued by CmdService and run against the downloader once the
 * service is ready.
 */
public abstract class Cmd {
	// TransferConstants.IDCMD* code of the kernel command this wraps
	protected int mCmdId;

	/**
	 * The id is only stored here; each subclass decides how run uses it.
	 */
	public Cmd(int cmdId) {
		mCmdId = cmdId;
	}

	public abstract void run(FSP2P downloader);
}

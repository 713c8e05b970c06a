/*
 * Moves media directories recorded in binary control files from the old external-storage root to
 * the current media directory, and rewrites the paths stored in those files to match. upgrade
 * lists the control files and runs getDatBuffer, load, update and save on each one in that order.
 * It skips to the next file at the first step that fails. load fills a header and an item list,
 * update edits them in place, and save writes them back through a temporary file. A preference
 * flag makes the whole pass run only once.
 */
package com.obrilor.video.upgrade;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class FSUpgradeMediaPath implements FSUpgradeBase {
	private static final String TAG = "FSMediaFileUpdater";
	/**
	 * Item type for a directory path entry; update examines only these items, and on disk each one
	 * fills a fixed 1021-byte field.
	 */
	private static final byte CMD_META_DIR = (byte) 0x1a;

	public void upgrade() {
		String resultDisksting;
		FSDevice.FileSystem.Volume v = FSDevice.FileSystem.getExternalStorage();
		if ((null == v) || (null == v.getPath())) {
			return;
		}
		// Old root prefix that update looks for in stored paths; the control files sit two levels
		// below it.
		resultDisksting = v.getPath() + "/obrilor";
		String fsstevePath = FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA);
		boolean perf = FSPreference.getInstance().getBoolean(
				FSPreference.PrefID.PREF_UPGRADE_MEDIA_PATH);
		if (!perf) {
			ArrayList<String> datPathList = new ArrayList<String>();
			getFspFiles(resultDisksting + "/obrilor/control", datPathList);
			for (String datPath : datPathList) {
				DatProtoHeader datProtoHeader = new DatProtoHeader();
				ArrayList<DatProtoItem> datProtoItems = new ArrayList<DatProtoItem>();
				byte[] buffer = getDatBuffer(datPath);
				if (null == buffer) {
					FSLogcat.i(TAG, "getDatBuffer error." + datPath);
					continue;
				}
				boolean filterLoad = load(buffer, datProtoHeader,
						datProtoItems);
				if (!filterLoad) {
					FSLogcat.i(TAG, "load error." + datPath);
					continue;
				}
				boolean filterUpdate = update(datProtoItems, resultDisksting,
						fsstevePath);
				if (!filterUpdate) {
					FSLogcat.i(TAG, "update error." + datPath);
					continue;
				}
				boolean filterSave = save(datPath, datProtoHeader,
						datProtoItems);
				if (!filterSave) {
					FSLogcat.i(TAG, "save error." + datPath);
					continue;
				}
				FSLogcat.i(TAG, "upgrade success." + datPath);
			}
			// Set after the loop even when every file failed, so later calls do nothing.
			FSPreference.getInstance().putBoolean(
					FSPreference.PrefID.PREF_UPGRADE_MEDIA_PATH, true);
		}
	}

	private byte[] getDatBuffer(String datPath) {
		try {
			byte[] buffer;
			File file = new File(datPath);
			// A missing or empty file gives a length of zero and returns null.
			int datLen = Long.valueOf(file.length()).intValue();
			if (datLen <= 0) {
				return null;
			}
			buffer = new byte[datLen];
			int bufferLen;
			InputStream in = new FileInputStream(file);
			try {
				// Relies on a single read filling the buffer; a short read returns null instead of
				// looping.
				bufferLen = in.read(buffer);
				in.close();
				if (bufferLen != datLen) {
					return null;
				}
				return buffer;
			} catch (Exception e) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	private boolean load(byte[] buffer, DatProtoHeader datProtoHeader,
			ArrayList<DatProtoItem> datProtoItems) {
		try {
			int pos = 0;
			// Seven bytes is the minimum: a five-byte header block followed by a two-byte
			// big-endian body length.
			if (buffer.length < 7) {
				return false;
			}
			System.arraycopy(buffer, pos, datProtoHeader.buffer, 0,
					datProtoHeader.buffer.length);
			pos += datProtoHeader.buffer.length;
			datProtoHeader.len = ByteArrayInputStreamUtil.getShort(buffer, pos);
			pos += 2;
			// The header length counts only the body, so a body length of 1030 requires a
			// 1037-byte file.
			if (buffer.length != datProtoHeader.len + 7) {
				return false;
			}
			while (pos < buffer.length) {
				if (pos + 3 > buffer.length) {
					return false;
				}
				DatProtoItem datProtoItem = new DatProtoItem();
				datProtoItem.len = ByteArrayInputStreamUtil.getShort(buffer,
						pos);
				// Read as a signed short, so values of 0x8000 and above are negative and are
				// rejected, along with zero and anything over 2048.
				if (datProtoItem.len <= 0 || datProtoItem.len > 2048) {
					return false;
				}
				pos += 2;
				datProtoItem.type = buffer[pos];
				pos += 1;
				if (pos + datProtoItem.len > buffer.length) {
					return false;
				}
				datProtoItem.buff = new byte[datProtoItem.len];
				System.arraycopy(buffer, pos, datProtoItem.buff, 0,
						datProtoItem.len);
				// directory entries occupy a fixed-size field
				if (datProtoItem.type == CMD_META_DIR) {
					// The cursor skips the whole 1021-byte field while buff keeps only the first
					// len bytes, which drops the zero padding; save adds it back.
					pos += 1021;
				} else {
					pos += datProtoItem.len;
				}
				datProtoItems.add(datProtoItem);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private boolean update(ArrayList<DatProtoItem> datProtoItems,
			String oldPath, String newPath) {
		try {
			for (DatProtoItem datProtoItem : datProtoItems) {
				// Only the first directory item is considered: a matching one is rewritten and
				// returns true, a non-matching one ends the loop, and with none the method returns
				// false, so save is skipped.
				if (datProtoItem.type != CMD_META_DIR) {
					continue;
				}
				String mediaPath = new String(datProtoItem.buff, "UTF-8");
				if (mediaPath.startsWith(oldPath)
						&& !mediaPath.startsWith(newPath)) {
					String mediaPathTheNew = mediaPath.replace(oldPath, newPath);
					// A rename failure is only logged; the stored path is rewritten either way.
					File file = new File(mediaPath);
					boolean renameTo = file
							.renameTo(new File(mediaPathTheNew));
					if (!renameTo) {
						FSLogcat.i(TAG, "rename failed." + mediaPath + " -> "
								+ mediaPathTheNew);
					} else {
						FSLogcat.i(TAG, "rename ok." + mediaPath + " -> "
								+ mediaPathTheNew);
					}
					datProtoItem.buff = mediaPathTheNew.getBytes("UTF-8");
					// The header length is left unchanged because padding keeps each directory
					// item the same size on disk.
					datProtoItem.len = (short) datProtoItem.buff.length;
					return true;
				}
				break;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private boolean save(String datPath, DatProtoHeader datProtoHeader,
			ArrayList<DatProtoItem> datProtoItems) {
		try {
			File file = new File(datPath + ".tmp");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			OutputStream out = new FileOutputStream(file, true);
			out.write(datProtoHeader.buffer);
			out.write(ByteArrayInputStreamUtil.toByteArray(datProtoHeader.len));
			for (DatProtoItem datProtoItem : datProtoItems) {
				out.write(ByteArrayInputStreamUtil
						.toByteArray(datProtoItem.len));
				out.write(datProtoItem.type);
				if (datProtoItem.type == CMD_META_DIR) {
					// A new path longer than 1021 bytes makes arraycopy throw, which deletes the
					// temp file and returns false.
					byte[] bufferTmp = new byte[1021];
					Arrays.fill(bufferTmp, (byte) 0);
					System.arraycopy(datProtoItem.buff, 0, bufferTmp, 0,
							datProtoItem.len);
					out.write(bufferTmp);
				} else {
					out.write(datProtoItem.buff);
				}
			}
			out.close();
			if (!file.renameTo(new File(datPath))) {
				return false;
			}
		} catch (Exception e) {
			new File(datPath + ".tmp").delete();
			return false;
		}
		return true;
	}

	private void getFspFiles(String path, ArrayList<String> datList) {
		try {
			File file = new File(path);
			// Lists only the top level of the directory; if the directory is missing, listFiles
			// gives null and the list stays empty.
			File[] subFile = file.listFiles(new DatFileFilter());
			if (subFile != null) {
				for (File f : subFile) {
					datList.add(f.getAbsolutePath());
				}
			}
		} catch (Exception e) {
		}
	}

	private static class DatFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) {
				return false;
			} else {
				// Case-insensitive match for names ending in dat with at least one character
				// before it, such as a.DAT or mydat.
				return pathname.getName().matches("(?i).+dat$");
			}
		}
	}

	private static class DatProtoHeader {
		/**
		 * Opaque leading bytes that are written back unchanged.
		 */
		byte[] buffer = new byte[5];
		short len;
	}

	private static class DatProtoItem {
		short len;
		byte type;
		byte[] buff;
	}

	private static class ByteArrayInputStreamUtil {
		public static short getShort(byte[] buffer, int pos) {
			// Big-endian: the bytes 0x01 0x02 give 258.
			return (short) (((buffer[pos] & 0xFF) << 8) | buffer[pos + 1] & 0xFF);
		}

		public static byte[] toByteArray(short value) {
			byte[] targets = new byte[2];
			int type_size = targets.length;
			for (int i = 0; i < type_size; i++) {
				// Writes the high byte first, so 258 becomes 0x01 0x02, the inverse of getShort.
				int offset = (type_size - 1 - i) * 8;
				targets[i] = (byte) ((value >>> offset) & 0xFF);
			}
			return targets;
		}
	}
}

/*
 * Reads a dictionary packed in a zip archive. The constructor derives an extraction directory from
 * the archive path and calls initialize, which opens the archive and fills the index names and
 * offsets, plus an optional extra index. loadPrimaryData and loadSecondaryData then read a value
 * table, a character table and a name list through the entry readers. Both loads write the same
 * inherited fields, so the last successful load decides their contents. run unpacks the whole
 * archive into the directory and deletes the archive when that fails.
 */
package com.dj.cihuai.zipdict;

import com.dj.cihuai.util.BytesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipDictLoader extends DictInfo implements Runnable {
	@Override
	protected final int loadPrimaryData(int pos) {
		// Only the sign of pos is checked. Any failed step clears the loaded flag and returns -6,
		// and 0 means all three tables were read.
		if (pos < 0) {
			setDataLoaded(false);
			return -6;
		}
		byte[] bs = readEntryBytes(getPrimaryValuesPath());
		if (bs == null) {
			setDataLoaded(false);
			return -6;
		}
		// There are two bytes per value, so 7 bytes give 3 values, read from offsets 0, 2 and 4,
		// and the odd last byte is ignored.
		this.valueTable = new Integer[(bs.length / 2)];
		int i = 0;
		while (true) {
			Integer[] values = this.valueTable;
			if (i >= values.length) {
				break;
			}
			values[i] = BytesUtil.toIntFromShort(bs, i * 2, 2);
			i++;
		}
		char[] intToStringCharArray = readEntryChars(getPrimaryCharsPath());
		if ((this.charTable = intToStringCharArray) == null) {
			setDataLoaded(false);
			return -6;
		}
		String positionList = readEntryString(getPrimaryNamesPath());
		if (positionList == null) {
			setDataLoaded(false);
			return -6;
		}
		// Names are split on commas, so text with no comma gives a one-element array.
		this.entryNames = positionList.split(",");
		setDataLoaded(true);
		return 0;
	}


	@Override
	public final int loadSecondaryData(int offset) {
		// Follows the same steps as loadPrimaryData but reads the secondary paths, replacing
		// whatever tables the primary load left.
		if (offset < 0) {
			setDataLoaded(false);
			return -6;
		}
		byte[] bs = readEntryBytes(getSecondaryValuesPath());
		if (bs == null) {
			setDataLoaded(false);
			return -6;
		}
		this.valueTable = new Integer[(bs.length / 2)];
		int i = 0;
		while (true) {
			Integer[] values = this.valueTable;
			if (i >= values.length) {
				break;
			}
			values[i] = BytesUtil.toIntFromShort(bs, i * 2, 2);
			i++;
		}
		char[] intToStringCharArray = readEntryChars(getSecondaryCharsPath());
		if ((this.charTable = intToStringCharArray) == null) {
			setDataLoaded(false);
			return -6;
		}
		String positionList = readEntryString(getSecondaryNamesPath());
		if (positionList == null) {
			setDataLoaded(false);
			return -6;
		}
		this.entryNames = positionList.split(",");
		setDataLoaded(true);
		return 0;
	}


	private char[] readEntryChars(String path) {

		char[] charArray;
		try {
			// Reads only while the archive file still exists. A missing entry throws inside the
			// try and yields null, like any other failure.
			if (this.rewardBookId != null && this.rewardBookId.exists()) {
				String pathLog = "path=" + path;
				ZipEntry entry = this.ideaGuideTopDismissed.getEntry(path.substring(getDirPath().length()));
				InputStream inputStream = this.ideaGuideTopDismissed.getInputStream(entry);
				// getSize returns -1 when the size is unknown and 0 for an empty entry, and both
				// cases skip decoding and return null.
				int intSize = (int) entry.getSize();
				if (intSize > 0) {

					byte[] data = new byte[intSize];
					String readLog = " 1 path=" + path;
					// a single read may return fewer bytes than requested
					int offset = 0;
					while (offset < intSize) {
						int count = inputStream.read(data, offset, intSize - offset);
						if (count == -1) {
							break;
						}
						offset += count;
					}
					inputStream.close();
					String endLog = " end path=" + path;
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
					bufferedOutputStream.write(data);
					bufferedOutputStream.flush();
					// Java's "unicode" charset name is an alias of UTF-16, so each character comes
					// from two bytes.
					charArray = byteArrayOutputStream.toString("unicode").toCharArray();
					return charArray;
				}
			}
			return null;
		} catch (Exception e) {
			charArray = null;
		}

		return charArray;
	}


	/**
	 * Returns true once every entry has been visited. It returns false when the archive is missing
	 * or any step throws, and in the throwing case it deletes the archive file itself.
	 */
	private static boolean unzip(String zipFile, String unzipFilePath) {
		File file = new File(zipFile);
		if (!file.exists()) {
			return false;
		}
		try {
			FileInputStream fileInputStream = new FileInputStream(zipFile);
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
			String startLog = "start:UnZipFile=" + zipFile;
			while (true) {
				ZipEntry nextEntry = zipInputStream.getNextEntry();
				if (nextEntry == null) {
					break;
				}
				byte[] b = new byte[4096];
				String zipEntryFileName = nextEntry.getName();
				// The entry name is appended directly, so unzipFilePath must end with a separator;
				// "/data/d/" plus "a.bin" gives "/data/d/a.bin".
				File unzipEntryFile = new File(unzipFilePath + zipEntryFileName);
				// skip entries whose names would place them outside the target directory
				if (!unzipEntryFile.getCanonicalPath().startsWith(new File(unzipFilePath).getCanonicalPath() + File.separator)) {
					continue;
				}
				// Files already present are left as they are, so a repeated run only writes the
				// missing ones.
				if (!unzipEntryFile.exists()) {
					File unzipTargetDir = new File(unzipFilePath);
					if (!unzipTargetDir.exists()) {
						unzipTargetDir.mkdirs();
					}
					FileOutputStream fileOutputStream = new FileOutputStream(unzipEntryFile);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 4096);
					while (true) {
						int read = zipInputStream.read(b, 0, 4096);
						if (read == -1) {
							break;
						}
						bufferedOutputStream.write(b, 0, read);
					}

					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
			}
			zipInputStream.close();
			String endLog = "end:UnZipFile=" + zipFile;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}

	private byte[] readEntryBytes(String path) {
		byte[] data;
		try {
			if (this.rewardBookId != null && this.rewardBookId.exists()) {

				// Cuts the directory prefix off path to get the entry name, so path must start
				// with getDirPath().
				ZipEntry entry = this.ideaGuideTopDismissed.getEntry(path.substring(getDirPath().length()));
				InputStream inputStream = this.ideaGuideTopDismissed.getInputStream(entry);
				int intSize = (int) entry.getSize();
				if (intSize > 0) {

					data = new byte[intSize];
					String readLog = " 1 path=" + path;
					// a single read may return fewer bytes than requested
					int offset = 0;
					while (offset < intSize) {
						int count = inputStream.read(data, offset, intSize - offset);
						if (count == -1) {
							break;
						}
						offset += count;
					}
					inputStream.close();
					return data;
				}
			}
			return null;
		} catch (Exception e) {
			data = null;
		}

		return data;
	}

	/**
	 * Reads the entry the same way as readEntryChars but returns the decoded text. Every failure,
	 * including an exception, gives null.
	 */
	private String readEntryString(String path) {
		try {
			String pathLog = "path=" + path;
			if (this.rewardBookId != null && this.rewardBookId.exists()) {
				ZipEntry entry = this.ideaGuideTopDismissed.getEntry(path.substring(getDirPath().length()));
				InputStream inputStream = this.ideaGuideTopDismissed.getInputStream(entry);
				int intSize = (int) entry.getSize();
				if (intSize > 0) {

					String readLog = " 1 path=" + path;
					byte[] data = new byte[intSize];
					// a single read may return fewer bytes than requested
					int offset = 0;
					while (offset < intSize) {
						int count = inputStream.read(data, offset, intSize - offset);
						if (count == -1) {
							break;
						}
						offset += count;
					}
					inputStream.close();
					String endLog = " end path=" + path;

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
					bufferedOutputStream.write(data);
					bufferedOutputStream.flush();
					return byteArrayOutputStream.toString("unicode");
				}
			}
		} catch (Exception e) {

		}
		return null;
	}

	@Override
	public final void run() {
		try {
			// On failure, also removes the path with the last four characters cut off, so
			// "/data/d.zip" leads to "/data/d".
			if (!unzip(this.zipFilePath, getDirPath())) {
				this.rewardBookId.delete();
				String absolutePath = this.rewardBookId.getAbsolutePath();
				new ChapListCallback(new File(absolutePath.substring(0, absolutePath.length() - 4))).delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 when the archive is absent, and 0 when it is not a valid zip or anything throws.
	 * It returns -2 when the header, index names or index offsets cannot be read, and 1 on
	 * success, with or without the extra index.
	 */
	private int initialize() {
		try {
			if (!this.rewardBookId.exists()) {
				setIndexLoaded(false);
				return -1;
			}
			try {
				// Every reader goes through this handle. An invalid archive is deleted, so later
				// readers find it missing and return null.
				this.ideaGuideTopDismissed = new ZipFile(this.rewardBookId);
			}
			catch (ZipException e) {
				this.rewardBookId.delete();
				setIndexLoaded(false);
				return 0;
			}
			byte[] header = readEntryBytes(getIndexHeaderPath());
			String indexNameList = readEntryString(getIndexNamesPath());
			byte[] offsetBytes = readEntryBytes(getIndexOffsetsPath());
			String initLog = "ZipDicInfo:Init zipFilePath=" + this.zipFilePath;
			// All three index parts are required. A partial archive is deleted, after which every
			// reader returns null.
			if (header == null || indexNameList == null || offsetBytes == null) {
				setIndexLoaded(false);
				if (this.rewardBookId.exists()) {
					this.rewardBookId.delete();
				}
				return -2;
			}
			setIndexHeader(BytesUtil.readInt(header, header.length, 0, 2));
			// There are four bytes per offset, so 12 bytes yield offsets read at 0, 4 and 8.
			this.indexOffsets = new int[(offsetBytes.length / 4)];
			int i = 0;
			while (true) {
				int[] offsets = this.indexOffsets;
				if (i >= offsets.length) {
					break;
				}
				offsets[i] = BytesUtil.toInt(offsetBytes, i * 4, 4);
				i++;
			}
			this.indexNames = indexNameList.split(",");
			setIndexLoaded(true);
			String extraNameList = readEntryString(getExtraIndexNamesPath());
			// The extra index is optional. If its names load but its offsets do not, the flag ends
			// false while extraIndexNames keeps the split names.
			if (extraNameList != null) {
				setExtraIndexLoaded(true);
				this.extraIndexNames = extraNameList.split(",");
				byte[] extraOffsetBytes = readEntryBytes(getExtraIndexOffsetsPath());
				if (extraOffsetBytes != null) {
					setExtraIndexLoaded(true);
					this.extraIndexOffsets = new int[(extraOffsetBytes.length / 4)];
					for (int j = 0; j < this.extraIndexOffsets.length; j++) {
						this.extraIndexOffsets[j] = BytesUtil.toInt(extraOffsetBytes, j * 4, 4);
					}
					return 1;
				}
			}
			setExtraIndexLoaded(false);
			return 1;
		}
		catch (Exception e) {
			e.printStackTrace();
			setIndexLoaded(false);
			return 0;
		}
	}

	/**
	 * Archive handle opened by initialize and shared by the entry readers.
	 */
	private ZipFile ideaGuideTopDismissed;
	/**
	 * Archive path as passed in, used by run as the unzip source.
	 */
	private String zipFilePath;
	/**
	 * File for the archive. Every reader checks that it exists, and failure paths delete it.
	 */
	private File rewardBookId;


	/**
	 * The last four characters of zipFile are cut and a separator added to form the directory, so
	 * "/data/d.zip" becomes "/data/d/". The result code of initialize is dropped, so callers see
	 * the outcome only through the loaded flags.
	 */
	public ZipDictLoader(String zipFile) {
		super(zipFile.substring(0, zipFile.length() - ".zip".length()) + File.separator);
		this.zipFilePath = zipFile;
		this.rewardBookId = new File(zipFile);
		this.initialize();
	}
}

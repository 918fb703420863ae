package com.dalrodor.mazika.android.model;

import java.io.Serializable;

/**
 * A song queued in, or finished by, the system download manager.
 */
public class DownloadQueueItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum DownloadStatus {
		downloading,
		downloaded,
		failedDownload
	}

	private long downloadId;
	private String contentCode;
	private DownloadStatus downloadStatus;
	private String filePath;

	/**
	 * @return the id the download manager gave the request
	 */
	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public String getContentCode() {
		return contentCode;
	}

	public void setContentCode(String contentCode) {
		this.contentCode = contentCode;
	}

	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(DownloadStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * @return the local file the song was downloaded to
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}

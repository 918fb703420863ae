/*
 * Records one acquired instance of a PremiumBundle with its own start and end dates, its own int
 * stream and download counts, and a deactivated flag. Expiry comes only from the end date. The
 * deactivated flag is stored separately, and callers must check it on their own.
 */
package com.dalrodor.mazika.android.model.premium;

import java.io.Serializable;
import java.util.Date;

import net.cysalix.android.common.helper.Utilities;

public class PremiumPackage implements Serializable {

	private static final long serialVersionUID = 5273705554906338817L;
	String id;
	String name;
	Date startDate;
	Date endDate;
	PremiumBundle bundle;
	/**
	 * These int counts are kept apart from the bundle's long numStream and numDownload, and
	 * nothing in this class keeps the two in step.
	 */
	int numStream;
	int numDownload;
	boolean deactivated;

	public PremiumPackage(String id,String name, Date startDate, Date endDate,
			PremiumBundle bundle, int numStream, int numDownload,boolean deactivated) {
		super();
		this.id = id;
		this.name = name;
		this.startDate = startDate;
		this.endDate = endDate;
		this.bundle = bundle;
		this.numStream = numStream;
		this.numDownload = numDownload;
		this.deactivated = deactivated;
	}

	public boolean isExpired() {
		// Passes the end date, read through getEndDate, to Utilities.isDateInPast. A package that
		// is deactivated but not yet past its end date still reports false.
		return Utilities.isDateInPast(getEndDate());
	}

	public String getID() {
		return id;
	}

	public void setID(String iD) {
		id = iD;
	}


	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public PremiumBundle getBundle() {
		return bundle;
	}

	public void setBundle(PremiumBundle bundle) {
		this.bundle = bundle;
	}

	public int getnumStream() {
		return numStream;
	}

	public void setnumStream(int numStream) {
		this.numStream = numStream;
	}

	public int getnumDownload() {
		return numDownload;
	}

	public void setnumDownload(int numDownload) {
		this.numDownload = numDownload;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDeactivated(boolean deactivated) {
		this.deactivated = deactivated;
	}

	public boolean isDeactivated() {
		return deactivated;
	}
}

package com.dalrodor.mazika.android.model;

/**
 * Paging request state. The default constructor leaves both IDs and limit at 0, and directionType
 * and lastSyncDate at null.
 */
public class Pagination {
	
	private DirectionTypeEnum directionType;
	private long checkPointId;
	private long boundaryPointId;
	private int limit;
	private String lastSyncDate;
	
	/**
	 * 
	 * @return the direction type from backward and forward
	 */
	public DirectionTypeEnum getDirectionType() {
		return directionType;
	}
	
	/**
	 * Default Pagination constructor.
	 */
	public Pagination() {}
	
	/**
	 * Pagination class copy constructor.
	 * 
	 * @param pagination
	 */
	public Pagination(Pagination pagination) {
		// Copies all five fields, so setters on the copy leave the source untouched. Throws
		// NullPointerException if pagination is null.
		directionType = pagination.directionType;
		checkPointId = pagination.checkPointId;
		boundaryPointId = pagination.boundaryPointId;
		lastSyncDate = pagination.lastSyncDate;
		limit = pagination.limit;
	}
	
	/**
	 * 
	 * set the direction type from backward and forward
	 */
	public void setDirectionType(DirectionTypeEnum directionType) {
		this.directionType = directionType;
	}

	/**
	 * 
	 * @return the current displayed with in response result
	 */
	public long getCheckPointId() {
		return checkPointId;
	}

	/**
	 * 
	 * set the current displayed with in response result
	 */
	public void setCheckPointId(long checkPointId) {
		this.checkPointId = checkPointId;
	}

	/**
	 * 
	 * @return all item under this checkPointId
	 */
	public long getBoundaryPointId() {
		return boundaryPointId;
	}

	/**
	 * 
	 * set all item under this checkPointId
	 */
	public void setBoundaryPointId(long boundaryPointId) {
		this.boundaryPointId = boundaryPointId;
	}
	
	public String getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(String lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	/**
	 * 
	 * @return the number of items in response
	 */
	public int getLimit() {
		return limit;
	}
	/**
	 * 
	 * set the number of items in response
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
}

package com.dalrodor.mazika.android.model;

import java.util.List;

/**
 * An ad returned for an ads window: the link it opens and its clients.
 */
public class MazAdDTO {

	private long id;
	private String target;
	private List<MazAdClientDTO> clientsList;

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the link opened when the ad is clicked
	 */
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * @return the clients of the ad, or null when the server sent none
	 */
	public List<MazAdClientDTO> getClientsList() {
		return clientsList;
	}

	public void setClientsList(List<MazAdClientDTO> clientsList) {
		this.clientsList = clientsList;
	}
}

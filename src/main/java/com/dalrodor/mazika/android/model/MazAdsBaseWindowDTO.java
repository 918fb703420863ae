package com.dalrodor.mazika.android.model;

/**
 * An ads window on a screen: how its ads rotate and on which screen it shows.
 */
public class MazAdsBaseWindowDTO {

	private long id;
	private boolean adRotating;
	private long delayTime;
	private boolean looping;
	private long numberOfAds;
	private MazAdApplicableScreensEnum screen;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isAdRotating() {
		return adRotating;
	}

	public void setAdRotating(boolean adRotating) {
		this.adRotating = adRotating;
	}

	/**
	 * @return the time each ad stays, in seconds
	 */
	public long getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public void setNumberOfAds(long numberOfAds) {
		this.numberOfAds = numberOfAds;
	}

	public MazAdApplicableScreensEnum getScreen() {
		return screen;
	}

	public void setScreen(MazAdApplicableScreensEnum screen) {
		this.screen = screen;
	}
}

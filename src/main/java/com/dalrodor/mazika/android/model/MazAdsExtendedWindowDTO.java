package com.dalrodor.mazika.android.model;

/**
 * An ads window placed inside a list: first after afterXElements items, then repeated
 * mazRepeatCount times every repeatEvery items when repeat is set.
 */
public class MazAdsExtendedWindowDTO extends MazAdsBaseWindowDTO {

	private long afterXElements;
	private long repeatEvery;
	private boolean repeat;
	private long mazRepeatCount;

	public long getAfterXElements() {
		return afterXElements;
	}

	public void setAfterXElements(long afterXElements) {
		this.afterXElements = afterXElements;
	}

	public long getRepeatEvery() {
		return repeatEvery;
	}

	public void setRepeatEvery(long repeatEvery) {
		this.repeatEvery = repeatEvery;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public long getMazRepeatCount() {
		return mazRepeatCount;
	}

	public void setMazRepeatCount(long mazRepeatCount) {
		this.mazRepeatCount = mazRepeatCount;
	}
}

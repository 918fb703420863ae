package com.dalrodor.mazika.android.controller.managers;

import com.dalrodor.mazika.android.model.MazAdApplicableScreensEnum;
import com.dalrodor.mazika.android.model.MazAdDTO;
import com.dalrodor.mazika.android.model.MazAdsBaseWindowDTO;
import com.dalrodor.mazika.android.model.MazAdsExtendedWindowDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the last received ad lists and turns the extended ads into per-screen maps from list
 * position to ad.
 */
public class AdsManager {

    private static AdsManager self;

    private List<MazAdsBaseWindowDTO> adsBaseWindowDTOList; //list of received advertisements base data type

    private List<MazAdsExtendedWindowDTO> adsExtendedWindowDTOList; //list of extended advertisements

    private HashMap<Object, List<MazAdDTO>> adsChecksumMap;

    private HashMap<Integer, MazAdsExtendedWindowDTO> homeAdsMap;

    private HashMap<Integer, MazAdsExtendedWindowDTO> artistsAdsMap;

    private HashMap<Integer, MazAdsExtendedWindowDTO> radioAdsMap;

    /**
     * Created on the first call; every caller shares the same lists and maps.
     */
    public static AdsManager getInstance() {
        if(self == null)
            self = new AdsManager();
        return self;
    }

    private AdsManager() {
        resetLists();
    }

    /**
     * Get base information (like cost, applicable screen, ...) about ads
     *
     * @return List of base information about ads
     */
    public List<MazAdsBaseWindowDTO> getAdsBaseWindowDTOList() {
        return adsBaseWindowDTOList;
    }

    public void setAdsBaseWindowDTOList(List<MazAdsBaseWindowDTO> adsBaseWindowDTOList) {
        this.adsBaseWindowDTOList = adsBaseWindowDTOList;
    }

    public List<MazAdsExtendedWindowDTO> getAdsExtendedWindowDTOList() {
        return adsExtendedWindowDTOList;
    }

    public void setAdsExtendedWindowDTOList(List<MazAdsExtendedWindowDTO> adsExtendedWindowDTOList) {
        this.adsExtendedWindowDTOList = adsExtendedWindowDTOList;
        // The position maps are rebuilt from the given list each time it is set.
        this.setScreenAndIndexToAd(adsExtendedWindowDTOList);
    }

    /**
     * Prepare a map of received advertisement based on content screen and position
     *
     * @param ads List of advertisement
     */
    private void setScreenAndIndexToAd(List<MazAdsExtendedWindowDTO> ads) {
        // Every map starts empty on each call, so positions from an earlier ad set never carry
        // over.
        resetLists();
        for (int i = 0; i < ads.size(); i++) {
            MazAdsExtendedWindowDTO currentAd = ads.get(i);
            // Each ad's first position counts from the highest key already placed for its screen,
            // so the order of the list decides placement. Ads for any other screen go into no map.
            int currentKey = 0;
            if (currentAd.getScreen().equals(MazAdApplicableScreensEnum.HOME_CATEGORIES)) {
                if (homeAdsMap.size() > 0) {
                    // Home example: afterX 3, repeat count 2, every 5 gives 3, 8, 13; a next home
                    // ad with afterX 4 lands at 17.
                    currentKey = Collections.max(homeAdsMap.keySet()) + (int) currentAd.getAfterXElements();
                } else {
                    currentKey = (int) currentAd.getAfterXElements();
                }
                homeAdsMap.put(currentKey, currentAd);
                // Copies are added getMazRepeatCount() times, so an ad marked repeat with a count
                // of 0 appears once.
                if (currentAd.isRepeat() || currentAd.getMazRepeatCount() > 0) {
                    for (int j = 0; j < currentAd.getMazRepeatCount(); j++) {
                        currentKey = currentKey + (int) currentAd.getRepeatEvery();
                        // A key already taken is overwritten by the later ad.
                        homeAdsMap.put(currentKey, currentAd);
                    }
                }
            } else if (currentAd.getScreen().equals(MazAdApplicableScreensEnum.ARTIST_LIST)) {
                if (artistsAdsMap.size() > 0) {
                    // Artist and radio steps add one more than home. Example: afterX 3, count 2,
                    // every 5 gives 3, 9, 15; a next ad with afterX 4 lands at 20.
                    currentKey = Collections.max(artistsAdsMap.keySet()) + (int) currentAd.getAfterXElements() + 1;
                } else {
                    currentKey = (int) currentAd.getAfterXElements();
                }
                artistsAdsMap.put(currentKey, currentAd);
                if (currentAd.isRepeat() || currentAd.getMazRepeatCount() > 0) {
                    for (int j = 0; j < currentAd.getMazRepeatCount(); j++) {
                        currentKey = currentKey + ((int) currentAd.getRepeatEvery() + 1);
                        artistsAdsMap.put(currentKey, currentAd);
                    }
                }
            }
            else if (currentAd.getScreen().equals(MazAdApplicableScreensEnum.RADIO)) {
                if (radioAdsMap.size() > 0) {
                    // Same spacing as the artist list.
                    currentKey = Collections.max(radioAdsMap.keySet()) + (int) currentAd.getAfterXElements() + 1;
                } else {
                    currentKey = (int) currentAd.getAfterXElements();
                }
                radioAdsMap.put(currentKey, currentAd);
                if (currentAd.isRepeat() || currentAd.getMazRepeatCount() > 0) {
                    for (int j = 0; j < currentAd.getMazRepeatCount(); j++) {
                        currentKey = currentKey + ((int) currentAd.getRepeatEvery() + 1);
                        radioAdsMap.put(currentKey, currentAd);
                    }
                }
            }
        }
    }

    private void resetLists(){
        if (adsBaseWindowDTOList == null) adsBaseWindowDTOList = new ArrayList<MazAdsBaseWindowDTO>();
        if (adsExtendedWindowDTOList == null) adsExtendedWindowDTOList = new ArrayList<MazAdsExtendedWindowDTO>();
        homeAdsMap = new HashMap<Integer, MazAdsExtendedWindowDTO>();
        artistsAdsMap = new HashMap<Integer, MazAdsExtendedWindowDTO>();
        radioAdsMap = new HashMap<Integer, MazAdsExtendedWindowDTO>();
        adsChecksumMap = new HashMap<Object, List<MazAdDTO>>();
    }

    /**
     * Get map of ads which should be shown in home screen.
     *
     * @return Map of advertisements. List key is position of ads, value is ads
     */
    public HashMap<Integer, MazAdsExtendedWindowDTO> getHomeAdsMap() {
        return homeAdsMap;
    }

    /**
     * Get map of ads which should be shown in artist screen.
     *
     * @return Map of advertisements. List key is position of ads, value is ads
     */
    public HashMap<Integer, MazAdsExtendedWindowDTO> getArtistsAdsMap() {
        return artistsAdsMap;
    }

    /**
     * Get map of ads which should be shown in RADIO screen.
     *
     * @return Map of advertisements. List key is position of ads, value is ads
     */
    public HashMap<Integer, MazAdsExtendedWindowDTO> getRadioAdsMap() {
        return radioAdsMap;
    }

    /**
     * Get map of ads by position and screen as key. Key is ads screen + "#" + ads index
     *
     * @return Map of ads. Key is ads position, value is list of ads
     */
    public HashMap<Object, List<MazAdDTO>> getAdsCheckSumMap() {
        return adsChecksumMap;
    }

    /**
     * This method used to generate an ads check sum map key based on ads screen and index.
     *
     * @param window Advertisement's applicable screen {@link MazAdApplicableScreensEnum}
     * @param pos    Advertisement's position
     * @return Map of ads key based on ads screen and index
     */
    public static String getAdsCheckSumMapKey(MazAdApplicableScreensEnum window, int pos) {
        // Key is the screen's toString(), "#", and the position; position 4 gives "<screen>#4".
        String key = window.toString() + "#" + pos;
        return key;
    }

    /**
     * Get list of the first client's photo checksum for each of the given ads.
     *
     * @param ads List of ads {@link MazAdDTO}
     * @return List of photo checksum string, or null if ads is null
     */
    public List<String> getAdsCheckSumList(List<MazAdDTO> ads) {
        // A null list gives null, not an empty list.
        List<String> checkSums = ads == null ? null : new ArrayList<String>();
        for (int i = 0; i < (ads == null ? 0 : ads.size()); i++) {
            // Only the first client of each ad is read; ads with no client list, a null first
            // client or a null checksum are skipped, so the result can be shorter than the input.
            if (ads.get(i).getClientsList() != null && !ads.get(i).getClientsList().isEmpty() && ads.get(i).getClientsList().get(0) != null && ads.get(i).getClientsList().get(0).getPhotoChecksum() != null)
                checkSums.add(ads.get(i).getClientsList().get(0).getPhotoChecksum());
        }
        return checkSums;
    }
}

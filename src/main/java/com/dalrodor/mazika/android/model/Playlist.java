/*
 * Keeps a named, serializable playlist as an ordered list of entries plus a set of their content
 * IDs, so hasSong can answer without scanning the list. The methods that add, remove or replace
 * entries update both structures together. New entries get an order one above the current highest,
 * and updateSongList re-sorts entries to match an outside content order.
 */
package com.dalrodor.mazika.android.model;

import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class Playlist implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 4265602886065093300L;
	
    public enum Operation {
    	
    	DELETED, UPDATED
    }
	
	String id = "";
	
	String name;
	
	List<PlaylistEntry> songList = new ArrayList<PlaylistEntry>();
	
	/**
	 * Mirrors the content IDs held in songList; lookups here are exact and case-sensitive, as in
	 * any HashSet.
	 */
	HashSet<String> contetCodeSet = new HashSet<String>();
	
	boolean userFavorite;
	
	Date lastChange;
	
	Operation state;
	
	/**
	 * Builds a fresh list and set through addSong, so the copy's list can change without touching
	 * the source's, though both share the same PlaylistEntry objects; entries with repeated
	 * content IDs collapse into one.
	 */
	public Playlist(Playlist playlist) {
	    this();
	    this.id = playlist.id;
	    this.name = playlist.name;
	    this.userFavorite = playlist.userFavorite;
	    this.lastChange = playlist.lastChange;
	    this.state = playlist.state;
	    
	    for (int i = 0; i < playlist.getSongList().size(); i++) {
	        addSong(playlist.getSongList().get(i));
	    }
	}
	
	/**
	 * Default playlist constructor.
	 */
	public Playlist() {
	}
	
	public Date getLastChange() {
        return lastChange;
    }

    public void setLastChange(Date lastChange) {
        this.lastChange = lastChange;
    }
	
	public boolean isUserFavorite() {
		return userFavorite;
	}

	public void setUserFavorite(boolean userFavorite) {
		this.userFavorite = userFavorite;
	}
	
	public Operation getState() {
	    return state;
	}
	
	public void setState(Operation state) {
	    this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Keeps the passed list itself, not a copy, then rebuilds the ID set from it so hasSong stays
	 * in step.
	 */
	public void setSongList(List<PlaylistEntry> contentCollection) {
		this.songList = contentCollection;
		contetCodeSet.clear();
		
		for (PlaylistEntry entry : contentCollection) {
			contetCodeSet.add(entry.getContentId());
		}
	}

	public List<PlaylistEntry> getSongList() {
		return songList;
	}
	
	/**
     * Adds a new song to the playlist
     * 
     * @param newEntry
     *            the new playlist entity to be added.
     */
    public void addSong(PlaylistEntry newEntry) {
        // A new content ID is appended; a known one replaces the matching entry at the same
        // position, carrying over the old entry's loaded content when the replacement has none.
        if (!hasSong(newEntry.getContentId())) {
            contetCodeSet.add(newEntry.getContentId());
            songList.add(newEntry);
        } else {
            // replace old playlist entry with new one
            for (int i = 0; i < songList.size(); i++) {
                PlaylistEntry entry = songList.get(i);
                if (entry.getContentId().equalsIgnoreCase(newEntry.getContentId())) {
                    songList.remove(i);
                    
                    if(entry.getContent() != null && newEntry.getContent() == null) {
                        newEntry.setContent(entry.getContent());
                    }
                    
                    songList.add(i, newEntry);
                }
            }
        }
    }
    
    /**
     * Adds a new song to the playlist
     * 
     * @param content
     *            the new playlist entity to be added.
     */
	public void addSong(Content content) {
	    PlaylistEntry entry = new PlaylistEntry(null, getNewEntryIndex());
	    entry.setContent(content);
		addSong(entry);
	}
	
	/**
	 * Returns one above the highest entryOrder, counting from zero: orders 0, 3 and 1 give 4, an
	 * empty list gives 1, and a null list gives 0.
	 */
	public int getNewEntryIndex() {
	    int newIndex = 0;
	    
	    if (songList != null) {
    	    for (PlaylistEntry item : songList) {
    	        if (item.entryOrder > newIndex) {
    	            newIndex = item.entryOrder;
    	        }
            }
    	    newIndex++;
	    }
	    
	    return newIndex;
	}

	public boolean hasSong(String contentCode) {
		return contetCodeSet.contains(contentCode);
	}
	
	/**
	 * Removes only the first entry whose content ID matches ignoring case, and returns that
	 * entry's own ID, or null when nothing matched.
	 */
	public String removeSong(String itemCode) {
		String rv = null;
		for (int i = 0; i < songList.size(); i++) {
			PlaylistEntry entry = songList.get(i);
			if (entry.getContentId().equalsIgnoreCase(itemCode)) {
				songList.remove(i);
				contetCodeSet.remove(entry.getContentId());
				rv = entry.getId();
				break;
			}
		}
		return rv;
	}

	/**
	 * Builds a new collection on each call, in list order, including any entry whose content is
	 * null.
	 */
	public ContentCollection getContentList() {
		ContentCollection cc = new ContentCollection();

		for (PlaylistEntry entry : songList) {
			cc.getContentList().add(entry.getContent());
		}

		return cc;
	}
	
	
	/**
	 * Sets each entry's order to the index of the given content with the same code, then rebuilds
	 * the list by order 0, 1, 2 and on; given [B, A] with entries A and B, A gets 1, B gets 0, and
	 * the list becomes B, A. Every entry needs content, since its code is read.
	 */
	public void updateSongList(List<Content> languageContentCollection){
		
	    for (int i = 0; i < languageContentCollection.size(); i++) {
			for (int j = 0; j < songList.size(); j++) {
				if(languageContentCollection.get(i).getCode().equals(songList.get(j).getContent().getCode()))
					songList.get(j).setEntryOrder(i);
			}
		}
	    
	    List<PlaylistEntry> newSongsList = new ArrayList<PlaylistEntry>();
	    
	    for (int i = 0; i < this.songList.size(); i++) {
			for (int j = 0; j < songList.size(); j++) {
				if(songList.get(j).getEntryOrder() == i)
					newSongsList.add(songList.get(j));
				
			}
		}
	    
	    setSongList(newSongsList);
	    
	}
	
	/**
	 * Shallow copy from Object.clone: the clone shares the song list and the ID set with the
	 * original.
	 */
	@Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}

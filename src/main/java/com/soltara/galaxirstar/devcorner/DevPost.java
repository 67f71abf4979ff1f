/*
 * Holds a post's title, date and content, which are fixed at construction, plus an expanded flag
 * that can be changed.
 */
package com.soltara.galaxirstar.devcorner;

import java.util.Date;

/**
 * Classe repr√©sentant un post
 */
public class DevPost {
	private String mTitle;
	private Date mDate;
	private String mContent;
	/**
	 * Stays false until setExpanded is called.
	 */
	private boolean mIsExpanded;
	
	public DevPost(String title, Date date, String content) {
		this.mTitle = title;
		this.mDate = date;
		this.mContent = content;
	}

	public String getTitle() {
		return mTitle;
	}

	public Date getDate() {
		return mDate;
	}

	public String getContent() {
		return mContent;
	}

	public void setExpanded(boolean b) {
		mIsExpanded = b;
	}

	public boolean isExpanded() {
		return mIsExpanded;
	}
}

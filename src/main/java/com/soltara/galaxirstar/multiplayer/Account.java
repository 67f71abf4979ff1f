/*
 * Holds one multiplayer player: login, address, a flag drawable chosen from a locale string, and
 * mutable display state (star, status, prefix, selection, expansion). It also keeps rank, victory
 * and defeat as colon-separated strings, which the indexed getters parse. equals and hashCode use
 * only the login, so two accounts with the same login but different addresses count as equal, and
 * a set or map keeps only one of them.
 */
package com.soltara.galaxirstar.multiplayer;

import com.soltara.galaxirstar.R;

import java.util.HashMap;

public class Account {

	/**
	 * Maps lowercase two-letter codes to flag drawables. The static block fills it once, when the
	 * class loads.
	 */
	private final static HashMap<String, Integer>	mLocalesValues	= new HashMap<String, Integer>();
	static {

		mLocalesValues.put("at", R.drawable.locale_at);
		mLocalesValues.put("au", R.drawable.locale_au);
		mLocalesValues.put("be", R.drawable.locale_be);
		mLocalesValues.put("ca", R.drawable.locale_ca);
		mLocalesValues.put("ch", R.drawable.locale_ch);
		mLocalesValues.put("cn", R.drawable.locale_cn);
		mLocalesValues.put("cz", R.drawable.locale_cz);
		mLocalesValues.put("de", R.drawable.locale_de);
		mLocalesValues.put("es", R.drawable.locale_es);
		mLocalesValues.put("fr", R.drawable.locale_fr);
		mLocalesValues.put("gb", R.drawable.locale_gb);
		mLocalesValues.put("it", R.drawable.locale_it);
		mLocalesValues.put("jp", R.drawable.locale_jp);
		mLocalesValues.put("kr", R.drawable.locale_kr);
		mLocalesValues.put("nl", R.drawable.locale_nl);
		mLocalesValues.put("pl", R.drawable.locale_pl);
		mLocalesValues.put("ru", R.drawable.locale_ru);
		mLocalesValues.put("us", R.drawable.locale_us);
		mLocalesValues.put("sk", R.drawable.locale_sk);
		mLocalesValues.put("tr", R.drawable.locale_tr);
		mLocalesValues.put("us", R.drawable.locale_us);

	}

	private final String	mIP;
	private final String	mLogin;

	private final int		mLocale;
	private boolean			isStar;
	private int				mStatus;
	private String			mPrefix;
	private boolean			isSelected;
	private boolean			mIsExpanded;

	/*
	 * Colon-separated values, read by index
	 */
	private String			mRank;
	private String			mVictory;
	private String			mDefeat;

	public Account(String login, String ip, String local) {
		mLogin = login;
		mIP = ip;
		isSelected = false;
		 mPrefix = "";
		// Uses the last two characters of the lowercased locale, so "en_GB" becomes "gb" and maps
		// to locale_gb. A suffix that is not in the map falls back to locale_unknow. A string
		// shorter than two characters makes substring throw.
		Integer tmp = mLocalesValues.get(local.toLowerCase().substring(
				local.length() - 2));
		if (tmp == null) {
			mLocale = R.drawable.locale_unknow;
		} else {
			mLocale = tmp;
		}
	}

	public int getLocale() {
		return mLocale;
	}

	public boolean isStar() {
		return isStar;
	}

	public void setStar(boolean isStar) {
		this.isStar = isStar;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public void setPrefix(String prefix) {
		mPrefix = prefix;
	}

	public String getPrefix() {
		return mPrefix;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Flips the current selection, so calling it twice restores the original state.
	 */
	public void swapSelected() {
		this.isSelected = !isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getRank() {
		return mRank;
	}

	/**
	 * Splits on ':' and parses field n, so "3:12:40" with n = 1 gives 12. An index outside the
	 * fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
	 * NumberFormatException.
	 */
	public int getRank(int n) {
		return new Integer(mRank.split(":")[n]);
	}

	public String getVictory() {
		return mVictory;
	}

	/**
	 * Parses victory the same way as getRank(int), with the same exceptions.
	 */
	public int getVictory(int n) {
		return new Integer(mVictory.split(":")[n]);
	}

	public String getDefeat() {
		return mDefeat;
	}

	/**
	 * Parses defeat the same way as getRank(int), with the same exceptions.
	 */
	public int getDefeat(int n) {
		return new Integer(mDefeat.split(":")[n]);
	}

	public void setRank(String n) {
		mRank = n;
	}

	public void setVictory(String n) {
		mVictory = n;
	}

	public void setDefeat(String n) {
		mDefeat = n;
	}

	public String getLogin() {
		return mLogin;
	}

	public String getIP() {
		return mIP;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		if (o instanceof Account) {
			Account ac = (Account) o;
			if (ac.mLogin.equals(this.mLogin)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mLogin.hashCode();
	}

	public boolean isExpanded() {
		return mIsExpanded;
	}

    /**
     * Sets the flag that isExpanded returns.
     */
    public void setExpended(boolean b) {
		mIsExpanded = b;
	}
}

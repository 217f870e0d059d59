/*
 * Holds a film's or series' portal fields, filled from JSON by PortalDeal.fromJson or one by one
 * through the setters, which BeanCopyProperties.copy also relies on. listOfMovie nests further
 * entries of this same type, which fromJson fills recursively.
 */
package com.telritec.ott.data.bean.common;

import java.io.Serializable;
import java.util.List;

/** A film or series of the portal; the poster field holds ';'-separated URLs. */
public class DataMovieInfo implements Serializable {

	private String assetId;
	private String titleBrief;
	private String titleFull;
	private String posterUrl;
	private String summaryShort;
	private String summaryMedium;
	private String directors;
	private String actors;
	private String genre;
	private String grade;
	private String price;
	private String poId;
	/**
	 * poType, packageType, count and year stay 0 when their keys are absent; a non-numeric string
	 * goes through Integer.parseInt and throws, so getDataObject then returns null for the whole
	 * reply.
	 */
	private int poType;
	private int packageType;
	private int count;
	/**
	 * NodeInfo declares its own String year with its own getter, so setYear here does not change
	 * what NodeInfo.getYear returns; with no int getYear on a DataMovieInfo or NodeInfo source,
	 * BeanCopyProperties.copy leaves this field at 0.
	 */
	private int year;
	/**
	 * The whole object serializes only while these fields are Serializable or transient;
	 * PlayInfoData is Serializable, and fromJson builds lists as ArrayList.
	 */
	private PlayInfoData playInfo;
	private List<DataMovieInfo> listOfMovie;

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getTitleBrief() {
		return titleBrief;
	}

	public void setTitleBrief(String titleBrief) {
		this.titleBrief = titleBrief;
	}

	public String getTitleFull() {
		return titleFull;
	}

	public void setTitleFull(String titleFull) {
		this.titleFull = titleFull;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

	public String getSummaryShort() {
		return summaryShort;
	}

	public void setSummaryShort(String summaryShort) {
		this.summaryShort = summaryShort;
	}

	public String getSummaryMedium() {
		return summaryMedium;
	}

	public void setSummaryMedium(String summaryMedium) {
		this.summaryMedium = summaryMedium;
	}

	public String getDirectors() {
		return directors;
	}

	public void setDirectors(String directors) {
		this.directors = directors;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPoId() {
		return poId;
	}

	public void setPoId(String poId) {
		this.poId = poId;
	}

	public int getPoType() {
		return poType;
	}

	public void setPoType(int poType) {
		this.poType = poType;
	}

	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public PlayInfoData getPlayInfo() {
		return playInfo;
	}

	public void setPlayInfo(PlayInfoData playInfo) {
		this.playInfo = playInfo;
	}

	public List<DataMovieInfo> getListOfMovie() {
		return listOfMovie;
	}

	public void setListOfMovie(List<DataMovieInfo> listOfMovie) {
		this.listOfMovie = listOfMovie;
	}
}

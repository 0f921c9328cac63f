package com.mitania.ganesh;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerAd implements Parcelable {
	/**
	 * Android finds this static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new BannerAdCreator();
	private String adChannel;
	private String adType;
	private String bannerImageUrl;
	private int bannerHeight;
	private int bannerWidth;
	private String bannerUrl;
	private String creativeId;
	private String direct;
	private long expiryTime;
	private String host;
	private long nextMessageCheck;
	private String phoneNumber;
	private String smsBody;
	private String upgrade;
	private String url;

	/**
	 * Leaves every string null and the sizes and times at zero until the setters run.
	 */
	public BannerAd() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Parcel values are positional,
	 * so adding, removing or reordering a field in one method and not the other shifts every later
	 * value.
	 */
	BannerAd(Parcel in) {
		this.host = in.readString();
		this.nextMessageCheck = in.readLong();
		this.expiryTime = in.readLong();
		this.creativeId = in.readString();
		this.adType = in.readString();
		this.url = in.readString();
		this.phoneNumber = in.readString();
		this.smsBody = in.readString();
		this.adChannel = in.readString();
		this.bannerUrl = in.readString();
		this.bannerImageUrl = in.readString();
		this.direct = in.readString();
		this.bannerWidth = in.readInt();
		this.bannerHeight = in.readInt();
		this.upgrade = in.readString();
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getAdchannel() {
		return this.adChannel;
	}

	public String getAdtype() {
		return this.adType;
	}

	public int getBannerHeight() {
		return this.bannerHeight;
	}

	public int getBannerWidth() {
		return this.bannerWidth;
	}

	public String getBannerimageurl() {
		return this.bannerImageUrl;
	}

	public String getBannerurl() {
		return this.bannerUrl;
	}

	public String getCreativeId() {
		return this.creativeId;
	}

	public String getDirect() {
		return this.direct;
	}

	public long getExpirytime() {
		return this.expiryTime;
	}

	public String getHost() {
		return this.host;
	}

	public long getNextmessagecheck() {
		return this.nextMessageCheck;
	}

	public String getPhonenumber() {
		return this.phoneNumber;
	}

	public String getSmsbody() {
		return this.smsBody;
	}

	public String getUpgrade() {
		return this.upgrade;
	}

	public String getUrl() {
		return this.url;
	}

	public void setAdchannel(String adchannel) {
		this.adChannel = adchannel;
	}

	public void setAdtype(String adtype) {
		this.adType = adtype;
	}

	public void setBannerHeight(int bannerHeight) {
		this.bannerHeight = bannerHeight;
	}

	public void setBannerWidth(int bannerWidth) {
		this.bannerWidth = bannerWidth;
	}

	public void setBannerimageurl(String bannerimageurl) {
		this.bannerImageUrl = bannerimageurl;
	}

	public void setBannerurl(String bannerurl) {
		this.bannerUrl = bannerurl;
	}

	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	public void setDirect(String direct) {
		this.direct = direct;
	}

	public void setExpirytime(long expirytime) {
		this.expiryTime = expirytime;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setNextmessagecheck(long nextmessagecheck) {
		this.nextMessageCheck = nextmessagecheck;
	}

	public void setPhonenumber(String phonenumber) {
		this.phoneNumber = phonenumber;
	}

	public void setSmsbody(String smsbody) {
		this.smsBody = smsbody;
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Field order and types must match the Parcel constructor one for one. nextMessageCheck and
	 * expiryTime go out as longs and the banner sizes as ints, so reading them with another width
	 * would misalign everything after.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.host);
		dest.writeLong(this.nextMessageCheck);
		dest.writeLong(this.expiryTime);
		dest.writeString(this.creativeId);
		dest.writeString(this.adType);
		dest.writeString(this.url);
		dest.writeString(this.phoneNumber);
		dest.writeString(this.smsBody);
		dest.writeString(this.adChannel);
		dest.writeString(this.bannerUrl);
		dest.writeString(this.bannerImageUrl);
		dest.writeString(this.direct);
		dest.writeInt(this.bannerWidth);
		dest.writeInt(this.bannerHeight);
		dest.writeString(this.upgrade);
	}
}

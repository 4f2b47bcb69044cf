/*
 * Parcelable card model for one highlight. HighlightIntentService's loaders fill it with race,
 * meeting, money box amount and date, and link data, and it can then travel in a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order and the same sentinels,
 * where null becomes 0 or -1. isEmbedded, isApplicationLink and getCleanUrl read url to decide
 * whether and how the link opens inside the app.
 */
package fr.obteto.turf.model.highlights;

import android.os.Parcel;
import android.os.Parcelable;

import fr.obteto.turf.model.Meeting;
import fr.obteto.turf.model.Race;

import java.util.Date;

public class HighlightRaceInfo implements Parcelable {

	public static final Parcelable.Creator<HighlightRaceInfo> CREATOR = new Parcelable.Creator<HighlightRaceInfo>() {
		public HighlightRaceInfo createFromParcel(Parcel in) {
			return new HighlightRaceInfo(in);
		}

		public HighlightRaceInfo[] newArray(int size) {
			return new HighlightRaceInfo[size];
		}
	};

	/**
	 * Starts at 0 so that an unset amount still parcels; a null set later is also written as 0.
	 */
	private Long mAmount = 0l;
	private boolean onSale;
	private boolean currentDay;
	private String plusNumber;
	private HighlightKind kind;
	/**
	 * Date of the money box shown; for today's quinte, checkAllDataIsLoaded may replace it with
	 * tomorrow's meeting date.
	 */
	private Date moneyBoxDate;
	private Race race;
	private Meeting meeting;
	private String url;
	private Boolean externalUrl;
	private String image;
	private Integer order;
	private String title;
	private Integer promotionId;

	public HighlightRaceInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later value.
	 */
	public HighlightRaceInfo(Parcel in) {
		mAmount = in.readLong();
		onSale = in.readByte() == 1;
		currentDay = in.readByte() == 1;
		plusNumber = in.readString();
		// A null date was written as 0, so it comes back as the epoch rather than null.
		moneyBoxDate = new Date(in.readLong());
		race = in.readParcelable(Race.class.getClassLoader());
		meeting = in.readParcelable(Meeting.class.getClassLoader());
		url = in.readString();
		// -1 marks a null externalUrl, so isEmbedded still inspects the URL.
		int tmpExternalUrl = in.readInt();
		externalUrl = tmpExternalUrl == -1 ? null : tmpExternalUrl == 1;
		image = in.readString();
		order = in.readInt();
		title = in.readString();
		int tmpPromotionId = in.readInt();
		// -1 stands for null, so a real promotion id of -1 would read back as null.
		promotionId = tmpPromotionId == -1 ? null : tmpPromotionId;
		// Enums are Serializable, so the kind travels as a serialized object, and a null kind
		// stays null.
		kind = (HighlightKind) in.readSerializable();
	}

	public Meeting getMeeting() {
		return meeting;
	}

	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}

	public Race getRace() {
		return race;
	}

	public void setRace(Race race) {
		this.race = race;
	}

	public Long getAmount() {
		return mAmount;
	}

	public void setAmount(Long amount) {
		mAmount = amount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null amount is flattened to 0, so after a round trip getAmount never returns null.
		dest.writeLong(mAmount == null ? 0 : mAmount);
		dest.writeByte((byte) (onSale ? 1 : 0));
		dest.writeByte((byte) (currentDay ? 1 : 0));
		dest.writeString(plusNumber);
		dest.writeLong(moneyBoxDate != null ? moneyBoxDate.getTime() : 0L);
		dest.writeParcelable(race, flags);
		dest.writeParcelable(meeting, flags);
		dest.writeString(url);
		dest.writeInt(externalUrl == null ? -1 : externalUrl ? 1 : 0);
		dest.writeString(image);
		// order is unboxed for writeInt, so it must be set before the object is parceled.
		dest.writeInt(order);
		dest.writeString(title);
		dest.writeInt(promotionId == null ? -1 : promotionId.intValue());
		dest.writeSerializable(kind);
	}

	public boolean isOnSale() {
		return onSale;
	}

	public void setOnSale(boolean onSale) {
		this.onSale = onSale;
	}

	public String getPlusNumber() {
		return plusNumber;
	}

	public void setPlusNumber(String plusNumber) {
		this.plusNumber = plusNumber;
	}

	public boolean isCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(boolean currentDay) {
		this.currentDay = currentDay;
	}

	public void setKind(HighlightKind kind) {
		this.kind = kind;
	}

	public HighlightKind getKind() {
		return kind;
	}

	public Date getMoneyBoxDate() {
		return moneyBoxDate;
	}

	public void setMoneyBoxDate(Date moneyBoxDate) {
		this.moneyBoxDate = moneyBoxDate;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	/**
	 * An explicit externalUrl flag wins, and the URL decides only when the flag is null. Example:
	 * with the flag unset, page?pmuExterne=true gives false, and app.apk gives false through
	 * isApplicationLink. url must be non-null on that path.
	 */
	public boolean isEmbedded() {
		if (externalUrl != null) {
			return !externalUrl;
		}

		if (url.matches("^.*[?&]pmuExterne=true.*$") || isApplicationLink()) {
			return false;
		}

		return true;
	}

	/**
	 * Removes the first pmuExterne parameter and any separator left dangling. Example:
	 * page?pmuExterne=true&b=1 becomes page?b=1, and page?pmuExterne=true becomes page? and then
	 * page.
	 */
	public String getCleanUrl() {
		String cleanUrl = url.replaceFirst("pmuExterne=[^&]*&?", "");
		if (cleanUrl.endsWith("&") || cleanUrl.endsWith("?")) {
			cleanUrl = cleanUrl.substring(0, cleanUrl.length() - 1);
		}
		return cleanUrl;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getOrder() {
		return order;
	}

	public boolean isApplicationLink() {
		// Whole-string match that needs .apk before any question mark: app.apk?v=2 matches,
		// page?f=app.apk does not.
		return url.matches("[^?]*\\.apk.*");
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	public void setExternalUrl(Boolean externalUrl) {
		this.externalUrl = externalUrl;
	}

}

/*
 * Wraps a byte payload with an int kind and serializes it as a header followed by the payload; the
 * header is two ints appended via ByteUtils, payload length first and then kind. The same object
 * can pass through an Android Parcel, whose read order in CREATOR mirrors writeToParcel.
 */
package com.zaltatro.datacollect.bi.senter;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.datacollect.util.ByteUtils;

public class CsccEntity implements Parcelable {

	int kind;
	int extra = 0;

	private byte[] data;

	/**
	 * Used only by CREATOR, which fills the fields from a Parcel afterwards.
	 */
	private CsccEntity() {
	}

	public CsccEntity(int kind, byte[] data, int extra) {
		this.kind = kind;
		this.data = data;
		this.extra = extra;
	}

	public byte[] toBytes() {
		return withLengthPrefix();
	}

	// header bytes first, then the payload
	private byte[] withLengthPrefix() {
		// A null payload throws NullPointerException at bytes.length.
		byte[] bytes = data;
		byte[] lengthBytes = encodeLength(bytes.length);
		byte[] result = new byte[bytes.length + lengthBytes.length];
		System.arraycopy(lengthBytes, 0, result, 0, lengthBytes.length);
		System.arraycopy(bytes, 0, result, lengthBytes.length, bytes.length);
		return result;
	}

	/**
	 * Despite the parameter name, returns the whole header: the length is appended to an empty
	 * array first, then kind.
	 */
	private byte[] encodeLength(int length) {
		byte[] result = new byte[0];
		result = ByteUtils.appendInt(result, length);
		result = ByteUtils.appendInt(result, kind);
		return result;
	}

	public static final Parcelable.Creator<CsccEntity> CREATOR = new Parcelable.Creator<CsccEntity>() {

		// Reads kind and then the byte array, the same order writeToParcel writes them; the two
		// methods must stay in step.
		public CsccEntity readEntity(Parcel in) {
			CsccEntity e = new CsccEntity();
			e.kind = in.readInt();
			e.data = in.createByteArray();
			return e;
		}

		@Override
		public CsccEntity createFromParcel(Parcel source) {
			return readEntity(source);
		}

		@Override
		public CsccEntity[] newArray(int size) {
			return newEntityArray(size);
		}

		public CsccEntity[] newEntityArray(int size) {
			return new CsccEntity[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(kind);
		dest.writeByteArray(data);
	}

}

/*
 * Builds the marker text a map request expects: either a size, colour and one-character label, or
 * a custom image URL, followed by up to 50 longitude,latitude points. Both constructors push their
 * points through addPoint, so the cap applies to them too. toString(boolean) renders one marker,
 * and arrayToString joins several.
 */
package com.autonavi.v2.protocol.model.restapi;

import android.text.TextUtils;

import com.autonavi.v2.protocol.model.Coordinate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Marker的信息
 *
 */
public class Marker {
	public static final String SIZE_SMALL = "small";
	public static final String SIZE_MID = "mid";
	public static final String SIZE_LARGE = "large";
	
	/**
	 * 标注尺寸: small, mid, large
	 */
	private String mSize = SIZE_SMALL;
	/**
	 * 标注颜色
	 */
	private String mColor;
	/**
	 * 标注文字, 只使用第一个字符
	 */
	private String mLabel;
	private String mImgUrl;
	private List<Coordinate> mPoints = new ArrayList<Coordinate>();
	
	private static final int MAX_POINT_COUNT = 50;
	
	public Marker(String size, String color, String label, Coordinate... points) {
		setSize(size);
		setColor(color);
		setLabel(label);
		setPoints(points);
	}
	
	public Marker(String imgUrl, Coordinate... points) {
		setImgUrl(imgUrl);
		setPoints(points);
	}
	
	public String getSize() {
		return mSize;
	}

	/**
	 * 标注size。可设值：small, mid, large, 其他值将被忽略
	 * 
	 * @param size
	 *            标注尺寸
	 */
	public void setSize(String size) {
		// Any other value, null included, is ignored and the previous size is kept, so a marker
		// starts as small.
		if (Marker.SIZE_SMALL.equals(size) || Marker.SIZE_MID.equals(size)
				|| Marker.SIZE_LARGE.equals(size))
			mSize = size;
	}

	public String getColor() {
		return mColor;
	}

	/**
	 * 标注颜色
	 * 
	 * @param color
	 *            标注颜色
	 */
	public void setColor(String color) {
		mColor = color;
	}

	public String getLabel() {
		return mLabel;
	}

	/**
	 * 标注文字。设置了自定义图片时无效
	 * 
	 * @param label
	 *            标注文字
	 */
	public void setLabel(String label) {
		mLabel = label;
	}

	public List<Coordinate> getPoints() {
		return mPoints;
	}

	/**
	 * 添加点坐标, 最多MAX_POINT_COUNT个
	 */
	public void addPoint(Coordinate point) {
		// Points past the fiftieth are dropped without notice; given 60, only the first 50 are
		// kept.
		if(mPoints.size() < MAX_POINT_COUNT)
			this.mPoints.add(point);
	}
	
	private void setPoints(Coordinate[] points){
		if(points != null){
			for(int i=0;i<points.length;i++)
				addPoint(points[i]);
		}
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	/**
	 * 设置自定义图片的URL
	 * 
	 * @param mImgUrl
	 */
	public void setImgUrl(String mImgUrl) {
		this.mImgUrl = mImgUrl;
	}
	
	@Override
	public String toString() {
		return toString(true);
	}
	
	/**
	 * 将Marker转换为平台要求的string
	 */
	public String toString(boolean isEncodeLabel) {
		StringBuffer sb = new StringBuffer();
		// An empty or null image URL selects the styled form. For example, size mid, colour
		// 0xFF0000, label Ab and two points give mid,0xff0000,A:116.3,39.9;116.4,40.0.
		if (TextUtils.isEmpty(getImgUrl())) {
			sb.append(getSize());
			sb.append(",");
			sb.append(getColor().toLowerCase());
			sb.append(",");
			try {
				if (!TextUtils.isEmpty(getLabel())) {
					// Only the first UTF-16 character is used, percent-encoded as UTF-8 when
					// encoding is on. An empty label leaves nothing after the second comma.
					String label = getLabel().substring(0, 1);
					if (isEncodeLabel)
						sb.append(URLEncoder.encode(label, "UTF-8"));
					else
						sb.append(label);
				}
			} catch (UnsupportedEncodingException e) {
			}
		} else {
			// The image form always encodes the URL, whatever isEncodeLabel says, and wraps it as
			// -1,url,0.
			sb.append("-1,");
			try {
				sb.append(URLEncoder.encode(getImgUrl(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			sb.append(",0");
		}
		sb.append(":");
		
		// Points are separated by semicolons with none trailing; with no points the text ends at
		// the colon.
		for (int i = 0; i < getPoints().size(); i++) {
			sb.append(getPoints().get(i).getLongitude());
			sb.append(",");
			sb.append(getPoints().get(i).getLatitude());
			if (i != getPoints().size() - 1)
				sb.append(";");
		}
		return sb.toString();
	}

	/**
	 * Markers are joined with a pipe; a null or empty list gives an empty string.
	 */
	public static String arrayToString(List<Marker> markers, boolean isEncodeLabel) {
		StringBuffer sb = new StringBuffer();
		if (markers != null && markers.size() > 0) {
			int size = markers.size();
			for (int i = 0; i < size; i++) {
				sb.append(markers.get(i).toString(isEncodeLabel));
				if (i < size - 1)
					sb.append("|");
			}
		}
		return sb.toString();
	}
}

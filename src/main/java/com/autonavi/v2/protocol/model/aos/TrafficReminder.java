/*
 * Parses a traffic reminder response and renders the route's traffic state as a horizontal bar
 * image. parser copies the numeric fields and road names, then Base64-decodes the navidata string
 * through getTmcBar into a route result and hands it to getTmcBitmap. That method first asks the
 * navigation engine for bar items and draws them with createTmcBar; if that yields nothing, it
 * builds pieces from the route's location-code statuses instead. Each piece comes from
 * dependColorCreateBitmap, which adds its width to the shared counter mergeTmcBarWidth, and
 * mergeBitmap joins the pieces left to right.
 */
package com.autonavi.v2.protocol.model.aos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.autonavi.navi.tools.AutoNaviEngine;
import com.autonavi.tbt.TmcBarItem;
import com.autonavi.trafficremind.tmc.ICarRouteResult;
import com.autonavi.trafficremind.tmc.LocationCodeResult;
import com.autonavi.trafficremind.tmc.NavigationPath;
import com.autonavi.trafficremind.tmc.RouteCarResultData;
import com.autonavi.trafficremind.tmc.SegLocationCodeStatus;
import com.autonavi.trafficremind.util.Base64;
import com.autonavi.trafficremind.util.ResUtil;
import com.autonavi.v2.protocol.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficReminder {

	// 红绿灯数量
	private int mTrafficLightNum;

	// 长度
	private int mLength;

	// 预计等待时间
	private int mWaitMinutes;

	// 预计节约时间
	private int mSaveMinutes;

	// 路径时间
	private int mTravelTime;

	// 途经道路名称
	private List<String> mViaRoads = new ArrayList<String>();

	// 导航路况图
	private Bitmap mReminderImg;

	public int getTrafficLightNum() {
		return mTrafficLightNum;
	}

	private void setTrafficLightNum(int trafficLightNum) {
		mTrafficLightNum = trafficLightNum;
	}

	public int getLength() {
		return mLength;
	}

	public void setLength(int length) {
		mLength = length;
	}

	public int getWaitMinutes() {
		return mWaitMinutes;
	}

	public void setWaitMinutes(int waitMinutes) {
		mWaitMinutes = waitMinutes;
	}

	public int getSaveMinutes() {
		return mSaveMinutes;
	}

	public void setSaveMinutes(int saveMinutes) {
		mSaveMinutes = saveMinutes;
	}

	public int getTravelTime() {
		return mTravelTime;
	}

	public void setTravelTime(int travelTime) {
		mTravelTime = travelTime;
	}

	public List<String> getViaRoads() {
		return mViaRoads;
	}

	private void setViaRoads(List<String> viaRoads) {
		mViaRoads = viaRoads;
	}

	/**
	 * Null when parsing drew no image.
	 */
	public Bitmap getReminderImg() {
		return mReminderImg;
	}

	private void setReminderImg(Bitmap reminderImg) {
		mReminderImg = reminderImg;
	}

	public static TrafficReminder parser(JSONObject jData) {
		TrafficReminder result = new TrafficReminder();

		// A null input gives an object with zero numbers, an empty road list and no image, instead
		// of throwing.
		if (jData == null) {
			return result;
		}
		result.setLength(jData.optInt("length"));
		result.setTrafficLightNum(jData.optInt("trafficlightnum"));
		result.setSaveMinutes(jData.optInt("savingminutes"));
		result.setWaitMinutes(jData.optInt("waitminutes"));
		result.setTravelTime(jData.optInt("traveltime"));

		// The road list is replaced only when viaroads is an array; otherwise the initial empty
		// list stays.
		JSONArray jViaRoads = jData.optJSONArray("viaroads");
		if (jViaRoads != null) {
			int length = jViaRoads.length();

			List<String> viaRoads = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				viaRoads.add(jViaRoads.optString(i));
			}
			result.setViaRoads(viaRoads);
		}

		String naviData = jData.optString("navidata");
		if (naviData != null) {
			// A null route result makes getTmcBitmap throw inside its try block and return null,
			// so no exception leaves parser and the image simply stays unset.
			ICarRouteResult carRouteResult = result
					.getTmcBar(
							RequestManager.getAppContext(),
							naviData);
			Bitmap bitmap = result.getTmcBitmap(carRouteResult);
			if (bitmap != null) {
				result.setReminderImg(bitmap);
			}
		}

		return result;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("\n\r[ TrafficReminder: ");
		result.append(" trafficLightNum:" + getTrafficLightNum());
		result.append(" length:" + getLength());
		result.append(" wait minutes:" + getWaitMinutes());
		result.append(" save minutes:" + getSaveMinutes());
		result.append(" travel time:" + getTravelTime());
		result.append(" via roads:" + getViaRoads());
		result.append(" ]");
		return result.toString();
	}

	/**
	 * Every bar is drawn to this fixed pixel width, and each piece gets its share of the route
	 * length scaled to it.
	 */
	private int mTrafficBarWidth = 280;

	/**
	 * Computed once per instance from the application context as 6 dip in pixels; getUnknowTmcBar
	 * recomputes it from the context it is given.
	 */
	private int mTrafficBarHeight = ResUtil.dipToPixel(
			RequestManager.getAppContext(), 6);

	/**
	 * Running total of the piece widths of the bar being drawn. Each bar starts it from 0, and so
	 * does getUnknowTmcBar.
	 */
	private int mergeTmcBarWidth = 0;

	private final int UNKNOWSTATE =0;
	private final int UNBLOCKSTATE =1;
	private final int SLOWSTATE =2;
	private final int BLOCKSTATE =3;
	
	private Bitmap getTmcBitmap(ICarRouteResult iCarRouteResult) {
		mergeTmcBarWidth = 0;
		try {
			NavigationPath carPath = iCarRouteResult.getFocusNavigationPath();
			if (carPath == null) {
				return null;
			}
			
			//优先用引擎接口生成
			int naviType = RouteCarResultData.getNaviType("2");
			int naviFlags = RouteCarResultData.getNaviFlags("2");
			
			int restRouteLength = carPath.mPathlength;
			TmcBarItem[] tmcBarItems = AutoNaviEngine.getInstance().pushRouteDataToTbtForTmc(naviType, 
					naviFlags, iCarRouteResult.getBackUpTbtData(), 
					iCarRouteResult.getFocusRouteIndex(), restRouteLength);
			if(tmcBarItems != null){
				if(restRouteLength > 0){
					Bitmap bitmap = createTmcBar(tmcBarItems,restRouteLength);
					if(bitmap !=null){
					  return bitmap;
					}
				}
			}
			
			// In this fallback, statuses are looked up under the decimal strings "0", "1", and so
			// on, up to the map's size, so a gap in the keys skips an entry. For example, with
			// keys "0", "1" and "3" the size is 3, so "0", "1" and "2" are visited and "3" is
			// never drawn.
			LocationCodeResult location_code_result = carPath.location_code_result;
			int curLength = 0;// 当前路段路长
			int pathlength = 0;// 一条路线的长度
			ArrayList<Bitmap> tmcBarArray = new ArrayList<Bitmap>();
			HashMap<String, SegLocationCodeStatus> res_hash = location_code_result.res_hash;
			int len = res_hash.size();
			// 对当前路径上的路口进行遍历，截取所有的路段状况
			int[] m_State = null;// 路段状态
			int[] m_Length = null;// 路段路长
			for (int i = 0; i < len; i++) {
				SegLocationCodeStatus status = res_hash.get(i + "");
				if (status != null) {
					m_State = status.m_State;
					m_Length = status.m_Length;
					// Segments within one status are walked from the last index down to the first,
					// so they are drawn in reverse array order. m_Length must be at least as long
					// as m_State.
					int index = m_State.length - 1;
					// 一个交路口内，堵塞分段长度状况；可在此处进行转化，解析每一段为一个bitmap
					for (int j = index; j >= 0; j--) {
						// Each piece is curLength * mTrafficBarWidth / restRouteLength in integer
						// division: 500 of 10000 gives 500*280/10000 = 14 pixels. A result of 0 is
						// raised to 1, which can push the total past 280. A restRouteLength of 0
						// throws here, and the catch returns null.
						curLength = m_Length[j];
						// 计算路段长度总和
						pathlength += curLength;
						// 根据路径长度对tmcbar进行缩放
						int tmcBarWidth = curLength * mTrafficBarWidth
								/ restRouteLength;
						// 针对长度缩放后，实际长度为0的处理方式
						if (tmcBarWidth <= 0) {// 设为1，解决不可见情况，此时，渲染后的路段长度将比实际长度有一定误差
							tmcBarWidth = 1;
						}
						// Unknown and unrecognised states get the same grey; the clear, slow and
						// blocked states each get their own colour.
						switch (m_State[j]) {
						case UNKNOWSTATE:
							tmcBarArray
									.add(dependColorCreateBitmap(tmcBarWidth,
											mTrafficBarHeight, 152, 154, 158));
							break;
						case UNBLOCKSTATE:
							tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
									mTrafficBarHeight, 0, 197, 12));
							break;
						case SLOWSTATE:
							tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
									mTrafficBarHeight, 255, 114, 0));
							break;
						case BLOCKSTATE:
							tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
									mTrafficBarHeight, 230, 33, 0));
							break;
						default:
							tmcBarArray
									.add(dependColorCreateBitmap(tmcBarWidth,
											mTrafficBarHeight, 152, 154, 158));
							break;
						}
					}
				}
			}

			// Route length not covered by any status is drawn in the clear-state colour, at least
			// 1 pixel wide.
			if (pathlength < restRouteLength) {
				int tmcBarWidth = Math.max(1, (restRouteLength - pathlength)
						* mTrafficBarWidth / restRouteLength);
				tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
						mTrafficBarHeight, 0, 197, 12));
			}

			// 处理mergewidth小于原图才做灰色渲染
			if (mergeTmcBarWidth < mTrafficBarWidth) {
				// Grey fills whatever width the pieces so far leave short of mTrafficBarWidth;
				// pieces summing to 270 get a 10-pixel grey end.
				int tmcBarWidth = mTrafficBarWidth - mergeTmcBarWidth;
				tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
						mTrafficBarHeight, 152, 154, 158));
			}
			return mergeBitmap(tmcBarArray);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Draws a full-width bar in the unknown-state grey. The counter is reset afterwards because
	 * dependColorCreateBitmap has just added the whole width to it.
	 */
	public Bitmap getUnknowTmcBar(Context context) {
		mTrafficBarHeight = ResUtil.dipToPixel(context, 6);
		Bitmap bitmap = dependColorCreateBitmap(mTrafficBarWidth,
				mTrafficBarHeight, 152, 154, 158);
		mergeTmcBarWidth = 0;
		return bitmap;
	}

	/**
	 * 拼接图片
	 * 
	 * @param tmcBarArray 需要合并的路况条
	 * @return Bitmap 合并后的路况图
	 */
	private Bitmap mergeBitmap(ArrayList<Bitmap> tmcBarArray) {
		// The height comes from the first piece, so the list must not be empty. Both callers
		// always supply at least one piece, because grey padding is added whenever the pieces sum
		// to less than the full width.
		int height = tmcBarArray.get(0).getHeight();
		// 生成空图片（背景）
		Bitmap merged = Bitmap.createBitmap(mTrafficBarWidth, height,
				Bitmap.Config.ARGB_8888);

		Canvas mergeCanvas = new Canvas(merged);
		// 拼接图片
		Bitmap tmpBtmap = null;
		int tmcBarArraySize = tmcBarArray.size() - 1;
		int drawWidth = 0;
		// Pieces are placed left to right at the running x offset. Each one is recycled right
		// after drawing, so the list's bitmaps cannot be used again after this call.
		for (int i = 0; i <= tmcBarArraySize; i++) {
			tmpBtmap = tmcBarArray.get(i);
			if (tmpBtmap != null) {
				// 拼接图片宽度和
				mergeCanvas.drawBitmap(tmpBtmap, drawWidth, 0, null);
				drawWidth += tmpBtmap.getWidth();
				tmpBtmap.recycle();
			}
		}
		// Pieces forced up to 1 pixel can sum past the canvas width. The canvas cuts off anything
		// beyond it, and the bar is then scaled to 90% of its width: 280 * 0.9 = 252 pixels.
		if (drawWidth > mTrafficBarWidth) {
			int destWidth = (int) (merged.getWidth() * 0.9);

			return Bitmap.createScaledBitmap(merged, destWidth,
					merged.getHeight(), true);
		}

		return merged;
	}

	/**
	 * 颜色填充生成bitmap
	 * 
	 * @param width bitmap宽度
	 * @param height bitmap高度
	 * @param r 色值：r
	 * @param g 色值：g
	 * @param b 色值：b
	 * @return Bitmap
	 */
	private Bitmap dependColorCreateBitmap(int width, int height, int r, int g,
			int b) {

		// Callers learn the drawn width only through this addition, so every piece must go through
		// this method for the grey padding to come out right.
		mergeTmcBarWidth += width;// 合并路况条长度

		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas mergeCanvas = new Canvas(bmp);
		mergeCanvas.drawARGB(255, r, g, b);
		return bmp;
	}

	/**
	 * 生成tmc路况图
	 * 
	 * @param tmcBarItems 生成路况图的数据源
	 * @param restRouteLength 渲染的最长距离（实际地图面板中，路况图有最大长度）
	 * @return Bitmap 生成的路况图
	 */
	public Bitmap createTmcBar(TmcBarItem[] tmcBarItems, int restRouteLength) {

		ArrayList<Bitmap> tmcBarArray = new ArrayList<Bitmap>();
		mergeTmcBarWidth = 0;
		if (tmcBarItems == null) {
			return null;
		}
		int pathlength = 0;
		int curLength = 0;
		int tmcBarLength = tmcBarItems.length - 1;
		for (int i = 0; i <= tmcBarLength; i++) {
			curLength = tmcBarItems[i].m_Length;

			pathlength += curLength;
			// 根据路径长度对tmcbar进行缩放
			int tmcBarWidth = curLength * mTrafficBarWidth / restRouteLength;
			// 针对长度缩放后，实际长度为0的处理方式
			if (tmcBarWidth <= 0) { // 设为1，解决不可见情况，此时，渲染后的路段长度将比实际长度有一定误差
				tmcBarWidth = 1;
			}
			// Here an unknown state gets its own colour rather than grey. A status outside 0 to 3
			// adds no piece at all: its length still counts toward pathlength, and the width it
			// leaves is made up by the grey end.
			switch (tmcBarItems[i].m_Status) {
			case UNKNOWSTATE:// 道路未知建筑物
				tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
						mTrafficBarHeight, 26, 166, 239));
				break;

			case UNBLOCKSTATE:// 畅通
				tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
						mTrafficBarHeight, 0, 197, 12));
				break;
			case SLOWSTATE:// 缓行
				tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
						mTrafficBarHeight, 255, 114, 0));
				break;
			case BLOCKSTATE:// 堵塞
				tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
						mTrafficBarHeight, 230, 33, 0));
				break;
			default:
				break;
			}
		}

		// The same remainder and padding steps as in the fallback path of getTmcBitmap, with the
		// same 1-pixel minimum on each.
		if (pathlength < restRouteLength) {
			int tmcBarWidth = (restRouteLength - pathlength)
					* mTrafficBarWidth / restRouteLength;
			// 针对长度缩放后，实际长度为0的处理方式
			if (tmcBarWidth <= 0) { // 设为1，解决不可见情况，此时，渲染后的路段长度将比实际长度有一定误差
				tmcBarWidth = 1;
			}
			tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
					mTrafficBarHeight, 0, 197, 12));
		}
		// 处理mergewidth小于原图才做灰色渲染
		if (mergeTmcBarWidth < mTrafficBarWidth) {
			int tmcBarWidth = mTrafficBarWidth - mergeTmcBarWidth;
			// 针对长度缩放后，实际长度为0的处理方式
			if (tmcBarWidth <= 0) { // 设为1，解决不可见情况，此时，渲染后的路段长度将比实际长度有一定误差
				tmcBarWidth = 1;
			}
			tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth,
					mTrafficBarHeight, 152, 154, 158));
		}

		return mergeBitmap(tmcBarArray);
	}

	/**
	 * 解析路况数据为路况实体对象
	 * 
	 * @param context
	 * @param navidata Base64编码的导航数据
	 * @return 解析出的路线结果
	 */
	private ICarRouteResult getTmcBar(Context context, String navidata) {

		// This stays null if Base64 decoding throws. An IOException from parseTBTData leaves the
		// created object in place, so the caller may get a partly filled result.
		ICarRouteResult carRouteResult = null;

		try {
			byte[] routeData = Base64.decode(navidata);
			carRouteResult = new RouteCarResultData();
			carRouteResult.parseTBTData(context, routeData);
		} catch (IOException e) {

		}

		return carRouteResult;
	}

}

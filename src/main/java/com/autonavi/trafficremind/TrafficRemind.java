/*
 * Fetches a travel-time estimate between two points and turns the route data in the reply into a
 * fixed-width traffic bar bitmap. getTrafficRemindInfo builds a query from a
 * TrafficRemindRequParam and queues a Volley request. Its response listener decodes the base64
 * navidata into route data, builds the bar, and hands either the result or an error name to the
 * listener. The bar is built from engine-supplied bar items when possible and otherwise from
 * per-segment location-code states. Each part is sized in proportion to its length, and the parts
 * are drawn side by side into one bitmap. The bar methods share mergeTmcBarWidth and
 * mTrafficBarHeight, and each bar resets the counter before it starts.
 */
package com.autonavi.trafficremind;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.autonavi.common.request.ObjectRequest;
import com.autonavi.common.util.AosUrl;
import com.autonavi.common.util.ErrorResult;
import com.autonavi.common.util.ErrorUtil;
import com.autonavi.navi.tools.AutoNaviEngine;
import com.autonavi.tbt.TmcBarItem;
import com.autonavi.trafficremind.response.TrafficRemindListener;
import com.autonavi.trafficremind.tmc.ICarRouteResult;
import com.autonavi.trafficremind.tmc.LocationCodeResult;
import com.autonavi.trafficremind.tmc.NavigationPath;
import com.autonavi.trafficremind.tmc.RouteCarResultData;
import com.autonavi.trafficremind.tmc.SegLocationCodeStatus;
import com.autonavi.trafficremind.util.Base64;
import com.autonavi.trafficremind.util.ResUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 汽车路况提示
 *
 */
public class TrafficRemind {

	/**
	 * The trailing '?' lets the query string from requestBody follow this path directly, after the
	 * base URL.
	 */
	private String url = "/ws/mapapi/traffic/eta/single?";
	private ObjectRequest<TrafficRemindResult> request;
	private RequestQueue requestQueue;

	/**
	 * 路况提示获取工具
	 * @param context
	 * @param param 路况提示请求参数封装类
	 * @param trafficRemindListener 请求回调接口
	 */
	public void getTrafficRemindInfo(final Context context, TrafficRemindRequParam param, final TrafficRemindListener trafficRemindListener) {
		// The height is converted from 6 dp to pixels here, before the response listener builds
		// any bar, and replaces the field's starting value of 6.
		mTrafficBarHeight = ResUtil.dipToPixel(context, 6);
		StringBuilder trafficRemindURL = new StringBuilder();
		trafficRemindURL.append(AosUrl.getBaseUrl()).append(url);

		trafficRemindURL.append(requestBody(param));

		// Each call replaces the request list, so cancelRequest reaches only the latest call's
		// request. The Volley queue is made on the first call and kept for the later ones.
		mRequestList = new ArrayList<ObjectRequest<?>>();
		if(requestQueue == null){
			requestQueue = Volley.newRequestQueue(context);
		}
		
		request = new ObjectRequest<TrafficRemindResult>(trafficRemindURL.toString(), new Response.Listener<TrafficRemindResult>() {
					@Override
					public void onResponse(TrafficRemindResult result) {
						// A null error name counts as success. On that path onResponse is called when
						// navidata is present and a bitmap is built; otherwise onError gets FAILURE.
						if(ErrorUtil.getErrorName(result.getCode()) == null){
							if(result != null && result.getTrafficInfo() != null && result.getTrafficInfo().getNavidata() != null){
								// If decoding throws, getTmcBar returns null. getTmcBitmap then
								// fails inside its try block and returns null, so the listener
								// gets FAILURE.
								ICarRouteResult carRouteResult = getTmcBar(context, result.getTrafficInfo().getNavidata());
								Bitmap bmp = getTmcBitmap(carRouteResult);
								if(bmp != null){
									result.getTrafficInfo().setTmcBitmap(bmp);
									trafficRemindListener.onResponse(result);
									return;
								}
							} 
							trafficRemindListener.onError(ErrorResult.FAILURE);
						} else {
							trafficRemindListener.onError(ErrorUtil.getErrorName(result.getCode()));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every VolleyError is reported as NET_ERROR, and none of its details are
						// passed on.
						trafficRemindListener.onError(ErrorResult.NET_ERROR);
					}
				}, TrafficRemindResult.class);
		
		// The request is kept in mRequestList so cancelRequest can cancel it directly, besides
		// adding it to the queue.
		mRequestList.add(request);
		requestQueue.add(request);
	}
	
	/**
	 * mergeTmcBarWidth counts the width of every bitmap made by dependColorCreateBitmap. Each bar
	 * starts it from 0, and so does getUnknowTmcBar.
	 */
	private int mTrafficBarWidth = 280;
	private int mTrafficBarHeight = 6;
	//已合并的交通光柱长度,初始为0，每合并一个光柱，长度会累加
	private int mergeTmcBarWidth = 0;
	//未知
	private final int UNKNOWSTATE = 0;
	//畅通
	private final int UNBLOCKSTATE = 1;
	//缓行
	private final int SLOWSTATE = 2;
	//拥堵
	private final int BLOCKSTATE = 3;
	//生成路况光柱
	private Bitmap getTmcBitmap(ICarRouteResult tmcBarCarResult){
		// The counter is reset here so the gray fill at the end measures only this bar. On the
		// location-code path nothing else resets it.
		mergeTmcBarWidth = 0;
		try{
			NavigationPath path = tmcBarCarResult.getFocusNavigationPath();
			if(path == null){
				return null;
			}
			int naviType = RouteCarResultData.getNaviType("2");
			int naviTypeV20 = RouteCarResultData.getNaviFlags("2");
			// The whole path length is the denominator for every part's width, so each part gets
			// its share of the 280 px bar.
			int restRouteLength = path.mPathlength;
			TmcBarItem[] tmcBarItems = AutoNaviEngine.getInstance().pushRouteDataToTbtForTmc(naviType, naviTypeV20, tmcBarCarResult.getBackUpTbtData(), 
						tmcBarCarResult.getFocusRouteIndex(), restRouteLength);
			//进行tbt数据处理
			if(tmcBarItems != null && restRouteLength > 0){
				// createTmcBar is tried only with bar items and a positive length. A non-null
				// bitmap from it ends the method, and otherwise the location-code data is used.
				Bitmap bmp = createTmcBar(tmcBarItems, restRouteLength);
				if(bmp != null){
					return bmp;
				}
			}

			//tbt数据无法生成光柱时，改用location_code_result数据生成
			LocationCodeResult location_code_result = path.location_code_result;
			int curLength = 0;			//当前路段长度
			int pathlength = 0;			//当前路段所用图片累加长度
			ArrayList<Bitmap> tmcBarArray = new ArrayList<Bitmap>();
			HashMap<String, SegLocationCodeStatus> res_hash = location_code_result.res_hash;
			//每次规划获取到的location_code_result长度
			int len = res_hash.size();		
			for (int i = 0; i < len; i++) {
				// Segments are looked up by the string keys "0" to size-1, in order. A missing key
				// skips that segment and adds no length.
				SegLocationCodeStatus status = res_hash.get(i + "");
				//某一段的路况长度
				if (status != null) {
					int[] m_State = status.m_State;
					int[] m_Length = status.m_Length;
					
					// The states of one segment are read from the last index to the first, so they
					// are drawn in reverse array order.
					for (int j = m_State.length - 1; j >= 0; j--) {
						curLength = m_Length[j];

						pathlength += curLength;

						// Width is the length's share of the bar, rounded down. For example, 500 m
						// of a 10000 m route gives 500*280/10000 = 14 px, while 20 m gives 0 and
						// is raised to 1 so the part stays visible.
						int tmcBarWidth = curLength * mTrafficBarWidth / restRouteLength;
						if(tmcBarWidth <= 0){
							tmcBarWidth = 1;
						}
						// Unknown states and any value outside 0 to 3 get the same unknown color.
						switch (m_State[j]) {
						case UNKNOWSTATE:
							tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight,152, 154, 158));
							break;
						case UNBLOCKSTATE:
							tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 0, 197, 12));
							break;
						case SLOWSTATE:
							tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 255, 114, 0));
							break;
						case BLOCKSTATE:
							tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 230, 33, 0));
							break;
						default:
							tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 152, 154, 158));
						}
					}
				}
			}
			//剩余路段以畅通形式绘制出来
			if(pathlength < restRouteLength){
				// Route length not covered by the segments is drawn as unblocked. For example,
				// 7000 of 10000 m covered leaves 3000*280/10000 = 84 px.
				int tmcBarWidth = Math.max(1, (restRouteLength - pathlength) * mTrafficBarWidth / restRouteLength);
                tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 0, 197, 12));
			}
			//若路况光柱合并后小于mTrafficBarWidth，则空余部分用灰色补齐，以满足界面的展示
			if(mergeTmcBarWidth < mTrafficBarWidth){
				//灰色光柱补全
				int tmcBarWidth = mTrafficBarWidth - mergeTmcBarWidth;
                tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 152, 154, 158));
			}

			return mergeBitmap(tmcBarArray);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取默认路况光柱
	 * @param context
	 * @return
	 */
	public Bitmap getUnknowTmcBar(Context context){
		// The height is recomputed here because this method can be called without
		// getTrafficRemindInfo having set it.
		mTrafficBarHeight = ResUtil.dipToPixel(context, 6);
		// Creating this bitmap adds 280 to mergeTmcBarWidth, which is why the counter is zeroed
		// afterwards.
		Bitmap bmp = dependColorCreateBitmap(mTrafficBarWidth, mTrafficBarHeight, 152, 154, 158);
		
		//初始化合并后的光柱为0
		mergeTmcBarWidth = 0;
		return bmp;
	}
	
	/**
	 * 对绘制光柱按照规划好的顺序合并
	 * @param tmcBarArray 存放光柱的集合
	 * @return 合并后的光柱图片
	 */
	private Bitmap mergeBitmap(ArrayList<Bitmap> tmcBarArray){
		// The first part's height sets the output height, so the list must hold at least one
		// bitmap.
		int height = tmcBarArray.get(0).getHeight();
		// The canvas is fixed at mTrafficBarWidth, so any part drawn beyond x = 280 is cut off.
		Bitmap cs = Bitmap.createBitmap(mTrafficBarWidth, height, Bitmap.Config.ARGB_8888);
		Canvas comCanvas = new Canvas(cs);
		
		int tmcBarArraySize = tmcBarArray.size() - 1;
		
		int drawLength = 0; //累加的绘制长度，用来对每一小段光柱的起点
		for(int i = 0; i <= tmcBarArraySize; i++){
			Bitmap tmpBtmap = tmcBarArray.get(i);
			if(tmpBtmap != null){
				// Parts are placed end to end from x = 0 in list order. Each source bitmap is
				// recycled after drawing, so the list cannot be drawn again.
				float startpoint = drawLength;
				comCanvas.drawBitmap(tmpBtmap, startpoint, 0, null);
				drawLength += tmpBtmap.getWidth();
				tmpBtmap.recycle();
			}
		}
		//绘制长度超出光柱宽度时，将光柱横向缩放为原宽度的90%
		if(drawLength > mTrafficBarWidth){
			int destWidth = (int) (cs.getWidth() * 0.9);
			return Bitmap.createScaledBitmap(cs, destWidth, cs.getHeight(), true);
		}
		return cs;
	}

	/**
	 * 根据光柱的色差和width创建对应颜色和长度的bitmap
	 * @param width bitmap的长度
	 * @param height bitmap的宽度
	 * @param r  RGB的红
	 * @param g  RGB的绿
	 * @param b  RGB的蓝
	 * @return
	 */
	private Bitmap dependColorCreateBitmap(int width,int height, int r, int g, int b) {
		mergeTmcBarWidth += width;
		
		// The width must be at least 1, since Bitmap.createBitmap rejects a zero width. Callers
		// raise widths of 0 to 1 before calling.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
        // drawARGB fills the whole bitmap with one opaque color.
        canvas.drawARGB(255, r, g, b);
        return bmp;
    }
	
	/**
	 * 参考tbt部分实现的路况光柱处理
	 * @param tmcBarItems tbt数据内封装的光柱内容
	 * @param restRouteLength 剩余路程长度
	 * @return 根据长度比例生成的路况光柱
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
			
			int tmcBarWidth = curLength * mTrafficBarWidth / restRouteLength;
			if(tmcBarWidth <= 0){
				tmcBarWidth = 1;
			}
			// Unlike the location-code path, unknown items use a different color here. Items with
			// any other status add no part, though their length still counts toward pathlength.
			switch (tmcBarItems[i].m_Status) {
			case UNKNOWSTATE:
                tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 26, 166, 239));
				break;
			case UNBLOCKSTATE:
                tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 0, 197, 12));
				break;
			case SLOWSTATE:
                tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 255, 114, 0));
				break;
			case BLOCKSTATE:
                tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 230, 33, 0));
				break;
			default:
				break;
			}
		}
		
		// Length not covered by the items is drawn as one unblocked part of at least 1 px.
		if (pathlength < restRouteLength) {
			int tmcBarWidth = ((restRouteLength - pathlength) * mTrafficBarWidth / restRouteLength);
			if(tmcBarWidth <= 0){
				tmcBarWidth = 1;
			}	
            tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 0, 197, 12));
		}
		
		if(mergeTmcBarWidth < mTrafficBarWidth){
			int tmcBarWidth = mTrafficBarWidth - mergeTmcBarWidth;
			if(tmcBarWidth <= 0){
				tmcBarWidth = 1;
			}
            tmcBarArray.add(dependColorCreateBitmap(tmcBarWidth, mTrafficBarHeight, 152, 154, 158));
		}
		
		return mergeBitmap(tmcBarArray);
	}


	/**
	 * 路况光柱回调解析
	 * @param context
	 * @param tmcbarBase64 路况光柱数据符串
	 * @return  路况数据逻辑封装
	 */
	private ICarRouteResult getTmcBar(Context context, String tmcbarBase64) {
		// If Base64.decode throws an IOException, null is returned. If parseTBTData throws one,
		// the result object already created is returned as it stands.
		ICarRouteResult tmcBarCarResult = null;
		try {
			byte[] tmcbarByte = Base64.decode(tmcbarBase64);
			tmcBarCarResult = new RouteCarResultData();
			tmcBarCarResult.parseTBTData(context, tmcbarByte);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmcBarCarResult;
	}
	
	/**
	 * 请求路况提醒请求主体内容
	 * @param param 路况提醒入参类
	 * double blon:起点经度
	 * double blat:起点纬度
	 * double elon:终点经度
	 * double elat:终点纬度
	 * String baddr:起点地址
	 * String eaddr:终点地址
	 * int devicetype:终端类型
 	 * @return
	 */
	private String requestBody(TrafficRemindRequParam param) {
		// Returns null when the parameter or either address is missing. The coordinates are
		// doubles and always have a value.
		if(param == null || param.getStartAddr() == null ||param.getEndAddr() == null){
			return null;
		}
		try {
			// params and signList are fields: repeat calls overwrite the map keys, and signList is
			// cleared so that each call signs the channel once.
			params.put("channel", URLEncoder.encode(String.valueOf(AosUrl.getChannel()), "utf-8"));
			signList.clear();
			signList.add(AosUrl.getChannel());
			// Coordinates are written with Double.toString, so 116.3 stays "116.3". Each value is
			// URL-encoded as UTF-8 before it goes into the map.
			params.put("blon", URLEncoder.encode(Double.toString(param.getStartLon()), "utf-8"));
			params.put("blat", URLEncoder.encode(Double.toString(param.getStartLat()), "utf-8"));
			params.put("baddr", URLEncoder.encode(param.getStartAddr(), "utf-8"));
			
			params.put("elon", URLEncoder.encode(Double.toString(param.getEndLon()), "utf-8"));
			params.put("elat", URLEncoder.encode(Double.toString(param.getEndLat()), "utf-8"));
			params.put("eaddr", URLEncoder.encode(param.getEndAddr(), "utf-8"));
			
			// devicetype is the static value shared by all parameter objects, not a field of this
			// param.
			params.put("devicetype", URLEncoder.encode(Integer.toString(TrafficRemindRequParam.devicetype), "utf-8"));
			params.put("output", URLEncoder.encode("json", "utf-8"));
			requestBody = AosUrl.getRequestBody(params, signList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestBody;
	}
	
	private List<String> signList = new ArrayList<String>();
	private Map<String, Object> params = new HashMap<String, Object>();
	private String requestBody = null;
	private ArrayList<ObjectRequest<?>> mRequestList;
	
	/**
	 * Cancels the latest call's request directly, then asks the queue to cancel every request
	 * tagged with this instance. Neither step runs before the first getTrafficRemindInfo call.
	 */
	public void cancelRequest(){
		if(mRequestList != null && mRequestList.size() > 0){
			for (Request<?> request : mRequestList){
				request.cancel();
			}
		}
		if(requestQueue != null){
			requestQueue.cancelAll(this);
		}
	}

}

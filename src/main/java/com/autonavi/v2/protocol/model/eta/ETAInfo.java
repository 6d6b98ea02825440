/*
 * Turns an estimated-arrival JSON response into a list of description strings and one optional
 * driving path. The static parser reads the descriptions from jsonDescription.etas and hands the
 * first entry of paths to Path.parser, passing the full-path flag through. The private adders and
 * setters are called only from parser, so each instance is filled once and then read through the
 * getters.
 */
package com.autonavi.v2.protocol.model.eta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最快到达时模型
 */
public class ETAInfo {
	/**
	 * 路线描述信息列表: 最快到家、公司的耗时路线信息<br/>
	 * 范例: 如果结束点为到家，则返回类似：<br>
	 * 步行5分钟，乘坐62路公交，到达双榆树-西北角，再步行10分钟；预计53分钟到达。
	 */
	private List<String> mDesc = new ArrayList<String>();
	
	public List<String> getDesc() {
		return mDesc;
	}
	
	private void addDesc(String desc) {
		mDesc.add(desc);
	}

	/**
	 * 驾车路线数据<br>
	 * 含坐标和耗时等信息
	 */
	private Path mPath;
	
	public Path getPath() {
		return mPath;
	}
	
	private void setPath(Path path) {
		mPath = path;
	}

	/**
	 * JSON数据解析
	 * @param jData		待解析数据
	 * @param isParserFullPath 是否解析完整路径（含坐标列表）
	 */
	public static ETAInfo parser(JSONObject jData, boolean isParserFullPath) {
		ETAInfo result = new ETAInfo();
		// A null input yields an instance with an empty description list and a null path.
		if (jData != null) {	
			// 解析路线描述信息列表
			if (jData.optJSONObject("jsonDescription") != null){
				JSONArray jDetails = jData.optJSONObject("jsonDescription").optJSONArray(
						"etas");
				if (jDetails != null) {
					int length = jDetails.length();
					for (int i = 0; i < length; i++) {	
						String desc = jDetails.optString(i);
						result.addDesc(desc);
					}
				}
			}
			
			// 解析路线, 只取第一条
			if (jData.optJSONArray("paths") != null && jData.optJSONArray("paths").optJSONObject(0) != null) {		
				JSONArray pathArray = jData.optJSONArray("paths");
				result.setPath(Path.parser(pathArray.optJSONObject(0), isParserFullPath));	
			}
		}	
		return result;
	}
	
	/**
	 * 将对象的绝大部分数据封装成为String，便于输出log。
	 * @return 封装对象的String对象。
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[ ETAInfo ");
		result.append(" description: " + getDesc());
		result.append(" path: " + getPath());
		result.append(" ]");
		return result.toString();
	}
}
